/*
 * Holds a free-text order description, stored as the parser's replaced text with no length or
 * pattern checks.
 */
package de.garvovio.ebics.schema.types;

import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.SimpleStringElement;

import org.xml.sax.SAXException;

public class OrderDescription extends SimpleStringElement {
	private static final long serialVersionUID = 1L;

	public OrderDescription(){}
	
	public OrderDescription(String s) {
		super(s);
	}
	
	@Override
	protected void endElement(ElementParser parser) throws SAXException {
		value=((StringParser)parser).getReplaced();
	}
}
