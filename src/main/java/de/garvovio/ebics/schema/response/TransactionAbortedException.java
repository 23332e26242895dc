/*
 * Signals an aborted transaction by handing the fixed return code EBICS_TX_ABORT to
 * EbicsException.
 */
package de.garvovio.ebics.schema.response;

import de.garvovio.ebics.schema.types.ReturnCode;

public class TransactionAbortedException extends EbicsException {
	public static final long serialVersionUID = 1L;
	
	public TransactionAbortedException() {
		super(ReturnCode.EBICS_TX_ABORT);
	}
}
