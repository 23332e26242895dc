/*
 * Common view of an RSA public key: its id, a hash, the modulus and exponent bytes, and the JCA
 * key itself.
 */
package de.garvovio.zkasecurity;

import java.security.GeneralSecurityException;

public interface RSAPublicKey {

	public String getBcsId();
	public byte[] getHash() throws GeneralSecurityException;

	public byte[] getModulus();
	public byte[] getPublicExponent();
	
	public java.security.interfaces.RSAPublicKey getPublicKey();
}
