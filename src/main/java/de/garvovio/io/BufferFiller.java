package de.garvovio.io;

import java.io.OutputStream;

/**
 * OutputStream that writes into a buffer, but expands the buffer if necassary!
 */
public class BufferFiller extends OutputStream {
  /** -- if the buffer is full, we write additional content in here. */
  private byte[] myBuffer = new byte[512];
  /** -- contains the injected buffer. */
  private byte[] userBuffer;
  /** -- writing into the userBuffer happens till userPos reaches userBuffer.length. */
  int userPos;
  /** -- current writing cursor so far in my myBuffer */
  int myPos = 0;

  /**
   * Injects the buffer which should be filled. Old refs are, along with the old content,
   * completly forgotten. This method can be called as often and as early as wanted.
   */
  public void setBuffer(byte[] buffer) {
    // Bytes already spilled into myBuffer move to the front of the new buffer, so content written
    // before the buffer was injected is kept in order.
    userBuffer = buffer;
    if (myPos > 0) {
      // Overflow case: fill the new buffer completely and shift the rest down in myBuffer. E.g.
      // myPos=700, length 512: 512 bytes copied, 188 stay at myBuffer[0..187].
      if (myPos > userBuffer.length) {
        System.arraycopy(myBuffer, 0, userBuffer, 0, userBuffer.length);
        System.arraycopy(myBuffer, userBuffer.length, myBuffer, 0, myPos - userBuffer.length);
        userPos = userBuffer.length;
        myPos -= userPos;
      } else {
        System.arraycopy(myBuffer, 0, userBuffer, 0, myPos);
        userPos = myPos;
        myPos = 0;
      }
    } else {
      userPos = 0;
    }
  }
  
  public boolean isBufferFull() {
    return userPos == userBuffer.length;
  }
  
  /**
   * Counts only bytes in the injected buffer, not the overflow held in myBuffer.
   */
  public int written() {
    return userPos;
  }
  
  @Override public void write(byte[] b, int off, int len) {
    //first fill the userBuffer
    if (userBuffer != null) {
      // Room left in the injected buffer; the write is split so the buffer fills exactly and only
      // the excess goes to myBuffer.
      int toCopy = userBuffer.length - userPos;
      if (len < toCopy) toCopy = len;
      System.arraycopy(b, off, userBuffer, userPos, toCopy);
      userPos += toCopy;
      off += toCopy;
      len -= toCopy;
    }
    //now write the remaining bytes to myBuffer
    if (len > 0) {
      allocBytes(len);
      System.arraycopy(b, off, myBuffer, myPos, len);
      myPos += len;
    }
  }
  
  @Override public void write(int b) {
    if (userBuffer != null && userPos < userBuffer.length) {
      userBuffer[userPos++] = (byte) b;
    } else {
      allocBytes(1);
      myBuffer[myPos++] = (byte) b;
    }
  }

  /**
   * Grows myBuffer to exactly myPos+needed, keeping the first myPos bytes; no headroom is added.
   */
  private void allocBytes(int needed) {
    needed += myPos;
    if (needed <= myBuffer.length) return;
    byte[] newBuffer = new byte[needed];
    System.arraycopy(myBuffer, 0, newBuffer, 0, myPos);
    myBuffer = newBuffer;
  }
}
