package de.garvovio.ebics.schema.response;

import de.garvovio.ebics.schema.types.AuthenticatedReturnCode;

/**
 * Exception carrying the authenticated return code for a failed order authorisation.
 */
public class AuthorisationFailedException extends EbicsException
{
	private static final long serialVersionUID = 1L;

	/** Authorisation is missing or invalid. 
	 * Could be that the the signature could not be computed for the order data. 
	 */
	public AuthorisationFailedException()
	{
		super(AuthenticatedReturnCode.EBICS_AUTHORISATION_ORDER_IDENTIFIER_FAILED);
	}
}
