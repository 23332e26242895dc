/*
 * Text element whose collected content is condensed: line breaks and tabs become spaces, runs of
 * spaces collapse and both ends are trimmed.
 */
package de.garvovio.ebics.schema;

import org.xml.sax.SAXException;

public class Token extends SimpleStringElement
{
    private static final long serialVersionUID = 1L;

    public Token()
    {
    }

    public Token(String s)
    {
        super(s);
    }

    @Override
    protected void endElement(ElementParser parser) throws SAXException
    {
        value = ((Parser) parser).getCondensed();
    }
}
