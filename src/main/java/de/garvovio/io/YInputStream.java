/*
 * Tees an input stream: whatever read returns is also written to the attached output, and close
 * closes the input and, if closeOutput is set, the output.
 */
package de.garvovio.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This stream puts everything read in an attached OutputStream.
 */
public class YInputStream extends InputStream {
  private InputStream in;
  private OutputStream out;
  private boolean closeOutput = true;
  
  public YInputStream(InputStream is, OutputStream os) {
    this(is, os, true);
  }
  
  public YInputStream(InputStream is, OutputStream os, boolean closeOutput) {
    in = is;
    out = os;
    this.closeOutput = closeOutput;
  }

  @Override
  public int read() throws IOException {
    int toReturn = in.read();
    // End of input (-1) is not forwarded to the output.
    if (toReturn >= 0) out.write(toReturn);
    return toReturn;
  }
  
  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    int toReturn = in.read(b, off, len);
    // Only the bytes actually read are copied; a result of zero or -1 writes nothing.
    if (toReturn > 0) out.write(b, off, toReturn);
    return toReturn;
  }
  
  @Override
  public void close() throws IOException {
    in.close();
    if (closeOutput) out.close();
  }
}
