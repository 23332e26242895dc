/*
 * Lists the protocol, authentication, encryption and signature versions a bank supports, each as a
 * list element typed by its version class. The four lists are created once in the constructor and
 * never replaced. createChild returns the existing list for each matching element, so parsing
 * fills it in place, and printValue writes all four in the same order.
 */
package de.garvovio.ebics.schema.orders;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.GenericListElement;
import de.garvovio.ebics.schema.ListElement;
import de.garvovio.ebics.schema.types.AuthenticationVersion;
import de.garvovio.ebics.schema.types.EncryptionVersion;
import de.garvovio.ebics.schema.types.ProtocolVersion;
import de.garvovio.ebics.schema.types.SignatureVersion;

import org.xml.sax.SAXException;

public class HPDVersion extends EbicsElement {
	private static final long serialVersionUID = 1L;
	
	private ListElement<ProtocolVersion> protocol;
	private ListElement<AuthenticationVersion> authentication;
	private ListElement<EncryptionVersion> encryption;
	private ListElement<SignatureVersion> signature; 
	
	/**
	 * Each list is given its version class. Because the fields are never reassigned, the getters
	 * and printValue never see null.
	 */
	public HPDVersion() {
		this.protocol = new GenericListElement<ProtocolVersion>(ProtocolVersion.class);
		this.authentication = new GenericListElement<AuthenticationVersion>(AuthenticationVersion.class);
		this.encryption = new GenericListElement<EncryptionVersion>(EncryptionVersion.class);
		this.signature = new GenericListElement<SignatureVersion>(SignatureVersion.class);
	}
	
	public ListElement<AuthenticationVersion> getAuthentication() {
		return authentication;
	}
	
	public ListElement<EncryptionVersion> getEncryption() {
		return encryption;
	}
	
	public ListElement<ProtocolVersion> getProtocol() {
		return protocol;
	}
	
	public ListElement<SignatureVersion> getSignature() {
		return signature;
	}
	
	public void printValue(EbicsPrintStream ps) {
		protocol.printOut("Protocol", ps);
		authentication.printOut("Authentication", ps);
		encryption.printOut("Encryption", ps);
		signature.printOut("Signature", ps);
	}

	/**
	 * No new object is made here: the existing list is handed to the parser, subject to allowChild
	 * at positions 0 to 3.
	 */
	@Override
	protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName)
			throws SAXException {
		if (parser.isParentUri(uri)) {
			if (localName.equals("Protocol") && parser.allowChild(0)) {
				return protocol;
			} else if (localName.equals("Authentication") && parser.allowChild(1)) {
				return authentication;
			} else if (localName.equals("Encryption") && parser.allowChild(2)) {
				return encryption;
			} else if (localName.equals("Signature") && parser.allowChild(3)) {
				return signature;
			}
		}
		return null;
	}

	@Override
	protected void endElement(ElementParser parser) throws SAXException {
		// Index 3 is Signature, the last of the four children.
		parser.checkLastMandatory(3);
	}
}
