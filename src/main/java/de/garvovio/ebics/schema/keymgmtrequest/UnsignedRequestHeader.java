/*
 * Models the header of an unsigned key-management request: an authenticate="true" attribute, a
 * static part held in UnsignedRequestStaticHeader, and a mutable part that is always empty.
 * Writing goes through printValue and parsing goes through createChild and endElement. Both use
 * the same child order, static at index 0 and mutable at index 1.
 */
package de.garvovio.ebics.schema.keymgmtrequest;

import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.EmptyElement;

import org.xml.sax.SAXException;

public class UnsignedRequestHeader extends EbicsElement {
    
    /**
     * Used for parsing: staticHeader stays null until createChild meets a static element, so
     * printValue fails on an instance built this way that has not been parsed.
     */
    public UnsignedRequestHeader() {}
    
    public UnsignedRequestHeader(UnsignedRequestStaticHeader staticHeader) {
        this.staticHeader = staticHeader;
    }

    private static final long serialVersionUID = 1L;
	private UnsignedRequestStaticHeader staticHeader;

	@Override
	protected void addAttributes(EbicsPrintStream ps) {
		ps.addAttribute("authenticate", "true");
	}

	@Override
	protected void setAttributes(EbicsAttributes attributes)
			throws SAXException {
		// A parsed header whose authenticate attribute is anything other than true is rejected.
		attributes.checkFixed("authenticate", "true");
	}

	@Override
	public void printValue(EbicsPrintStream ps) {
		staticHeader.printOut("static", ps);
		// The mutable part has no content, so the shared EmptyElement.INSTANCE is written rather
		// than a field.
		EmptyElement.INSTANCE.printOut("mutable", ps);
	}

	public UnsignedRequestStaticHeader getStatic() {
	    return staticHeader;
	}

	@Override
	protected EbicsElement createChild(ElementParser parser, String uri,
			String localName, String qName) throws SAXException {
		if (parser.isParentUri(uri)) {
			if (localName.equals("static") && parser.allowChild(0)) 
				return staticHeader = new UnsignedRequestStaticHeader();
			if (localName.equals("mutable") && parser.allowChild(1))
				return EmptyElement.INSTANCE;
		}
		return null;
	}

	@Override
	public void endElement(ElementParser parser) throws SAXException {
		// Parsing fails unless the mutable element, index 1, was reached.
		parser.checkLastMandatory(1);
	}
	
}
