/*
 * Holds the static header fields of an unsigned key-management request: host, partner and user
 * IDs, an optional system ID and product, the order details and the security medium. printValue
 * writes them in a fixed order, and createChild accepts them in that same order. Each parsed
 * element is stored in its field as it is created, so a parsed instance can be written back with
 * the same shape.
 */
package de.garvovio.ebics.schema.keymgmtrequest;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.request.Product;
import de.garvovio.ebics.schema.types.HostID;
import de.garvovio.ebics.schema.types.PartnerID;
import de.garvovio.ebics.schema.types.SecurityMedium;
import de.garvovio.ebics.schema.types.UserID;

import org.xml.sax.SAXException;

public class UnsignedRequestStaticHeader extends EbicsElement {
	
	public UnsignedRequestStaticHeader() {}
	
	public UnsignedRequestStaticHeader(HostID hostID, PartnerID partnerID, UserID userID, UnsecuredRequestOrderDetails orderDetails, SecurityMedium securityMedium) {
		this.hostID = hostID;
		this.partnerID = partnerID;
		this.userID = userID;
		this.orderDetails = orderDetails;
		this.securityMedium = securityMedium;
	}

    private static final long serialVersionUID = 1L;
    private HostID hostID;
	private PartnerID partnerID;
	private UserID userID;
	/**
	 * Typed as UserID but written and parsed under the name SystemID; it has no constructor
	 * parameter or setter, so only parsing sets it.
	 */
	private UserID systemID;
	private UnsecuredRequestOrderDetails orderDetails;
	private Product product;
	private SecurityMedium securityMedium;
	

	@Override
	public void printValue(EbicsPrintStream eps) {
		// HostID, PartnerID, UserID, OrderDetails and SecurityMedium are dereferenced without
		// checks, so all five must be set by the full constructor or by parsing; SystemID and
		// Product are skipped when null.
		hostID.printOut("HostID", eps);
		partnerID.printOut("PartnerID", eps);
		userID.printOut("UserID", eps);
		if(systemID!=null) systemID.printOut("SystemID", eps);
		if(product!=null) product.printOut("Product", eps);
		orderDetails.printOut("OrderDetails", eps);
		securityMedium.printOut("SecurityMedium", eps);
	}

	public HostID getHostID() {
		return hostID;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public SecurityMedium getSecurityMedium() {
		return securityMedium;
	}

	public UserID getUserID() {
		return userID;
	}

	public UserID getSystemID() {
		return systemID;
	}

	public UnsecuredRequestOrderDetails getOrderDetails() {
		return orderDetails;
	}

	public PartnerID getPartnerID() {
		return partnerID;
	}

	@Override
	protected EbicsElement createChild(ElementParser parser, String uri,
			String localName, String qName) throws SAXException {
		if (parser.isParentUri(uri)) {
			if (parser.allowChild(0) && localName.equals("HostID")) return hostID = new HostID();
			if ("PartnerID".equals(localName) && parser.allowChild(1)) return partnerID = new PartnerID();
			if ("UserID".equals(localName) && parser.allowChild(2)) return userID = new UserID();
			if ("SystemID".equals(localName) && parser.allowChild(3)) return systemID = new UserID();
			// Product and OrderDetails pass index 2 as well as their own index; the siblings
			// between UserID at index 2 and them, SystemID and Product, are the ones printValue
			// treats as optional.
			if ("Product".equals(localName) && parser.allowChild(2, 4))	return product = new Product();
			if ("OrderDetails".equals(localName) && parser.allowChild(2, 5)) return orderDetails = new UnsecuredRequestOrderDetails();
			if ("SecurityMedium".equals(localName) && parser.allowChild(6)) return securityMedium = new SecurityMedium();
		}
		return null;
	}

	@Override
	public void endElement(ElementParser parser) throws SAXException {
		// Parsing fails unless SecurityMedium, index 6, was reached.
		parser.checkLastMandatory(6);
	}



}
