package de.garvovio.ebics.schema.response;

import de.garvovio.ebics.schema.types.ReturnCode;

/**
 * Exception for a request that matches its schema but has inconsistent content.
 */
public class InvalidRequestContentException extends EbicsException
{
	private static final long serialVersionUID = 1L;

	/**
	 * The request XML was found to be valid according to its XSD, but
	 * its values are semantically inconsistent or do not match the current
	 * state of the system.
	 */
	public InvalidRequestContentException()
	{
		super(ReturnCode.EBICS_INVALID_REQUEST_CONTENT);
	}

}
