/*
 * Parses an element holding a UUID and refuses any text that is not a lower-case version 4 UUID.
 */
package de.garvovio.ebics.schema.sctinst.h005;

import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.SimpleStringElement;

import java.util.regex.Pattern;

import org.xml.sax.SAXException;

public class UUIDv4Identifier extends SimpleStringElement {
	private static final long serialVersionUID = 1L;
	
	public UUIDv4Identifier(final String value) {
		super(value);
	}
	
	public UUIDv4Identifier() {
	}
	
	/**
	 * Lower case UUID of version 4 and variant 1, e.g. eb6305c9-1f7f-49de-aed0-16487c27b42d.
	 */
	private static final Pattern PATTERN = Pattern.compile("[a-f0-9]{8}-[a-f0-9]{4}-4[a-f0-9]{3}-[89ab][a-f0-9]{3}-[a-f0-9]{12}");
	
	@Override
	protected void endElement(ElementParser parser) throws SAXException {
		// The inherited handling runs first; only then must the collected text match PATTERN, so
		// upper-case hex or another version digit fails the parse.
		super.endElement(parser);
		((SimpleStringElement.Parser) parser).checkPattern(PATTERN);
	}
}
