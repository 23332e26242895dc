/*
 * Public key view that also exposes the private key and exports it as a password-protected store.
 */
package de.garvovio.zkasecurity;

public interface RSAPrivateKey extends RSAPublicKey {
	public byte[] toPKCS(PasswordCallback passwordCallback);
	public java.security.interfaces.RSAPrivateKey getPrivateKey();
}
