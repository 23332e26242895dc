/*
 * Holds an RSA public key together with a timestamp, writes both out and rebuilds them while XML
 * is parsed. During parsing, createChild creates each recognised child, stores it in its field and
 * returns it for the parser to fill, and endElement then checks the first child slot. printValue
 * writes the key before the timestamp, the same order as slots 0 and 1 in createChild.
 */
package de.garvovio.ebics.schema.types;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.signature.RSAKeyValue;

import org.xml.sax.SAXException;

public class PubKeyValue extends EbicsElement
{
    private static final long serialVersionUID = 1L;
    /**
     * Set by the one-argument constructor or by createChild while parsing; printValue dereferences
     * it, so it must be set before printing.
     */
    private RSAKeyValue rsaKeyValue;
    private TimeStamp timeStamp;
    
    public PubKeyValue()
    {
    }
    
    public PubKeyValue(RSAKeyValue rsaKeyValue)
    {
        this.rsaKeyValue = rsaKeyValue;
    }
    
    public RSAKeyValue getRSAKeyValue()
    {
        return this.rsaKeyValue;
    }
    
    public TimeStamp getTimeStamp()
    {
        return this.timeStamp;
    }
    
    public void setTimeStamp(TimeStamp timeStamp)
    {
        this.timeStamp = timeStamp;
    }
    
    @Override
    public void printValue(EbicsPrintStream ps)
    {
        this.rsaKeyValue.printOut("ds:RSAKeyValue", ps);
        ps.printOut("TimeStamp", this.timeStamp);
    }
    
    @Override
    protected EbicsElement createChild(ElementParser parser, String uri,
                                       String localName, String qName)
        throws SAXException
    {
        // The key element must come from the XML-DSig namespace, while TimeStamp must share the
        // parent element's namespace; any other child yields null.
        if (uri.equals("http://www.w3.org/2000/09/xmldsig#") && localName.equals("RSAKeyValue") &&
            parser.allowChild(0))
        {
            // Storing and returning the new child in one step means the parser fills the very
            // object this element keeps.
            return this.rsaKeyValue = new RSAKeyValue();
        } else if (parser.isParentUri(uri) && localName.equals("TimeStamp") &&
                   parser.allowChild(1))
        {
            return this.timeStamp = new TimeStamp(null);
        } else
        {
            return null;
        }
    }
    
    @Override
    protected void endElement(ElementParser parser)
        throws SAXException
    {
        // Checks slot 0, the RSAKeyValue slot, as the last mandatory child.
        parser.checkLastMandatory(0);
    }
}
