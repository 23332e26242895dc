/*
 * Certificate info for the encryption key: the base class's X509Data followed by an
 * EncryptionVersion element. The parse, end-check and print methods each run the base logic before
 * handling the version.
 */
package de.garvovio.ebics.schema.h004;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.signature.X509Data;
import de.garvovio.ebics.schema.types.EncryptionVersion;

import org.xml.sax.SAXException;

public class EncryptionCertificateInfoType extends CertificateInfoType {

    private static final long serialVersionUID = 1L;
    private EncryptionVersion encryptionVersion;

    public EncryptionVersion getEncryptionVersion() {
        return encryptionVersion;
    }

    public EncryptionCertificateInfoType(X509Data x509Data, EncryptionVersion encryptionVersion) {
        super(x509Data);
        this.encryptionVersion = encryptionVersion;
    }

    public EncryptionCertificateInfoType() {}

	@Override
	protected EbicsElement createChild(ElementParser parser, String uri, String localName, String name)
			throws SAXException {
		
		EbicsElement toReturn;
		// A non-null result from the base ends the lookup; EncryptionVersion is considered only
		// otherwise.
		if ((toReturn = super.createChild(parser, uri, localName, name)) != null) {
		    return toReturn;
		}
	    if (parser.isParentUri(uri)) {
            // Checked with positions 0 and 2, after the base's X509Data at 0 and foreign elements
            // at 1.
            if ("EncryptionVersion".equals(localName) && parser.allowChild(0, 2)) {
                return encryptionVersion = new EncryptionVersion();
            }
        }
		return null;
	}

	@Override
	protected void endElement(ElementParser parser) throws SAXException {
        // Passes 2, the version's position, instead of the base's 0.
        parser.checkLastMandatory(2);
	}

	@Override
	protected void printValue(EbicsPrintStream ps) {
	    super.printValue(ps);
	    ps.printElement(null, "EncryptionVersion", encryptionVersion);
	}

}
