package de.garvovio.ebics.schema.response;

import de.garvovio.ebics.schema.types.AuthenticatedReturnCode;

/**
 * Exception for order data that does not match the order specification.
 */
public class InvalidOrderDataFormatException extends EbicsException
{
	private static final long serialVersionUID = 1L;

	/** Order data not consistent with order specification (i.e. wrong length, not in Base64 format, etc.) 
	 */
	public InvalidOrderDataFormatException()
	{
		super(AuthenticatedReturnCode.EBICS_INVALID_ORDER_DATA_FORMAT);
	}
}
