/*
 * Holds the mutable request header: a transaction phase and an optional segment number, printed in
 * that order and rebuilt in that order by createChild.
 */
package de.garvovio.ebics.schema.request;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.response.InvalidRequestException;
import de.garvovio.ebics.schema.types.SegmentNumber;
import de.garvovio.ebics.schema.types.TransactionPhase;

import org.xml.sax.SAXException;

public class Mutable extends EbicsElement {
	private static final long serialVersionUID = 1L;
	TransactionPhase transactionPhase;
	SegmentNumber segmentNumber;

	public Mutable() {

	}

	public Mutable(TransactionPhase transactionPhase, SegmentNumber segmentNumber) {
		this.transactionPhase = transactionPhase;
		this.segmentNumber = segmentNumber;
	}

	@Override
	public void printValue(EbicsPrintStream ps) {
		transactionPhase.printOut("TransactionPhase", ps);
		// A null segment number is left out of the output.
		if (segmentNumber != null)
			segmentNumber.printOut("SegmentNumber", ps);
	}

	/**
	 * A missing segment number is reported as an invalid request instead of being returned as
	 * null.
	 */
	public SegmentNumber getSegmentNumber() throws InvalidRequestException {
		if (segmentNumber == null)
			throw new InvalidRequestException();
		return this.segmentNumber;
	}

	public TransactionPhase getTransactionPhase() {
		return this.transactionPhase;
	}

	@Override
	protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName)
			throws SAXException {
		if (parser.isParentUri(uri))
			if (localName.equals("TransactionPhase") && parser.allowChild(0))
				return transactionPhase = new TransactionPhase();
			else if (localName.equals("SegmentNumber") && parser.allowChild(1))
				return segmentNumber = new SegmentNumber();
		return null;
	}

	@Override
	protected void endElement(ElementParser parser) throws SAXException {
		parser.checkLastMandatory(0);
	}

}
