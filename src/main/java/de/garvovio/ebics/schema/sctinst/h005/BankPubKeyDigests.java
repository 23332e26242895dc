/*
 * Wraps the bank's authentication public key digest as a single Authentication child. createChild
 * stores it when it is parsed, endElement checks index 0 as the last mandatory child, and
 * printValue writes it back under the same name.
 */
package de.garvovio.ebics.schema.sctinst.h005;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.types.AuthenticationPubKeyDigest;

import org.xml.sax.SAXException;

public class BankPubKeyDigests extends EbicsElement  {
	private static final long serialVersionUID = 1L;
	
	private AuthenticationPubKeyDigest auth;
	
	public BankPubKeyDigests() {
	}
	
	public BankPubKeyDigests(final AuthenticationPubKeyDigest auth) {
		this.auth = auth;
	}
	
	public AuthenticationPubKeyDigest getAuth() {
		return auth;
	}
	
	@Override
	public void printValue(EbicsPrintStream ps) {
		auth.printOut("Authentication", ps);
	}

	@Override
	protected EbicsElement createChild(ElementParser parser,
			String uri, String localName, String qName) throws SAXException {
		// Only an Authentication element in the parent's namespace is accepted; any other element
		// returns null.
		if (parser.isParentUri(uri)
				&& localName.equals("Authentication") && parser.allowChild(0)) {
			return auth = new AuthenticationPubKeyDigest();
		}
		return null;
	}

	@Override
	protected void endElement(ElementParser parser) throws SAXException {
		parser.checkLastMandatory(0);
	}
}
