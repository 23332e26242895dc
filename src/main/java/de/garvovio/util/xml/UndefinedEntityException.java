package de.garvovio.util.xml;

import org.xml.sax.SAXParseException;

/**
 * <code>UndefinedEntityException</code> signalizes an entity that is not defined
 */
public class UndefinedEntityException extends SAXParseException { // $codepro.audit.disable listRelatedClasses
	private static final long serialVersionUID = 1L;
	private final int absPosition;
	
	UndefinedEntityException(String entity, MyLocator locator) {
		super(entity, locator);
		// One less than the locator's position, so the reported point sits one byte back.
		absPosition = locator.getAbsPosition() - 1;
	}

	/**
	 * get the undefined entity reference
	 * @return undefined entity reference
	 */
	public String getEntity() {
		// The raw SAX message holds only the entity name, without the prefix getMessage() adds.
		return super.getMessage();
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Throwable#getMessage()
	 */
	@Override
	public String getMessage() {
		return "Undefined entity: " + super.getMessage();
	}

	public int getAbsPosition() {
		return absPosition;
	}


}
