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

public class E002PrivateKey extends E002PublicKey implements RSAPrivateKey
{
	/**
	 * Default 2048-bit key with exponent 65537; public and not final, so changes reach every
	 * default-constructed key.
	 */
	public static RSAKeyGenParameterSpec KEYGEN_PARAMETER = new RSAKeyGenParameterSpec(2048, new BigInteger("010001", 16));

    /**
     * Digest algorithm URI for E.002 (SHA-256)
     */
    public static final String DIGEST_ALGORITHM = "http://www.w3.org/2001/04/xmlenc#sha256";

    
	/**
	 * Internal Java API representation of the private key.
	 */
	private java.security.interfaces.RSAPrivateKey privKey = null;

	/**
	 * Stands in for the password when no callback is given.
	 */
	private static final char[] EMPTY_PWD = {};

	public E002PrivateKey(String bcsid, SecureRandom random) throws GeneralSecurityException
	{
		// Uses the shared KEYGEN_PARAMETER; unlike E001PrivateKey there is no bit-length range
		// check.
		this(bcsid, random, KEYGEN_PARAMETER);
	}

	public E002PrivateKey(String bcsid, SecureRandom random, RSAKeyGenParameterSpec spec) throws GeneralSecurityException
	{
		// The public key is set only after generation, since super() must come first.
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
	 * Throws ClassCastException if the pair does not hold RSA keys.
	 */
	public E002PrivateKey(String bcsid, KeyPair pair)
	{
		super(bcsid, (java.security.interfaces.RSAPublicKey)pair.getPublic());
		privKey = (java.security.interfaces.RSAPrivateKey)pair.getPrivate();
	}


	/**
	 * Takes a PKCS#12 encoded private key and returns an E002PrivateKey object for it.
	 * @param data PKCS#12 encoded private key
	 * @param bcsid id of bcs client the key is inteded for
	 * @param passwordCallback callback providing the key file password
	 * @return E002PrivateKey for the given data
	 * @throws IOException If the data could not be read
	 * @throws GeneralSecurityException If the keystore could not be accessed
	 */
	public static E002PrivateKey fromPKCS(byte[] data, String bcsid, PasswordCallback passwordCallback) throws IOException, GeneralSecurityException
	{
		// A wrong password or broken data fails in decryptStore, before any key object is built.
		return new E002PrivateKey(bcsid,
								  KeyStore.decryptStore(data, passwordCallback != null ? passwordCallback.getPassword() : EMPTY_PWD));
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
			cipher = new BCRSAPkcs1PaddingCipher();
			// PKCS#1 padding recovers the symmetric key.
			cipher.init(Cipher.DECRYPT_MODE, priv);
		}
		catch (GeneralSecurityException gse)
		{
			throw new RuntimeException(gse);
		}

		return cipher.doFinal(secret);
	}

	public static InputStream decryptData(byte[] secret, InputStream is)
	{
		try
		{
			// The raw bytes become an AES key; the length must be a valid AES key size or init
			// throws.
			SecretKey key = new SecretKeySpec(secret, "AES");
			BCBlockCipher bc = BCBlockCipher.createAESCBCX923Padding();

			// AES-CBC uses a 16-byte IV, so the 8-byte IV here may be rejected by init and turn
			// into a RuntimeException.
			bc.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(IV));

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
		    BCBlockCipher bc = BCBlockCipher.createAESCBCX923Padding();

			bc.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(IV));

	        return new CipherInputStream(bc, is);
	    }
	    catch(GeneralSecurityException gse)
	    {
	        // Any setup failure, including a key that does not fit AES, is reported as an invalid
	        // secret key.
	        throw new RuntimeException("Invalid secret key", gse);
	    }
	}

	public static OutputStream decryptData(SecretKey key, OutputStream dest)
	{
	    try
		{
		    BCBlockCipher bc = BCBlockCipher.createAESCBCX923Padding();

			bc.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(IV));

	        // Decrypts the bytes written to it and passes the plaintext on to dest.
	        return new CipherOutputStream(bc, dest);
	    }
	    catch(GeneralSecurityException gse)
	    {
	        throw new RuntimeException("Invalid secret key", gse);
	    }
	}
}
