/*
 * Discards all bytes and only tallies how many were written, in a plain long counter without
 * synchronisation.
 */
package de.garvovio.io;

import java.io.OutputStream;

/**
 * Just counts bytes written. Not threadsafe.
 */
public class NullOutputStream extends OutputStream {
  long written = 0;
  
  @Override public void write(int i) {written++;}
  @Override public void write(byte[] b) {written += b.length;}
  @Override public void write(byte[] b, int offset, int length) {written += length;}
  public long getWritten() {return written;}
}
