package de.garvovio.ebics.schema.response;

import de.garvovio.ebics.schema.types.AuthenticatedReturnCode;

/**
 * Exception for a message detected as a replay.
 */
public class MessageReplayException extends EbicsException
{
	private static final long serialVersionUID = 1L;

	/** EBICS transaction cannot be initialized because of multiple occurrence of one order parameter (ID, VersionNumber) in process if request not repeated.
	 */
	public MessageReplayException()
	{
		super(AuthenticatedReturnCode.EBICS_TX_MESSAGE_REPLAY);
	}
}
