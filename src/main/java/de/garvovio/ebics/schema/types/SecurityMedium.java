/*
 * String element for a security medium code; a null medium becomes "0000", the same value as the
 * shared NONE constant, and a parsed value is stored as condensed text without further checks.
 */
package de.garvovio.ebics.schema.types;

import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.SimpleStringElement;

import org.xml.sax.SAXException;

public class SecurityMedium extends SimpleStringElement
{
    private static final long serialVersionUID = 1L;
    public static final SecurityMedium NONE = new SecurityMedium("0000");
    
    public SecurityMedium()
    {
    }
    
    public SecurityMedium(String medium)
    {
        super(medium == null ? "0000" : medium);
    }
    
    @Override
    protected void endElement(ElementParser parser)
        throws SAXException
    {
        this.value = ((StringParser) parser).getCondensed();
    }
}
