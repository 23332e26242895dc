/*
 * Holds a product name together with its Language and optional InstituteID attributes. The values
 * come either from a Locale and string in the constructor or from parsed attributes, and
 * addAttributes writes them back out.
 */
package de.garvovio.ebics.schema.request;

import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.SimpleStringElement;

import java.util.Locale;

import org.xml.sax.SAXParseException;

public class Product extends SimpleStringElement {
	private static final long serialVersionUID = 1L;

	private String language;

	private String instituteID;

	public Product(String name, Locale language, String instituteID) {
		super(name);
		// A null locale falls back to the JVM default locale's language code.
		if (language == null) {
			this.language = Locale.getDefault().getLanguage();
		} else {
			this.language = language.getLanguage();
		}
		this.instituteID = instituteID;
	}


	public Product() {
		// empty
	}
	
	
	public Locale getLocale() {
		// The stored code is lowercased first, so a parsed "DE" gives the same Locale as "de".
		return new Locale(language.toLowerCase());
	}

	public String getInstituteID() {
		return instituteID;
	}

	
	@Override
	public void setAttributes(EbicsAttributes attributes) throws SAXParseException {
		// Language must be present in parsed input; a missing InstituteID leaves the field null.
		language = attributes.getMandatoryValue("Language");
		instituteID = attributes.getValue("InstituteID");
	}
	
	@Override
	public void addAttributes(EbicsPrintStream ps) {
		// InstituteID is written only when set, while Language is always written.
		if (instituteID != null) {
			ps.addAttribute("InstituteID", instituteID);
		}
		ps.addAttribute("Language", language);
	}

	@Override
	protected void endElement(ElementParser parser) throws SAXParseException {
		StringParser sp = (StringParser) parser;
		
		// checkLength receives the bounds 0 and 64, and the value then comes from getReplaced.
		sp.checkLength(0, 64); 
		value = sp.getReplaced();
		
	}

}
