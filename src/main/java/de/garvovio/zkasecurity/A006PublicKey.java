package de.garvovio.zkasecurity;

import de.garvovio.crypto.BCRSANopaddingCipher;
import de.garvovio.security.jce.Provider;
import de.garvovio.util.HexTool;

import java.security.DigestException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.util.Arrays;

import javax.crypto.Cipher;

/**
 *
 * Holds an A006 notation RSA public key (SHA-256, PSS).
 *
 */
public class A006PublicKey implements RSAPublicKey
{
	@SuppressWarnings("hiding")
	private static final byte[] SPACE = { 0x20 };

	/**
	 * Eight zero bytes that prefix mHash and salt before hashing into H, both when encoding and
	 * when verifying; changing them breaks every PSS check.
	 */
	static final byte[] EIGHTZEROS = {0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};

	/**
	 * Internal Java API representation of the public key.
	 */
	protected java.security.interfaces.RSAPublicKey publicKey = null;

	/**
	 * The key may be null here, but then every method that reads publicKey fails.
	 */
	public A006PublicKey(java.security.interfaces.RSAPublicKey publicKey)
	{
		this.publicKey = publicKey;
	}

	@Override
	public byte[] getHash()
	{
		// Same formula as the static getHash, so an instance and its wrapped key always hash
		// alike.
		return getHash(publicKey);
	}

	@Override
	public String getBcsId()
	{
		return null;
	}

	/**
	 * Returns public key modulus in canonical binary format.
	 * @return modulus
	 */
	@Override
	public byte[] getModulus()
	{
		// toByteArray adds a leading zero byte when the top bit is set (a 2048-bit modulus gives
		// 257 bytes); stripping it keeps the unsigned form.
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
	 * SHA-256 over lowercase hex exponent, one space, lowercase hex modulus, with no leading
	 * zeros; for exponent 65537 the input starts with "10001 ".
	 */
	public static byte[] getHash(java.security.interfaces.RSAPublicKey key)
	{
		try
		{
			MessageDigest digest = MessageDigest.getInstance("SHA-256");

			// BigInteger.toString(16) gives lowercase digits without leading zeros, so the hash
			// depends on that exact text form.
			digest.update(key.getPublicExponent().toString(16).getBytes("US-ASCII"));
			digest.update(SPACE);
			digest.update(key.getModulus().toString(16).getBytes("US-ASCII"));

			return digest.digest();
		}
		catch (Exception gse)
		{
			// Wraps checked errors (missing SHA-256, unknown charset) so callers need no checked
			// exception.
			throw new RuntimeException(gse);
		}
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
	 * Verifies the signature o n the message digest using the RSA public key
	 * and the message digest algorithm PSS.
	 * @param signature signature of the document digest
	 * @param digest message digest
	 * @return dsi if signature is valid, exception otherwise
	 * @throws GeneralSecurityException if the operation could not be performed or the signature is invalid.
	 */
	public byte[] verify(byte[] signature, byte[] digest) throws GeneralSecurityException
	{
		BCRSANopaddingCipher rsa = new BCRSANopaddingCipher();
		// Decrypting with no padding applies the public exponent, which recovers the
		// raw encoded block.
		rsa.init(Cipher.DECRYPT_MODE, publicKey);

		int modBits = publicKey.getModulus().bitLength();

		// The signature is resized to the modulus byte length before the raw RSA step; a 2048-bit
		// key gives (2048+7)/8 = 256.
		signature = Provider.scale(signature, (modBits+7)/8);
		byte[] decrypted = rsa.doFinal(signature);			// General RSA block cipher decryption
		// emLen is ceil((modBits-1)/8); for a 2048-bit key that is 255, so the leading byte of the
		// 256-byte block is dropped.
		int emLen = (modBits+6)/8;
		decrypted = Provider.scale(decrypted, emLen);

		// emBits is one less than the modulus bit length, which keeps the encoded value below the
		// modulus.
		return emsa_pss_verify(digest, decrypted, modBits-1);
	}

	/**
	 * EMSA-PSS verification of the encoded message.
	 * @param M message digest
	 * @param EM internal data representation
	 * @param emBits bitlength of encoded message EM
	 * @return dsi from EM if valid, exception otherwise
	 * @throws SignatureException if the DSI does not match EM.
	 */
	private static final byte[] emsa_pss_verify(byte[] M, byte[] EM, int emBits) throws SignatureException
	{
		MessageDigest digest;
		int hLen;

		// Setup
		final byte TRAILER_IMPLICIT = (byte)0xbc;
		byte[] toReturn;

		try
		{
			digest = MessageDigest.getInstance("SHA-256");
			hLen = digest.getDigestLength();
			// The first half holds SHA-256(M), the second half is filled with the salt later; the
			// whole buffer is then both the hashed input and the return value.
			toReturn = new byte[2*hLen];

			digest.update(M);
			digest.digest(toReturn, 0, hLen);
		}
		catch (GeneralSecurityException gse)
		{
			throw new RuntimeException(gse);
		}

		// (Step 3) One-octet display
		if(EM.length < (hLen+hLen+2))
			throw new SignatureException("step 3: Message to short ("+EM.length+" bytes)");

		// Real Verification
		// (Step 4) There are two possible Trailer Field values
		if (EM[EM.length-1] != TRAILER_IMPLICIT)
			throw new SignatureException("step 4: Last byte not 0xbc");

		byte[] H = new byte[hLen];

		// Get concatenated DS and H
		int i = EM.length - hLen - 1;
		byte[] maskedDB = new byte[i];
		System.arraycopy(EM, 0, maskedDB, 0, i);
		System.arraycopy(EM, i, H, 0, hLen);

		int bitMask = 0x80;
		int pos = EM.length*8;
		int idx = 0;
		// (Step 6) check for the left most bits
		while(pos > emBits)
		{
			if((EM[idx] & bitMask)!=0) throw new SignatureException("step 6: Non-zero bit :"+pos);

			pos--;
			bitMask >>= 1;
			if(bitMask==0)
			{
				bitMask = 0x80;
				idx++;
			}
		}

		byte[] dbMask = mgf1(H, EM.length-hLen-1, digest);

		// The mask array is reused in place, so dbMask and DB are the same array after this.
		byte[] DB = dbMask;

		for(i=DB.length; --i>=0;)
			DB[i] = (byte)(dbMask[i] ^ maskedDB[i]);

		// Zero out top bits
		bitMask = 0x80;
		pos = EM.length*8;
		idx = 0;
		while(pos > emBits)
		{
			DB[idx] &= (byte)(0xff ^ bitMask);

			pos--;
			bitMask >>= 1;
			if (bitMask==0)
			{
				bitMask = 0x80;
				idx++;
			}
		}

		// (Step 9) Check that the leading bytes of DB are zero
		for(i=(EM.length-2*hLen-2); --i>=0;)
		{
			if(DB[i] !=0)
				throw new SignatureException("step 10: Non-zero byte at postion "+i);
		}

		// (Step 10) Check that the byte following the zeros is 0x01
		if (DB[EM.length-2*hLen-2] != (byte)0x01)
			throw new SignatureException("step 10: No 1 at postion "+(EM.length-2*hLen-2));

		// (Step 11)
		System.arraycopy(DB, DB.length-hLen, toReturn, hLen, hLen);

		// (Step 12)
		digest.update(EIGHTZEROS);
		// toReturn is now mHash || salt, so this hashes 8 zero bytes || mHash || salt, the same
		// input as at encoding.
		digest.update(toReturn);
		byte[] H1 = digest.digest();

		// (Step 13) Actual H to verification step
		if(!Arrays.equals(H1, H))
			throw new SignatureException("step 14: differing digests expected "+HexTool.toHex(H)+" found "+HexTool.toHex(H1));

		// (Step 14) Output
		return toReturn;
	}

	public byte[] getDSI(byte[] digest, byte[] salt)
	{
		// emBits is modBits-1, the same value verify uses.
		return getDSI(digest, salt, publicKey.getModulus().bitLength());
	}

	public static byte[] getDSI(byte[] digest, byte[] salt, int modBits)
	{
		// A null salt becomes 32 fresh random bytes, which is the only length emsa_pss_verify
		// accepts.
		if (salt == null)
		{
			salt = new byte[32];
			new SecureRandom().nextBytes(salt);
		}

		return emsa_pss_encode(digest, (modBits-1), salt);
	}

	private static byte[] emsa_pss_encode(byte[] M, int emBits, byte[] salt)
	{
		MessageDigest digest;

		int hLen;
		try
		{
			digest = MessageDigest.getInstance("SHA-256");
			hLen = digest.getDigestLength();
		}
		catch ( GeneralSecurityException gse)
		{
			throw new RuntimeException(gse);
		}


		// M is hashed once more here, so callers pass the value whose SHA-256 is signed.
		byte[] mHash = digest.digest(M);

		int emLen = (emBits+7)/8;

		byte[] EM = new byte[emLen];

		// There must be room for H, the salt, the 0x01 separator and the 0xbc trailer; otherwise
		// IllegalArgumentException is thrown.
		if (emLen < hLen + salt.length + 2)
		{
			throw new IllegalArgumentException("Encoding error");
		}

		digest.update(EIGHTZEROS);
		digest.update(mHash);
		digest.update(salt);
		byte[] H = digest.digest();

		byte[] DB = new byte[emLen-hLen-1];
		// DB is zero padding, then 0x01, then the salt; the separator sits just before the salt.
		DB[DB.length-salt.length-1] = (byte)0x01;
		System.arraycopy(salt, 0, DB, DB.length-salt.length, salt.length);

		byte[] dbMask = mgf1(H, emLen-hLen-1, digest);

		// Write the encoding
		int i = dbMask.length;
		while(--i>=0)
			EM[i] = (byte)((dbMask[i] ^ DB[i]));

		// Zero out top bits
		int bitMask = 0x80;
		int pos = emLen*8;
		int idx = 0;
		// Clears the top 8*emLen-emBits bits; with emBits 2047 and emLen 256 only the first bit is
		// cleared.
		while(pos > emBits)
		{
			EM[idx] &=(byte) (0xff ^ bitMask);

			pos--;
			bitMask >>= 1;
			if (bitMask == 0)
			{
				bitMask = 0x80;
				idx++;
			}
		}

		System.arraycopy(H, 0, EM, dbMask.length, hLen);

		EM[EM.length-1] = (byte) 0xbc;

		return EM;
	}

	/**
	 * MGF1 mask generation function as defined in PKCS#1 v2.
	 */
	static final byte[] mgf1(byte[] mfgSeed, int maskLen, MessageDigest digest)
	{
		byte[] toReturn = new byte[maskLen];
		byte[] c = new byte[4];
		int p = 0;

		int hLen = digest.getDigestLength();

		while(p<maskLen)
		{
			digest.update(mfgSeed);
			digest.update(c);
			int toCopy = maskLen-p;

			if(toCopy>=hLen)
			{
				try
				{
					digest.digest(toReturn, p, hLen);
					p += hLen;
				}
				catch(DigestException e)
				{
					throw new RuntimeException(e);
				}

				// Big-endian increment: the last byte is bumped first and the carry moves left
				// only on wraparound to zero.
				for(toCopy=4; --toCopy>=0;)
				{
					c[toCopy]++;
					if(c[toCopy]!=0) break;
				}
			}
			else
			{
				byte[] d = digest.digest();

				System.arraycopy(d, 0, toReturn, p, toCopy);
				p = maskLen;
			}
		}

		return toReturn;
	}
}
