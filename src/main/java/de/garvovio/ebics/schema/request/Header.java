/*
 * Pairs the static and mutable parts of a request header. The header always carries
 * authenticate="true", which is written on output and required on input, and parsing fills the two
 * parts in that order.
 */
package de.garvovio.ebics.schema.request;

import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;

import org.xml.sax.SAXException;

public class Header extends EbicsElement {
	private static final long serialVersionUID = 1L;
	private Static staticHeader;
	private Mutable mutable;

	public Header() {
		// for parsing
	}

	public Header(Static staticHeader, Mutable mutable) {
		this.staticHeader = staticHeader;
		this.mutable = mutable;
	}

	@Override
	protected void addAttributes(EbicsPrintStream ps) {
		ps.addAttribute("authenticate", "true");
	}

	@Override
	protected void setAttributes(EbicsAttributes attributes) throws SAXException {
		// The base attributes are processed first, and then authenticate must carry the fixed
		// value true, or parsing fails.
		super.setAttributes(attributes);
		attributes.checkFixed("authenticate", "true");
	}

	@Override
	public void printValue(EbicsPrintStream ps) {
		// Both parts must be set before printing; the no-argument constructor leaves them null
		// until parsing fills them.
		staticHeader.printOut("static", ps);
		mutable.printOut("mutable", ps);
	}

	public Static getStatic() {
		return staticHeader;
	}

	public Mutable getMutable() {
		return mutable;
	}

	@Override
	protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName)
			throws SAXException {
		if (parser.isParentUri(uri))
			if (localName.equals("static") && parser.allowChild(0))
				return staticHeader = new Static();
			else if (localName.equals("mutable") && parser.allowChild(1))
				return mutable = new Mutable();
		return null;
	}

	@Override
	public void endElement(ElementParser parser) throws SAXException {
		parser.checkLastMandatory(1);
	}

}
