package de.garvovio.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Streams {

  private Streams() { // Don't instantiate me
  }

  /**
   * Copies to the end of in and closes both streams.
   */
  public static void copy(InputStream in, OutputStream out) throws IOException {
    copy(in, out, true);
  }

  /**
   * With close set both streams are closed after a successful copy; on failure they are left
   * open for the caller.
   */
  public static void copy(InputStream in, OutputStream out, boolean close) throws IOException {
    // The loop stops only when read returns -1; a read of zero bytes simply loops again. Closing
    // happens after the loop, so an exception leaves both streams open.
    byte[] buffer = new byte[8192];
    int i;
    while ((i = in.read(buffer)) >= 0) {
      out.write(buffer, 0, i);
    }
    if (close) {
      out.close();
      in.close();
    }
  }

  /**
   * Reads in to its end; the stream is left open.
   */
  public static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    // The stream is not closed, so in stays open for the caller. Closing a ByteArrayOutputStream
    // would have no effect anyway.
    copy(in, bos, false);
    return bos.toByteArray();
  }
}
