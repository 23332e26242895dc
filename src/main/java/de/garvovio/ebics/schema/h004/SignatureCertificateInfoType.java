/*
 * Certificate info for the signature key: the base class's X509Data followed by a SignatureVersion
 * element. Each override defers to the base before dealing with the version.
 */
package de.garvovio.ebics.schema.h004;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.signature.X509Data;
import de.garvovio.ebics.schema.types.SignatureVersion;

import org.xml.sax.SAXException;

public class SignatureCertificateInfoType extends CertificateInfoType {

    private static final long serialVersionUID = 1L;

    private SignatureVersion signatureVersion;

    public SignatureVersion getSignatureVersion() {
        return signatureVersion;
    }

    public SignatureCertificateInfoType(X509Data x509Data, SignatureVersion signatureVersion) {
        super(x509Data);
        this.signatureVersion = signatureVersion;
    }

    public SignatureCertificateInfoType() {}

    @Override
    protected EbicsElement createChild(ElementParser parser, String uri, String localName, String name) throws SAXException {
        EbicsElement toReturn;
        // Whatever the base accepts, X509Data or a foreign-namespace element, is returned before
        // SignatureVersion is tried.
        if ((toReturn = super.createChild(parser, uri, localName, name)) != null) {
            return toReturn;
        }
        if (parser.isParentUri(uri)) {
            // Checked with positions 0 and 2, after the base's 0 for X509Data and 1 for foreign
            // elements.
            if ("SignatureVersion".equals(localName) && parser.allowChild(0, 2)) {
                return signatureVersion = new SignatureVersion();
            }
        }
        return null;
    }

    @Override
    protected void endElement(ElementParser parser) throws SAXException {
        // 2 marks SignatureVersion as the last mandatory position, where the base alone uses 0.
        parser.checkLastMandatory(2);
    }

    @Override
    protected void printValue(EbicsPrintStream ps) {
        super.printValue(ps);
        ps.printElement(null, "SignatureVersion", signatureVersion);
    }
}
