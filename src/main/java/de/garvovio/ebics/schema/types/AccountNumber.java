/*
 * Account number element whose text is kept as parsed, with an international attribute read as a
 * boolean.
 */
package de.garvovio.ebics.schema.types;

import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.SimpleStringElement;

import org.xml.sax.SAXException;

/**
 * Account number with an optional international flag, set for an IBAN.
 */
public class AccountNumber extends SimpleStringElement
{
    private static final long serialVersionUID = 1L;
    protected boolean international;

    public AccountNumber()
    {
    }

    public AccountNumber(String s, boolean international)
    {
        super(s);
        this.international = international;
    }

    public boolean isInternational()
    {
        return international;
    }

    @Override
    public void addAttributes(EbicsPrintStream ps)
    {
        ps.addAttribute("international", Boolean.toString(international), international);
    }

    @Override
    protected void setAttributes(EbicsAttributes attributes) throws SAXException
    {
        // An absent attribute leaves the flag false.
        international = attributes.getBoolean("international", false);
    }

    @Override
    protected void endElement(ElementParser parser) throws SAXException
    {
        // Replaces the inherited endElement without calling it: the condensed text becomes the
        // value directly, with no further check.
        value = ((SimpleStringElement.Parser) parser).getCondensed();
    }
}
