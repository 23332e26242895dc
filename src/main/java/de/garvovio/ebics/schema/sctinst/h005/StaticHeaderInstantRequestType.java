/*
 * Holds the static header of an instant-payment request and converts it between XML and objects in
 * both directions. It is built in code through the seven-argument constructor plus setters, or
 * filled by the parser. The parser calls createChild once per child element, which stores each new
 * child in its field before returning it, and then calls endElement. printValue writes the ten
 * children in the same order as the slot indices used while parsing, from HostID at 0 through
 * SecurityMedium at 9, so the two methods must be changed together.
 */
package de.garvovio.ebics.schema.sctinst.h005;

import de.garvovio.ebics.schema.AnyElement;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.request.Product;
import de.garvovio.ebics.schema.types.AuthenticationPubKeyDigest;
import de.garvovio.ebics.schema.types.HostID;
import de.garvovio.ebics.schema.types.Nonce;
import de.garvovio.ebics.schema.types.PartnerID;
import de.garvovio.ebics.schema.types.SecurityMedium;
import de.garvovio.ebics.schema.types.TimeStamp;
import de.garvovio.ebics.schema.types.UserID;

import org.xml.sax.SAXException;

public class StaticHeaderInstantRequestType extends EbicsElement {
	private static final long serialVersionUID = 1L;

	private HostID hostID;
	private Nonce nonce;
	private TimeStamp timestamp;
	private PartnerID partnerID;
	private UserID userID;
	private UserID systemID;
	private Product product;
	private StaticHeaderOrderDetailsType orderDetails;
	private BankPubKeyDigests bankPubKeyDigests;
	private SecurityMedium securityMedium;

	public HostID getHostID() {
		return hostID;
	}

	public Nonce getNonce() {
		return nonce;
	}

	public TimeStamp getTimeStamp() {
		return timestamp;
	}

	public PartnerID getPartnerID() {
		return partnerID;
	}

	public UserID getUserID() {
		return userID;
	}

	public UserID getSystemID() {
		return systemID;
	}

	public void setSystemID(UserID systemID) {
		this.systemID = systemID;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public StaticHeaderOrderDetailsType getOrderDetails() {
		return orderDetails;
	}

	public BankPubKeyDigests getBankPubKeyDigests() {
		return bankPubKeyDigests;
	}

	/**
	 * Wraps the single authentication digest in a new BankPubKeyDigests on each call, replacing
	 * any earlier value rather than adding to it.
	 */
	public void setBankPubKeyDigests(AuthenticationPubKeyDigest auth) {
		bankPubKeyDigests = new BankPubKeyDigests(auth);
	}

	public SecurityMedium getSecurityMedium() {
		return securityMedium;
	}

	/**
	 * Leaves systemID, product and bankPubKeyDigests null; set them through their setters when
	 * they are needed.
	 */
	public StaticHeaderInstantRequestType(HostID hostID, Nonce nonce, TimeStamp timestamp, PartnerID partnerID,
			UserID userID, StaticHeaderOrderDetailsType orderDetails, SecurityMedium securityMedium) {
		this.hostID = hostID;
		this.nonce = nonce;
		this.timestamp = timestamp;
		this.partnerID = partnerID;
		this.userID = userID;
		this.orderDetails = orderDetails;
		this.securityMedium = securityMedium;
	}

	public StaticHeaderInstantRequestType() {
	}

	@Override
	protected EbicsElement createChild(ElementParser parser, String uri, String localName, String name)
			throws SAXException {
		// An element outside the parent's namespace that is allowed at slot 10, after
		// SecurityMedium, gets the shared AnyElement instance, so no field of this object holds
		// its content.
		if (!parser.isParentUri(uri) && parser.allowOrIsChild(10)) {
			return AnyElement.INSTANCE;
		}
		// Each branch assigns and returns the new child in one step, so the parser fills the very
		// object this header keeps; a name that fails its slot check falls through to the null
		// return.
		if (parser.isParentUri(uri)) {
			if ("HostID".equals(localName) && parser.allowChild(0)) {
				return hostID = new HostID();
			}
			if ("Nonce".equals(localName) && parser.allowChild(1)) {
				return nonce = new Nonce();
			}
			if ("Timestamp".equals(localName) && parser.allowChild(2)) {
				return timestamp = new TimeStamp();
			}
			if ("PartnerID".equals(localName) && parser.allowChild(3)) {
				return partnerID = new PartnerID();
			}
			if ("UserID".equals(localName) && parser.allowChild(4)) {
				return userID = new UserID();
			}
			if ("SystemID".equals(localName) && parser.allowChild(5)) {
				return systemID = new UserID();
			}
			// Product and OrderDetails pass two indices to allowChild, 4 and their own slot,
			// unlike the single-index checks around them.
			if ("Product".equals(localName) && parser.allowChild(4, 6)) {
				return product = new Product();
			}
			if ("OrderDetails".equals(localName) && parser.allowChild(4, 7)) {
				return orderDetails = new StaticHeaderOrderDetailsType();
			}
			if ("BankPubKeyDigests".equals(localName) && parser.allowChild(8)) {
				return bankPubKeyDigests = new BankPubKeyDigests();
			}
			if ("SecurityMedium".equals(localName) && parser.allowChild(9)) {
				return securityMedium = new SecurityMedium();
			}
		}
		// Null is returned both for unknown names and for known names the parser refuses at this
		// position.
		return null;
	}

	@Override
	protected void endElement(ElementParser parser) throws SAXException {
		// Index 9 is SecurityMedium, the last slot of the named sequence.
		parser.checkLastMandatory(9);
	}

	@Override
	protected void printValue(EbicsPrintStream ps) {
		// The element name is Timestamp, spelled differently from the getter; this string and the
		// one in createChild must stay equal so that printed output parses back.
		ps.printElement(null, "HostID", hostID);
		ps.printElement(null, "Nonce", nonce);
		ps.printElement(null, "Timestamp", timestamp);
		ps.printElement(null, "PartnerID", partnerID);
		ps.printElement(null, "UserID", userID);
		ps.printElement(null, "SystemID", systemID);
		ps.printElement(null, "Product", product);
		ps.printElement(null, "OrderDetails", orderDetails);
		ps.printElement(null, "BankPubKeyDigests", bankPubKeyDigests);
		ps.printElement(null, "SecurityMedium", securityMedium);
	}

}
