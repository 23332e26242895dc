/*
 * Exception fixed to EBICS_INTERNAL_ERROR, built from a message, which getMessage shows in
 * parentheses, or from a cause.
 */
package de.garvovio.ebics.schema.response;

import de.garvovio.ebics.schema.types.ReturnCode;

public class InternalErrorException extends EbicsException
{
	private static final long	serialVersionUID	= 1L;

	/**
	 * @param message
	 */
	public InternalErrorException(String message)
	{
		super(ReturnCode.EBICS_INTERNAL_ERROR, message);
	}

	/**
	 * @param cause
	 */
	public InternalErrorException(Throwable cause)
	{
		super(ReturnCode.EBICS_INTERNAL_ERROR);
		// Attaches the cause while leaving the message empty, so getMessage adds no part in
		// parentheses.
		initCause(cause);
	}
}
