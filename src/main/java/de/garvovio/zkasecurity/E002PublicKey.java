/*
 * Wraps an RSA public key with a string id and provides what is needed to send data to the key's
 * owner: a SHA-256 fingerprint of the key, its modulus and exponent bytes, RSA encryption of a
 * fresh AES key, and an AES output stream for the payload. A caller makes a key with
 * createSecretKey, encrypts it for the recipient with encrypt, then writes the payload through
 * encryptData with that same key. Provider failures surface as RuntimeException instead of checked
 * exceptions.
 */
package de.garvovio.zkasecurity;

import de.garvovio.crypto.BCBlockCipher;
import de.garvovio.crypto.BCRSAPkcs1PaddingCipher;
import de.garvovio.crypto.CipherOutputStream;
import de.garvovio.util.HexTool;

import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class E002PublicKey implements RSAPublicKey {
	/**
	 * Single byte written between the exponent text and the modulus text in getHash.
	 */
	static final byte[] SPACE = new byte[] {0x20};
	/**
	 * IV handed to every AES stream that encryptData creates.
	 */
	static final byte[] IV = new byte[] {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
	
	protected java.security.interfaces.RSAPublicKey publicKey;
	protected final String bcsid;
	
	public E002PublicKey(String bcsid, java.security.interfaces.RSAPublicKey publicKey) {
		super();
		this.bcsid = bcsid;
		this.publicKey = publicKey;
	}

	public String getBcsId() {
		return this.bcsid;
	}

	public byte[] getHash() {
		return getHash(this.publicKey);
		}
	
	public byte[] getModulus() {
		// BigInteger.toByteArray gives two's-complement bytes, so a modulus whose top bit is set
		// arrives with an extra leading zero byte before HexTool.stripZeros sees it.
		return HexTool.stripZeros(this.publicKey.getModulus().toByteArray());
		}
	
	public byte[] getPublicExponent() {
		return HexTool.stripZeros(this.publicKey.getPublicExponent().toByteArray());
		}
	

	public java.security.interfaces.RSAPublicKey getPublicKey() {
		return this.publicKey;
		}
	
	/**
	 * Hashes the lowercase hex text of the exponent, one space, then the hex text of the modulus,
	 * with no leading zeros; exponent 65537 contributes "10001".
	 */
	public static byte[] getHash(java.security.interfaces.RSAPublicKey pub) {
		try {
			MessageDigest digest=MessageDigest.getInstance("SHA-256");
			digest.update(pub.getPublicExponent().toString(16).getBytes("US-ASCII"));
			digest.update(SPACE);
			digest.update(pub.getModulus().toString(16).getBytes("US-ASCII"));
			return digest.digest();
		}
		catch (Exception gse) {
			throw new RuntimeException(gse);
			}
	}
	
	public static SecretKey createSecretKey() {
		try {
			KeyGenerator generator = KeyGenerator.getInstance("AES");
			generator.init(128);
			return generator.generateKey();
			}
		catch (GeneralSecurityException gse) {
			throw new RuntimeException(gse);
			}
		}

	public byte[] encrypt(SecretKey secret) {
		return encrypt(this.publicKey, secret.getEncoded());
		}
	
	/**
	 * The RSA input is the raw encoded key, so an AES-128 key from createSecretKey gives 16 bytes.
	 */
	public static byte[] encrypt(java.security.interfaces.RSAPublicKey pub, byte[] secret) {
		try {
			BCRSAPkcs1PaddingCipher cipher = new BCRSAPkcs1PaddingCipher();
			cipher.init(Cipher.ENCRYPT_MODE, pub);
			return cipher.doFinal(secret);
			}
		catch (GeneralSecurityException gse) {
			throw new RuntimeException(gse);
			}
		}
	
	/**
	 * Uses the same key and the fixed IV, so the recipient needs only the secret key to set up
	 * decryption.
	 */
	public static OutputStream encryptData(SecretKey secret, OutputStream os) {
		try {
			BCBlockCipher bc = BCBlockCipher.createAESCBCX923Padding();
			bc.init(Cipher.ENCRYPT_MODE, secret, new IvParameterSpec(IV), new SecureRandom());
			return new CipherOutputStream(bc, os);
		}
		catch (GeneralSecurityException gse) {
			throw new RuntimeException(gse);
			}
		}
}
