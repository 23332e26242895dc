package de.garvovio.ebics.schema.signature;

import de.garvovio.ebics.schema.response.AuthenticationFailedException;

/**
 * The digest in the signature's Reference differs from the digest of the authenticated parts.
 */
public class WrongDigestException extends AuthenticationFailedException {
	private static final long serialVersionUID = 1L;

	private final byte[] expected;
	private final byte[] found;

	/**
	 * Both digests are kept as given, so a caller can show what was expected next to what was
	 * found.
	 */
	public WrongDigestException(byte[] expected, byte[] found) {
		this.expected = expected;
		this.found = found;
	}

	public byte[] getExpected() {
		return expected;
	}

	public byte[] getFound() {
		return found;
	}
}
