/*
 * Signals an unknown signer by handing the fixed AuthenticatedReturnCode EBICS_SIGNER_UNKNOWN to
 * EbicsException; the constructor takes no arguments.
 */
package de.garvovio.ebics.schema.response;

import de.garvovio.ebics.schema.types.AuthenticatedReturnCode;

public class SignerUnknownException extends EbicsException {
	private static final long serialVersionUID = 1L;

	public SignerUnknownException() {
		super(AuthenticatedReturnCode.EBICS_SIGNER_UNKNOWN);
	}

}
