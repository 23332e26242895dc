/*
 * Root element of an HAA response listing order types under a single OrderTypes child. The
 * protocol version given at construction supplies both the default namespace declaration and the
 * value of namespace(). Parsing creates an OrderTListType for the child, and endElement runs the
 * mandatory check for it.
 */
package de.garvovio.ebics.schema.orders;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.EbicsRootElement;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.ListElement;
import de.garvovio.ebics.schema.request.OrderType;
import de.garvovio.ebics.schema.types.OrderTListType;
import de.garvovio.ebics.schema.types.ProtocolVersion;

import org.xml.sax.SAXException;

public class HAAResponseOrderData extends EbicsRootElement {

	private static final long serialVersionUID = 1L;

	private final ProtocolVersion version;
    
    private ListElement<OrderType> orderTypes;
   
    public HAAResponseOrderData(ProtocolVersion version) {
        this.version = version;
    }
    
	public HAAResponseOrderData(ProtocolVersion protocolVersion,
			ListElement<OrderType> orderTypes) {
		this.version = protocolVersion;
        this.orderTypes = orderTypes;
	}

    public ListElement<OrderType> getOrderTypes() {
        return orderTypes;
    }
    
    @Override
    public void printValue(EbicsPrintStream ps) {
    	// orderTypes must be set before printing, either by the two-argument constructor or by
    	// parsing.
    	this.orderTypes.printOut("OrderTypes", ps);
    }
    
    @Override
    public void addNamespaceDecls(EbicsPrintStream ps) {
    	ps.addNamespaceDecl("", version.getNamespace());		
	}

    @Override
    public String name() {
        return "HAAResponseOrderData";
    }
    
    @Override
    public String namespace() {
        return version.getNamespace();
    }
    
    @Override
    protected EbicsElement createChild(ElementParser parser, String uri,
            String localName, String qName) throws SAXException {
    	if(parser.isParentUri(uri))
    		if (localName.equals("OrderTypes") && parser.allowChild(0)) {
                // Parsing always yields an OrderTListType, while the constructor accepts any
                // ListElement of OrderType.
                return orderTypes = new OrderTListType();
            }
        return null;
    }
    
    @Override
    protected void endElement(ElementParser parser) throws SAXException {
    	// Index 0 is the only child position, the one OrderTypes uses.
    	parser.checkLastMandatory(0);
    }
    
}
