/*
 * Integer element for a segment number that also carries a lastSegment flag, read from and written
 * to an XML attribute of that name.
 */
package de.garvovio.ebics.schema.types;

import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.IntegerElement;

import org.xml.sax.SAXException;

public class SegmentNumber extends IntegerElement
{
    private static final long serialVersionUID = 1L;
    private boolean lastSegment;
    
    public SegmentNumber()
    {
    }
    
    public SegmentNumber(int value, boolean lastSegment)
    {
        super(value);
        this.lastSegment = lastSegment;
    }
    
    public boolean isLastSegment()
    {
        return this.lastSegment;
    }
    
    @Override
    protected void setAttributes(EbicsAttributes attributes)
        throws SAXException
    {
        // An absent attribute reads as false, so only segments explicitly marked as last report
        // isLastSegment true.
        this.lastSegment = attributes.getBoolean("lastSegment", false);
    }
    
    @Override
    public void addAttributes(EbicsPrintStream ps)
    {
        // The flag is passed both as the text "true" or "false" and as the final boolean argument.
        ps.addAttribute("lastSegment", Boolean.toString(this.lastSegment),
                     this.lastSegment);
    }
}
