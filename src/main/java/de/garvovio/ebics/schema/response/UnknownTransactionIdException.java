/*
 * Signals an unrecognised transaction by handing the fixed return code EBICS_TX_UNKNOWN_TXID to
 * EbicsException.
 */
package de.garvovio.ebics.schema.response;

import de.garvovio.ebics.schema.types.ReturnCode;

public class UnknownTransactionIdException extends EbicsException {
	private static final long serialVersionUID = 1L;

	public UnknownTransactionIdException() {
		super(ReturnCode.EBICS_TX_UNKNOWN_TXID);
	}
}
