/*
 * Represents the header of an unsecured key-management request: a static part held as an
 * UnsecuredRequestStaticHeader and a mutable part that is always empty. Writing adds
 * authenticate="true" and emits static, then mutable. Parsing rejects any other authenticate value
 * and requires both children in that order.
 */
package de.garvovio.ebics.schema.keymgmtrequest;

import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.EmptyElement;

import org.xml.sax.SAXException;

public class UnsecuredRequestHeader extends EbicsElement {

	private static final long serialVersionUID = 1L;
	private UnsecuredRequestStaticHeader staticHeader;

	public UnsecuredRequestHeader() {
	}
	public UnsecuredRequestHeader(UnsecuredRequestStaticHeader staticHeader) {
		this.staticHeader = staticHeader;
	}
	@Override
	protected void addAttributes(EbicsPrintStream ps) {
		ps.addAttribute("authenticate", "true");		
	}
	@Override
	protected void setAttributes(EbicsAttributes attributes) throws SAXException {
		super.setAttributes(attributes);
		// checkFixed enforces the fixed value after the inherited attribute handling has run.
		attributes.checkFixed("authenticate", "true");
	}
	public void printValue(EbicsPrintStream ps) {
		staticHeader.printOut("static", ps);
		// The mutable part has no content, so the shared EmptyElement.INSTANCE serves both for
		// printing and, in createChild, as the parsed child.
		EmptyElement.INSTANCE.printOut("mutable", ps);
	}
	public UnsecuredRequestStaticHeader getStatic() {
		return staticHeader;
	}
	
	@Override
	protected EbicsElement createChild(ElementParser parser, final String uri, final String localName, final String qName) throws SAXException {
		if (parser.isParentUri(uri)) {
			if (localName.equals("static") && parser.allowChild(0)) { 
				return staticHeader = new UnsecuredRequestStaticHeader(); 
			} else if (localName.equals("mutable") && parser.allowChild(1)) {
				return EmptyElement.INSTANCE;
			}
		}
		return null;
	}

	@Override
	public void endElement(ElementParser parser) throws SAXException {
		// Index 1 is the mutable element, so a header without it fails here.
		parser.checkLastMandatory(1);
	}
}
