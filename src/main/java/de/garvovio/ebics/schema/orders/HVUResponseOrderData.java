/*
 * Root element of a response that lists order details, with one OrderDetails object per element.
 * The objects are kept in document order and printed back in that order under the namespace of the
 * version given to the constructor.
 */
package de.garvovio.ebics.schema.orders;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.EbicsRootElement;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.types.ProtocolVersion;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

public class HVUResponseOrderData extends EbicsRootElement {

    private static final long serialVersionUID = 1L;
    
    private final ProtocolVersion version;
    private final List<OrderDetails> orders = new ArrayList<>();

    public HVUResponseOrderData(ProtocolVersion protocolVersion) {
        this.version = protocolVersion;
    }

    public List<OrderDetails> getOrders() {
        return orders;
    }

    @Override
    public void addNamespaceDecls(EbicsPrintStream ps) {
        ps.addNamespaceDecl("", version.getNamespace());
    }

    @Override
    public String name() {
        return "HVUResponseOrderData";
    }

    @Override
    public void printValue(EbicsPrintStream ps) {
        ps.printOut("OrderDetails", orders);
    }

    @Override
    protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName) throws SAXException {
        // Any number of OrderDetails elements is accepted, each appended as a new entry. Other
        // names or namespaces return null.
        if (parser.isParentUri(uri) && localName.equals("OrderDetails") && parser.allowOrIsChild(0)) {
            OrderDetails toReturn = new OrderDetails();
            orders.add(toReturn);
            return toReturn;
        } else {
            return null;
        }
    }

    @Override
    protected void endElement(ElementParser parser) throws SAXException {
        // Index 0, the only child slot, is passed to the parser's closing check.
        parser.checkLastMandatory(0);
    }

}
