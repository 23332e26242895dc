/*
 * Checks A004 signature files. The constructor puts a BcsSignature into verify mode with the
 * public key, addBytes feeds the signed data, and verify extracts the 128-byte raw signature from
 * the file and checks it.
 */
package de.garvovio.zkasecurity;

import de.garvovio.security.jce.BcsSignature;

import java.security.GeneralSecurityException;
import java.security.SignatureException;

public class A004Verifier {
   protected BcsSignature bcsSig = new BcsSignature();
   public A004Verifier(A004PublicKey key) throws GeneralSecurityException {
   	bcsSig.engineInitVerify(key.getPublicKey());
   }
   public void addBytes(byte[] data, int offset, int length)
   throws SignatureException {
      bcsSig.engineUpdate(data, offset, length);
   }
   /** check a signature.
    */
   public boolean verify(byte[] signature, int offset) throws SignatureException {
   	byte[] rawSig = new byte[128];
         // Skips "A004" (4 bytes), "1024" (4 bytes) and the 3-byte order type, matching the offset
         // 11 used by createSignatureFile.
         System.arraycopy(signature, offset + 4+4+3, rawSig, 0, 128);
   	return bcsSig.engineVerify(rawSig);
      }
   /** checks a signature, that begins at offset 0.
    */
   public boolean verify(byte[] signature) throws SignatureException {
   	return verify(signature, 0);
   }
   int getSignatureSize() { return 512; }
}
