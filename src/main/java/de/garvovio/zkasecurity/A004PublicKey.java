/*
 * Wraps an RSA public key together with a user ID and converts it to and from a fixed 512-byte INI
 * block. getINI writes the exponent and modulus at fixed offsets, and fromINI reads them back from
 * the same offsets to rebuild the key through Provider. The key hash is delegated to
 * Provider.getRipeMdHash.
 */
package de.garvovio.zkasecurity;

import de.garvovio.security.jce.Provider;

import java.security.GeneralSecurityException;
import java.util.Arrays;

public class A004PublicKey implements RSAPublicKey {
   protected java.security.interfaces.RSAPublicKey publicKey = null;
   protected String userId = null;
   public A004PublicKey(String userId, java.security.interfaces.RSAPublicKey publicKey) {
   	this.userId = userId;
   	this.publicKey = publicKey;
   }
   public static byte[] getHash(java.security.interfaces.RSAPublicKey key) {
		return Provider.getRipeMdHash(key);
   }
   /** get a Hash of the public key.
    */
   @Override
   public byte[] getHash() throws GeneralSecurityException {
		return getHash(publicKey);
   }
   /**
    * Layout: "A004" at 0-3, user ID from 4, "1024" at 12-15, exponent at 16-143, "1024" at
    * 144-147, modulus at 148-275, and zeros from 276 to 511. Because the length at 12 is written
    * after the ID, the ID has room for 8 bytes.
    */
   public static byte[] getINI(String userId, java.security.interfaces.RSAPublicKey key) {
      byte[] ini = new byte[512];
      // The space fill pads an ID shorter than 8 bytes; for example, "ABC" leaves bytes 7 to 11
      // blank.
      Arrays.fill(ini, (byte)' ');
      System.arraycopy("A004".getBytes(), 0, ini, 0, 4);
      System.arraycopy(userId.getBytes(), 0, ini, 4, userId.getBytes().length);
      // offset 12: size of exponent
      System.arraycopy("1024".getBytes(), 0, ini, 12, 4);
      // offset 16-143: exponent, scaled to 128 bytes
      System.arraycopy(Provider.getExponent(key), 0, ini, 16, 128);
      // size of modulus
      System.arraycopy("1024".getBytes(), 0, ini, 144, 4);
      // offset 148-275: modulus
      System.arraycopy(Provider.getModulus(key), 0, ini, 148, 128);
      // Bytes 276 to 511 are overwritten with zeros, replacing the spaces from the initial fill.
      Arrays.fill(ini, 276, ini.length, (byte)0);
   	return ini;
   }
   public byte[] getINI() {
   	return getINI(userId, publicKey);
   }
   public static A004PublicKey fromINI(byte[] ini)
   throws GeneralSecurityException {
   	byte[] mod = new byte[128];
      byte[] exp = new byte[128];
      System.arraycopy(ini, 16, exp, 0, 128);
      System.arraycopy(ini, 148, mod, 0, 128);
      // The 8 ID bytes are read as they stand, so padding spaces from getINI stay part of the
      // returned ID. The "1024" length fields are not checked.
      String userId = new String(ini, 4, 8);
      return new A004PublicKey(userId, Provider.buildKey(mod, exp));
   }
   @Override
   public String getBcsId() { return userId; }
   @Override
   public byte[] getModulus() { return Provider.getModulus(publicKey); }
   @Override
   public byte[] getPublicExponent() { return Provider.getExponent(publicKey); }
   @Override
   public java.security.interfaces.RSAPublicKey getPublicKey() {
      return publicKey;
   }
}
