package de.garvovio.ebics.schema.response;

import de.garvovio.ebics.schema.types.ReturnCode;

/**
 * Exception for an order attribute that does not fit the order type.
 */
public class IncompatibleOrderAttributeException extends EbicsException
{
	private static final long serialVersionUID = 1L;

	/**
	 * Order attribute is incompatible with the order type.
	 */
	public IncompatibleOrderAttributeException()
	{
		super(ReturnCode.EBICS_INCOMPATIBLE_ORDER_ATTRIBUTE);
	}

}
