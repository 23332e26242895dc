/*
 * Unchecked exception for a license that is absent, unreadable or wrongly signed, or, through its
 * subclass, expired.
 */
package de.garvovio.license;

public class NoLicenseException extends RuntimeException {
	
	private static final long serialVersionUID = 1L;

	public NoLicenseException() {
		super();
	}
	
	public NoLicenseException( String message ) {
		super( message );
	}

}
