/*
 * Holds an RSA key pair for a user id, made by the provider's generator, from a caller's KeyPair,
 * or read from a password-protected PKCS#8 store. fromPKCS and toPKCS go through KeyStore, with an
 * empty password when no callback is given. authenticate runs the RSA PKCS#1 cipher in encrypt
 * mode with the private key over the bytes supplied.
 */
package de.garvovio.zkasecurity;

import de.garvovio.crypto.BCRSAPkcs1PaddingCipher;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.RSAKeyGenParameterSpec;

import javax.crypto.Cipher;

public class X002PrivateKey extends X002PublicKey implements RSAPrivateKey {
	private static final char[] EMPTY_PWD = "".toCharArray();
	
	/**
	 * Read on each call of the two-argument constructor, so reassigning it changes the size or
	 * exponent of keys made later.
	 */
	public static RSAKeyGenParameterSpec KEYGEN_PARAMETER = 
		new RSAKeyGenParameterSpec(2048, new BigInteger("010001", 16));
	
	public static final String DIGEST_ALGORITHM = "http://www.w3.org/2001/04/xmlenc#sha256";

	
	private java.security.interfaces.RSAPrivateKey privKey = null;

	public X002PrivateKey(String userid, SecureRandom random) throws GeneralSecurityException {
		this(userid, random, KEYGEN_PARAMETER);
		}
	
	public X002PrivateKey(String userid, SecureRandom random, RSAKeyGenParameterSpec spec) throws GeneralSecurityException {
			// The public key starts as null and is set from the generated pair below.
			super(userid, null);
		KeyPairGenerator gen=DirectSecurity.getRSAKeyPairGenerator();
		// With no random source, the generator uses its own default.
		if (random != null) {
			gen.initialize(spec, random);
		} else {
			gen.initialize(spec);
			}
		
		KeyPair pair = gen.generateKeyPair();
		this.publicKey=(java.security.interfaces.RSAPublicKey)pair.getPublic();
		this.privKey=(java.security.interfaces.RSAPrivateKey)pair.getPrivate();
	}
	
	/**
	 * Also used by fromPKCS; the pair's keys must be RSA, or the casts throw ClassCastException.
	 */
	public X002PrivateKey(String userId, KeyPair pair) {
		super(userId, (java.security.interfaces.RSAPublicKey)pair.getPublic());
		this.privKey=(java.security.interfaces.RSAPrivateKey)pair.getPrivate();
	}
	
	public static X002PrivateKey fromPKCS(byte[] data, String userid, PasswordCallback passwordCallback) throws IOException, GeneralSecurityException {
		char[] pwd = EMPTY_PWD;
		if (passwordCallback != null) {
			pwd = passwordCallback.getPassword();
			}
		
		// A wrong password ends in InvalidPasswordException from KeyStore.decryptStore.
		return new X002PrivateKey(userid, KeyStore.decryptStore(data, pwd));
	}
	
	/**
	 * The callback is asked once per call; wrap it in OnetimePasswordCallback to reuse one answer.
	 */
	public byte[] toPKCS(PasswordCallback passwordCallback) {
		char[] pwd = EMPTY_PWD;
		if (passwordCallback != null) {
			pwd = passwordCallback.getPassword();
			}
		
		return KeyStore.encryptStore(getPrivateKey(), pwd);
	}

	public java.security.interfaces.RSAPrivateKey getPrivateKey() {
		return this.privKey;
	}
	
	public byte[] authenticate(byte[] oidSha256) {
		return authenticate(this.privKey, oidSha256);
		}
	
	/**
	 * The input is not hashed here; the caller passes the complete bytes to be signed.
	 */
	public static byte[] authenticate(java.security.interfaces.RSAPrivateKey privKey, byte[] oidSha256)  {
		try {
			BCRSAPkcs1PaddingCipher rsa = new BCRSAPkcs1PaddingCipher();
			rsa.init(Cipher.ENCRYPT_MODE, privKey);
			return rsa.doFinal(oidSha256);
		}
		catch (GeneralSecurityException gse) {
			throw new RuntimeException("Weired security setup", gse);
			}
	}
}
