/*
 * Lets security failures pass through methods that only throw IOException: the message is copied,
 * the original becomes the cause, and a typed reference is kept for the getter.
 */
package de.garvovio.ebics.client;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Wraps a <code>GeneralSecurityException</code> into an <code>IOException</code>.
 */
public class SecurityException extends IOException {

	private static final long serialVersionUID = 1L;
    private GeneralSecurityException generalSecurityException;

    public SecurityException(GeneralSecurityException gse) {
        super(gse.getMessage());
        this.initCause(gse);
        generalSecurityException = gse;
    }

    public GeneralSecurityException getGeneralSecurityException() {
        return generalSecurityException;
    }

}
