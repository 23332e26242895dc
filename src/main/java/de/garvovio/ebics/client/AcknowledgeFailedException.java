package de.garvovio.ebics.client;

import de.garvovio.ebics.schema.response.UnknownTransactionIdException;

/**
 * Wraps an {@link UnknownTransactionIdException} to describe a failed acknowledge more suitably.
 */

public class AcknowledgeFailedException extends UnknownTransactionIdException {

    private static final long serialVersionUID = 1L;

    /**
     * The wrapped exception is kept only as the cause; no message of its own is set.
     */
    AcknowledgeFailedException(UnknownTransactionIdException utie) {
        this.initCause(utie);
    }
}
