/*
 * Signals an unrecognised host by handing the fixed return code EBICS_INVALID_HOSTID to
 * EbicsException.
 */
package de.garvovio.ebics.schema.response;

import de.garvovio.ebics.schema.types.ReturnCode;

public class UnknownHostIdException extends EbicsException {
	private static final long serialVersionUID = 1L;

	public UnknownHostIdException() {
		super(ReturnCode.EBICS_INVALID_HOSTID);
	}
}
