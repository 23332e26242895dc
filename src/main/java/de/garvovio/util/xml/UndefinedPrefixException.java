/*
 * Reports an undefined prefix. The prefix text is stored as the base SAXParseException message, so
 * getPrefix returns it raw while getMessage adds a label, and the locator's absolute position is
 * copied at construction.
 */
package de.garvovio.util.xml;

import org.xml.sax.SAXParseException;

public class UndefinedPrefixException extends SAXParseException { // $codepro.audit.disable listRelatedClasses
	private static final long serialVersionUID = 1L;
	private final int absPosition;
	
	UndefinedPrefixException(String prefix, MyLocator locator) {
		super(prefix, locator);
		absPosition = locator.getAbsPosition();
	}

	public String getPrefix() {
		return super.getMessage();
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Throwable#getMessage()
	 */
	@Override
	public String getMessage() {
		return "Undefined prefix: " + super.getMessage();
	}

	public int getAbsPosition() {
		return absPosition;
	}


}
