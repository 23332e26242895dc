/*
 * Base64 element for signature data that always carries the fixed attribute authenticate="true".
 */
package de.garvovio.ebics.schema.types;

import de.garvovio.ebics.schema.Base64Element;
import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsPrintStream;

import org.xml.sax.SAXException;

public class SignatureData extends Base64Element
{
    private static final long serialVersionUID = 1L;
    
    public SignatureData()
    {
    }
    
    public SignatureData(byte[] value)
    {
        super(value);
    }
    
    @Override
    public void addAttributes(EbicsPrintStream ps)
    {
        // Always written, matching the fixed value that setAttributes demands when parsing.
        ps.addAttribute("authenticate", "true");
    }
    
    @Override
    protected void setAttributes(EbicsAttributes attributes)
        throws SAXException
    {
        // Parsing rejects any other value for the attribute through checkFixed.
        attributes.checkFixed("authenticate", "true");
    }
}
