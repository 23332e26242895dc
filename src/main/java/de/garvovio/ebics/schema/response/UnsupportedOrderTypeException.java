/*
 * Signals an unsupported order type by handing the fixed return code EBICS_UNSUPPORTED_ORDER_TYPE
 * to EbicsException.
 */
package de.garvovio.ebics.schema.response;

import de.garvovio.ebics.schema.types.ReturnCode;

public class UnsupportedOrderTypeException extends EbicsException {
	private static final long serialVersionUID = 1L;

	public UnsupportedOrderTypeException() {
		super(ReturnCode.EBICS_UNSUPPORTED_ORDER_TYPE);
	}
}
