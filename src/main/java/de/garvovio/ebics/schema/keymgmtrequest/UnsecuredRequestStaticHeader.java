/*
 * Models the static header of an unsecured key-management request: HostID, PartnerID and UserID,
 * then an optional SystemID and Product, then UnsecuredRequestOrderDetails and SecurityMedium,
 * with no Nonce or Timestamp. createChild maps each child element to its field in this order using
 * indices 0 to 6, and endElement requires the sequence to reach SecurityMedium. printValue writes
 * the same sequence and leaves out SystemID and Product when they are null.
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

public class UnsecuredRequestStaticHeader extends EbicsElement {
	
	private static final long serialVersionUID = 1L;
	
	private HostID hostID;
	private PartnerID partnerID;
	private UserID userID;
	private UserID systemID;
	private UnsecuredRequestOrderDetails orderDetails;
	private Product product;
	private SecurityMedium securityMedium;
	
	public UnsecuredRequestStaticHeader() {
		super();
	}
	
	/**
	 * SystemID and Product are not set here, so callers set them through setSystemID and
	 * setProduct before printing if they are needed.
	 */
	public UnsecuredRequestStaticHeader(HostID hostID, PartnerID partnerID, UserID userID, UnsecuredRequestOrderDetails orderDetails, SecurityMedium securityMedium) {
		this.hostID = hostID;
		this.partnerID = partnerID;
		this.userID = userID;
		this.orderDetails = orderDetails;
		this.securityMedium = securityMedium;
	}
	

	/**
	 * The mandatory fields are used without null checks, so a missing one raises
	 * NullPointerException while writing.
	 */
	public void printValue(EbicsPrintStream eps) {
		hostID.printOut("HostID", eps);
		partnerID.printOut("PartnerID", eps);
		userID.printOut("UserID", eps);
		if (systemID != null)
			systemID.printOut("SystemID", eps);
		if (product != null) {
			product.printOut("Product", eps);
		}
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
	public UnsecuredRequestOrderDetails getOrderDetails() {
		return orderDetails;
	}
	public PartnerID getPartnerID() {
		return partnerID;
	}
	
	public UserID getSystemID() {
		return systemID;
	}

	public void setSystemID(UserID systemID) {
		this.systemID = systemID;
	}

	@Override
	protected EbicsElement createChild(final ElementParser parser, final String uri, final String localName, final String qName) throws SAXException {
		if (parser.isParentUri(uri)) {
			// Indices follow the printValue order: HostID 0, PartnerID 1, UserID 2, SystemID 3,
			// Product 4, OrderDetails 5, SecurityMedium 6.
			if (parser.allowChild(0) && localName.equals("HostID")) {
				return hostID = new HostID();
			} else if ("PartnerID".equals(localName) && parser.allowChild(1)) {
				return partnerID = new PartnerID();
			} else if ("UserID".equals(localName) && parser.allowChild(2)) {
				return userID = new UserID();
			} else if ("SystemID".equals(localName) && parser.allowChild(3)) {
				return systemID = new UserID();
			} else if ("Product".equals(localName) && parser.allowChild(2,4)) {
				return product = new Product();
			} else if ("OrderDetails".equals(localName) && parser.allowChild(2,5)) {
				// The parsed order details start from the deprecated no-argument constructor and
				// are filled by their own createChild.
				return orderDetails = new UnsecuredRequestOrderDetails();
			} else if ("SecurityMedium".equals(localName) && parser.allowChild(6)) {
				return securityMedium = new SecurityMedium();
			}
		}
		return null;
	}

	@Override
	public void endElement(ElementParser parser) throws SAXException {
		// Index 6 is SecurityMedium, the last mandatory child.
		parser.checkLastMandatory(6);
	}
	
	
}
