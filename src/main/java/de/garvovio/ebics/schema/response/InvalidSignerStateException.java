package de.garvovio.ebics.schema.response;

import de.garvovio.ebics.schema.types.AuthenticatedReturnCode;

/**
 * Exception for a signer state that does not allow the action.
 */
public class InvalidSignerStateException extends EbicsException
{
	private static final long serialVersionUID = 1L;

	/** Distributed order, signer is already in possession of this order. 
	 * Two different Ids were used in the same (EDS) order. 
	 */
	public InvalidSignerStateException()
	{
		super(AuthenticatedReturnCode.EBICS_INVALID_SIGNER_STATE);
	}
}
