/*
 * Models the xmldsig Signature element as a SignedInfo followed by a SignatureValue. The parser
 * fills them at slots 0 and 1 when they are in the xmldsig namespace, then endElement checks the
 * last mandatory slot. printValue writes both with the ds: prefix and dereferences each, so both
 * must be set before printing.
 */
package de.garvovio.ebics.schema.signature;

import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;

import org.xml.sax.SAXException;

/**
 * XPath: /Signature
 */
public class Signature extends EbicsElement {
	private static final long serialVersionUID = 1L;

	private SignedInfo signedInfo;
	private SignatureValue signatureValue;

	public Signature() {
		// empty constructor for deserialization
	}

	public Signature(SignedInfo signedInfo, SignatureValue signatureValue) {
		this.signedInfo = signedInfo;
		this.signatureValue = signatureValue;
	}

	public SignatureValue getSignatureValue() {
		return signatureValue;
	}

	public SignedInfo getSignedInfo() {
		return signedInfo;
	}

	@Override
	public void printValue(EbicsPrintStream ps) {
		signedInfo.printOut("ds:SignedInfo", ps);
		signatureValue.printOut("ds:SignatureValue", ps);
	}

	@Override
	protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName)
			throws SAXException {
		// This literal is the same namespace value as RSAKeyValue.NS_URI; elements in any other
		// namespace return null.
		if ("http://www.w3.org/2000/09/xmldsig#".equals(uri)) {
			if (localName.equals("SignedInfo") && parser.allowChild(0)) {
				return signedInfo = new SignedInfo();
			}
			if (localName.equals("SignatureValue") && parser.allowChild(1)) {
				return signatureValue = new SignatureValue();
			}
		}
		return null;
	}

	@Override
	protected void setAttributes(EbicsAttributes attributes) throws SAXException {
		attributes.ignore("Id"); // the Id attribute is accepted but not used
	}

	@Override
	protected void endElement(ElementParser parser) throws SAXException {
		// Index 1 is SignatureValue, the last of the two slots.
		parser.checkLastMandatory(1);
	}
}
