package de.garvovio.util.xml;

import org.xml.sax.SAXParseException;

/**
 * <code>UnexpectedEndOfFileException</code> signalizes
 * an end of input when more was expected
 *
 */
public class UnexpectedEndOfFileException extends SAXParseException { // $codepro.audit.disable listRelatedClasses
	private static final long serialVersionUID = 1L;
	private final int absPosition;
	/**
	 * Keeps the locator's absolute position at the point input ran out.
	 */
	UnexpectedEndOfFileException(String message, MyLocator locator) {
		super(message, locator);
		absPosition = locator.getAbsPosition();
	}
	public int getAbsPosition() {
		return absPosition;
	}


}
