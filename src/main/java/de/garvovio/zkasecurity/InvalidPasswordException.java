/*
 * Checked exception for a rejected password or an unreadable key store, carrying a retry count
 * that stays 0 until setRetries is called.
 */
package de.garvovio.zkasecurity;

import java.security.GeneralSecurityException;

public class InvalidPasswordException extends GeneralSecurityException {
	
	private static final long serialVersionUID = 1L;
	
	private int retries;

	public InvalidPasswordException(Exception gse) {
		super(gse);
	}
	
	public InvalidPasswordException(String msg) {
		super(msg);
	}
	
	public void setRetries(int retries) {
		this.retries = retries;
	}
	
	public int getRetries() {
		return this.retries;
	}
}
