/*
 * Models the ebicsRequest root element: a header, an optional AuthSignature and a body, with
 * Version and Revision attributes. A request is either built from its parts for sending, or
 * created empty by createParser and filled through createChild as elements arrive, while
 * setAttributes checks the version and revision. Nonce and timestamp come from the static header,
 * but only in the initialisation phase.
 */
package de.garvovio.ebics.schema.request;

import de.garvovio.ebics.schema.AuthenticableRootElement;
import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.EbicsRootElement;
import de.garvovio.ebics.schema.EbicsRootParser;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.response.InvalidRequestException;
import de.garvovio.ebics.schema.signature.Signature;
import de.garvovio.ebics.schema.types.Nonce;
import de.garvovio.ebics.schema.types.ProtocolVersion;
import de.garvovio.ebics.schema.types.TimeStamp;
import de.garvovio.ebics.schema.types.TransactionPhase;

import org.xml.sax.SAXException;

public class EbicsRequest extends EbicsRootElement implements AuthenticableRootElement {
	private static final long serialVersionUID = 1L;
	/**
	 * This is set only by setAttributes while parsing and stays 0 for requests built from parts.
	 */
	private int revision;
	private final ProtocolVersion version;
	private Header header;
	private Signature authSignature = null;
	private Body body;

	/**
	 * createParser uses this to get an empty request of a given version that parsing fills in.
	 */
	private EbicsRequest(ProtocolVersion version) {
		this.version = version;
	}

	public EbicsRequest(ProtocolVersion version, Header header, Body body) {
		this.version = version;
		this.header = header;
		this.body = body;
	}

	public int getRevision() {
		return this.revision;
	}

	@Override
	public ProtocolVersion getVersion() {
		return this.version;
	}

	public Header getHeader() {
		return this.header;
	}

	@Override
	public Signature getAuthSignature() {
		return this.authSignature;
	}

	@Override
	public void setAuthSignature(Signature signature) {
		this.authSignature = signature;
	}


	/**
	 * Only initialisation-phase requests return the nonce from the static header; every other
	 * phase returns null.
	 */
	@Override
	public Nonce getNonce() throws InvalidRequestException {
		TransactionPhase tf = header.getMutable().getTransactionPhase();
		if (!tf.equals(TransactionPhase.INITIALIZATION))
			return null;
		return header.getStatic().getInitialisation().getNonce();
	}

	@Override
	public TimeStamp getTimestamp() throws InvalidRequestException {
		TransactionPhase tf = header.getMutable().getTransactionPhase();
		if (!tf.equals(TransactionPhase.INITIALIZATION))
			return null;
		return header.getStatic().getInitialisation().getTimeStamp();
	}
	

	public Body getBody() {
		return this.body;
	}

	@Override
	public String name() {
		return "ebicsRequest";
	}

	@Override
	protected void addAttributes(EbicsPrintStream ps) {
		ps.addAttribute("Version", version.getValue());
		// Revision is always written as 1, whatever value was parsed.
		ps.addAttribute("Revision", "1");
	}

	/**
	 * Version must equal this request's version; a missing Revision defaults to 1, and values
	 * outside 1 to 99 are rejected, e.g. 100 throws.
	 */
	@Override
	public void setAttributes(EbicsAttributes attributes) throws SAXException {
		attributes.checkFixed("Version", version.getValue());
		this.revision = attributes.getInt("Revision", 1);
		if (this.revision < 1 || this.revision > 99)
			throw new SAXException("Ebics revision=" + this.revision + " out of range");
	}

	@Override
	public void printValue(EbicsPrintStream ps) {
		header.printOut("header", ps);
		// AuthSignature is left out while unset, e.g. before the request has been signed.
		if (this.authSignature != null)
			authSignature.printOut("AuthSignature", ps);
		body.printOut("body", ps);
	}

	@Override
	public void addNamespaceDecls(EbicsPrintStream ps) {
		// The default namespace depends on the version, and the ds prefix binds the XML Signature
		// namespace used by AuthSignature.
		ps.addNamespaceDecl("", version.getNamespace());
		ps.addNamespaceDecl("ds", "http://www.w3.org/2000/09/xmldsig#");
	}

	@Override
	protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName)
			throws SAXException {
		// Children are accepted in the order header, AuthSignature, body, matching printValue.
		if (parser.isParentUri(uri))
			if (localName.equals("header") && parser.allowChild(0))
				return header = new Header();
			else if (localName.equals("AuthSignature") && parser.allowChild(1))
				return this.authSignature = new Signature();
			else if (localName.equals("body") && parser.allowChild(2))
				return body = new Body();

		return null;
	}

	@Override
	public void endElement(ElementParser parser) throws SAXException {
		parser.checkLastMandatory(2);
	}

	public static ElementParser createParser(ProtocolVersion version) {
		return new EbicsRootParser(version.getNamespace(), new EbicsRequest(version));
	}

}
