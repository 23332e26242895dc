/*
 * Holds the order details of the instant request header: an admin order type and its BTU order
 * parameters, parsed as slots 0 and 1 and printed in that order.
 */
package de.garvovio.ebics.schema.sctinst.h005;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.h005.BTUOrderParams;
import de.garvovio.ebics.schema.request.OrderType;

import org.xml.sax.SAXException;

public class StaticHeaderOrderDetailsType extends EbicsElement {

	private static final long serialVersionUID = 1L;

	private OrderType adminOrderType;
	private BTUOrderParams bTUOrderParams;

	public OrderType getAdminOrderType() {
		return adminOrderType;
	}

	public BTUOrderParams getBTUOrderParams() {
		return bTUOrderParams;
	}

	/**
	 * Fixes the admin order type to OrderType.BTU, so only the parameters vary when the object is
	 * built in code.
	 */
	public StaticHeaderOrderDetailsType(BTUOrderParams bTUOrderParams) {
		adminOrderType = OrderType.BTU;
		this.bTUOrderParams = bTUOrderParams;
	}

	public StaticHeaderOrderDetailsType() {
	}

	@Override
	protected EbicsElement createChild(ElementParser parser, String uri, String localName, String name)
			throws SAXException {
		// Only children in the parent's namespace are recognised; anything else, or a name refused
		// at its slot, returns null.
		if (parser.isParentUri(uri)) {
			if ("AdminOrderType".equals(localName) && parser.allowChild(0)) {
				return adminOrderType = new OrderType();
			}
			if ("BTUOrderParams".equals(localName) && parser.allowChild(1)) {
				return bTUOrderParams = new BTUOrderParams();
			}
		}
		return null;
	}

	@Override
	protected void endElement(ElementParser parser) throws SAXException {
		// Index 1 is BTUOrderParams, the last of the two slots.
		parser.checkLastMandatory(1);
	}

	@Override
	protected void printValue(EbicsPrintStream ps) {
		ps.printElement(null, "AdminOrderType", adminOrderType);
		ps.printElement(null, "BTUOrderParams", bTUOrderParams);
	}

}
