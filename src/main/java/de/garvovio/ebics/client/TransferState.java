/*
 * Holds the serializable position of a transfer that subclasses share: the transaction ID, the
 * total number of segments and the current segment, counted from 1.
 */
package de.garvovio.ebics.client;

import de.garvovio.ebics.schema.types.SegmentNumber;
import de.garvovio.ebics.schema.types.TransactionID;
import de.garvovio.util.HexTool;

import java.io.Serializable;

/**
 * Remembers the internal state of a file transfer in progress.
 */
public class TransferState implements Serializable {
    private static final long serialVersionUID = 1L;
    
    protected TransactionID transactionID;
    protected boolean ioExceptionOnAcknowledge = false;
	protected int numSegments;
	protected int segmentNumber;

    /**
     * Segment numbering starts at 1; subclasses may replace numSegments after construction.
     */
    protected TransferState(TransactionID tid, int numSegments) {
        this.transactionID = tid;
        this.numSegments = numSegments;
        this.segmentNumber = 1;
    }

	public String getTransactionID() {
        if (transactionID == null || transactionID.getValue() == null)
            return null;
        return HexTool.toHex(transactionID.getValue());
    }

    public int getTotalNumberOfSegments() {
        return numSegments;
    }

    public int getCurrentSegmentNumber() {
        return segmentNumber;
    }

    /**
     * Marks the segment as the last when it equals the total; for example, segment 3 of 3 gives
     * true and 2 of 3 gives false.
     */
    public SegmentNumber getSegmentNumber() {
        return new SegmentNumber(segmentNumber, segmentNumber == numSegments);
    }

}
