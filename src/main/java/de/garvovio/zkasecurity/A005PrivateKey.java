package de.garvovio.zkasecurity;

import de.garvovio.crypto.BCRSANopaddingCipher;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.RSAKeyGenParameterSpec;

import javax.crypto.Cipher;

/** class for a PrivateKey and corresponding PublicKey (NOT private in the sense	of Java Security, but private to the holder of the certificate). */
public class A005PrivateKey extends A005PublicKey implements RSAPrivateKey {
   private final static char[] EMPTY_PWD = "".toCharArray();
   /** the private key */
   private java.security.interfaces.RSAPrivateKey privKey = null;
   /** Constructor of a new key with the given bit length */
   public A005PrivateKey(int bitLength, SecureRandom random)
   throws GeneralSecurityException {
      // The key pair does not exist yet, so null goes to the superclass and publicKey is set after
      // generation.
      super(null);
      // Only 1536 to 4096 bit keys are accepted; the public exponent is always 65537 (hex 010001).
      if (bitLength < 1536 || bitLength > 4096)
      	throw new IllegalArgumentException("Wrong bit length "+bitLength);
      KeyPairGenerator gen = DirectSecurity.getRSAKeyPairGenerator();
      RSAKeyGenParameterSpec KEYGEN_PARAMETER =
      	new RSAKeyGenParameterSpec(bitLength, new BigInteger("010001", 16));
      if (random != null)
         gen.initialize(KEYGEN_PARAMETER, random);
      else
         gen.initialize(KEYGEN_PARAMETER);
      KeyPair pair = gen.generateKeyPair();
      this.publicKey = (java.security.interfaces.RSAPublicKey)pair.getPublic();
      this.privKey = (java.security.interfaces.RSAPrivateKey)pair.getPrivate();
   }
   /** Constructor for a KeyPair.
    */
   public A005PrivateKey(KeyPair pair) {
      super((java.security.interfaces.RSAPublicKey)pair.getPublic());
      this.privKey = (java.security.interfaces.RSAPrivateKey)pair.getPrivate();
   }
   /** construct a new A005PrivateKey from the given keys.
    */
   public A005PrivateKey(java.security.interfaces.RSAPrivateKey privKey,
           java.security.interfaces.RSAPublicKey pubKey) {
      super(pubKey);
      this.privKey = privKey;
   }
   /** parses an A005private key from a password-protected block, which has to
    * be created by toPKCS.
    * @see #toPKCS
    */
   public static A005PrivateKey fromPKCS(byte[] data,
                                        PasswordCallback passwordCallback)
   throws IOException, GeneralSecurityException {
      char[] pwd = EMPTY_PWD;
      if (passwordCallback != null)
          pwd = passwordCallback.getPassword();
      return new A005PrivateKey(KeyStore.decryptStore(data, pwd));
   }

   /** get the private key as a password-protected block.
    * @return the byte data that consists the private key data in a protected
    *		wrapper.
    * @param passwordCallback a Callback-object that consults on the encoding
    *		password. If <code>null</code> an empty password is used.
    * @see #fromPKCS for the import of the block.
    */
   @Override
   public byte[] toPKCS(PasswordCallback passwordCallback) {
      char[] pwd = EMPTY_PWD;
      if (passwordCallback != null)
          pwd = passwordCallback.getPassword();
      return KeyStore.encryptStore(getPrivateKey(), pwd);
   }
   /** get the private key.
    */
   @Override
   public java.security.interfaces.RSAPrivateKey getPrivateKey() { return privKey; }

   /** computes a ZKA signature of the supplied data.
    * 
	 */
   public byte[] sign(byte[] dsi) {
   	// An input of at most 51 bytes (the 19-byte prefix plus a 32-byte hash) is taken to be a hash
   	// and padded to a DSI; longer input is signed as a ready DSI.
   	if (dsi.length <= 32+SIGPREFIX.length)
   		dsi = getDsi(dsi);
      try {
         BCRSANopaddingCipher rsa = new BCRSANopaddingCipher();
      	rsa.init(Cipher.ENCRYPT_MODE, privKey);
      	// Unlike A004, the result is not scaled, so it can be shorter than the modulus when it has
      	// leading zeros.
      	return rsa.doFinal(dsi);
      } catch (GeneralSecurityException gse) {
      	throw new RuntimeException(gse); 
      }
   }

}
