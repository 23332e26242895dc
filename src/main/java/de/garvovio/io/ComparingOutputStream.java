/*
 * Checks written bytes against an expected input stream as they arrive. Each write reads the next
 * expected byte and throws ComparisonFailedException on the first difference, and close checks
 * that the expected input has no bytes left. The create factories verify against a file that
 * already exists and otherwise write a new file.
 */
package de.garvovio.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;

/**
 * Compares on the fly with incoming bytes with the ones next in the stream.
 */
public class ComparingOutputStream extends OutputStream {
  final InputStream is;
  /**
   * Offset of the next byte to compare; close sets it to -1 to mark the stream closed, so a second
   * close returns at once.
   */
  long pos = 0;

  public ComparingOutputStream(InputStream is) {
    this.is = is;
  }

  @Override
  public void write(int b) throws IOException {
    final int i = this.is.read();
    // At end of input read returns -1, which never equals a masked byte in 0..255, so writing past
    // the expected content fails here.
    if (i != (b & 0xff)) throw new ComparisonFailedException(pos, i, b);
    pos++;
  }

  @Override
  public void close() throws IOException {
    if (pos < 0) return;
    final int i = this.is.read();
    // The expected input still has data after the last write, so the written content was too
    // short; -1 is reported as the written value.
    if (i != -1) throw new ComparisonFailedException(pos, i, -1);
    pos = -1;
    is.close();
  }

  public static OutputStream create(File toCompare) throws IOException {
    if (toCompare.exists()) {
      return new ComparingOutputStream(Files.newInputStream(toCompare.toPath()));
    } else { //create a real one
      return Files.newOutputStream(toCompare.toPath());
    }
  }
  
  public static OutputStream create(File toCompare, Charset charset) throws IOException {
    if (toCompare.exists()) {
      final InputStream is = Files.newInputStream(toCompare.toPath());
      final InputStreamReader isr = new InputStreamReader(is, charset);
      return new ComparingOutputStream(new ReadingInputStream(isr));
    } else { //create a real one
      return Files.newOutputStream(toCompare.toPath());
    }
  }
  
  private static class ReadingInputStream extends InputStream {
    private final InputStreamReader isr;

    ReadingInputStream(InputStreamReader isr) {
      this.isr = isr;
    }

    @Override
    public int read() throws IOException {
      return isr.read();
    }

    @Override
    public void close() throws IOException {
      isr.close();
    }
  }

  public static void compare(InputStream in1, InputStream in2) throws IOException {
    final ComparingOutputStream o = new ComparingOutputStream(in1);
    Streams.copy(in2, o);
  }
}
