/*
 * Restricts a code string to exactly three characters from the set SVC, XML and ZIP. These checks
 * run after CodeStringType's length and pattern checks. For example, "ZIPX" fails on the max
 * length of 3 before the set is consulted.
 */
package de.garvovio.ebics.schema.h005;

import de.garvovio.ebics.schema.ElementParser;

import java.util.HashSet;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ContainerStringType extends CodeStringType {

	/**
	 * @serial Generated.
	 */
	private static final long serialVersionUID = 1L;

	public ContainerStringType(String value) {
		super(value);
	}
	
	public ContainerStringType() {
	}
	
	private final static HashSet<String> ALLOWED_VALUES = new HashSet<String>(3);
	static {
		ALLOWED_VALUES.add("SVC");
		ALLOWED_VALUES.add("XML");
		ALLOWED_VALUES.add("ZIP");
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
        // The length checks are already implied by the set, but they give a more specific message
        // first.
        if (!ALLOWED_VALUES.contains(value)) {
        	throw new SAXParseException("Value '" + value + "' not allowed", parser.getLocator());
        }
	}

}
