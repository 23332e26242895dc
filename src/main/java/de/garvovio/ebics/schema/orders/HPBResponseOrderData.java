/*
 * Holds the bank's public keys returned by an HPB order: the authentication key, the encryption
 * key and the host ID. createChild fills the three fields while parsing, endElement checks through
 * the last child index, and printValue writes them out in the same order. The protocol version
 * given at construction sets the default namespace, and the XML signature namespace is declared
 * under the ds prefix.
 */
package de.garvovio.ebics.schema.orders;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.EbicsRootElement;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.types.AuthenticationPubKeyInfo;
import de.garvovio.ebics.schema.types.EncryptionPubKeyInfo;
import de.garvovio.ebics.schema.types.HostID;
import de.garvovio.ebics.schema.types.ProtocolVersion;

import org.xml.sax.SAXException;

public class HPBResponseOrderData extends EbicsRootElement {
	private static final long serialVersionUID = 1L;
	private AuthenticationPubKeyInfo authenticationPubKeyInfo;
	private EncryptionPubKeyInfo encryptionPubKeyInfo;
	private HostID hostID;
	private final ProtocolVersion version;

	/**
	 * Leaves the key fields and host ID null, so only parsing fills them; printValue needs all
	 * three set.
	 */
	@Deprecated
	public HPBResponseOrderData(ProtocolVersion version) {
		this.version = version;
	}

	public HPBResponseOrderData(ProtocolVersion version, AuthenticationPubKeyInfo authenticationPubKeyInfo,
			EncryptionPubKeyInfo encryptionPubKeyInfo, HostID hostID) {
		this.version = version;
		this.authenticationPubKeyInfo = authenticationPubKeyInfo;
		this.encryptionPubKeyInfo = encryptionPubKeyInfo;
		this.hostID = hostID;
	}

	public AuthenticationPubKeyInfo getAuthenticationPubKeyInfo() {
		return authenticationPubKeyInfo;
	}

	public EncryptionPubKeyInfo getEncryptionPubKeyInfo() {
		return encryptionPubKeyInfo;
	}

	public HostID getHostID() {
		return hostID;
	}

	@Override
	public void printValue(EbicsPrintStream ps) {
		// All three fields are dereferenced without null checks, so an object that was partly
		// parsed or built with nulls cannot be printed.
		authenticationPubKeyInfo.printOut("AuthenticationPubKeyInfo", ps);
		encryptionPubKeyInfo.printOut("EncryptionPubKeyInfo", ps);
		hostID.printOut("HostID", ps);
	}

	/**
	 * Children are matched by namespace and local name. The numbers given to allowChild are their
	 * positions, 0 to 2, matching the print order. Anything else returns null and is not bound to
	 * a field.
	 */
	@Override
	protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName)
			throws SAXException {
		if (parser.isParentUri(uri)) {
			if (localName.equals("AuthenticationPubKeyInfo") && parser.allowChild(0)) {
				return authenticationPubKeyInfo = new AuthenticationPubKeyInfo();
			} else if (localName.equals("EncryptionPubKeyInfo") && parser.allowChild(1)) {
				return encryptionPubKeyInfo = new EncryptionPubKeyInfo();
			} else if (localName.equals("HostID") && parser.allowChild(2)) {
				return hostID = new HostID();
			}
		}
		return null;
	}

	@Override
	protected void endElement(ElementParser parser) throws SAXException {
		// Index 2 is HostID, the last child.
		parser.checkLastMandatory(2);
	}
	
	@Override
	public void addNamespaceDecls(EbicsPrintStream ps) {
		ps.addNamespaceDecl("", version.getNamespace());
		ps.addNamespaceDecl("ds", "http://www.w3.org/2000/09/xmldsig#");
	}

	public String name() {
		return "HPBResponseOrderData";
	}
}
