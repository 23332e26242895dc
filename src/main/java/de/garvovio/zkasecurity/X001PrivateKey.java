/*
 * Holds an RSA key pair for a user id and signs with it. Keys come either from the provider's
 * generator or from a password-protected PKCS#8 store read by fromPKCS, and toPKCS writes them
 * back. Both directions go through KeyStore and use an empty password when no callback is given.
 * authenticate runs the RSA PKCS#1 cipher in encrypt mode with the private key over the bytes
 * supplied.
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

public class X001PrivateKey extends X001PublicKey implements RSAPrivateKey {
	private static final char[] EMPTY_PWD = "".toCharArray();
	
	/**
	 * Read on each call of the two-argument constructor, so reassigning it changes the size or
	 * exponent of keys made later.
	 */
	public static RSAKeyGenParameterSpec KEYGEN_PARAMETER = 
		new RSAKeyGenParameterSpec(2048, new BigInteger("010001", 16));
	
	public static final String DIGEST_ALGORITHM = "http://www.w3.org/2000/09/xmldsig#sha1";

	
	private java.security.interfaces.RSAPrivateKey privKey = null;

	public X001PrivateKey(String userid, SecureRandom random) throws GeneralSecurityException {
		this(userid, random, KEYGEN_PARAMETER);
		}
	
	public X001PrivateKey(String userid, SecureRandom random, int bitLength) throws GeneralSecurityException {
		// Passes a null public key up; it is filled in once the pair is generated.
		super(userid, null);
		// Accepts 1024 to 16384 bits inclusive; 512 or 32768 is rejected before any key is
		// generated.
		if (bitLength < 1024 || bitLength > 16384) {
			throw new IllegalArgumentException("Wrong bit length " + bitLength);
			}
		KeyPairGenerator gen=DirectSecurity.getRSAKeyPairGenerator();
		// With no random source, the generator uses its own default.
		if (random != null) {
			gen.initialize(new RSAKeyGenParameterSpec(bitLength, new BigInteger("010001", 16)), random);
		} else {
			gen.initialize(new RSAKeyGenParameterSpec(bitLength, new BigInteger("010001", 16)));
			}
		KeyPair pair = gen.generateKeyPair();
		this.publicKey = (java.security.interfaces.RSAPublicKey)pair.getPublic();
		this.privKey = (java.security.interfaces.RSAPrivateKey)pair.getPrivate();
	}
	
	public X001PrivateKey(String userid, SecureRandom random, RSAKeyGenParameterSpec spec) throws GeneralSecurityException {
		super(userid, null);
		KeyPairGenerator gen=DirectSecurity.getRSAKeyPairGenerator();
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
	 * Used by fromPKCS to wrap the pair rebuilt from the store.
	 */
	private X001PrivateKey(String userId, KeyPair pair) {
		super(userId, (java.security.interfaces.RSAPublicKey)pair.getPublic());
		this.privKey=(java.security.interfaces.RSAPrivateKey)pair.getPrivate();
	}
	
	public X001PrivateKey(String bcsid, java.security.interfaces.RSAPrivateKey privKey, java.security.interfaces.RSAPublicKey pubKey) {
		super(bcsid, pubKey);
		this.privKey = privKey;
		}
	
	public static X001PrivateKey fromPKCS(byte[] data, String userid, PasswordCallback passwordCallback) throws IOException, GeneralSecurityException {
		char[] pwd = EMPTY_PWD;
		if (passwordCallback != null) {
			pwd = passwordCallback.getPassword();
			}
		
		// A wrong password ends in InvalidPasswordException from KeyStore.decryptStore.
		return new X001PrivateKey(userid, KeyStore.decryptStore(data, pwd));
	}
	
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
	
	public byte[] authenticate(byte[] oidSha1) {
		return authenticate(this.privKey, oidSha1);
	}
	
	/**
	 * The input is passed through unchanged, so the caller must supply the bytes to be signed, for
	 * example the result of X001PublicKey.digest.
	 */
	public static byte[] authenticate(java.security.interfaces.RSAPrivateKey privKey, byte[] oidSha1)  {
		try {
			BCRSAPkcs1PaddingCipher rsa = new BCRSAPkcs1PaddingCipher();
			rsa.init(Cipher.ENCRYPT_MODE, privKey);
			return rsa.doFinal(oidSha1);
		}
		catch (GeneralSecurityException gse) {
			throw new RuntimeException("Weird security setup", gse);
			}
	}
}
