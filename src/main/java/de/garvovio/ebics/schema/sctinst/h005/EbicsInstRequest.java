/*
 * Root element of an instant request: a header wrapping a static header, an optional
 * authentication signature, and a body wrapping the data transfer. The protocol version fixed at
 * construction supplies the Version attribute, the default namespace and, through createParser,
 * the namespace the root parser expects. Parsing runs setAttributes for the root attributes and
 * createChild for each child; the nested InstHeader and InstBody each parse and print one child.
 * The signature can be set after construction, and printValue includes it only when present.
 */
package de.garvovio.ebics.schema.sctinst.h005;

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

import org.xml.sax.SAXException;

public class EbicsInstRequest extends EbicsRootElement implements AuthenticableRootElement {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Revision read from the parsed document; it stays zero until setAttributes runs.
	 */
	private int revision;
	private final ProtocolVersion version;
	private InstHeader header;
	private Signature authSignature = null;
	private InstBody body;
	
	public EbicsInstRequest(final ProtocolVersion version) {
		this.version = version;
	}
	
	public EbicsInstRequest(final ProtocolVersion version, final StaticHeaderInstantRequestType header, final InstBody body) {
		this.version = version;
		// The given static header is wrapped in a new InstHeader, so getHeader returns that same
		// object.
		this.header = new InstHeader(header);
		this.body = body;
	}

	public int getRevision() {
		return revision;
	}
	
	@Override
	public ProtocolVersion getVersion() {
		return version;
	}
	
	public StaticHeaderInstantRequestType getHeader() {
		return header.getStatic();
	}
	
	public InstBody getBody() {
		return body;
	}
	
	@Override
	public Signature getAuthSignature() {
		return authSignature;
	}
	
	@Override
	public void setAuthSignature(Signature signature) {
		authSignature = signature;
	}
	
	@Override
	public Nonce getNonce() throws InvalidRequestException {
		// Nonce and timestamp both come from the static header, so the header must be set by
		// construction or by parsing first.
		return header.getStatic().getNonce();
	}
	
	@Override
	public TimeStamp getTimestamp() throws InvalidRequestException {
		return header.getStatic().getTimeStamp();
	}
	
	@Override
	public String name() {
		return "ebicsInstRequest";
	}
	
	@Override
	protected void addAttributes(EbicsPrintStream ps) {
		ps.addAttribute("Version", version.getValue());
		ps.addAttribute("Revision", "1");
	}
	
	@Override
	public void setAttributes(EbicsAttributes attributes) throws SAXException {
		// Version must equal this instance's version. Revision is read with 1 as the second getInt
		// argument and must lie between 1 and 99, so Revision="100" throws a SAXException reading
		// Ebics revision=100 out of range.
		attributes.checkFixed("Version", version.getValue());
		revision = attributes.getInt("Revision", 1);
		if (revision < 1 || revision > 99) {
			throw new SAXException("Ebics revision=" + revision + " out of range");
		}
	}
	
	@Override
	public void printValue(EbicsPrintStream ps) {
		header.printOut("header", ps);
		// AuthSignature is optional on output: a request built without one, or printed before
		// setAuthSignature is called, prints only header and then body.
		if (authSignature != null) {
			authSignature.printOut("AuthSignature", ps);
		}
		body.printOut("body", ps);
	}
	
	@Override
	protected void addNamespaceDecls(EbicsPrintStream ps) {
		ps.addNamespaceDecl("", version.getNamespace());
		ps.addNamespaceDecl("ds", "http://www.w3.org/2000/09/xmldsig#");
	}
	
	@Override
	protected EbicsElement createChild(ElementParser parser, String uri,
			String localName, String qName) throws SAXException {
		// Children are matched in the parent namespace at indices 0 for header, 1 for
		// AuthSignature and 2 for body; endElement passes 2, the body, to checkLastMandatory.
		if (parser.isParentUri(uri)) {
			if (localName.equals("header") && parser.allowChild(0)) {
				return header = new InstHeader();
			}
			if (localName.equals("AuthSignature") && parser.allowChild(1)) {
				return authSignature = new Signature();
			}
			if (localName.equals("body") && parser.allowChild(2)) {
				return body = new InstBody();
			}
		}
		return null;
	}
	
	@Override
	public void endElement(ElementParser parser) throws SAXException {
		parser.checkLastMandatory(2);
	}
	
	/**
	 * Body element whose one recognised child is DataTransfer, at index 0; endElement checks that
	 * index as the last mandatory child.
	 */
	public static class InstBody extends EbicsElement {
		private static final long serialVersionUID = 1L;
		
		private DataTransferInstantRequestType dataTransfer;
		
		public DataTransferInstantRequestType getDataTransfer() {
			return dataTransfer;
		}
		
		public InstBody(final DataTransferInstantRequestType dataTransfer) {
			this.dataTransfer = dataTransfer;
		}
		
		public InstBody() {
		}
		
		@Override
		protected EbicsElement createChild(ElementParser parser, String uri,
				String localName, String name) throws SAXException {
			if (parser.isParentUri(uri) && "DataTransfer".equals(localName) && parser.allowChild(0)) {
				return dataTransfer = new DataTransferInstantRequestType();
			}
			return null;
		}
		
		@Override
		protected void endElement(ElementParser parser) throws SAXException {
			parser.checkLastMandatory(0);
		}
		
		@Override
		protected void printValue(EbicsPrintStream ps) {
			ps.printElement(null, "DataTransfer", dataTransfer);
		}
	}
	
	/**
	 * Header element whose one recognised child is static. It always writes authenticate="true"
	 * and, when parsed, requires that fixed value after the superclass has handled the attributes.
	 */
	public static class InstHeader extends EbicsElement {
		private static final long serialVersionUID = 1L;
		
		private StaticHeaderInstantRequestType sstatic;
		
		public InstHeader(final StaticHeaderInstantRequestType sstatic) {
			this.sstatic = sstatic;
		}
		
		public InstHeader() {
		}
		
		@Override
		protected void addAttributes(EbicsPrintStream ps) {
			ps.addAttribute("authenticate", "true");
		}
		
		@Override
		protected void setAttributes(EbicsAttributes attributes) throws SAXException {
			super.setAttributes(attributes);
			attributes.checkFixed("authenticate", "true");
		}
		
		public StaticHeaderInstantRequestType getStatic() {
			return sstatic;
		}
		
		@Override
		protected EbicsElement createChild(ElementParser parser, String uri,
				String localName, String name) throws SAXException {
			if (parser.isParentUri(uri) && localName.equals("static")
					&& parser.allowChild(0)) {
				return sstatic = new StaticHeaderInstantRequestType();
			}
			return null;
		}
		
		@Override
		protected void endElement(ElementParser parser) throws SAXException {
			parser.checkLastMandatory(0);
		}
		
		@Override
		protected void printValue(EbicsPrintStream ps) {
			sstatic.printOut("static", ps);
		}
	}
	
	/**
	 * Builds a root parser around an empty instance of the given version.
	 */
	public static ElementParser createParser(ProtocolVersion version) {
		return new EbicsRootParser(version.getNamespace(), new EbicsInstRequest(version));
	}
	
}
