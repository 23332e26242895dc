/*
 * Wraps the single DataTransfer element of an unsigned key-management request body, which holds an
 * UnsignedRequestDataTransfer carrying the signature and order data. Parsing accepts only a
 * DataTransfer in the parent namespace at index 0, endElement requires it, and printValue writes
 * it without a null check.
 */
package de.garvovio.ebics.schema.keymgmtrequest;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;

import org.xml.sax.SAXException;

public class UnsignedRequestBody extends EbicsElement {

	private static final long serialVersionUID = 1L;
	private UnsignedRequestDataTransfer dataTransfer;
	
	public UnsignedRequestBody() { }

	public UnsignedRequestBody(
			UnsignedRequestDataTransfer dataTransfer) {
		this.dataTransfer = dataTransfer;
	}
	public UnsignedRequestDataTransfer getDataTransfer() {
		return dataTransfer;
	}
	public void printValue(EbicsPrintStream ps) {
		dataTransfer.printOut("DataTransfer", ps);
	}

	@Override
	protected EbicsElement createChild(final ElementParser parser, final String uri, final String localName, final String qName) throws SAXException {
		if (parser.isParentUri(uri) && "DataTransfer".equals(localName) && parser.allowChild(0)) {
			return dataTransfer = new UnsignedRequestDataTransfer();
		}
		return null;
	}

	@Override
	protected void endElement(ElementParser parser) throws SAXException {
		parser.checkLastMandatory(0);
	}
}
