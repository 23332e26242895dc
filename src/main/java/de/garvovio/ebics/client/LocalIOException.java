/*
 * Wraps another IOException, copying its message and cause, and prints as the wrapped exception.
 */
package de.garvovio.ebics.client;

import java.io.IOException;

public class LocalIOException extends IOException {

	private static final long serialVersionUID = 1L;
	
	LocalIOException(IOException cause) {
		super(cause.getMessage());
		initCause(cause);
	}
	
    @Override
    public String toString() {
    	return getCause().toString();
    }

}
