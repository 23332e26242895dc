/*
 * Holds a partner identifier that is compared by its string value. Parsing condenses the text and
 * then checks it per protocol: a length of 1 to 8 under H002, and otherwise 1 to 35 letters,
 * digits, commas or equals signs.
 */
package de.garvovio.ebics.schema.types;

import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.SimpleStringElement;

import java.util.regex.Pattern;

import org.xml.sax.SAXException;

public class PartnerID extends SimpleStringElement {
	private static final long serialVersionUID = 1L;
	private static final Pattern H003PATTERN=Pattern.compile("[a-zA-Z0-9,=]{1,35}");
	
	public PartnerID() {}
	
	public PartnerID(String partnerID) {
		super(partnerID);
	}

	@Override
	public final boolean equals(Object obj) {
		if(!(obj instanceof PartnerID))
			return false;
		// value must be non-null, both here and in hashCode.
		return value.equals(((PartnerID)obj).value);
	}

	@Override
	public final int hashCode() {
		return value.hashCode();
	}

	@Override
	protected void endElement(ElementParser parser) throws SAXException {
		Parser p=(Parser)parser;
		value=p.getCondensed();
		if(parser.isParentUri(ProtocolVersion.H002.getNamespace()))
			p.checkLength(1, 8);
		else
			p.checkPattern(value, H003PATTERN);
	}
}
