/*
 * Passes written bytes through the cipher's update and writes any output to the wrapped stream;
 * close finishes the cipher with doFinal.
 */
package de.garvovio.crypto;

import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

public class CipherOutputStream extends OutputStream
{
	private final OutputStream out;  
    private Cipher cipher;
    private final byte[] one_byte = new byte[1];
    
    public CipherOutputStream(Cipher cipher, OutputStream out)
    {
    	this.cipher = cipher;
    	this.out = out;
    }
    
	@Override
	public void write(int b) throws IOException
	{
		one_byte[0] = (byte)b;
		write(one_byte, 0, 1);
	}
	
    @Override
	public void close() throws IOException
	{
    	try {
    		// The cipher is cleared after the first attempt, so a repeated close does not finish
    		// it twice. The finally block closes the wrapped stream even when doFinal fails.
    		if( cipher != null)
    		{
    			try {
    				byte[] w = cipher.doFinal();
    				if( w != null) out.write(w);
    			} catch (GeneralSecurityException e) {
    				throw new IOException(e);
    			}
    			finally {
    				cipher = null;
    			}
    		}
    	} finally {
    		out.close();
    	}
    }
    
    @Override
	public void write(byte[]  b, int off, int len) throws IOException
	{
		byte[] w = cipher.update(b, off, len);
		if( w != null) out.write(w);
    }
}
