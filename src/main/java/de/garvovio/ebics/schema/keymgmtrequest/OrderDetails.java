/*
 * Holds the order type, order ID and order attribute of a key-management request and maps them to
 * XML. The element names and the allowed children depend on the protocol version read from the
 * namespace. Below version 5 the type is OrderType and an OrderAttribute is accepted, below
 * version 4 an OrderID is also accepted, and from version 5 on only AdminOrderType is accepted.
 */
package de.garvovio.ebics.schema.keymgmtrequest;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.request.OrderAttribute;
import de.garvovio.ebics.schema.request.OrderID;
import de.garvovio.ebics.schema.request.OrderType;
import de.garvovio.ebics.schema.types.ProtocolVersion;

import org.xml.sax.SAXParseException;

public class OrderDetails extends EbicsElement {

	private static final long serialVersionUID = 1L;

	private OrderType orderType;
	private OrderID orderID;
	private OrderAttribute orderAttribute;
	
	@SuppressWarnings("deprecation")
	@Deprecated
	public OrderDetails() {
		super();
	}
	
	public OrderDetails(OrderType orderType, OrderID orderID, OrderAttribute orderAttribute) {
		super();
		this.orderType = orderType;
		this.orderID = orderID;
		this.orderAttribute = orderAttribute;
	}	

	public OrderAttribute getOrderAttribute() {
		return orderAttribute;
	}

	public OrderID getOrderID() {
		return orderID;
	}

	public OrderType getOrderType() {
		return orderType;
	}

	public void printValue(EbicsPrintStream ps) {
		// The version comes from the stream's default namespace, so the same object prints as
		// OrderType under a version-4 namespace and as AdminOrderType under version 5.
		int version = ProtocolVersion.fromNameSpace(ps.getNamespaceURI("")).getVersion();
		orderType.printOut(version < 5 ? "OrderType" : "AdminOrderType", ps);
		ps.printOut("OrderID", orderID);
		ps.printOut("OrderAttribute", orderAttribute);
	}

	@Override
	protected EbicsElement createChild(final ElementParser parser, final String uri, final String localName, final String qName) {
		if (parser.isParentUri(uri)) {
			int version = ProtocolVersion.fromNameSpace(uri).getVersion();
			
			if (version < 5) {
				if ("OrderType".equals(localName) && parser.allowChild(0)) {
					return orderType = new OrderType();
				}
			} else {
				if ("AdminOrderType".equals(localName) && parser.allowChild(0)) {
					return orderType = new OrderType();
				}				
			}
			
			// For example, a version-3 namespace accepts OrderID at index 1, while a version-4
			// namespace never creates one, so orderID stays null.
			if (version < 4 && "OrderID".equals(localName) && parser.allowChild(1)) {
				return orderID = new OrderID();
			}

			if (version < 5 && "OrderAttribute".equals(localName) && parser.allowChild(0,2)) {
				return orderAttribute = new OrderAttribute();
			}	
			
		}
		return null;
	}

	@Override
	public void endElement(ElementParser parser) throws SAXParseException {
		int version = ProtocolVersion.fromNameSpace(parser.getParentUri()).getVersion();
		// Below version 5 the mandatory sequence must reach OrderAttribute at index 2, and from
		// version 5 on the AdminOrderType at index 0 is enough.
		parser.checkLastMandatory(version < 5 ? 2 : 0);
	}

}
