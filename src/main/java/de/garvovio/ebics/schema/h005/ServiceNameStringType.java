/*
 * Narrows a code string to exactly 3 characters, checked after CodeStringType's length and pattern
 * checks. A 4-character value fails with the max-length message, and a 2-character one with the
 * min-length message.
 */
package de.garvovio.ebics.schema.h005;

import de.garvovio.ebics.schema.ElementParser;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ServiceNameStringType extends CodeStringType {
	
	/**
	 * @serial Generated.
	 */
	private static final long serialVersionUID = 1L;

	public ServiceNameStringType(String value) {
		super(value);
	}
	
	public ServiceNameStringType() {
	}

	@Override
	protected void endElement(ElementParser parser) throws SAXException {
		super.endElement(parser);

        if (value.length() < 3) {
			throw new SAXParseException("Min length of 3 undershoot.", parser.getLocator());
		}
        if (value.length() > 3) {
			throw new SAXParseException("Max length of 3 exeeded.", parser.getLocator());
		}
	}

}
