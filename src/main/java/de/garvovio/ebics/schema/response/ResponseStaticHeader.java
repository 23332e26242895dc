/*
 * Holds the static header of a response, a transaction ID and a segment count, and serves both
 * reading and writing of the XML. When parsing, createChild creates and stores each child as its
 * element appears; when writing, printValue emits whichever of the two is set, in fixed order.
 */
package de.garvovio.ebics.schema.response;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.types.NumSegments;
import de.garvovio.ebics.schema.types.TransactionID;

import org.xml.sax.SAXException;

public class ResponseStaticHeader extends EbicsElement {
	private static final long serialVersionUID = 1L;

	private TransactionID transactionID;
    private NumSegments numSegments;

	public ResponseStaticHeader() {
	}
	
	public ResponseStaticHeader(final TransactionID transactionID, final NumSegments numSegments) {
		this.transactionID = transactionID;
		this.numSegments = numSegments;
	}

	public TransactionID getTransactionID() {
		return transactionID;
	}

	public NumSegments getNumSegments() {
		return numSegments;
	}

	@Override
	public void printValue(EbicsPrintStream ps) {
		// Either field may be null, for example after parsing a header that lacked the element; a
		// null child is simply left out of the output.
		if (transactionID != null) {
			transactionID.printOut("TransactionID", ps);
		}
		if (numSegments != null) {
			numSegments.printOut("NumSegments", ps);
		}
	}

	@Override
	protected EbicsElement createChild(ElementParser parser,
			String uri, String localName, String qName) throws SAXException {
		
		// Only children in the parent's namespace are recognised; any other name or namespace
		// returns null.
		if (parser.isParentUri(uri)) {
			if (localName.equals("TransactionID") && parser.allowChild(0)) {
				return transactionID = new TransactionID();
			}
			if (localName.equals("NumSegments") && parser.allowChild(-1,1)) {
				return numSegments = new NumSegments();
			}
		}
		
		return null;
	}
}
