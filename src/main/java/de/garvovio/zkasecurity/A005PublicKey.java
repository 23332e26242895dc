/*
 * Wraps an RSA public key for A005 signatures. getHash derives a SHA-256 key hash from the hex
 * texts of the key. getDsi builds the padded block that A005PrivateKey.sign encrypts with raw RSA.
 * verify decrypts a signature with a PKCS#1-padding cipher and compares the result with the digest
 * after SIGPREFIX is prepended. SIGPREFIX is shared by getDsi, digest and the length test in
 * A005PrivateKey.sign.
 */
package de.garvovio.zkasecurity;

import de.garvovio.crypto.BCRSAPkcs1PaddingCipher;
import de.garvovio.security.jce.Provider;
import de.garvovio.util.HexTool;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SignatureException;
import java.util.Arrays;

import javax.crypto.Cipher;

public class A005PublicKey implements RSAPublicKey {
   /**
    * 19 bytes placed in front of a 32-byte digest; the combined length of 51 is how the methods
    * tell a prefixed digest from a bare one.
    */
   public final static byte[] SIGPREFIX;
   private final static byte[] SPACE;
   static {
   	SIGPREFIX = new byte[] {0x30, 0x31, 0x30, 0x0d,
   		0x06, 0x09, 0x60, (byte) 0x86,
               0x48, 0x01, 0x65, 0x03,
               0x04, 0x02, 0x01,
               0x05, 0x00, 0x04, 0x20};
      SPACE = new byte[] {0x20};
   }
   protected java.security.interfaces.RSAPublicKey publicKey = null;
   public A005PublicKey(java.security.interfaces.RSAPublicKey publicKey) {
      this.publicKey = publicKey;
   }
   /** get a Hash of the public key.
    */
   @Override
   public byte[] getHash() {
		return getHash(getPublicKey());
   }
   /**
    * Hashes the hex exponent, one space, then the hex modulus; BigInteger.toString(16) gives
    * lowercase text with no leading zeros, for example "10001" for exponent 65537.
    */
   public static byte[] getHash(java.security.interfaces.RSAPublicKey key) {
   	try {
      	MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(key.getPublicExponent().toString(16).getBytes("US-ASCII"));
			digest.update(SPACE);
			digest.update(key.getModulus().toString(16).getBytes("US-ASCII"));
      	return digest.digest();
		} catch (Exception gse) {
			throw new RuntimeException(gse);
      }
   }
   @Override
   public String getBcsId() { return null; }
   /**
    * toByteArray can carry a leading sign byte, so the bytes pass through HexTool.stripZeros
    * before being returned.
    */
   @Override
   public byte[] getModulus() { return HexTool.stripZeros(getPublicKey().getModulus().toByteArray()); }
   @Override
   public byte[] getPublicExponent() {
   	return HexTool.stripZeros(getPublicKey().getPublicExponent().toByteArray());
   }
   @Override
   public java.security.interfaces.RSAPublicKey getPublicKey() {
      return publicKey;
   }
   /**
    * Builds an (N-1)-byte block for an N-byte modulus: 0x01, a run of 0xFF, 0x00, then the prefix
    * (only for a 32-byte digest) and the digest. For a 2048-bit key, N=256 and the array has 255
    * bytes; offset=256-33-19=204, 0xFF fills 1..202, 0x00 sits at 203, the prefix at 204-222 and
    * the digest at 223-254. A 51-byte prefixed digest ends at the same place.
    */
   public byte[] getDsi(byte[] digest) {
      int N = (getPublicKey().getModulus().bitLength() + 7) / 8;
      byte[] toReturn = new byte[N - 1];
      toReturn[0] = 1;
      int offset = N - 33 - SIGPREFIX.length;
      Arrays.fill(toReturn, 1, offset-1, (byte)0xff);
      toReturn[offset-1] = 0;
      if (digest.length == 32) {
         System.arraycopy(SIGPREFIX, 0, toReturn, offset, SIGPREFIX.length);
         offset += SIGPREFIX.length;
      }
      System.arraycopy(digest, 0, toReturn, offset, digest.length);
      return toReturn;
   }
   
   /**
    * Both a bare 32-byte digest and an already prefixed 51-byte one come out as the same 51 bytes.
    */
   public static byte[] digest(byte[] digest) {
   	if (digest.length ==  SIGPREFIX.length + 32) return digest;
      byte[] toReturn = new byte[SIGPREFIX.length + digest.length];
      System.arraycopy(SIGPREFIX, 0, toReturn, 0, SIGPREFIX.length);
      System.arraycopy(digest, 0, toReturn, SIGPREFIX.length, digest.length);
      return toReturn;
   }

   /** checks a signature againgst the digest and the key
    *
    */
   public byte[] verify(byte[] signature, byte[] digest)
   throws GeneralSecurityException {
		digest = digest(digest);

      BCRSAPkcs1PaddingCipher rsa = new BCRSAPkcs1PaddingCipher();
      int modBits = publicKey.getModulus().bitLength();
   	// Brings the signature to the modulus length in bytes, e.g. 256 for a 2048-bit key, before
   	// decryption.
   	signature = Provider.scale(signature, (modBits+7)/8);
      rsa.init(Cipher.DECRYPT_MODE, publicKey);
   	byte[] decrypted = rsa.doFinal(signature);
      // On success the prefixed digest is returned; a mismatch throws with both hex values instead
      // of returning false.
      if (Arrays.equals(decrypted, digest)) return digest;
      throw new SignatureException("expected digest="+HexTool.toHex(digest)+
      			"\nsigned="+HexTool.toHex(decrypted));
    }
}
