/*
 * Narrows a code string to 2 or 3 characters, checked after CodeStringType's 1–10 length and
 * pattern checks. For example, "AB" passes, while "A" fails the minimum length.
 */
package de.garvovio.ebics.schema.h005;

import de.garvovio.ebics.schema.ElementParser;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ScopeStringType extends CodeStringType {
	
	/**
	 * @serial Generated.
	 */
	private static final long serialVersionUID = 1L;

	public ScopeStringType(String value) {
		super(value);
	}
	
	public ScopeStringType() {
	}

	@Override
	protected void endElement(ElementParser parser) throws SAXException {
		super.endElement(parser);

        if (value.length() < 2) {
			throw new SAXParseException("Min length of 2 undershoot.", parser.getLocator());
		}
        if (value.length() > 3) {
			throw new SAXParseException("Max length of 3 exeeded.", parser.getLocator());
		}
	}

}
