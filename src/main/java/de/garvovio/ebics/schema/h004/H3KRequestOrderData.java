/*
 * The named root H3KRequestOrderData element, which adds a name and a namespace to its data type.
 * The namespace comes from the protocol version when the object is built for sending, or from the
 * parser's parent URI when it is built empty for reading.
 */
package de.garvovio.ebics.schema.h004;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.types.PartnerID;
import de.garvovio.ebics.schema.types.ProtocolVersion;
import de.garvovio.ebics.schema.types.UserID;

import org.xml.sax.SAXException;

public class H3KRequestOrderData extends H3KRequestOrderDataType {

    private static final long serialVersionUID = 1L;
    /**
     * Null after the deprecated constructor until the first child is parsed; namespace() returns
     * it as it stands.
     */
    private String namespace;
    public static final String NAME = "H3KRequestOrderData";

    @Override
    public String name() {
        return NAME;
    }

    @Override
    public String namespace() {
        return namespace;
    }

	public H3KRequestOrderData(ProtocolVersion pv, SignatureCertificateInfoType signatureCertificateInfo,
            AuthenticationCertificateInfoType authenticationCertificateInfo,
            EncryptionCertificateInfoType encryptionCertificateInfo, PartnerID partnerID, UserID userID) {
        super(signatureCertificateInfo, authenticationCertificateInfo, encryptionCertificateInfo, partnerID, userID);
        namespace = pv.getNamespace();
    }

    @Override
    protected EbicsElement createChild(ElementParser parser, String uri, String localName, String name) throws SAXException {
        // Recorded only once, on the first child, so later children keep the first URI.
        if(namespace == null) {
            this.namespace = parser.getParentUri();
        }
        return super.createChild(parser, uri, localName, name);
    }

	@Deprecated
	public H3KRequestOrderData() {}
}
