/*
 * Raised when a license's expiry date has passed; it carries that date and is caught wherever
 * NoLicenseException is caught.
 */
package de.garvovio.license;

import java.util.Date;

public class LicenseExpiredException extends NoLicenseException {
	
	private static final long serialVersionUID = 1L;
	private Date expired = null;
	
	public LicenseExpiredException( Date expired ) {
		this.expired = expired;
	}
	
	public Date getExpired() {
		return this.expired;
	}

}
