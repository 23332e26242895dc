/*
 * Checks, after the inherited endElement, that a file name string is 1 to 256 characters long;
 * unlike the code string types, it applies no character pattern.
 */
package de.garvovio.ebics.schema.h005;

import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.SimpleStringElement;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class FileNameStringType extends SimpleStringElement {
	
	/**
	 * @serial Generated.
	 */
	private static final long serialVersionUID = 1L;

	public FileNameStringType(String value) {
		super(value);
	}
	
	public FileNameStringType() {
	}
	
	@Override
	protected void endElement(ElementParser parser) throws SAXException {
		super.endElement(parser);

        if (value.length() < 1) {
			throw new SAXParseException("Min length of 1 undershoot.", parser.getLocator());
		}
        if (value.length() > 256) {
			throw new SAXParseException("Max length of 256 exeeded.", parser.getLocator());
		}
	}

}
