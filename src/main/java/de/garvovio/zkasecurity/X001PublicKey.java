/*
 * Holds an RSA public key with a user id and builds the byte string that
 * X001PrivateKey.authenticate signs. getHash delegates to E001PublicKey.getHash, and the modulus
 * and exponent getters pass BigInteger bytes through HexTool.stripZeros.
 */
package de.garvovio.zkasecurity;

import de.garvovio.util.HexTool;

import java.security.DigestException;
import java.security.MessageDigest;

public class X001PublicKey implements RSAPublicKey {
	/**
	 * Fixed 15-byte prefix that digest puts in front of every hash value.
	 */
	static final byte[] SIGPREFIX = new byte[] {0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2B, 0x0E, 0x03, 0x02, 0x1A, 0x05, 0x00, 0x04, 0x14};

	protected java.security.interfaces.RSAPublicKey publicKey;
	protected final String userId;

	public X001PublicKey(String userId, java.security.interfaces.RSAPublicKey publicKey) {
		super();
		this.userId = userId;
		this.publicKey = publicKey;
		}

	public byte[] getHash() {
		return getHash(this.publicKey);
		}
	
	public  String getBcsId() {
		return this.userId;
		}

	public byte[] getModulus() {
		return HexTool.stripZeros(this.publicKey.getModulus().toByteArray());
		}
	
	public byte[] getPublicExponent() {
		return HexTool.stripZeros(this.publicKey.getPublicExponent().toByteArray());
		}
	
	public java.security.interfaces.RSAPublicKey getPublicKey() {
		return this.publicKey;
		}
	
	public static byte[] getHash(java.security.interfaces.RSAPublicKey pub) {
		return E001PublicKey.getHash(pub);
		}
	
	/**
	 * Lays the prefix and the finished digest side by side in one array; a 20-byte digest gives 35
	 * bytes. Calling digest also resets the MessageDigest, so it must hold exactly the data to be
	 * signed.
	 */
	public static byte[] digest(MessageDigest digest) {
		try {
			byte[] toReturn = new byte[SIGPREFIX.length + digest.getDigestLength()];
			System.arraycopy(SIGPREFIX, 0, toReturn, 0, SIGPREFIX.length);
			digest.digest(toReturn, SIGPREFIX.length, toReturn.length - SIGPREFIX.length);
			return toReturn;
			} 
			catch (DigestException e) {
				throw new RuntimeException(e);
				}
		}
}
