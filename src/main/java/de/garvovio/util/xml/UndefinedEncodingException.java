package de.garvovio.util.xml;

import org.xml.sax.SAXParseException;

/**
 * encoding not understood by the underlying JVM
 */
public class UndefinedEncodingException extends SAXParseException { // $codepro.audit.disable listRelatedClasses
	private static final long serialVersionUID = 1L;
	private final int absPosition;
	
	UndefinedEncodingException(String entity, MyLocator locator) {
		super(entity, locator);
		// Position is read now, because the locator keeps moving as parsing goes on.
		absPosition = locator.getAbsPosition();
	}

	/**
	 * get the undefined encoding
	 * @return undefined encoding
	 */
	public String getEncoding() {
		// The encoding name is the raw SAX message; getMessage() adds a prefix to it.
		return super.getMessage();
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Throwable#getMessage()
	 */
	@Override
	public String getMessage() {
		return "Undefined encoding: " + super.getMessage();
	}

	public int getAbsPosition() {
		return absPosition;
	}


}
