/*
 * Holds the order-details part of a request: an order type, order ID, order attribute and one
 * parameter element, either passed to the constructor or filled in while parsing XML. During
 * parsing, createChild reads the protocol version from the element's namespace and uses it to
 * decide which child tags are accepted. Each child it creates is stored in a field so the parser
 * can fill it. printValue writes the same fields back out and picks the order-type tag from the
 * stream's default namespace. The static flag allowH005GenericOrderParams widens the parameter
 * tags accepted for versions above 4.
 */
package de.garvovio.ebics.schema.request;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.h003.FDLOrderParams;
import de.garvovio.ebics.schema.h003.FULOrderParams;
import de.garvovio.ebics.schema.h005.BTDOrderParams;
import de.garvovio.ebics.schema.h005.BTUOrderParams;
import de.garvovio.ebics.schema.orders.GenericOrderParams;
import de.garvovio.ebics.schema.orders.HVDOrderParams;
import de.garvovio.ebics.schema.orders.HVEOrderParams;
import de.garvovio.ebics.schema.orders.HVSOrderParams;
import de.garvovio.ebics.schema.orders.HVTOrderParams;
import de.garvovio.ebics.schema.orders.HVUOrderParams;
import de.garvovio.ebics.schema.orders.HVZOrderParams;
import de.garvovio.ebics.schema.orders.StandardOrderParams;
import de.garvovio.ebics.schema.response.InvalidRequestException;
import de.garvovio.ebics.schema.types.ProtocolVersion;

import org.xml.sax.SAXException;

public class OrderDetails extends EbicsElement {
	private static final long serialVersionUID = 1L;
	
	/**
	 * determines if {@link GenericOrderParams} are allowed for h005
	 */
	public static boolean allowH005GenericOrderParams = false;
	
	private OrderType orderType;
	
	private OrderID orderID;
	
	private OrderAttribute orderAttribute;
	
	/**
	 * Each parameter branch in createChild assigns this one field, whatever the concrete parameter
	 * class.
	 */
	private EbicsElement orderParams;

	/** use {@link #OrderDetails(OrderType, OrderID, OrderAttribute, EbicsElement)} instead */
	@Deprecated
	public OrderDetails() {
		// empty
	}

	public OrderDetails(OrderType orderType, OrderID orderID, OrderAttribute orderAttribute, EbicsElement orderParams) {
		this.orderType = orderType;
		this.orderID = orderID;
		this.orderAttribute = orderAttribute;
		this.orderParams = orderParams;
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
	
	public EbicsElement getOrderParams() {
		return orderParams;
	}

	/**
	 * A null orderParams also fails isInstance, so a missing element raises the same
	 * InvalidRequestException as a wrong type; the message carries the requested class's canonical
	 * name.
	 */
	public <T> T getOrderParams(Class<T> clazz) throws InvalidRequestException {
		if (!clazz.isInstance(orderParams)) {
			throw new InvalidRequestException(clazz.getCanonicalName() + " required");
		}
		return clazz.cast(orderParams);
	}

	@Override
	public void printValue(EbicsPrintStream ps) {
		// The version comes from the default namespace of the output stream: up to H004 the tag is
		// OrderType, later ones AdminOrderType. This mirrors the split on the version number in
		// createChild.
		ProtocolVersion pv = ProtocolVersion.fromNameSpace(ps.getNamespaceURI(""));
		orderType.printOut(pv.compareTo(ProtocolVersion.H004) <= 0 ? "OrderType" : "AdminOrderType", ps);
		ps.printOut("OrderID", orderID);
		ps.printOut("OrderAttribute", orderAttribute);
		// The parameter element supplies its own tag through name(), so each parameter class
		// prints under its own element name.
		if (orderParams != null) {
			orderParams.printOut(orderParams.name(), ps);
		}
	}
		
	@Override
	protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName) throws SAXException {
		if (parser.isParentUri(uri)) {
			// Only tags in the parent's namespace are considered; the version number taken from
			// that namespace URI decides which tags are recognised below.
			ProtocolVersion protocolVersion = ProtocolVersion.fromNameSpace(uri);
			int pv = protocolVersion.getVersion();
			if (pv <= 4) {
				if ("OrderType".equals(localName) && parser.allowChild(0)) {
					return orderType = new OrderType();
				}
			} else {
				if ("AdminOrderType".equals(localName) && parser.allowChild(0)) {
					return orderType = new OrderType();
				}
			}
			if ("OrderID".equals(localName) && parser.allowChild(1)) {
				return orderID = new OrderID();
			}
			// lm stays 0 for versions above 4 and becomes 2 for versions up to 4. The shared HV*
			// and StandardOrderParams tags below are therefore checked with allowChild(2, 3) in
			// older namespaces and allowChild(0, 3) in newer ones.
			int lm = 0;
			if (pv <= 4) {
				lm = 2;
				if ("OrderAttribute".equals(localName) && parser.allowChild(0, 2)) {
					return orderAttribute = new OrderAttribute();
				}
				if ("GenericOrderParams".equals(localName) && parser.allowChild(3)) {
					return orderParams = new GenericOrderParams(protocolVersion);
				}
				// FDL and FUL parameters are recognised only for version numbers 3 and 4.
				if (pv >= 3) {
					if ("FDLOrderParams".equals(localName) && parser.allowChild(3)) {
						return orderParams = new FDLOrderParams();
					}
					if ("FULOrderParams".equals(localName) && parser.allowChild(3)) {
						return orderParams = new FULOrderParams();
					}
				}
			} else {
				// Versions above 4 have no OrderAttribute branch, so orderAttribute stays null
				// when such a namespace is parsed.
				if ("BTUOrderParams".equals(localName) && parser.allowChild(0, 3)) {
					return orderParams = new BTUOrderParams();
				}
				if ("BTDOrderParams".equals(localName) && parser.allowChild(0, 3)) {
					return orderParams = new BTDOrderParams();
				}
				// GenericOrderParams is recognised in newer namespaces only while the static flag
				// is true; otherwise the tag falls through to the shared checks and ends with
				// null.
				if (allowH005GenericOrderParams) {
					if ("GenericOrderParams".equals(localName) && parser.allowChild(0, 3)) {
						return orderParams = new GenericOrderParams(protocolVersion);
					}
				}
			}
			if ("HVDOrderParams".equals(localName) && parser.allowChild(lm, 3)) {
				return orderParams = new HVDOrderParams();
			}
			if ("HVEOrderParams".equals(localName) && parser.allowChild(lm, 3)) {
				return orderParams = new HVEOrderParams();
			}
			if ("HVSOrderParams".equals(localName) && parser.allowChild(lm, 3)) {
				return orderParams = new HVSOrderParams();
			}
			if ("HVTOrderParams".equals(localName) && parser.allowChild(lm, 3)) {
				return orderParams = new HVTOrderParams();
			}
			if ("HVUOrderParams".equals(localName) && parser.allowChild(lm, 3)) {
				return orderParams = new HVUOrderParams();
			}
			if ("HVZOrderParams".equals(localName) && parser.allowChild(lm, 3)) {
				return orderParams = new HVZOrderParams();
			}
			if ("StandardOrderParams".equals(localName) && parser.allowChild(lm, 3)) {
				return orderParams = new StandardOrderParams();
			}
		}
		// Null comes back for any tag outside the parent namespace, unknown here, or refused by
		// allowChild.
		return null;
	}

	@Override
	public void endElement(ElementParser parser) throws SAXException {
		// The value 3 passed here is the highest index used with allowChild above.
		parser.checkLastMandatory(3);
	}
}
