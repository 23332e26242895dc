/*
 * Exception for the EBICS_AUTHENTICATION_FAILED return code; the protected constructor lets
 * subclasses supply a different code.
 */
package de.garvovio.ebics.schema.response;

import de.garvovio.ebics.schema.types.ReturnCode;

public class AuthenticationFailedException extends EbicsException
{
	private static final long	serialVersionUID	= 1L;

	protected AuthenticationFailedException(ReturnCode code)
	{
		super(code);
	}

	public AuthenticationFailedException()
	{
		super(ReturnCode.EBICS_AUTHENTICATION_FAILED);
	}
}
