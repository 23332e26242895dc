/*
 * Certificate info for the authentication key: the X509Data handled by the base class, followed by
 * an AuthenticationVersion element. Parsing, the end check and printing each defer to the base
 * first and then handle the version.
 */
package de.garvovio.ebics.schema.h004;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.signature.X509Data;
import de.garvovio.ebics.schema.types.AuthenticationVersion;

import org.xml.sax.SAXException;

public class AuthenticationCertificateInfoType extends CertificateInfoType {

    private static final long serialVersionUID = 1L;
    private AuthenticationVersion authenticationVersion;

    public AuthenticationVersion getAuthenticationVersion() {
        return authenticationVersion;
    }

    public AuthenticationCertificateInfoType(X509Data x509Data, AuthenticationVersion authenticationVersion) {
        super(x509Data);
        this.authenticationVersion = authenticationVersion;
    }

    public AuthenticationCertificateInfoType() {}

    @Override
    protected EbicsElement createChild(ElementParser parser, String uri, String localName, String name) throws SAXException {
        EbicsElement toReturn;
        // Anything the base accepts is returned at once; only a null from the base reaches the
        // version check below.
        if ((toReturn = super.createChild(parser, uri, localName, name)) != null) {
            return toReturn;
        }
        if (parser.isParentUri(uri)) {
            // The version element is checked with positions 0 and 2, after the base's 0 for
            // X509Data and 1 for foreign elements.
            if ("AuthenticationVersion".equals(localName) && parser.allowChild(0, 2)) {
                return authenticationVersion = new AuthenticationVersion();
            }
        }
        return null;
    }

    @Override
    protected void endElement(ElementParser parser) throws SAXException {
        parser.checkLastMandatory(2);
    }

    @Override
    protected void printValue(EbicsPrintStream ps) {
        // X509Data is written first under the xmldsig namespace, then the version with no
        // namespace URI given.
        super.printValue(ps);
        ps.printElement(null, "AuthenticationVersion", authenticationVersion);
    }
}
