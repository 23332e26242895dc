/*
 * Models a response order-data root element that holds partner info and user info, built either by
 * a parser or directly through the full constructor. findOrderInfo and findAccountInfo delegate
 * their lookups to the partner info, and return null while no partner info is set. Writing emits
 * PartnerInfo and then UserInfo under the protocol's namespace, declared as the default.
 */
package de.garvovio.ebics.schema.orders;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.EbicsRootElement;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.types.ProtocolVersion;
import de.garvovio.ebics.schema.types.TransferType;

import org.xml.sax.SAXException;

public class HTDResponseOrderData extends EbicsRootElement {

	private static final long	serialVersionUID	= 1L;
	private final ProtocolVersion version;
	private PartnerInfo partnerInfo;
	private UserInfo userInfo;

	/**
	 * Parser constructor: both children stay null until createChild fills them.
	 */
	public HTDResponseOrderData(final ProtocolVersion version) {
		this.version = version;
	}

	public HTDResponseOrderData(final ProtocolVersion protocolVersion, final PartnerInfo partnerInfo, final UserInfo userInfo) {
		this.version = protocolVersion;
		this.partnerInfo = partnerInfo;
		this.userInfo = userInfo;
	}

	@Override
	public void addNamespaceDecls(final EbicsPrintStream ps) {
		ps.addNamespaceDecl("", version.getNamespace());
	}

	/**
	 * Returns null rather than throwing when partnerInfo was never set, for example on a freshly
	 * constructed parser instance.
	 */
	public OrderInfo findOrderInfo(final String orderType, final TransferType direction) {
		if (partnerInfo == null) {
			return null;
		}
		return partnerInfo.findOrderInfo(orderType, direction);
	}

	public AccountInfo findAccountInfo(final String bankcode, final String accountNumber) {
		if (partnerInfo == null) {
			return null;
		}
		return partnerInfo.findAccountInfo(bankcode, accountNumber);
	}

	public PartnerInfo getPartnerInfo() {
		return partnerInfo;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	@Override
	public String name() {
		return "HTDResponseOrderData";
	}

	@Override
	public void printValue(final EbicsPrintStream ps) {
		// Both children must be non-null here, because each is dereferenced without a check.
		partnerInfo.printOut("PartnerInfo", ps);
		userInfo.printOut("UserInfo", ps);
	}

	@Override
	protected EbicsElement createChild(final ElementParser parser, final String uri, final String localName, final String qName) throws SAXException {
		if (parser.isParentUri(uri)) {
			// Positions 0 and 1 follow the order that printValue writes.
			if (localName.equals("PartnerInfo") && parser.allowChild(0)) {
				return partnerInfo = new PartnerInfo();
			} else if (localName.equals("UserInfo") && parser.allowChild(1)) {
				return userInfo = new UserInfo();
			}
		}
		return null;
	}

	@Override
	protected void endElement(final ElementParser parser) throws SAXException {
		// 1 is the position of UserInfo, the last child.
		parser.checkLastMandatory(1);
	}

}
