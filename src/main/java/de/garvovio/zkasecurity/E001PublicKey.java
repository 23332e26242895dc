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

/**
 *
 * Holds an E001 notation RSA public key together with the bcs client id it belongs to.
 * 
 */
public class E001PublicKey implements RSAPublicKey
{
	@SuppressWarnings("hiding")
	static final byte[] SPACE =  {0x20};
	/**
	 * Fixed all-zero CBC IV shared by the encrypt and decrypt streams of E001 and E002; both sides
	 * must agree on it.
	 */
	static final byte[] IV = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

	/**
	 * Internal Java API representation of the public key.
	 */
	protected java.security.interfaces.RSAPublicKey publicKey;

	/**
	 * Bcs client id the key was generated for.
	 */
	protected final String bcsid;

	public E001PublicKey(String bcsid, java.security.interfaces.RSAPublicKey publicKey)
	{
		this.bcsid = bcsid;
		this.publicKey = publicKey;
	}

	/**
	 * Returns bcsid of public key.
	 * @return bcsid
	 */
	@Override
	public String getBcsId()
	{
		return bcsid;
	}

	@Override
	public byte[] getHash()
	{
		return getHash(publicKey);
	}

	/**
	 * Returns public key modulus in canonical binary format.
	 * @return modulus
	 */
	@Override
	public byte[] getModulus()
	{
		return HexTool.stripZeros(publicKey.getModulus().toByteArray());
	}

	/**
	 * Returns public key exponent in canonical binary format.
	 * @return public exponent
	 */
	@Override
	public byte[] getPublicExponent()
	{
		return HexTool.stripZeros(publicKey.getPublicExponent().toByteArray());
	}

	/**
	 * Returns public key as Java API representation.
	 * @return Java API public key
	 */
	@Override
	public java.security.interfaces.RSAPublicKey getPublicKey()
	{
		return publicKey;
	}

	/**
	 * Calculates the digest of an RSA public key.
	 * @param pub RSA public key
	 * @return SHA-1 of public key components e und m
	 */
	public static byte[] getHash(java.security.interfaces.RSAPublicKey pub)
	{
		try
		{
			MessageDigest digest = MessageDigest.getInstance("SHA-1");

			digest.update(pub.getPublicExponent().toString(16).getBytes("US-ASCII"));
			digest.update(SPACE);
			digest.update(pub.getModulus().toString(16).getBytes("US-ASCII"));

			return digest.digest();
		}
		catch (Exception gse)
		{
			throw new RuntimeException(gse);
		}
	}

	public static SecretKey createSecretKey()
	{
		try
		{
			KeyGenerator generator = KeyGenerator.getInstance("DESede");

			// A 112-bit Triple-DES key gives a 16-byte key; encrypt pads or cuts secrets to that
			// length.
			generator.init(112);

			return generator.generateKey();
		}
		catch (GeneralSecurityException gse)
		{
			throw new RuntimeException(gse);
		}
	}

	/**
	 * Performs the encryption of the symmetric key using the RSA public key.
	 * @param pub RSA public key
	 * @param secret DS
	 * @return EN(Ke,DS)
	 */
	public static byte[] encrypt(java.security.interfaces.RSAPublicKey pub, byte[] secret)
	{
		// A key that is not 16 bytes is cut to its first 16 bytes; one shorter than 16 throws
		// ArrayIndexOutOfBoundsException.
		if (secret.length!=16)
		{
			byte [] tmp = new byte[16];
			System.arraycopy(secret, 0, tmp, 0, 16);
			secret = tmp;
		}

		try
		{
			BCRSAPkcs1PaddingCipher cipher = new BCRSAPkcs1PaddingCipher();

			// PKCS#1 padding with the public key.
			cipher.init(Cipher.ENCRYPT_MODE, pub);

			return cipher.doFinal(secret);
		}
		catch (GeneralSecurityException gse)
		{
			throw new RuntimeException(gse);
		}
	}

	/**
	 * Returns a CipherOutputStream using the secret key to encrypt the data. It uses
	 * Tripple-Des in cbc mode with a zero vector as initial vector and X9.23 padding.
	 * @param secret key to encrypt the data
	 * @param os stream to write the encrypted data to
	 * @return CipherOutpuStream wrapping the given stream
	 */
	public static OutputStream encryptData(SecretKey secret, OutputStream os)
	{
		try
		{
			BCBlockCipher bc = BCBlockCipher.createDESedeCBCX923Padding();

			// IV and padding must match decryptData in E001PrivateKey, or decryption fails.
			bc.init(Cipher.ENCRYPT_MODE, secret, new IvParameterSpec(IV), new SecureRandom());

			return new CipherOutputStream(bc, os);
		}
		catch (GeneralSecurityException gse)
		{
			throw new RuntimeException(gse);
		}
	}

}
