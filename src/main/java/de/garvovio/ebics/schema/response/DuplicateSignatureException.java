package de.garvovio.ebics.schema.response;

import de.garvovio.ebics.schema.types.AuthenticatedReturnCode;

/**
 * Exception for a signature already transmitted under the same identifier.
 */
public class DuplicateSignatureException extends EbicsException
{
	private static final long	serialVersionUID	= 1L;

	/** File has already been transmitted with this identifier.
	 * (OrderType, OrderID) is sent twice only in the initialization phase.
	 */
	public DuplicateSignatureException()
	{
		super(AuthenticatedReturnCode.EBICS_DUPLICATE_SIGNATURE);
	}
}
