/*
 * Pairs an RSA public key with a user id, exposes its modulus and exponent as byte arrays, takes
 * its hash from E002PublicKey's logic, and offers a static helper that finishes a digest behind
 * the SIGPREFIX header.
 */
package de.garvovio.zkasecurity;

import de.garvovio.util.HexTool;

import java.security.DigestException;
import java.security.MessageDigest;

public class X002PublicKey implements RSAPublicKey {
  // DER-encoded DigestInfo header for SHA-256 (OID 2.16.840.1.101.3.4.2.1)
  static final byte[] SIGPREFIX = new byte[] { 0x30, 0x31, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte)0x86, (byte)0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x01, 0x05, 0x00, 0x04, 0x20 };


  protected java.security.interfaces.RSAPublicKey publicKey;
  protected final String userId;


  public X002PublicKey(final String userId, final java.security.interfaces.RSAPublicKey publicKey) {
    this.userId = userId;
    this.publicKey = publicKey;
  }


  @Override
  public byte[] getHash() {
    return getHash(publicKey);
  }


  @Override
  public String getBcsId() {
    return userId;
  }


  @Override
  public byte[] getModulus() {
    // toByteArray is two's complement, so a 2048-bit modulus with its top bit set yields 257 bytes
    // with a leading zero; stripZeros is applied to that encoding.
    return HexTool.stripZeros(publicKey.getModulus().toByteArray());
  }


  @Override
  public byte[] getPublicExponent() {
    return HexTool.stripZeros(publicKey.getPublicExponent().toByteArray());
  }


  @Override
  public java.security.interfaces.RSAPublicKey getPublicKey() {
    return publicKey;
  }


  public static byte[] getHash(final java.security.interfaces.RSAPublicKey pub) {
    // Delegating makes both key types hash the same way.
    return E002PublicKey.getHash(pub);
  }


  // Finishes the digest and returns it prefixed with the DigestInfo header
  public static byte[] digest(MessageDigest digest) {
    try {
      // Header plus digest: 19 + 32 = 51 bytes for a 32-byte digest.
      byte[] toReturn = new byte[SIGPREFIX.length + digest.getDigestLength()];
      System.arraycopy(SIGPREFIX, 0, toReturn, 0, SIGPREFIX.length);
      // Writes the digest right after the header; digest() also resets the MessageDigest for
      // reuse.
      digest.digest(toReturn, SIGPREFIX.length, toReturn.length - SIGPREFIX.length);
      return toReturn;
    }
    catch (DigestException e) {
      // Wrapped unchecked so callers need not declare DigestException.
      throw new RuntimeException(e);
    }
  }
}
