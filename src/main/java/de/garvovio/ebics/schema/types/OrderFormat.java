/*
 * Holds an order format code, stored as the parser's condensed text; unlike other identifiers
 * here, it has no length or pattern check.
 */
package de.garvovio.ebics.schema.types;

import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.SimpleStringElement;

import org.xml.sax.SAXException;

public class OrderFormat extends SimpleStringElement {
	private static final long serialVersionUID = 1L;

	public OrderFormat(){}
	
	public OrderFormat(String s) {
		super(s);
	}
	
	@Override
	protected void endElement(ElementParser parser) throws SAXException {
		value=((StringParser)parser).getCondensed();
	}
}
