/*
 * Validates a numeric string after parsing: it must be 2 or 3 characters checked against a
 * digits-only pattern, with the parser cast to Parser for that check. For example, "01" passes,
 * while "1" fails the minimum length and "1234" the maximum.
 */
package de.garvovio.ebics.schema.h005;

import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.SimpleStringElement;

import java.util.regex.Pattern;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class NumStringType extends SimpleStringElement {
	
	/**
	 * @serial Generated.
	 */
	private static final long serialVersionUID = 1L;

	public NumStringType(String value) {
		super(value);
	}
	
	public NumStringType() {
	}

	private static final Pattern PATTERN = Pattern.compile("[0-9]*");
	
	@Override
	protected void endElement(ElementParser parser) throws SAXException {
		super.endElement(parser);

        if (value.length() < 2) {
			throw new SAXParseException("Min length of 2 undershoot.", parser.getLocator());
		}
        if (value.length() > 3) {
			throw new SAXParseException("Max length of 3 exeeded.", parser.getLocator());
		}
		
		((Parser)parser).checkPattern(PATTERN);
	}

}
