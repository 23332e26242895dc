/*
 * Asks the wrapped callback for a password once and returns the cached answer after that, so
 * repeated key operations do not prompt again.
 */
package de.garvovio.zkasecurity;

public class OnetimePasswordCallback implements PasswordCallback {
	
	private char[] password = null;
	private PasswordCallback callback;

	public OnetimePasswordCallback(PasswordCallback callback) {
		super();
		this.callback = callback;
	}

	public char[] getPassword() {
		// If the wrapped callback returns null, nothing is cached and the next call asks it again.
		if (password == null) {
			if (callback != null) {
				this.password = callback.getPassword();
				}
				else {
					// With no wrapped callback, the password is empty.
					this.password = "".toCharArray();
					}
			}
		return this.password;
	}
}
