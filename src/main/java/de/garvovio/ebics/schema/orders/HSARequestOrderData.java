/*
 * Models an order-data root element that holds authentication key info, encryption key info, a
 * partner ID and a user ID. The same object is used both to write XML and to be filled by a
 * parser. When writing, addNamespaceDecls registers the protocol's namespace as the default plus
 * the "ds" prefix for XML signature, and printValue then emits the four children in a fixed order.
 * When parsing, createChild is called once per child element: each match stores a new empty child
 * in its field and returns it for the parser to fill, and endElement passes the parser the index
 * of the last child.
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

public class HSARequestOrderData extends EbicsRootElement {

	private static final long	serialVersionUID	= 1L;
	/**
	 * Fixed at construction and used only to supply the default namespace in addNamespaceDecls.
	 */
	private final ProtocolVersion version;
	private AuthenticationPubKeyInfo authenticationPubKeyInfo;
	private EncryptionPubKeyInfo encryptionPubKeyInfo;
	private PartnerID partnerID;
	private UserID userID;

	/**
	 * The four children stay null until createChild sets them, and printValue dereferences each
	 * one, so all four must be present before writing.
	 */
	public HSARequestOrderData(final ProtocolVersion version) {
		this.version = version;
	}

	public HSARequestOrderData(final ProtocolVersion protocolVersion, final AuthenticationPubKeyInfo authenticationPubKeyInfo,
			final EncryptionPubKeyInfo encryptionPubKeyInfo, final PartnerID partnerID, final UserID userID) {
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

	@Override
	public String name() {
		return "HSARequestOrderData";
	}

	@Override
	public void printValue(final EbicsPrintStream ps) {
		// The write order matches the positions 0 to 3 that createChild checks with allowChild.
		authenticationPubKeyInfo.printOut("AuthenticationPubKeyInfo", ps);
		encryptionPubKeyInfo.printOut("EncryptionPubKeyInfo", ps);
		partnerID.printOut("PartnerID", ps);
		userID.printOut("UserID", ps);
	}

	@Override
	public void addNamespaceDecls(final EbicsPrintStream ps) {
		ps.addNamespaceDecl("", version.getNamespace());
		ps.addNamespaceDecl("ds", "http://www.w3.org/2000/09/xmldsig#");
	}

	@Override
	protected EbicsElement createChild(final ElementParser parser, final String uri, final String localName, final String qName) throws SAXException {
		// Children outside the parent's namespace fall through to null.
		if (parser.isParentUri(uri)) {
			if (localName.equals("AuthenticationPubKeyInfo") && parser.allowChild(0)) {
				// The assignment stores the new child and hands the same object to the parser in
				// one step.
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

	@Override
	protected void endElement(final ElementParser parser) throws SAXException {
		// 3 is the position of UserID, the last of the four children.
		parser.checkLastMandatory(3);
	}

}
