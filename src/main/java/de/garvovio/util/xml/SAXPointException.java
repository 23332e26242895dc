/*
 * A SAXParseException that also copies the locator's absolute position into a final field at
 * construction, so later locator changes leave it unchanged.
 */
package de.garvovio.util.xml;

import org.xml.sax.SAXParseException;

public class SAXPointException extends SAXParseException {
	private static final long serialVersionUID = 1L;
	private final int absPosition;
	protected SAXPointException(String message, MyLocator locator) {
		super(message, locator);
		absPosition = locator.getAbsPosition();
	}
	public int getAbsPosition() {
		return absPosition;
	}

}
