/*
 * Root element of the H000 host-version request, carrying a single HostID. Serialising declares
 * the H000 namespace as the default and writes HostID. Parsing accepts only a HostID child in that
 * namespace and creates it as child index 0. When the element closes, it checks that mandatory
 * child.
 */
package de.garvovio.ebics.schema.h000;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.EbicsRootElement;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.types.HostID;

import org.xml.sax.SAXException;

public class EbicsHEVRequest extends EbicsRootElement
{
    public final static String NS = "http://www.ebics.org/H000";
    /**
     * Pairs the namespace with its schema file, separated by a space, in the form
     * xsi:schemaLocation uses.
     */
    public final static String SCHEMA_LOCATION = NS + " http://www.ebics.org/H000/ebics_hev.xsd";
    private static final long serialVersionUID = 1L;
    private HostID hostID;

    public EbicsHEVRequest()
    {
    }

    public EbicsHEVRequest(HostID hostID)
    {
        this.hostID = hostID;
    }

    public HostID getHostID()
    {
        return hostID;
    }

    @Override
    public void addNamespaceDecls(EbicsPrintStream ps)
    {
        ps.addNamespaceDecl("", NS);
    }

    @Override
    public String name()
    {
        return "ebicsHEVRequest";
    }

    @Override
    public void printValue(EbicsPrintStream ps)
    {
        // Needs hostID to be set, either by the constructor or by parsing.
        hostID.printOut("HostID", ps);
    }

    @Override
    protected EbicsElement createChild(ElementParser parser, String uri, String localName, String name) throws SAXException
    {
        if (NS.equals(uri))
        {
            if (localName.equals("HostID") && parser.allowChild(0))
            {
                return hostID = new HostID();
            }
        }
        return null;
    }

    @Override
    protected void endElement(ElementParser parser) throws SAXException
    {
        super.endElement(parser);
        parser.checkLastMandatory(0);
    }
}
