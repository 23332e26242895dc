/*
 * Signals a transaction segment-number failure by handing the fixed return code
 * EBICS_TX_SEGMENT_NUMBER_EXCEEDED to EbicsException.
 */
package de.garvovio.ebics.schema.response;

import de.garvovio.ebics.schema.types.ReturnCode;

public class SegmentNumberExceededException extends EbicsException {
	private static final long serialVersionUID = 1L;
	
	public SegmentNumberExceededException() {
		super(ReturnCode.EBICS_TX_SEGMENT_NUMBER_EXCEEDED);
	}
}
