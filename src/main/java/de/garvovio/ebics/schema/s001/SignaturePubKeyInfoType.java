/*
 * Extends the PubKeyInfo element with a SignatureVersion child. Parsing and printing both defer to
 * PubKeyInfo first, so its children come before SignatureVersion both in the element and in the
 * output.
 */
package de.garvovio.ebics.schema.s001;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.types.PubKeyInfo;
import de.garvovio.ebics.schema.types.SignatureVersion;

import org.xml.sax.SAXException;

public class SignaturePubKeyInfoType extends PubKeyInfo {
	private static final long serialVersionUID = 1L;
	
	private SignatureVersion signatureVersion;

	public SignaturePubKeyInfoType() {
	}
	
	public SignaturePubKeyInfoType(final SignatureVersion signatureVersion) {
		this.signatureVersion = signatureVersion;
	}
	
	public SignatureVersion getSignatureVersion() {
		return signatureVersion;
	}
	
	@Override
	protected EbicsElement createChild(ElementParser parser, String uri,
			String localName, String name) throws SAXException {
		// The superclass gets the first chance to claim each child; only a null result lets this
		// class try SignatureVersion.
		EbicsElement e = super.createChild(parser, uri, localName, name);
		if (e != null) {
			return e;
		}
		// SignatureVersion passes 0 and 2 to allowChild, and 2 is also the index that endElement
		// hands to checkLastMandatory.
		if (parser.isParentUri(uri) && localName.equals("SignatureVersion")
				&& parser.allowChild(0, 2)) {
			return signatureVersion = new SignatureVersion();
		}
		return null;
	}
	
	@Override
	protected void endElement(ElementParser parser) throws SAXException {
		parser.checkLastMandatory(2);
	}
	
	@Override
	protected void printValue(EbicsPrintStream ps) {
		super.printValue(ps);
		signatureVersion.printOut("SignatureVersion", ps);
	}
}
