/*
 * Exception fixed to EBICS_INVALID_REQUEST, built with a message, a cause or neither; only a
 * non-empty message shows up in getMessage.
 */
package de.garvovio.ebics.schema.response;

import de.garvovio.ebics.schema.types.ReturnCode;

public class InvalidRequestException extends EbicsException
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param message
	 */
	public InvalidRequestException(String message)
	{
		super(ReturnCode.EBICS_INVALID_REQUEST, message);
	}

	/**
	 * @param cause
	 */
	public InvalidRequestException(Throwable cause)
	{
		super(ReturnCode.EBICS_INVALID_REQUEST);
		// The cause is attached through initCause because the superclass constructors take no
		// Throwable.
		initCause(cause);
	}
	
	public InvalidRequestException()
	{
		super(ReturnCode.EBICS_INVALID_REQUEST);
	}
}
