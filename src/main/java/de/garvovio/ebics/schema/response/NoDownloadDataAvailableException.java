package de.garvovio.ebics.schema.response;

import de.garvovio.ebics.schema.types.AuthenticatedReturnCode;

/**
 * Exception for a download request when no download data is available.
 */
public class NoDownloadDataAvailableException extends EbicsException
{
	private static final long serialVersionUID = 1L;

	/** Download has been put into EBICS system, and subscriber has not yet acknowledged it. 
	 * Server rejects new download requests. 
	 */
	public NoDownloadDataAvailableException()
	{
		super(AuthenticatedReturnCode.EBICS_NO_DOWNLOAD_DATA_AVAILABLE);
	}
}
