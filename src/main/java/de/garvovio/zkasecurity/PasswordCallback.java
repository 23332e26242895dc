/*
 * Source of a password, used when a private key is loaded or saved.
 */
package de.garvovio.zkasecurity;

public interface PasswordCallback {
	public char[] getPassword();
}
