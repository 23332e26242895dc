/*
 * Duplicates every write, flush and close onto two streams, always out1 first, so an exception
 * from out1 ends the call before out2 is touched. With ignoreOut2Exception set, the first
 * exception from out2 is kept in out2Exception instead of being thrown, and out2 is skipped from
 * then on.
 */
package de.garvovio.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Puts the output in two. Exceptions of the second stream may be ignored and kept, see setIgnoreOut2Exception.
 */
public class YOutputStream extends OutputStream {
  private final OutputStream out1;
  private final OutputStream out2;
  private boolean ignoreOut2Exception = false;
  private Throwable out2Exception;
  
  public YOutputStream(OutputStream out1, OutputStream out2) {
    this.out1 = out1;
    this.out2 = out2;
  }
  
  @Override
  public void close() throws IOException {
    // toClose stays set unless out2 is closed directly, so the finally block still closes out2
    // when out1.close throws or when out2 errors are ignored, storing the first error instead of
    // throwing it.
    OutputStream toClose = this.out2;
    try {
      this.out1.close();
      if (!this.ignoreOut2Exception) {
        toClose = null;
        this.out2.close();
      }
    } finally {
      if (toClose != null) try {toClose.close();} catch (Throwable ioe) {
        if (this.out2Exception == null) this.out2Exception = ioe;
      }
    }
  }
  
  @Override
  public void flush() throws IOException {
    this.out1.flush();
    if (this.ignoreOut2Exception) {
      // Once an error is stored, out2 is skipped for this and every later flush or write.
      if (this.out2Exception == null) try {this.out2.flush();} catch (Throwable ioe) {this.out2Exception = ioe;}
    } else {
      this.out2.flush();
    }
  }

  @Override
  public void write(int b) throws IOException {
    this.out1.write(b);
    if (this.ignoreOut2Exception) {
      if (this.out2Exception == null) try {this.out2.write(b);} catch (Throwable ioe) {this.out2Exception = ioe;}
    } else {
      this.out2.write(b);
    }
  }
  
  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    this.out1.write(b, off, len);
    if (this.ignoreOut2Exception) {
      if (this.out2Exception == null) try {this.out2.write(b, off, len);} catch (Throwable ioe) {this.out2Exception = ioe;}
    } else {
      this.out2.write(b, off, len);
    }
  }
  
  public OutputStream getOutputStream1() {
    return this.out1;
  }
  
  public OutputStream getOutputStream2() {
    return this.out2;
  }
  
  public boolean isIgnoreOut2Exception() {
    return this.ignoreOut2Exception;
  }
  
  public void setIgnoreOut2Exception(boolean ignoreOut2Exception) {
    this.ignoreOut2Exception = ignoreOut2Exception;
  }
  
  public Throwable getOut2Exception() {
    return this.out2Exception;
  }
}
