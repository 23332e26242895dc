package de.garvovio.io;

import de.garvovio.util.SystemUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

/**
 * Iterates through the given files.
 */
public class IteratingFileInputStream extends InputStream {
  int nowOpenIndex = -1;
  InputStream nowOpen = null;
  final File[] files;
  final Iterator<File> iterator;
  /** -- bytes left in the currently open file, or -1 if unlimited. */
  protected long available;

  public IteratingFileInputStream(File[] files) throws IOException {
    this.files = files;
    this.iterator = null;
    openNextFile();
  }

  public IteratingFileInputStream(Iterator<File> iterator) throws IOException {
    this.files = null;
    this.iterator = iterator;
    openNextFile();
  }

  @Override
  public int read() throws IOException {
    // A limited file with no bytes left is skipped without reading from it, also when it is
    // opened after the end of the previous one.
    int toReturn = -1;
    while (nowOpen != null && (available == 0 || (toReturn = nowOpen.read()) < 0)) openNextFile();
    // For unlimited files available stays negative, so decrementing never reaches 0.
    available--;
    return toReturn;
  }

  @Override
  public int read(byte[] b, int offset, int length) throws IOException {
    int toReturn = -1;
    // Caps each read so a truncated file yields no bytes past readTill, also when it is opened
    // after the end of the previous one.
    while (nowOpen != null && (available == 0
        || (toReturn = nowOpen.read(b, offset, available > 0 && available < length ? (int) available : length)) < 0)) {
      openNextFile();
    }
    available -= toReturn;
    return toReturn;
  }

  @Override
  public void close() throws IOException {
    if (nowOpen != null) {
      nowOpen.close();
      nowOpen = null;
    }
  }

  private void openNextFile() throws IOException {
    // Closes the previous file before advancing, so only one file is open at a time.
    if (nowOpen != null) nowOpen.close();
    if (files != null) {
      nowOpenIndex++;
      if (nowOpenIndex >= files.length) {
        nowOpen = null;
        return;
      }
      nowOpen = openFile(files[nowOpenIndex]);
    } else {
      // A null element from the iterator ends the stream just like exhaustion.
      final File next = iterator.hasNext() ? iterator.next() : null;
      if (next != null) {
        nowOpen = openFile(next);
      } else {
        nowOpen = null;
      }
    }
  }

  protected InputStream openFile(File file) throws IOException {
    final FileInputStream toReturn = new FileInputStream(file);
    if (file instanceof TruncatedFile) {
      final TruncatedFile tf = (TruncatedFile) file;
      // readTill is an absolute offset; after skipping, the remainder is readTill-skip, e.g.
      // skip=10, readTill=50 gives 40.
      available = tf.readTill;
      if (tf.skip > 0) {
        try {
          toReturn.skip(tf.skip);
        } catch (IOException ioe) {
          SystemUtils.close(toReturn);
          throw ioe;
        }
        available -= tf.skip;
      }
    } else {
      available = -1;
    }
    return toReturn;
  }

  /**
   * A File that limits reading to the byte range from skip up to readTill.
   */
  public static class TruncatedFile extends File {
    private static final long serialVersionUID = 1L;
    final long skip;
    final long readTill;

    public TruncatedFile(File file, long skip, long readTill) {
      super(file.getAbsolutePath());
      if (skip < 0) throw new IllegalArgumentException("Skip must not be negative");
      if (skip > readTill) throw new IllegalArgumentException("Skip="+skip+" bigger than readTill="+readTill);
      this.skip = skip;
      this.readTill = readTill;
    }

    @Override
    public long length() {
      // Reports the length of the readable range, not of the whole file.
      return readTill-skip;
    }
  }
}
