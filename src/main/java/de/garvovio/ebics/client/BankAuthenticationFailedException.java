/*
 * An IOException that carries the bank's AuthenticationFailedException as its cause, so that the
 * error can pass through IO-typed throws clauses.
 */
package de.garvovio.ebics.client;

import de.garvovio.ebics.schema.response.AuthenticationFailedException;

import java.io.IOException;

public class BankAuthenticationFailedException extends IOException {

    private static final long serialVersionUID = 1L;

    public BankAuthenticationFailedException(AuthenticationFailedException cause) {
        initCause(cause);
    }
}
