package de.garvovio.zkasecurity;

import de.garvovio.security.jce.BcsSignature;
import de.garvovio.security.jce.RIPEMD160_BCS;

import java.security.MessageDigest;
import java.security.SignatureException;
import java.util.Arrays;

/**  Helper Object for the ZKA Signature computation using A004 Algorithm.
 *   It allows to compute the digest to send to the ZKA Chipcard
 *   in order to get a signature	calculated with a A004 Card.
 *   The result signature can be verified by a A004Verifier.
 */
public class A004Digest {
	/** a MessageDigest holding the signature process */
   private final MessageDigest md = new RIPEMD160_BCS().getMessageDigest();

   /** add bytes to be signed.
    */
   public void addBytes(byte[] data, int offset, int length) {
      // Bytes are only fed to the digest here; nothing is computed until getDsi or verifyDsi is
      // called.
      md.update(data, offset, length);
   }

   /** calculate the DSI to sign by a A004 card.
    * @return the dsi
    */
   public byte[] getDsi() {
      // digest() also resets the digest, so a second call to getDsi or verifyDsi hashes no bytes
      // unless more are added first.
      byte[] hash = md.digest();
      return new BcsSignature.A004Parameter(hash, null).getDsi();
   }

   /** verify the DSI to sign by a A004 card.
    * @return true iff the hash in signatureDsi is equal to the hash of the
    * bytes added by addBytes
    */
   public boolean verifyDsi(byte[] signatureDsi) throws SignatureException {
      // This finishes and resets the same digest getDsi uses, so only one of getDsi and verifyDsi
      // can be used per run of addBytes calls.
      byte[] hash = md.digest();
      BcsSignature.A004Parameter parameter = new BcsSignature.A004Parameter(signatureDsi);
		return Arrays.equals(hash, parameter.getHash());
   }
}
