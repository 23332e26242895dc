/*
 * Base for the certificate info types: it holds one X509Data from the XML signature namespace and
 * tolerates extra elements from other namespaces. Subclasses call its createChild and printValue
 * first and then add their own version element.
 */
package de.garvovio.ebics.schema.h004;

import de.garvovio.ebics.schema.AnyElement;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.signature.X509Data;

import org.xml.sax.SAXException;

public class CertificateInfoType extends EbicsElement {

    private static final long serialVersionUID = 1L;
    private X509Data x509Data;

    public X509Data getX509Data() {
        return x509Data;
    }

    public CertificateInfoType(X509Data x509Data) {
        this.x509Data = x509Data;
    }

    public CertificateInfoType() { }

    @Override
    protected EbicsElement createChild(ElementParser parser, String uri, String localName, String name) throws SAXException {
        // This test runs first, so the X509Data branch is reached only when it fails.
        if (!parser.isParentUri(uri) && parser.allowOrIsChild(1)) { // tolerate elements from foreign namespaces
            // The shared AnyElement instance is returned, so no field of this object is set for
            // such elements.
            return AnyElement.INSTANCE;
        } else {
            if ("http://www.w3.org/2000/09/xmldsig#".equals(uri)
                    && "X509Data".equals(localName) && parser.allowChild(0)) {
                return x509Data = new X509Data();
            }
        }
        return null;
    }

    @Override
    protected void endElement(ElementParser parser) throws SAXException {
        // Position 0, X509Data, is the mandatory end point for the base alone; the subclasses pass
        // 2 instead.
        parser.checkLastMandatory(0);
    }

    @Override
    protected void printValue(EbicsPrintStream ps) {
        ps.printElement("http://www.w3.org/2000/09/xmldsig#", "X509Data", x509Data);
    }
}
