package de.garvovio.util.xml;

import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;

/**
 * <code>RuleMissingException</code> thrown if a mandatory 
 * rule is missing in the parsed input.
 *
 */
public class RuleMissingException extends SAXParseException { // $codepro.audit.disable listRelatedClasses
	private static final long serialVersionUID = 1L;
	private final String nameStack;
	
	/**
	 * Create a new <code>RuleMissingException</code>
	 * @param locator error location
	 * @param missing missing rule
	 * @param in enclosing rule
	 */ 
	RuleMissingException(Locator locator, OutputSAXParser.Rule missing, OutputSAXParser.Rule in) {
		// The missing rule's name is stored as the SAX message, so getMissingRule() can return it
		// unchanged.
		super(missing.getName(), locator);
		this.nameStack = in.getNameStack();
	}
	/*
	 * (non-Javadoc)
	 * @see java.lang.Throwable#getMessage()
	 */
	@Override
	public String getMessage() {
		// Known rule names get readable texts; any other is shown with the enclosing rule's name
		// stack.
		switch (super.getMessage()) {
			case "Element_Rule":
				return "XML element missing";
			case "EntityRef_Rule.EntityName_Rule":
				return "Incomplete character reference";
			case "OrRule(FixedRule(/>)|Element_Rule.Element_content)":
				return "XML tag not complete.";
			default:
				return super.getMessage() + " missing in " + nameStack;
		}
	}
	/**
	 * get the name of the missing rule
	 * @return name of the missing rule
	 */
	public String getMissingRule() {
		return super.getMessage();
	}
}
