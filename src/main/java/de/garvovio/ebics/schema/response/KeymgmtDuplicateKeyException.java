package de.garvovio.ebics.schema.response;

import de.garvovio.ebics.schema.types.AuthenticatedReturnCode;

/**
 * Exception for a user public key that is not unique.
 */
public class KeymgmtDuplicateKeyException extends EbicsException
{
	private static final long serialVersionUID = 1L;

	/**
	 * One of the user's public keys is not unique.
	 */
	public KeymgmtDuplicateKeyException()
	{
		super(AuthenticatedReturnCode.EBICS_KEYMGMT_DUPLICATE_KEY);
	}

}
