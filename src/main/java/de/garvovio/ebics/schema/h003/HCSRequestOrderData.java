/*
 * Models the HCS request order data: three public-key infos plus partner and user IDs, tied to a
 * protocol version. The values are either passed to the full constructor or filled in during
 * parsing. While parsing, createChild builds each child object as its start tag arrives, and
 * endElement has the parser check the sequence. For output, addNamespaceDecls binds the prefixes
 * that the printed names use, and printValue writes the five children in a fixed order. The
 * version chosen at construction sets both the default namespace and the namespace of the
 * signature key element.
 */
package de.garvovio.ebics.schema.h003;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.EbicsRootElement;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.orders.UserSignatureData;
import de.garvovio.ebics.schema.s001.SignaturePubKeyInfoType;
import de.garvovio.ebics.schema.types.AuthenticationPubKeyInfo;
import de.garvovio.ebics.schema.types.EncryptionPubKeyInfo;
import de.garvovio.ebics.schema.types.PartnerID;
import de.garvovio.ebics.schema.types.ProtocolVersion;
import de.garvovio.ebics.schema.types.UserID;

import org.xml.sax.SAXException;

public class HCSRequestOrderData extends EbicsRootElement {

    private static final long serialVersionUID = 1L;
    private AuthenticationPubKeyInfo authenticationPubKeyInfo;
    private EncryptionPubKeyInfo encryptionPubKeyInfo;
    private SignaturePubKeyInfoType signaturePubKeyInfo;
    private PartnerID partnerID;
    private UserID userID;

    /**
     * Set at construction and never changed. Both addNamespaceDecls and createChild use it to pick
     * the namespace that the signature key info must come from.
     */
    private final ProtocolVersion version;

    /**
     * Leaves every child field null, for use before parsing; each stays null until createChild
     * meets the matching element.
     */
    public HCSRequestOrderData(ProtocolVersion version) {
        this.version = version;
    }

    public HCSRequestOrderData(ProtocolVersion version, AuthenticationPubKeyInfo authenticationPubKeyInfo,
            EncryptionPubKeyInfo encryptionPubKeyInfo,
            SignaturePubKeyInfoType signaturePubKeyInfo,
            PartnerID partnerID, UserID userID) {
        this.version = version;
        this.authenticationPubKeyInfo = authenticationPubKeyInfo;
        this.encryptionPubKeyInfo = encryptionPubKeyInfo;
        this.signaturePubKeyInfo = signaturePubKeyInfo;
        this.partnerID = partnerID;
        this.userID = userID;
    }

    public AuthenticationPubKeyInfo getAuthenticationPubKeyInfo() {
        return authenticationPubKeyInfo;
    }

    public EncryptionPubKeyInfo getEncryptionPubKeyInfo() {
        return encryptionPubKeyInfo;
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
    public String name() {
        return "HCSRequestOrderData";
    }

    @Override
    public void printValue(EbicsPrintStream ps) {
        // All five fields must be set here: each one is dereferenced, so a null field throws
        // NullPointerException. The esig prefix on the third name is the one bound in
        // addNamespaceDecls.
        authenticationPubKeyInfo.printOut("AuthenticationPubKeyInfo", ps);
        encryptionPubKeyInfo.printOut("EncryptionPubKeyInfo", ps);
        signaturePubKeyInfo.printOut("esig:SignaturePubKeyInfo", ps);
        partnerID.printOut("PartnerID", ps);
        userID.printOut("UserID", ps);
    }

    @Override
    public void addNamespaceDecls(EbicsPrintStream ps) {
        ps.addNamespaceDecl("", version.getNamespace());
        ps.addNamespaceDecl("ds", "http://www.w3.org/2000/09/xmldsig#");
        ps.addNamespaceDecl("esig", UserSignatureData.getSignatureUri(version));
    }

    @Override
    protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName) throws SAXException {
        // Children in the parent's namespace are matched by local name and by their position (0,
        // 1, 3 or 4). The field is assigned and the same object returned, so the parser fills the
        // stored instance.
        if (parser.isParentUri(uri)) {
            if (localName.equals("AuthenticationPubKeyInfo") && parser.allowChild(0)) {
                return authenticationPubKeyInfo = new AuthenticationPubKeyInfo();
            } else if (localName.equals("EncryptionPubKeyInfo") && parser.allowChild(1)) {
                return encryptionPubKeyInfo = new EncryptionPubKeyInfo();
            } else if (localName.equals("PartnerID") && parser.allowChild(3)) {
                return partnerID = new PartnerID();
            } else if (localName.equals("UserID") && parser.allowChild(4)) {
                return userID = new UserID();
            }
        } else {
            // Position 2 is accepted only from this version's signature namespace; any other name
            // or namespace gives null.
            if (uri.equals(UserSignatureData.getSignatureUri(version))
                    && localName.equals("SignaturePubKeyInfo") && parser.allowChild(2)) {
                return signaturePubKeyInfo = new SignaturePubKeyInfoType();
            }
        }
        return null;
    }

    @Override
    protected void endElement(ElementParser parser) throws SAXException {
        // Passes the UserID position, 4, which is the last in the sequence.
        parser.checkLastMandatory(4);
    }

    public ProtocolVersion getVersion() {
        return version;
    }
}
