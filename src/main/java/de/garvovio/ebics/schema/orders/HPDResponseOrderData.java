/*
 * Root of an HPD response, pairing the access parameters with the protocol parameters. createChild
 * builds each part as its element is parsed, and endElement passes index 1, the last child, to
 * checkLastMandatory. printValue writes both parts in that order under the version's default
 * namespace.
 */
package de.garvovio.ebics.schema.orders;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.EbicsRootElement;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.types.ProtocolVersion;

import org.xml.sax.SAXException;

public class HPDResponseOrderData extends EbicsRootElement {
	private static final long serialVersionUID = 1L;

	private final ProtocolVersion version;
	private HPDAccessParams accessParams;
	private HPDProtocolParams protocolParams;

	/**
	 * Leaves both parts null until parsing fills them; printValue needs both set.
	 */
	@Deprecated
	public HPDResponseOrderData(ProtocolVersion version) {
		this.version = version;
	}

	public HPDResponseOrderData(ProtocolVersion protocolVersion, HPDAccessParams accessParams,
			HPDProtocolParams protocolParams) {
		this.version = protocolVersion;
		this.accessParams = accessParams;
		this.protocolParams = protocolParams;
	}

	@Override
	public void addNamespaceDecls(EbicsPrintStream ps) {
		ps.addNamespaceDecl("", version.getNamespace());
	}

	@Override
	public String name() {
		return "HPDResponseOrderData";
	}

	@Override
	public void printValue(EbicsPrintStream ps) {
		accessParams.printOut("AccessParams", ps);
		protocolParams.printOut("ProtocolParams", ps);
	}

	/**
	 * Both parts are built through their no-argument constructors, so their content comes from
	 * their own createChild calls as parsing continues.
	 */
	@Override
	protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName)
			throws SAXException {
		if (parser.isParentUri(uri)) {
			if (localName.equals("AccessParams") && parser.allowChild(0)) {
				return accessParams = new HPDAccessParams();
			} else if (localName.equals("ProtocolParams") && parser.allowChild(1)) {
				return protocolParams = new HPDProtocolParams();
			}
		}
		return null;
	}

	@Override
	protected void endElement(ElementParser parser) throws SAXException {
		parser.checkLastMandatory(1);
	}

	public HPDAccessParams getAccessParams() {
		return accessParams;
	}

	public HPDProtocolParams getProtocolParams() {
		return protocolParams;
	}
}
