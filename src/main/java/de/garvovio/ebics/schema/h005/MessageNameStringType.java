/*
 * Validates a message name after parsing: it must be 1 to 10 characters checked against a pattern
 * of lowercase letters, digits and the dot, with the parser cast to Parser for that check. For
 * example, "pain.001" has 8 characters and passes the length checks.
 */
package de.garvovio.ebics.schema.h005;

import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.SimpleStringElement;

import java.util.regex.Pattern;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class MessageNameStringType extends SimpleStringElement {
	
	/**
	 * @serial Generated.
	 */
	private static final long serialVersionUID = 1L;

	public MessageNameStringType(String value) {
		super(value);
	}
	
	public MessageNameStringType() {
	}
	
	private static final Pattern PATTERN = Pattern.compile("[a-z\\.0-9]*");
	
	@Override
	protected void endElement(ElementParser parser) throws SAXException {
		super.endElement(parser);

        if (value.length() < 1) {
			throw new SAXParseException("Min length of 1 undershoot.", parser.getLocator());
		}
        if (value.length() > 10) {
			throw new SAXParseException("Max length of 10 exeeded.", parser.getLocator());
		}
		
		((Parser)parser).checkPattern(PATTERN);
	}

}
