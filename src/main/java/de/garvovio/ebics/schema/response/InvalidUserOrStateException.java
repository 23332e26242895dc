package de.garvovio.ebics.schema.response;

import de.garvovio.ebics.schema.types.ReturnCode;

/**
 * Exception for an invalid user or user state.
 */
public class InvalidUserOrStateException extends EbicsException
{
	private static final long serialVersionUID = 1L;

	/**
	 * User identification/authentification or flag check failed. 
	 *  (for instance, missing authorization, wrong transaction model for 
	 *  actual order type, order type not available) 
	 */
	public InvalidUserOrStateException()
	{
		super(ReturnCode.EBICS_INVALID_USER_OR_USER_STATE);
	}
}
