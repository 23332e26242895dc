/*
 * Reads bytes from a wrapped stream, runs them through an already initialised cipher and hands out
 * the result. The output of each update call is held in pending and copied out from pendingPos.
 * When the wrapped stream ends, doFinal is called once and the cipher is dropped, so the next
 * refill reports end of stream.
 */
package de.garvovio.crypto;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

public class CipherInputStream extends InputStream 
{
	private Cipher cipher;
    private final InputStream in;

    final byte[] one_byte = new byte[1];
    byte[] pending = null;
    int pendingPos;
    boolean eof = false;
    
    public CipherInputStream(Cipher cipher, InputStream in)
    {
    	this.cipher = cipher;
        this.in = in;
    }
    
	@Override
	public int read() throws IOException 
	{
        int toReturn = read(one_byte, 0, 1);
        if (toReturn != 1) return toReturn; // end of stream
        return one_byte[0] & 0xff;
	}

    @Override
	public int read(
		byte[]  buffer,
		int     offset,
		int     length)
		throws IOException
	{
        if (eof) return -1;

        // fill first block
        if (pending == null) {
            // This first array only serves as the read buffer for fillPending, so its zeros are
            // never handed out.
            pending = new byte[128];
            if (!fillPending()) return -1;
        }   

        int             read = 0;
        while (length > 0) {
            int             pl = pending.length - pendingPos;

                // won't read all the remaining pending
                if (length < pl) {
                    System.arraycopy(pending, pendingPos,
                                buffer, offset, length);
                    pendingPos += length;
                    read += length;
                    return read;

                }

                // consume whole pending.
                System.arraycopy(pending, pendingPos,
                         buffer, offset, pl);
                offset += pl;
                length -= pl;
                read += pl;

                // Stops early when a refill reaches the end, returning the bytes copied so far, or
                // -1 if none were copied.
                if (!fillPending()) return (read > 0) ? read : -1;
        	}
        return read;
    }
	
    @Override
	public int available() throws IOException
	{
        if (eof) return 0;

        int             result = in.available();
        // Adds the unread output to the wrapped stream's own count of raw bytes.
        if (pending != null) result += pending.length - pendingPos;

        return result;
    }
    
	private boolean fillPending() throws IOException {
        if (cipher == null) {
            eof = true;
            return false;
        }

        // The spent pending array is reused as the read buffer when it is at least 128 bytes long;
        // by this point its contents have already been consumed.
        byte[] buffer = (pending.length < 128) ? new byte[128] : pending;
        pendingPos = 0;
        for (;;) {
            int             i = in.read(buffer);
            if (i < 0) {
                try {
                    pending = cipher.doFinal();
                } catch (GeneralSecurityException gse) {
                    // On a cipher failure all state is cleared, so later reads return -1.
                    pending = null;
                    cipher = null;
                    eof = true;
                    throw new IOException(gse);
                }
                cipher = null;
                return !(eof = (pending == null));
            }

            pending = cipher.update(buffer, 0, i);
            // A null result means the cipher kept the input buffered, so the loop reads more.
            if (pending != null) {
                    return true;

            }
        }   
    }
	
    @Override
	public void close() throws IOException
	{
        in.close();
    }
}
