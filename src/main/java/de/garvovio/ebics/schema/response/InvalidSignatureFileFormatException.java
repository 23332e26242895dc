package de.garvovio.ebics.schema.response;

import de.garvovio.ebics.schema.types.AuthenticatedReturnCode;

/**
 * Exception for a signature file whose format is not valid.
 */
public class InvalidSignatureFileFormatException extends EbicsException
{
	private static final long serialVersionUID = 1L;

	/** XML document transmitted in response is not according to the order type specification. 
	 */
	public InvalidSignatureFileFormatException()
	{
		super(AuthenticatedReturnCode.EBICS_INVALID_SIGNATURE_FILE_FORMAT);
	}
}
