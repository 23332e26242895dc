package de.garvovio.ebics.schema;

import org.xml.sax.Attributes;

/**
 * A content handler that just signs any ds:SignedInfo
 */
public class SignedInfoSignatureContentHandler extends SignatureContentHandler {
	@Override
	protected boolean startDigest(String namespaceURI, String localName, String qName, Attributes atts) {
		// Matches by local name and the XML Signature namespace, whatever prefix is used.
		return "SignedInfo".equals(localName) && "http://www.w3.org/2000/09/xmldsig#".equals(namespaceURI);
	}
}
