/*
 * Exception fixed to EBICS_INVALID_ORDER_TYPE whose message is the rejected order type, which
 * getMessage shows in parentheses.
 */
package de.garvovio.ebics.schema.response;

import de.garvovio.ebics.schema.types.ReturnCode;

public class InvalidOrderTypeException extends EbicsException
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param orderType
	 */
	public InvalidOrderTypeException(String orderType)
	{
		super(ReturnCode.EBICS_INVALID_ORDER_TYPE, orderType);
	}

}
