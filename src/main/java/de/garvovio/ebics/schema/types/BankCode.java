/*
 * A bank code string element with an international flag and an optional Prefix, both carried as
 * attributes; its text is condensed when parsed.
 */
package de.garvovio.ebics.schema.types;

import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.SimpleStringElement;

import org.xml.sax.SAXException;

public class BankCode extends SimpleStringElement
{
    private static final long serialVersionUID = 1L;
    protected boolean international;
    protected String prefix;

    /**
     * @deprecated use BankCode(String bankCode)
     */
    @Deprecated
    public BankCode()
    {

    }

    public BankCode(String s)
    {
        // A null code is replaced by the text NOTPROVIDED, so this constructor never stores null.
        super(s != null ? s : "NOTPROVIDED");
    }

    public boolean isInternational()
    {
        return international;
    }

    public String getPrefix()
    {
        return prefix;
    }

    public void setPrefix(String prefix)
    {
        this.prefix = prefix;
    }

    public void setInternational(boolean international)
    {
        this.international = international;
    }

    @Override
    public void addAttributes(EbicsPrintStream ps)
    {
        ps.addAttribute("international", Boolean.toString(international), international);
        if (prefix != null)
        {
            // Prefix is written only when it is set; a parsed element without the attribute leaves
            // it null.
            ps.addAttribute("Prefix", prefix);
        }
    }

    @Override
    protected void setAttributes(EbicsAttributes attributes) throws SAXException
    {
        // A missing international attribute is read as false.
        international = attributes.getBoolean("international", false);
        prefix = attributes.getValue("Prefix");
    }

    @Override
    protected void endElement(ElementParser parser) throws SAXException
    {
        value = ((SimpleStringElement.Parser) parser).getCondensed();
    }

}
