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

/** class for a PrivateKey and corresponding PublicKey (NOT private in the sense
 * of Java Security, but private to the holder of the certificate). */
public class A006PrivateKey extends A006PublicKey implements RSAPrivateKey {
   private final static char[] EMPTY_PWD = "".toCharArray();
   /** the private key */
   private final java.security.interfaces.RSAPrivateKey privKey;

   /** Constructor of a new key with the given bit length */
   public A006PrivateKey(int bitLength, SecureRandom random)
   throws GeneralSecurityException {
      // The key pair does not exist yet, so null goes to the superclass and publicKey is set after
      // generation; only 1536 to 4096 bit keys with exponent 65537 are made.
      super(null);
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

   public A006PrivateKey(KeyPair pair) {
      super((java.security.interfaces.RSAPublicKey)pair.getPublic());
     this.privKey = (java.security.interfaces.RSAPrivateKey)pair.getPrivate();
   }
   public A006PrivateKey(java.security.interfaces.RSAPrivateKey privKey,
           java.security.interfaces.RSAPublicKey pubKey) {
      super(pubKey);
      this.privKey = privKey;
   }
   /** parses an A006private key from a password-protected block, which has to
    * be created by toPKCS.
    * @see #toPKCS
    */
   public static A006PrivateKey fromPKCS(byte[] data,
                                        PasswordCallback passwordCallback)
   throws IOException, GeneralSecurityException {
      char[] pwd = EMPTY_PWD;
      if (passwordCallback != null)
          pwd = passwordCallback.getPassword();
      // fromPKCS must get the same password that toPKCS was given, or decryptStore fails.
      return new A006PrivateKey(KeyStore.decryptStore(data, pwd));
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

   public byte[] sign(byte[] digest, byte[] salt) {
   	// build the DSI from digest and salt

      byte[] toSign = getDSI(digest, salt);
      try {
         BCRSANopaddingCipher rsa = new BCRSANopaddingCipher();
      	rsa.init(Cipher.ENCRYPT_MODE, privKey);
      	return rsa.doFinal(toSign);
      } catch (GeneralSecurityException gse) {
      	// Checked crypto errors are turned into unchecked ones, so callers of sign do not have to
      	// declare them.
      	throw new RuntimeException(gse); 
      }
   }
}
