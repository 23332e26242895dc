/*
 * Models one order signature: a version, a Base64 signature value, the partner and user IDs, and
 * an optional X509Data element from the XML signature namespace. Parsing fills the four fields
 * through createChild, and endElement checks completion; printValue writes them back in the same
 * order. The X509Data element is accepted but never stored, so it does not survive a
 * parse-and-print round trip.
 */
package de.garvovio.ebics.schema.s001;

import de.garvovio.ebics.schema.AnyElement;
import de.garvovio.ebics.schema.Base64Element;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.types.PartnerID;
import de.garvovio.ebics.schema.types.SignatureVersion;
import de.garvovio.ebics.schema.types.UserID;

import org.xml.sax.SAXException;

public class OrderSignatureDataType extends EbicsElement {
	private static final long serialVersionUID = 1L;
	
	private SignatureVersion signatureVersion;
	private Base64Element signatureValue;
	private PartnerID partnerID;
	private UserID userID;
	
    public OrderSignatureDataType() {
	}
    
    public OrderSignatureDataType(final SignatureVersion signatureVersion, final Base64Element signatureValue, final PartnerID partnerID, final UserID userID) {
    	this.signatureVersion = signatureVersion;
    	this.signatureValue = signatureValue;
    	this.partnerID = partnerID;
    	this.userID = userID;
    }
    
	public SignatureVersion getSignatureVersion() {
		return signatureVersion;
	}
	
	public Base64Element getSignatureValue() {
		return signatureValue;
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
    	// Each child is recognised by local name and passes its position, 0 to 3, which matches
    	// the order printValue writes them in; a name whose allowChild check fails falls through
    	// to the X509Data test and then to null.
    	if (parser.isParentUri(uri)) {
    		if (localName.equals("SignatureVersion") && parser.allowChild(0)) {
    			return signatureVersion = new SignatureVersion();
    		}
    		if (localName.equals("SignatureValue") && parser.allowChild(1)) {
    			return signatureValue = new Base64Element();
    		}
    		if (localName.equals("PartnerID") && parser.allowChild(2)) {
    			return partnerID = new PartnerID();
    		}
    		if (localName.equals("UserID") && parser.allowChild(3)) {
    			return userID = new UserID();
    		}
    	}
    	// X509Data is matched in the XML signature namespace rather than the parent's, at index 4,
    	// and is mapped to the shared AnyElement instance instead of a field.
    	if (uri.equals("http://www.w3.org/2000/09/xmldsig#")
    			&& localName.equals("X509Data") && parser.allowChild(4)) {
    		return AnyElement.INSTANCE;
    	}
    	return null;
	}

    @Override
	protected void endElement(ElementParser parser) throws SAXException {
		// Index 3 is UserID, the last of the four stored children.
		parser.checkLastMandatory(3);
	}
    
	@Override
	protected void printValue(EbicsPrintStream ps) {
		signatureVersion.printOut("SignatureVersion", ps);
		signatureValue.printOut("SignatureValue", ps);
		partnerID.printOut("PartnerID", ps);
		userID.printOut("UserID", ps);
	}
}
