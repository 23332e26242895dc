/*
 * Extends the A004 verifier to produce A004 signature files. The constructor switches the
 * inherited BcsSignature into signing mode with the private key. The caller then feeds data
 * through the inherited addBytes, and finish signs it. finish packs the signature with the key's
 * ID, file metadata and timestamps into the 512-byte layout built by createSignatureFile.
 */
package de.garvovio.zkasecurity;

import de.garvovio.security.jce.Provider;

import java.security.GeneralSecurityException;
import java.security.SignatureException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class A004Signature extends A004Verifier {
   /**
    * 128 spaces, enough to pad the widest text field, the 128-byte file name.
    */
   private final static byte[] BLANKS = ("                                "+
                                      "                                "+
                                      "                                "+
                                      "                                ").getBytes();
   private A004PrivateKey key = null;
   public A004Signature(A004PrivateKey key) throws GeneralSecurityException {
      super(key);
      // Runs after the superclass constructor has initialised verification, so this object signs
      // rather than verifies.
      bcsSig.engineInitSign(key.getPrivateKey());
      this.key = key;
   }

   public byte[] finish(String filename, Date filedate, String orderType)
   throws SignatureException {
      byte[] sig = bcsSig.engineSign();
      return createSignatureFile(key.getBcsId(), filename, filedate,
                                orderType, sig);
   }
   
   /**
    * Layout: "A004" at 0-3, "1024" at 4-7, order type at 8-10, signature at 11-138, user ID at
    * 139-146, name at 147-274, file time at 275-290, upload time at 291-306, zeros from 307. Text
    * fields are cut to width or padded with spaces; for example, order type "AB" becomes "AB ".
    */
   public static byte[] createSignatureFile(String userId, String filename,
         Date filedate, String orderType, byte[] sig) {
      byte[] toReturn = new byte[512];
      toReturn[0] = (byte)'A';
      toReturn[1] = (byte)'0';
      toReturn[2] = (byte)'0';
      toReturn[3] = (byte)'4';

      toReturn[4] = (byte)'1';
      toReturn[5] = (byte)'0';
      toReturn[6] = (byte)'2';
      toReturn[7] = (byte)'4';

//    3 bytes ordertype
      byte[] tmp = orderType.getBytes();
      int length = Math.min(3, tmp.length);
      System.arraycopy(tmp, 0, toReturn, 8, length);
      if (length < 3) System.arraycopy(BLANKS, 0, toReturn, 8+length, 3-length);
//    128 bytes signature
      System.arraycopy(Provider.scale(sig, 1024/8), 0, toReturn, 11, 128);

//    8 bytes user ID
      tmp = userId.getBytes();
      length = Math.min(8, tmp.length);
      System.arraycopy(tmp, 0, toReturn, 139, length);
      if (length < 8) System.arraycopy(BLANKS, 0, toReturn, 139+length, 8-length);

//    128 bytes name
      if (filename == null) tmp = new byte[0];
      else tmp = filename.getBytes();
      length = Math.min(128, tmp.length);
      System.arraycopy(tmp, 0, toReturn, 147, length);
      if (length < 128) System.arraycopy(BLANKS, 0, toReturn, 147+length, 128-length);

//    16 bytes filetime
      SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd HHmmss ");
      // The pattern gives 8 + 1 + 6 + 1 = 16 characters, exactly the field width. A null filedate
      // yields 16 spaces instead.
      if (filedate != null) {
         byte[] ftime = df.format(filedate).getBytes();
         System.arraycopy(ftime, 0, toReturn, 275, 16);
      } else Arrays.fill(toReturn, 275, 275+16, (byte)' ');
//    16 bytes uploadtime
      byte[] stime = df.format(new Date()).getBytes();
      // The upload time is taken from the current clock, so two calls with identical input can
      // differ here.
      System.arraycopy(stime, 0, toReturn, 291, 16);

      Arrays.fill(toReturn, 307, toReturn.length, (byte)0);
      return toReturn;
   }
}
