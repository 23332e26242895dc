/*
 * Holds an account number as condensed text plus a mandatory format attribute, which is read in
 * setAttributes and written back in addAttributes.
 */
package de.garvovio.ebics.schema.types;

import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.SimpleStringElement;

import org.xml.sax.SAXException;

public class NationalAccountNumber extends SimpleStringElement {
	private static final long serialVersionUID = 1L;
	private String format;

	public NationalAccountNumber(){}
	
	public NationalAccountNumber(String s, String format) {
		super(s);
		this.format=format;
	}
	
	public String getFormat() {
		return format;
	}

	@Override
	protected void endElement(ElementParser parser) throws SAXException {
		value = ((Parser)parser).getCondensed();
	}

	@Override
	protected void setAttributes(EbicsAttributes attributes) throws SAXException {
		// A missing format attribute is rejected when reading; when writing, format comes from the
		// constructor or from the last parse.
		format = attributes.getMandatoryValue("format");
	}

	@Override
	public void addAttributes(EbicsPrintStream ps) {
		ps.addAttribute("format", format);
	}
}
