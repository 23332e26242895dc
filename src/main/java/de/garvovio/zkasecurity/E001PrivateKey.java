/*
 * Extends the E001 public key with its RSA private key. The key pair is either generated through
 * DirectSecurity or loaded from PKCS#12 bytes. decrypt recovers a symmetric key that
 * E001PublicKey.encrypt wrapped with RSA PKCS#1 padding. decryptData then reverses
 * E001PublicKey.encryptData: triple-DES in CBC mode with X9.23 padding and the shared zero IV.
 */
package de.garvovio.zkasecurity;

import de.garvovio.crypto.BCBlockCipher;
import de.garvovio.crypto.BCRSAPkcs1PaddingCipher;
import de.garvovio.crypto.CipherInputStream;
import de.garvovio.crypto.CipherOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.RSAKeyGenParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class E001PrivateKey extends E001PublicKey implements RSAPrivateKey
{

	/**
	 * Default spec for the two-argument constructor: a 2048-bit modulus and public exponent
	 * 0x010001 (65537).
	 */
	public static RSAKeyGenParameterSpec KEYGEN_PARAMETER = new RSAKeyGenParameterSpec(2048, new BigInteger("010001", 16));

	/**
	 * Digest algorithm URI for E.001 (SHA-1)
	 */
	public static final String DIGEST_ALGORITHM = "http://www.w3.org/2000/09/xmldsig#sha1";


	/**
	 * Internal Java API representation of the private key.
	 */
	private java.security.interfaces.RSAPrivateKey privKey = null;

	/**
	 * Used as the password whenever the callback is null.
	 */
	private static final char[] EMPTY_PWD = {};
	
	public E001PrivateKey(String bcsid, SecureRandom random) throws GeneralSecurityException
	{
		this(bcsid, random, KEYGEN_PARAMETER);
	}
	
	public E001PrivateKey(String bcsid, SecureRandom random, int bitLength) throws GeneralSecurityException
	{
		// The superclass starts with a null public key, which is filled in once the pair has been
		// generated.
		super(bcsid, null);

		// Accepts 1024 to 16384 bits inclusive; for example, 512 throws before any generator is
		// created.
		if(bitLength<1024 || bitLength >16384) throw new IllegalArgumentException("Wrong bit length "+bitLength);

		KeyPairGenerator gen;
		KeyPair pair;

		gen = DirectSecurity.getRSAKeyPairGenerator();

		// With a null random, the generator uses its own default source of randomness.
		if(random!=null)
		{
			gen.initialize(new RSAKeyGenParameterSpec(bitLength, new BigInteger("010001", 16)), random);
		}
		else
		{
			gen.initialize(new RSAKeyGenParameterSpec(bitLength, new BigInteger("010001", 16)));
		}

		pair = gen.generateKeyPair();

		publicKey = (java.security.interfaces.RSAPublicKey)pair.getPublic();
		privKey = (java.security.interfaces.RSAPrivateKey)pair.getPrivate();
	}
	
	/**
	 * Unlike the bit-length constructor, this one applies no range check; the spec goes to the
	 * generator as given.
	 */
	public E001PrivateKey(String bcsid, SecureRandom random, RSAKeyGenParameterSpec spec) throws GeneralSecurityException
	{
		super(bcsid, null);

		KeyPairGenerator gen;
		KeyPair pair;

		gen = DirectSecurity.getRSAKeyPairGenerator();

		if (random != null)
		{
			gen.initialize(spec, random);
		}
		else
		{
			gen.initialize(spec);
		}

		pair = gen.generateKeyPair();

		publicKey = (java.security.interfaces.RSAPublicKey) pair.getPublic();
		privKey = (java.security.interfaces.RSAPrivateKey) pair.getPrivate();
	}

	/**
	 * Used by fromPKCS, which gets both halves of the key pair from the decoded store.
	 */
	private E001PrivateKey(String bcsid, KeyPair pair)
	{
		super(bcsid, (java.security.interfaces.RSAPublicKey)pair.getPublic());
		privKey = (java.security.interfaces.RSAPrivateKey)pair.getPrivate();
	}

	public E001PrivateKey(String bcsid, java.security.interfaces.RSAPrivateKey privKey, java.security.interfaces.RSAPublicKey pubKey)
	{
		super(bcsid, pubKey);
		this.privKey = privKey;
	}

	public static E001PrivateKey fromPKCS(byte[] data, String bcsid, PasswordCallback passwordCallback) throws IOException, GeneralSecurityException
	{
		// A null callback opens the store with the empty password, the same default that toPKCS
		// uses.
		return new E001PrivateKey(bcsid,
								  KeyStore.decryptStore(data, passwordCallback!=null?passwordCallback.getPassword():EMPTY_PWD));

	}

	/**
	 * PKCS#12 representation of the private key.
	 * @return PKCS#12 key
	 */
	@Override
	public byte[] toPKCS(PasswordCallback callback)
	{
		return KeyStore.encryptStore(getPrivateKey(), callback!=null?callback.getPassword():EMPTY_PWD);
	}

	/**
	 * Return the Java API private key.
	 * @return Java API private key
	 */
	@Override
	public  java.security.interfaces.RSAPrivateKey getPrivateKey()
	{
		return privKey;
	}

	public byte[] decrypt(byte[] secret) throws IllegalBlockSizeException, BadPaddingException
	{
		return decrypt(privKey, secret);
	}

	/**
	 * Performs the decryption of the symmetric key using the RSA private key.
	 * @param priv RSA private key
	 * @param secret EN(Ke,DS)
	 * @return decrypted DS
	 * @throws IllegalBlockSizeException If input data has illegal length
	 * @throws BadPaddingException If input data is padded inapropriate
	 */
	public static byte[] decrypt(java.security.interfaces.RSAPrivateKey priv, byte[] secret) throws IllegalBlockSizeException,BadPaddingException
	{
		BCRSAPkcs1PaddingCipher cipher;

		try
		{
			// A new cipher is created on each call, so concurrent calls share no cipher state.
			cipher = new BCRSAPkcs1PaddingCipher();
			// PKCS#1 padding must match the encrypt side in E001PublicKey.
			cipher.init(Cipher.DECRYPT_MODE, priv);
		}
		catch (GeneralSecurityException gse)
		{
			throw new RuntimeException(gse);
		}

		// E001PublicKey.encrypt always encrypts exactly 16 bytes, so a matching ciphertext
		// decrypts to a 16-byte DESede key.
		return cipher.doFinal(secret);
	}

	public static InputStream decryptData(byte[] secret, InputStream is)
	{
		try
		{
			// The raw bytes become the key; a length that DESede rejects fails at init and is
			// rethrown as a RuntimeException.
			SecretKey key = new SecretKeySpec(secret, "DESede");
			BCBlockCipher bc = BCBlockCipher.createDESedeCBCX923Padding();

			// The IV is the all-zero array inherited from E001PublicKey; it must equal the IV used
			// by encryptData or the first block decrypts wrongly.
			bc.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(IV));

			// Nothing is decrypted here; data is decrypted as the caller reads from the returned
			// stream.
			return new CipherInputStream(bc, is);
		}
		catch (GeneralSecurityException gse)
		{
			throw new RuntimeException(gse);
		}

	}

	public static InputStream decryptData(SecretKey key, InputStream is)
	{
		try
		{
			BCBlockCipher bc = BCBlockCipher.createDESedeCBCX923Padding();

			bc.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(IV));

			return new CipherInputStream(bc, is);
		}
		catch (GeneralSecurityException gse)
		{
			throw new RuntimeException(gse);
		}
	}

	/**
	 * Ciphertext written to the returned stream is decrypted and passed on to dest.
	 */
	public static OutputStream decryptData(SecretKey key, OutputStream dest)
	{
		try
		{
			BCBlockCipher bc = BCBlockCipher.createDESedeCBCX923Padding();

			bc.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(IV));

			return new CipherOutputStream(bc, dest);
		}
		catch (GeneralSecurityException gse)
		{
			throw new RuntimeException(gse);
		}
	}
}
