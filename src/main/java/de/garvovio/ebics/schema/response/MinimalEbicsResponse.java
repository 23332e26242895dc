package de.garvovio.ebics.schema.response;

import de.garvovio.ebics.schema.EbicsRootElement;

/** Base class for EBICS responses.
 * @see de.garvovio.ebics.schema.response.EbicsResponse
 *
 */
public abstract class MinimalEbicsResponse extends EbicsRootElement
{
	/**
	 * Subclasses return the bank's timestamp parameter, which may be null when the response
	 * carries none.
	 */
	private static final long serialVersionUID = 1L;

	/** Get the server date from the EBICS server.
	 * @return The date sent by the server.
	 */
	public abstract AuthenticatedTimeStamp getTimestampBankParameters();
}
