/*
 * Models the static header of a key-management request that carries HostID, Nonce, Timestamp,
 * PartnerID and UserID, then an optional SystemID and Product, then OrderDetails and
 * SecurityMedium, and moves it between objects and XML in both directions. During parsing,
 * createChild is called for each child element and stores a fresh child object in the matching
 * field, with allowChild indices 0 to 8 guarding the order, and endElement then checks that the
 * mandatory sequence reached index 8. During writing, printValue emits the children in the same
 * order and skips SystemID and Product when they are unset.
 */
package de.garvovio.ebics.schema.keymgmtrequest;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.request.Product;
import de.garvovio.ebics.schema.types.HostID;
import de.garvovio.ebics.schema.types.Nonce;
import de.garvovio.ebics.schema.types.PartnerID;
import de.garvovio.ebics.schema.types.SecurityMedium;
import de.garvovio.ebics.schema.types.TimeStamp;
import de.garvovio.ebics.schema.types.UserID;

import org.xml.sax.SAXException;

public class NoPubKeyDigestsRequestStaticHeader extends EbicsElement {
	
	private static final long serialVersionUID = 1L;
	
	private HostID hostID;
	private Nonce nonce;
	private TimeStamp timestamp;
	private PartnerID partnerID;
	private UserID userID;
	private UserID systemID;
	private OrderDetails orderDetails;
	private Product product;
	private SecurityMedium securityMedium;
	
	public NoPubKeyDigestsRequestStaticHeader() {
		super();
	}
	
	/**
	 * Leaves systemID and product null, so they are left out of the output unless setSystemID or
	 * setProduct is called afterwards.
	 */
	public NoPubKeyDigestsRequestStaticHeader(HostID hostID, Nonce nonce, TimeStamp timestamp, PartnerID partnerID, UserID userID, OrderDetails orderDetails, SecurityMedium securityMedium) {
		this.hostID = hostID;
		this.nonce = nonce;
		this.timestamp = timestamp;
		this.partnerID = partnerID;
		this.userID = userID;
		this.orderDetails = orderDetails;
		this.securityMedium = securityMedium;
	}
	

	/**
	 * Writes the children in schema order. Every field except systemID and product is dereferenced
	 * without a check, so a header built with a null mandatory part throws NullPointerException
	 * here.
	 */
	public void printValue(EbicsPrintStream eps) {
		hostID.printOut("HostID", eps);
		nonce.printOut("Nonce", eps);
		timestamp.printOut("Timestamp", eps);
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
	public OrderDetails getOrderDetails() {
		return orderDetails;
	}
	public PartnerID getPartnerID() {
		return partnerID;
	}
	
	public UserID getSystemID() {
		return systemID;
	}

	public Nonce getNonce() {
		return nonce;
	}

	public TimeStamp getTimestamp() {
		return timestamp;
	}

	public void setSystemID(UserID systemID) {
		this.systemID = systemID;
	}

	@Override
	protected EbicsElement createChild(final ElementParser parser, final String uri, final String localName, final String qName) throws SAXException {
		if (parser.isParentUri(uri)) {
			// Each branch assigns the new child to its field and returns it so the parser can fill
			// it in. The index arguments follow the printValue order, from HostID at 0 through
			// SecurityMedium at 8.
			if (localName.equals("HostID") && parser.allowChild(0)) {
				return hostID = new HostID();
			} else if (localName.equals("Nonce") && parser.allowChild(1)) {
				return nonce = new Nonce();
			} else if (localName.equals("Timestamp") && parser.allowChild(2)) {
				return timestamp = new TimeStamp();
			} else if ("PartnerID".equals(localName) && parser.allowChild(3)) {
				return partnerID = new PartnerID();
			} else if ("UserID".equals(localName) && parser.allowChild(4)) {
				return userID = new UserID();
			} else if ("SystemID".equals(localName) && parser.allowChild(5)) {
				return systemID = new UserID();
			} else if ("Product".equals(localName) && parser.allowChild(4,6)) {
				return product = new Product();
			} else if ("OrderDetails".equals(localName) && parser.allowChild(4,7)) {
				return orderDetails = new OrderDetails();
			} else if ("SecurityMedium".equals(localName) && parser.allowChild(8)) {
				return securityMedium = new SecurityMedium();
			}
		}
		// Elements in a foreign namespace, or not accepted above, yield null instead of a child
		// object.
		return null;
	}

	@Override
	public void endElement(ElementParser parser) throws SAXException {
		// Index 8 is SecurityMedium, the last mandatory child.
		parser.checkLastMandatory(8);
	}
	
	
}
