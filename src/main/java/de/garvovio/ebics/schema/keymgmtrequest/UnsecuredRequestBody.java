/*
 * Wraps the single DataTransfer element of an unsecured key-management request body, parsing it
 * into an UnsecuredRequestDataTransfer and writing it back out. The child is mandatory: endElement
 * requires index 0 to have been seen, and printValue dereferences it without a null check.
 */
package de.garvovio.ebics.schema.keymgmtrequest;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;

import org.xml.sax.SAXException;

public class UnsecuredRequestBody extends EbicsElement {

	private static final long serialVersionUID = 1L;
	private UnsecuredRequestDataTransfer dataTransfer;
	
	public UnsecuredRequestBody() { }

	public UnsecuredRequestBody(UnsecuredRequestDataTransfer dataTransfer) {
		this.dataTransfer = dataTransfer;
	}
	public UnsecuredRequestDataTransfer getDataTransfer() {
		return dataTransfer;
	}
	public void printValue(EbicsPrintStream ps) {
		dataTransfer.printOut("DataTransfer", ps);
	}

	@Override
	protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName) throws SAXException {
		// Only a DataTransfer element in the parent's namespace at position 0 becomes a child, and
		// anything else returns null.
		if (parser.isParentUri(uri) && "DataTransfer".equals(localName) && parser.allowChild(0)) {
			return dataTransfer = new UnsecuredRequestDataTransfer();
		}
		return null;
	}

	@Override
	protected void endElement(ElementParser parser) throws SAXException {
		parser.checkLastMandatory(0);
	}
}
