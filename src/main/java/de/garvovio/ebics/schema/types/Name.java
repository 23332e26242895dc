/*
 * Holds a name taken from the parser's replaced text rather than its condensed text, with no
 * length or pattern check.
 */
package de.garvovio.ebics.schema.types;

import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.SimpleStringElement;

import org.xml.sax.SAXException;

public class Name extends SimpleStringElement {
	private static final long serialVersionUID = 1L;

	public Name(){}
	
	public Name(String name) {
		super(name);
	}
	
	@Override
	protected void endElement(ElementParser parser) throws SAXException {
		value=((StringParser)parser).getReplaced();
	}
}
