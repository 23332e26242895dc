/*
 * Signals a failed signature check by handing the fixed code EBICS_SIGNATURE_VERIFICATION_FAILED,
 * taken from AuthenticatedReturnCode rather than ReturnCode, to EbicsException.
 */
package de.garvovio.ebics.schema.response;

import de.garvovio.ebics.schema.types.AuthenticatedReturnCode;

public class SignatureVerificationFailedException extends EbicsException {
	private static final long serialVersionUID = 1L;

	public SignatureVerificationFailedException() {
		super(AuthenticatedReturnCode.EBICS_SIGNATURE_VERIFICATION_FAILED);
	}

}
