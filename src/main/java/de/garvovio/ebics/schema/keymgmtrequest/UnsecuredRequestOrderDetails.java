/*
 * Holds the order type, ID and attribute for the static header of an unsecured request and maps
 * them to XML by the protocol version found in the namespace. Below version 5 the type is read and
 * written as OrderType and an OrderAttribute is allowed, below version 4 an OrderID is allowed as
 * well, and from version 5 on only AdminOrderType is accepted.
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

public class UnsecuredRequestOrderDetails extends EbicsElement {

	private static final long serialVersionUID = 1L;

	private OrderType orderType;
	private OrderID orderID;
	private OrderAttribute orderAttribute;

	@SuppressWarnings("deprecation")
	@Deprecated
	public UnsecuredRequestOrderDetails() {
		super();
	}

	public UnsecuredRequestOrderDetails(OrderType orderType,
			OrderID orderID, OrderAttribute orderAttribute) {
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
		// Uses the stream's default namespace to pick the element name, for example AdminOrderType
		// under a version-5 namespace.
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
			
			if (version < 4 && "OrderID".equals(localName) && parser.allowChild(1)) {
				return orderID = new OrderID();
			}

			// The first index depends on the version. It is 1 below version 4, where an OrderID at
			// index 1 can precede the attribute, and 0 for version 4, where OrderAttribute follows
			// the order type directly.
			if (version < 5 && "OrderAttribute".equals(localName) && parser.allowChild(version < 4 ? 1 : 0,2)) {
				return orderAttribute = new OrderAttribute();
			}
		}
		return null;
	}

	@Override
	public void endElement(ElementParser parser) throws SAXParseException {
		int version = ProtocolVersion.fromNameSpace(parser.getParentUri()).getVersion();
		// Below version 5 the sequence must reach OrderAttribute at index 2, and from version 5 on
		// index 0 is enough.
		parser.checkLastMandatory(version < 5 ? 2 : 0);
	}

}
