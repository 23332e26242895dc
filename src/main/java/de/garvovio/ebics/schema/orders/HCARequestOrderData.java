/*
 * Root element of an HCA request carrying an authentication public key, an encryption public key,
 * a partner ID and a user ID. Parsing accepts the four children at indices 0 to 3 in that order,
 * and endElement passes 3, the last of them, to the mandatory check. printValue writes them back
 * in the same order. The version chosen at construction sets the default namespace, and the ds
 * prefix is bound to the W3C XML Signature namespace.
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

public class HCARequestOrderData extends EbicsRootElement {
	
	private static final long serialVersionUID = 1L;
	private final ProtocolVersion version;
    
    private AuthenticationPubKeyInfo authenticationPubKeyInfo;   
    private EncryptionPubKeyInfo encryptionPubKeyInfo;
    private PartnerID partnerID;
    private UserID userID;
   
    public HCARequestOrderData(ProtocolVersion version) {
        this.version = version;
    }

	public HCARequestOrderData(ProtocolVersion protocolVersion,
			AuthenticationPubKeyInfo authenticationPubKeyInfo,
			EncryptionPubKeyInfo encryptionPubKeyInfo, PartnerID partnerID,
			UserID userID) {	
		this.version=protocolVersion;
		this.authenticationPubKeyInfo= authenticationPubKeyInfo;
		this.encryptionPubKeyInfo=encryptionPubKeyInfo;
		this.partnerID=partnerID;
		this.userID=userID;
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
        return "HCARequestOrderData";
    }

  
    
    @Override
    public void printValue(EbicsPrintStream ps) {
    	// Every field is dereferenced without a check, so all four must be set, by the full
    	// constructor or by parsing, before output.
    	this.authenticationPubKeyInfo.printOut("AuthenticationPubKeyInfo", ps);
    	this.encryptionPubKeyInfo.printOut("EncryptionPubKeyInfo", ps);
    	this.partnerID.printOut("PartnerID", ps);
    	this.userID.printOut("UserID", ps);
    }
    
    @Override
    public void addNamespaceDecls(EbicsPrintStream ps) {
    	ps.addNamespaceDecl("", version.getNamespace());
    	// Bound on the root element, so the prefix is in scope for every nested element.
    	ps.addNamespaceDecl("ds", "http://www.w3.org/2000/09/xmldsig#");
	}
    
    @Override
    protected EbicsElement createChild(ElementParser parser, String uri,
            String localName, String qName) throws SAXException {
    	if(parser.isParentUri(uri)){
    		// A known name whose index the parser refuses falls through the else-if chain and ends
    		// in null, just like an unknown name.
    		if (localName.equals("AuthenticationPubKeyInfo") && parser.allowChild(0))
                return authenticationPubKeyInfo = new AuthenticationPubKeyInfo();

    		else if (localName.equals("EncryptionPubKeyInfo") && parser.allowChild(1))
                return encryptionPubKeyInfo = new EncryptionPubKeyInfo();

    		else if (localName.equals("PartnerID") && parser.allowChild(2))
                return partnerID = new PartnerID();

    		else if ( localName.equals("UserID") && parser.allowChild(3))
                return userID = new UserID();
    	}
        return null;
    }
    
    @Override
    protected void endElement(ElementParser parser) throws SAXException {
    	parser.checkLastMandatory(3);
    }  
	
}
