/*
 * String element limited to 1 to 35 characters drawn from letters, digits, space and a set of
 * punctuation. The check runs when the element ends, after the superclass's own end handling,
 * using a pattern compiled once and shared by all instances; the parser passed in must be a
 * SimpleStringElement.Parser.
 */
package de.garvovio.ebics.schema.sctinst.h005;

import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.SimpleStringElement;

import java.util.regex.Pattern;

import org.xml.sax.SAXException;

public class RestrictedIdentification35 extends SimpleStringElement {
	private static final long serialVersionUID = 1L;
	
	public RestrictedIdentification35(final String value) {
		super(value);
	}
	
	public RestrictedIdentification35() {
	}
	
	private static final Pattern PATTERN = Pattern.compile("([A-Za-z0-9]|[\\+|\\?|/|\\-|:|\\(|\\)|\\.|,|'| ]){1,35}");
	
	@Override
	protected void endElement(ElementParser parser) throws SAXException {
		super.endElement(parser);
		((SimpleStringElement.Parser) parser).checkPattern(PATTERN);
	}
}
