/*
 * Models the header of a key-management response: an authenticate="true" attribute, an empty
 * static part, and a mutable part holding the return code and report text. Writing and parsing
 * follow the same order, static at index 0 then mutable at index 1. setAttributes rejects a header
 * whose authenticate value is anything other than true.
 */
package de.garvovio.ebics.schema.keymgmtresponse;

import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.EmptyElement;

import org.xml.sax.SAXException;

public class KeyManagementResponseHeader extends EbicsElement {


	private static final long serialVersionUID = 1L;
	private KeyManagementResponseMutableHeader mutable;

	/**
	 * mutable stays null until parsing creates it; both printValue and the root's checkOK
	 * dereference it.
	 */
	public KeyManagementResponseHeader() { }
	public KeyManagementResponseHeader(KeyManagementResponseMutableHeader mutable) {
		this.mutable = mutable;
	}

	public KeyManagementResponseMutableHeader getMutable() {
		return mutable;
	}

	@Override
	protected void addAttributes(EbicsPrintStream ps) {
		ps.addAttribute("authenticate", "true");
	}

	@Override
	public void printValue(EbicsPrintStream ps) {
		// The static part has no content, so the shared EmptyElement.INSTANCE is written, and
		// createChild hands the same instance back when parsing.
		EmptyElement.INSTANCE.printOut("static", ps);
		mutable.printOut("mutable", ps);
	}

	@Override
	protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName) throws SAXException {
		if(parser.isParentUri(uri)) {
			if (localName.equals("static") && parser.allowChild(0))
				return EmptyElement.INSTANCE;
			if (localName.equals("mutable") && parser.allowChild(1))
				return mutable = new KeyManagementResponseMutableHeader();
		}
		return null;
	}

	@Override
	public void endElement(ElementParser parser) throws SAXException {
		parser.checkLastMandatory(1);
	}

	@Override
	protected void setAttributes(EbicsAttributes attributes) throws SAXException {
		attributes.checkFixed("authenticate", "true");
	}

}
