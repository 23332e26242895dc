/*
 * Reports an element end that does not match the expected one. The closed element's name is kept
 * as the base message, the expected name in its own field, and the absolute position is copied
 * from the locator.
 */
package de.garvovio.util.xml;

import org.xml.sax.SAXParseException;

public class UnexpectedElementEndException extends SAXParseException { // $codepro.audit.disable listRelatedClasses
	private static final long serialVersionUID = 1L;
	private final String expectedElement;
	private final int absPosition;
	UnexpectedElementEndException(String elementName, String expectedElement, MyLocator locator) {
		super(elementName, locator);
		this.expectedElement = expectedElement;
		absPosition = locator.getAbsPosition();
	}

	public String getExpectedElement() {
		return expectedElement;
	}
	public int getAbsPosition() {
		return absPosition;
	}
	/**
	 * get the unexpected element
	 * @return element
	 */
	public String getElement() {
		return super.getMessage();
	}
	/*
	 * (non-Javadoc)
	 * @see java.lang.Throwable#getMessage()
	 */
	@Override
	public String getMessage() {
		// With element 'b' and expected 'a', this returns: Expected end of 'a' but 'b' is closed.
		return "Expected end of '" + expectedElement + "' but '" + super.getMessage() + "' is closed.";
	}
}
