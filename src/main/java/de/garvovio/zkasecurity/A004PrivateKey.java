package de.garvovio.zkasecurity;

import de.garvovio.crypto.BCRSANopaddingCipher;
import de.garvovio.security.jce.BcsSignature;
import de.garvovio.security.jce.Provider;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;

import javax.crypto.Cipher;

/** class for a PrivateKey and corresponding PublicKey (NOT private in the sense
 * of Java Security, but private to the holder of the certificate). */
public class A004PrivateKey extends A004PublicKey implements RSAPrivateKey {
   /**
    * The fallback password when no callback is given, shared by fromPKCS and toPKCS so a block
    * written without a callback can be read back without one.
    */
   private final static char[] EMPTY_PWD = "".toCharArray();
   /** the private key */
   private java.security.interfaces.RSAPrivateKey privKey = null;
   /** Constructor of a new key with User-ID */
   public A004PrivateKey(String userid, SecureRandom random)
   throws GeneralSecurityException {
      // The public key is not known yet, so null goes to the superclass and publicKey is set once
      // the pair has been generated.
      super(userid, null);
      KeyPairGenerator gen = DirectSecurity.getRSAKeyPairGenerator();
      // With a null random, the generator's own default source of randomness is used.
      if (random != null)
         gen.initialize(Provider.A004_KEYGEN_PARAMETER, random);
      else
         gen.initialize(Provider.A004_KEYGEN_PARAMETER);
      KeyPair pair = gen.generateKeyPair();
      this.publicKey = (java.security.interfaces.RSAPublicKey)pair.getPublic();
      this.privKey = (java.security.interfaces.RSAPrivateKey)pair.getPrivate();
   }
   /** Constructor for a KeyPair and userID.
    */
   private A004PrivateKey(String userId, KeyPair pair) {
      super(userId, (java.security.interfaces.RSAPublicKey)pair.getPublic());
      this.privKey = (java.security.interfaces.RSAPrivateKey)pair.getPrivate();
   }
   /** construct a new A004PrivateKey from a userID and the given keys.
    */
   public A004PrivateKey(String userId, java.security.interfaces.RSAPrivateKey privKey,
           java.security.interfaces.RSAPublicKey pubKey) {
      super(userId, pubKey);
      this.privKey = privKey;
   }
   /** parses an A004private key from a password-protected block, which has to
    * be created by toPKCS.
    * @see #toPKCS
    */
   public static A004PrivateKey fromPKCS(byte[] data, String userid,
                                        PasswordCallback passwordCallback)
   throws IOException, GeneralSecurityException {
      char[] pwd = EMPTY_PWD;
      if (passwordCallback != null)
          pwd = passwordCallback.getPassword();
      // fromPKCS must get the same password that toPKCS was given, or decryptStore fails.
      return new A004PrivateKey(userid, KeyStore.decryptStore(data, pwd));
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

   /** computes a full ZKA signature of the supplied hash.
    * 
	 */
   public byte[] sign(byte[] hash) {
   	// The hash is wrapped into a DSI first, so sign and signRaw produce the same kind of signature
   	// for a hash and its DSI.
   	return signRaw(new BcsSignature.A004Parameter(hash, null).getDsi());
   }
   
   /** signes the raw data.
    * 
	 */
   public byte[] signRaw(byte[] dsi) {
      try {
         BCRSANopaddingCipher rsa = new BCRSANopaddingCipher();
      	rsa.init(Cipher.ENCRYPT_MODE, privKey);
      	// The raw RSA result can be shorter than the modulus when it has leading zeros, so it is
      	// scaled to 128 bytes (1024/8) for a fixed signature length.
      	return Provider.scale(rsa.doFinal(dsi), 1024/8);
      } catch (GeneralSecurityException gse) {
         // Checked crypto errors are turned into unchecked ones, so callers of sign do not have to
         // declare them.
         throw new RuntimeException(gse); 
      }
   }

}
