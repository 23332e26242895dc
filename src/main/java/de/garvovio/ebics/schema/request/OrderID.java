/*
 * Holds an order identifier; on parsing, the text must match one uppercase letter followed by
 * three uppercase letters or digits (for example A1B2) before the condensed text becomes the
 * value.
 */
package de.garvovio.ebics.schema.request;

import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.SimpleStringElement;

import java.util.regex.Pattern;

import org.xml.sax.SAXParseException;

public class OrderID extends SimpleStringElement {
	private static final long serialVersionUID = 1L;
	private static final Pattern PATTERN = Pattern.compile("[A-Z]{1}[A-Z0-9]{3}");

	/** use {@link #OrderID(String)} instead */
	@Deprecated
	public OrderID() {
	}

	public OrderID(String orderID) {
		super(orderID);
	}

	@Override
	protected void endElement(ElementParser parser) throws SAXParseException {
		StringParser sp = (StringParser) parser;
		sp.checkPattern(PATTERN);
		value = sp.getCondensed();
	}
}
