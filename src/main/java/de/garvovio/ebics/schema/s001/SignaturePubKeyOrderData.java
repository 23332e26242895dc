/*
 * Root element carrying a signature public key together with the partner and user it belongs to.
 * The constructor picks the document's default namespace from the protocol version, and that one
 * string serves both as namespace() and as the unprefixed namespace declaration. Parsing stores
 * the three children through createChild at indices 0 to 2; printValue writes them back in the
 * same order, with the xmldsig namespace bound to the ds prefix.
 */
package de.garvovio.ebics.schema.s001;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.EbicsRootElement;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.types.PartnerID;
import de.garvovio.ebics.schema.types.ProtocolVersion;
import de.garvovio.ebics.schema.types.UserID;

import org.xml.sax.SAXException;

public class SignaturePubKeyOrderData extends EbicsRootElement {
	private static final long serialVersionUID = 1L;
	
	private final String nameSpace;
	private SignaturePubKeyInfoType signaturePubKeyInfo;
	private PartnerID partnerID;
	private UserID userID;
	
	public SignaturePubKeyOrderData(final ProtocolVersion pv) {
		// Versions that compare at or below H004 use the S001 namespace and later ones use S002:
		// H004 itself compares equal (0), so it yields S001.
		nameSpace = pv.compareTo(ProtocolVersion.H004) <= 0
			? "http://www.ebics.org/S001"
			: "http://www.ebics.org/S002";
	}
	
	public SignaturePubKeyOrderData(final ProtocolVersion pv, final SignaturePubKeyInfoType signaturePubKeyInfo,
			final PartnerID partnerID, final UserID userID) {
		// Delegating to this(pv) sets the final namespace field before the children are assigned.
		this(pv);
		this.signaturePubKeyInfo = signaturePubKeyInfo;
		this.partnerID = partnerID;
		this.userID = userID;
	}
	
	public SignaturePubKeyInfoType getSignaturePubKeyInfo() {
		return signaturePubKeyInfo;
	}
	
	public PartnerID getPartnerID() {
		return partnerID;
	}
	
	public UserID getUserID() {
		return userID;
	}
	
	@Override
	protected EbicsElement createChild(ElementParser parser, String uri,
			String localName, String name) throws SAXException {
		if (parser.isParentUri(uri)) {
			if (localName.equals("SignaturePubKeyInfo")
					&& parser.allowChild(0)) {
				return signaturePubKeyInfo = new SignaturePubKeyInfoType();
			}
			if (localName.equals("PartnerID") && parser.allowChild(1)) {
				return partnerID = new PartnerID();
			}
			if (localName.equals("UserID") && parser.allowChild(2)) {
				return userID = new UserID();
			}
		}
		return null;
	}
	
	@Override
	protected void endElement(ElementParser parser) throws SAXException {
		// Index 2 is UserID, the last of the three children.
		parser.checkLastMandatory(2);
	}
	
	@Override
	protected void printValue(EbicsPrintStream ps) {
		signaturePubKeyInfo.printOut("SignaturePubKeyInfo", ps);
		partnerID.printOut("PartnerID", ps);
		userID.printOut("UserID", ps);
	}
	
	@Override
	protected void addNamespaceDecls(EbicsPrintStream ps) {
		ps.addNamespaceDecl("", nameSpace);
		ps.addNamespaceDecl("ds", "http://www.w3.org/2000/09/xmldsig#");
	}
	
	@Override
	public String name() {
		return "SignaturePubKeyOrderData";
	}
	
	@Override
	public String namespace() {
		return nameSpace;
	}
}
