/*
 * Exception fixed to the EBICS_BANK_PUBKEY_UPDATE_REQUIRED return code, with an empty message, so
 * getMessage shows only the code and its text.
 */
package de.garvovio.ebics.schema.response;

import de.garvovio.ebics.schema.types.ReturnCode;

public class BankPubKeyUpdateRequiredException extends EbicsException
{
	private static final long serialVersionUID = 1L;

	/**
	 * Public bank key/keys must be updated.
	 */
	public BankPubKeyUpdateRequiredException()
	{
		super(ReturnCode.EBICS_BANK_PUBKEY_UPDATE_REQUIRED);
	}

}
