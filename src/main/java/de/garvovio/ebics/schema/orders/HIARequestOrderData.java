/*
 * Holds the key material and identity a subscriber sends in an HIA order: an authentication key,
 * an encryption key, a partner ID and a user ID. While parsing, createChild fills the four fields
 * as each matching child element arrives, and endElement then runs the mandatory check. printValue
 * writes the four children back in that same order. The protocol version fixed at construction
 * supplies the default namespace of the root element.
 */
package de.garvovio.ebics.schema.orders;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.EbicsRootElement;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.types.AuthenticationPubKeyInfo;
import de.garvovio.ebics.schema.types.EncryptionPubKeyInfo;
import de.garvovio.ebics.schema.types.PartnerID;
import de.garvovio.ebics.schema.types.ProtocolVersion;
import de.garvovio.ebics.schema.types.UserID;

import org.xml.sax.SAXException;

public class HIARequestOrderData extends EbicsRootElement {
	private static final long serialVersionUID = 1L;
	private final ProtocolVersion version;
	private AuthenticationPubKeyInfo authenticationPubKeyInfo;
	private EncryptionPubKeyInfo encryptionPubKeyInfo;
	private PartnerID partnerID;
	private UserID userID;

	/**
	 * Leaves all four children null, so this form only suits parsing; printValue dereferences
	 * every field and fails until createChild has set each one.
	 */
	public HIARequestOrderData(ProtocolVersion version) {
		this.version = version;
	}

	public HIARequestOrderData(ProtocolVersion protocolVersion, AuthenticationPubKeyInfo authenticationPubKeyInfo,
			EncryptionPubKeyInfo encryptionPubKeyInfo, PartnerID partnerID, UserID userID) {
		this.version = protocolVersion;
		this.authenticationPubKeyInfo = authenticationPubKeyInfo;
		this.encryptionPubKeyInfo = encryptionPubKeyInfo;
		this.partnerID = partnerID;
		this.userID = userID;

	}

	public AuthenticationPubKeyInfo getAuthenticationPubKeyInfo() {
		return authenticationPubKeyInfo;
	}

	public EncryptionPubKeyInfo getEncryptionPubKeyInfo() {
		return encryptionPubKeyInfo;
	}

	public PartnerID getPartnerID() {
		return partnerID;
	}

	public UserID getUserID() {
		return userID;
	}

	public String name() {
		return "HIARequestOrderData";
	}

	/**
	 * Each recognized child is created, stored in its field and returned so the parser fills it.
	 * The number passed to allowChild is the child's position, 0 to 3, in the order printValue
	 * uses. An element from another namespace or with an unknown name yields null.
	 */
	protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName)
			throws SAXException {

		if (parser.isParentUri(uri)) {
			if (localName.equals("AuthenticationPubKeyInfo") && parser.allowChild(0)) {
				return authenticationPubKeyInfo = new AuthenticationPubKeyInfo();
			} else if (localName.equals("EncryptionPubKeyInfo") && parser.allowChild(1)) {
				return encryptionPubKeyInfo = new EncryptionPubKeyInfo();
			} else if (localName.equals("PartnerID") && parser.allowChild(2)) {
				return partnerID = new PartnerID();
			} else if (localName.equals("UserID") && parser.allowChild(3)) {
				return userID = new UserID();
			}
		}

		return null;
	}

	protected void endElement(ElementParser parser) throws SAXException {
		// Index 3 is UserID, the last of the four children.
		parser.checkLastMandatory(3);
	}

	public void printValue(EbicsPrintStream ps) {
		authenticationPubKeyInfo.printOut("AuthenticationPubKeyInfo", ps);
		encryptionPubKeyInfo.printOut("EncryptionPubKeyInfo", ps);
		partnerID.printOut("PartnerID", ps);
		userID.printOut("UserID", ps);
	}
	
	@Override
	public void addNamespaceDecls(EbicsPrintStream ps) {
		// The XML signature namespace is declared under the ds prefix on the root, next to the
		// version's default namespace, so both are in scope for every child element.
		ps.addNamespaceDecl("", version.getNamespace());
		ps.addNamespaceDecl("ds", "http://www.w3.org/2000/09/xmldsig#");
	}
}
