/*
 * Models the xmldsig SignedInfo element and checks a received signature header against the
 * algorithms that a protocol version expects. Parsing fills the canonicalization method, the
 * signature method and the reference at slots 0 to 2, and printValue writes them in the same
 * order. checkAuthentication compares each algorithm with a fixed constant, then compares the
 * reference's digest bytes with a digest computed by the caller, and stops at the first mismatch.
 */
package de.garvovio.ebics.schema.signature;

import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.response.AuthenticationFailedException;
import de.garvovio.ebics.schema.types.ProtocolVersion;
import de.garvovio.util.HexTool;

import java.util.Arrays;
import java.util.logging.Logger;

import org.xml.sax.SAXException;

public class SignedInfo extends EbicsElement {
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(SignedInfo.class.getName());

	private CanonicalizationMethod canonicalizationMethod;
	private SignatureMethod signatureMethod;
	private Reference reference;

	public SignedInfo() {
		// Empty Constructor for deserialization
	}

	public SignedInfo(CanonicalizationMethod canonicalizationMethod, SignatureMethod signatureMethod,
			Reference reference) {
		this.canonicalizationMethod = canonicalizationMethod;
		this.signatureMethod = signatureMethod;
		this.reference = reference;
	}

	public CanonicalizationMethod getCanonicalizationMethod() {
		return canonicalizationMethod;
	}

	public Reference getReference() {
		return reference;
	}

	public SignatureMethod getSignatureMethod() {
		return signatureMethod;
	}

	@Override
	public void printValue(EbicsPrintStream ps) {
		canonicalizationMethod.printOut("ds:CanonicalizationMethod", ps);
		signatureMethod.printOut("ds:SignatureMethod", ps);
		reference.printOut("ds:Reference", ps);
	}

	@Override
	protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName)
			throws SAXException {
		// Children are matched by local name only, with no namespace check.
		if (localName.equals("CanonicalizationMethod") && parser.allowChild(0)) {
			return canonicalizationMethod = new CanonicalizationMethod();
		}
		if (localName.equals("SignatureMethod") && parser.allowChild(1)) {
			return signatureMethod = new SignatureMethod();
		}
		if (localName.equals("Reference") && parser.allowChild(2)) {
			return reference = new Reference();
		}
		return null;
	}

	@Override
	protected void endElement(ElementParser parser) throws SAXException {
		// Index 2 is Reference, the last slot.
		parser.checkLastMandatory(2);
	}

	@Override
	protected void setAttributes(EbicsAttributes attributes) throws SAXException {
		attributes.getValue("Id");
	}

	/**
	 * Signals failure by exception rather than by return value, logging the offending value at
	 * INFO level before each throw. The canonicalization method, the signature method, the
	 * reference and the reference's transforms must all be present, since each is dereferenced.
	 */
	public void checkAuthentication(ProtocolVersion protocolVersion, byte[] digest)
			throws AuthenticationFailedException {
		SignatureMethod sm;
		DigestMethod dm;
		// Only H002 selects RSA-SHA1 and SHA-1; any other version, null included, gets RSA-SHA256
		// and SHA-256.
		if (protocolVersion == ProtocolVersion.H002) {
			sm = SignatureMethod.RSA_SHA1;
			dm = DigestMethod.SHA1;
		} else {
			sm = SignatureMethod.RSA_SHA256;
			dm = DigestMethod.SHA256;
		}
		// The checks run in a fixed order (canonicalization, signature method, transform, digest
		// method, digest value), so the first mismatch decides which message is logged.
		if (!canonicalizationMethod.equals(CanonicalizationMethod.C14N)) {
			LOGGER.info("Wrong canonicalization method: " + canonicalizationMethod.getAlogrithm());
			throw new AuthenticationFailedException();
		}
		if (!signatureMethod.equals(sm)) {
			LOGGER.info("Wrong signature method: " + signatureMethod.getAlogrithm());
			throw new AuthenticationFailedException();
		}
		if (!reference.getTransforms().getTransform().equals(Transform.C14N)) {
			LOGGER.info("Wrong transform: " + reference.getTransforms().getTransform().getAlogrithm());
			throw new AuthenticationFailedException();
		}
		if (!reference.getDigestMethod().equals(dm)) {
			LOGGER.info("Wrong digest method: " + reference.getDigestMethod().getAlogrithm());
			throw new AuthenticationFailedException();
		}

		// Arrays.equals compares content, so digests of different lengths fail at once; this last
		// check throws WrongDigestException carrying both digests instead of the plain failure.
		if (!Arrays.equals(reference.getDigestValue().getValue(), digest)) {
			LOGGER.info("differing digests: found " + HexTool.toHex(reference.getDigestValue().getValue())
					+ " but expected " + HexTool.toHex(digest));
			throw new WrongDigestException(digest, reference.getDigestValue().getValue());
		}

	}

}
