/*
 * Holds the five H3K order data children: the signature, authentication and encryption certificate
 * infos, then the partner and user IDs. The full constructor sets them directly for sending; the
 * empty one leaves them null, to be filled as createChild meets each element. createChild and
 * printValue use the same order, positions 0 to 4, so parsed data prints back in sequence.
 * endElement has the parser check the last position.
 */
package de.garvovio.ebics.schema.h004;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.types.PartnerID;
import de.garvovio.ebics.schema.types.UserID;

import org.xml.sax.SAXException;

public class H3KRequestOrderDataType extends EbicsElement {

	private static final long serialVersionUID = 1L;
    private SignatureCertificateInfoType signatureCertificateInfo;
    private AuthenticationCertificateInfoType authenticationCertificateInfo;
    private EncryptionCertificateInfoType encryptionCertificateInfo;
    private PartnerID partnerID;
    private UserID userID;


    /**
     * @return the signatureCertificateInfo
     */
    public SignatureCertificateInfoType getSignatureCertificateInfo() {
        return signatureCertificateInfo;
    }

    /**
     * @return the authenticationCertificateInfo
     */
    public AuthenticationCertificateInfoType getAuthenticationCertificateInfo() {
        return authenticationCertificateInfo;
    }

    /**
     * @return the encryptionCertificateInfo
     */
    public EncryptionCertificateInfoType getEncryptionCertificateInfo() {
        return encryptionCertificateInfo;
    }

    /**
     * @return the partnerID
     */
    public PartnerID getPartnerID() {
        return partnerID;
    }

    /**
     * @return the userID
     */
    public UserID getUserID() {
        return userID;
    }

	public H3KRequestOrderDataType(SignatureCertificateInfoType signatureCertificateInfo,
	        AuthenticationCertificateInfoType authenticationCertificateInfo,
	        EncryptionCertificateInfoType encryptionCertificateInfo, PartnerID partnerID,
	        UserID userID) {
	    this.signatureCertificateInfo = signatureCertificateInfo;
	    this.authenticationCertificateInfo = authenticationCertificateInfo;
	    this.encryptionCertificateInfo = encryptionCertificateInfo;
	    this.partnerID = partnerID;
	    this.userID = userID;
	}

	/**
	 * All fields stay null until parsed; printValue passes whatever is stored to printElement.
	 */
	public H3KRequestOrderDataType() { }

	@Override
	protected EbicsElement createChild(ElementParser parser, String uri, String localName, String name)
			throws SAXException {
	    // Only elements in the parent's namespace are matched, and each name is tied to one
	    // position. The new object is stored before it is returned, so the parser fills the kept
	    // instance. Any other element gives null.
	    if (parser.isParentUri(uri)) {
            if ("SignatureCertificateInfo".equals(localName) && parser.allowChild(0)) {
                return signatureCertificateInfo = new SignatureCertificateInfoType();
            } else if ("AuthenticationCertificateInfo".equals(localName) && parser.allowChild(1)) {
                return authenticationCertificateInfo = new AuthenticationCertificateInfoType();
            } else if ("EncryptionCertificateInfo".equals(localName) && parser.allowChild(2)) {
                return encryptionCertificateInfo = new EncryptionCertificateInfoType();
            } else if ("PartnerID".equals(localName) && parser.allowChild(3)) {
                return partnerID = new PartnerID();
            } else if ("UserID".equals(localName) && parser.allowChild(4)) {
                return userID = new UserID();
            }
	    }
		return null;
	}

	@Override
	protected void endElement(ElementParser parser) throws SAXException {
		// 4 is the position of UserID, the last child.
		parser.checkLastMandatory(4);
	}

	@Override
	protected void printValue(EbicsPrintStream ps) {
		// No namespace URI is passed for any of these children, unlike the xmldsig URI given for
		// X509Data in CertificateInfoType.
		ps.printElement(null, "SignatureCertificateInfo", signatureCertificateInfo);
		ps.printElement(null, "AuthenticationCertificateInfo", authenticationCertificateInfo);
		ps.printElement(null, "EncryptionCertificateInfo", encryptionCertificateInfo);
		ps.printElement(null, "PartnerID", partnerID);
		ps.printElement(null, "UserID", userID);
	}

}
