/*
 * Holds a bank code as condensed text with a mandatory format attribute, which is read when
 * parsing and written back when printing.
 */
package de.garvovio.ebics.schema.types;

import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.SimpleStringElement;

import org.xml.sax.SAXException;

public class NationalBankcode extends SimpleStringElement {
	private static final long serialVersionUID = 1L;
	/**
	 * Protected rather than private, so subclasses can read or set the format directly.
	 */
	protected String format;
	
	public NationalBankcode(){}
	
	public NationalBankcode(String s, String format) {
		super(s);
		this.format = format;
	}
	
	public String getFormat() {
		return format;
	}

	@Override
	public void addAttributes(EbicsPrintStream ps) {
		ps.addAttribute("format", format);
	}

	@Override
	protected void endElement(ElementParser parser) throws SAXException {
		// No length or pattern check is applied to the code itself.
		value = ((Parser)parser).getCondensed();
	}

	@Override
	protected void setAttributes(EbicsAttributes attributes) throws SAXException {
		format=attributes.getMandatoryValue("format");
	}
}
