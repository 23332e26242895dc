/*
 * Collects a sequence of Service children. Each one is parsed into a new RestrictedServiceType
 * appended to a list, and printing writes them back as Service elements in list order.
 */
package de.garvovio.ebics.schema.h005;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

public class UsageOrderType
    extends EbicsElement
{
    private static final long serialVersionUID = 1L;

    /**
     * Starts empty. The getter returns this list itself, so callers that add or remove entries
     * change what is printed.
     */
    private List<RestrictedServiceType> services = new ArrayList<RestrictedServiceType>(0);

    public List<RestrictedServiceType> getServices() {
        return services;
    }

    @Override
    protected EbicsElement createChild(ElementParser parser,
                                       String uri, String localName, String qName)
        throws SAXException
    {
        if (parser.isParentUri(uri) && "Service".equals(localName) && parser.allowOrIsChild(0)) {
            RestrictedServiceType toReturn = new RestrictedServiceType();
            // The object is added to the list before it is returned, so the instance the parser
            // fills is the one stored.
            services.add(toReturn);
            return toReturn;
        }
        else return null;
    }

    @Override
    protected void printValue(EbicsPrintStream ps) {
        ps.printElements(null, "Service", services);
    }
}
