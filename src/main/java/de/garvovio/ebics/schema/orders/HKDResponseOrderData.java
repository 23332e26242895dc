/*
 * Models the HKD response payload: one partner record followed by any number of user records.
 * During parsing, createChild stores the partner record and appends each user record to the list,
 * and endElement runs the mandatory check through index 1. printValue writes them back in that
 * order. findOrderInfo is a lookup shortcut into the partner record.
 */
package de.garvovio.ebics.schema.orders;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.EbicsRootElement;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.types.ProtocolVersion;
import de.garvovio.ebics.schema.types.TransferType;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

public class HKDResponseOrderData extends EbicsRootElement {
	private static final long serialVersionUID = 1L;
	private final ProtocolVersion version;
	private PartnerInfo partnerInfo;
	private final List<UserInfo> userInfos;

	/**
	 * Starts with an empty list so parsed UserInfo elements can be appended; partnerInfo stays
	 * null until parsing sets it.
	 */
	public HKDResponseOrderData(ProtocolVersion version) {
		this.version = version;
		userInfos = new ArrayList<UserInfo>();
	}

	/**
	 * The given list is stored as is, not copied, so later changes to it show up through
	 * getUserInfos and in printed output.
	 */
	public HKDResponseOrderData(ProtocolVersion protocolVersion, PartnerInfo partnerInfo, List<UserInfo> userInfos) {
		this.version = protocolVersion;
		this.partnerInfo = partnerInfo;
		this.userInfos = userInfos;
	}

	@Override
	public void addNamespaceDecls(EbicsPrintStream ps) {
		ps.addNamespaceDecl("", version.getNamespace());
	}

	public PartnerInfo getPartnerInfo() {
		return partnerInfo;
	}

	public List<UserInfo> getUserInfos() {
		return userInfos;
	}

	@Override
	public String name() {
		return "HKDResponseOrderData";
	}

	/**
	 * Returns null when no partner record has been set; otherwise it leaves the search to the
	 * partner record.
	 */
	public OrderInfo findOrderInfo(String orderType, TransferType type) {
		if (partnerInfo == null) {
			return null;
		} else {
			return partnerInfo.findOrderInfo(orderType, type);
		}
	}

	@Override
	public void printValue(EbicsPrintStream ps) {
		// partnerInfo must be set here, since it is dereferenced without a null check.
		partnerInfo.printOut("PartnerInfo", ps);
		ps.printOut("UserInfo", userInfos);
	}

	@Override
	protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName)
			throws SAXException {
		if (parser.isParentUri(uri)) {
			if (localName.equals("PartnerInfo") && parser.allowChild(0)) {
				return partnerInfo = new PartnerInfo();
			} else if (localName.equals("UserInfo") && parser.allowOrIsChild(1)) {
				// Every UserInfo element accepted here becomes a new object appended to userInfos,
				// so repeated elements accumulate in document order.
				UserInfo toReturn = new UserInfo();
				userInfos.add(toReturn);
				return toReturn;
			}
		}

		return null;
	}

	@Override
	protected void endElement(ElementParser parser) throws SAXException {
		parser.checkLastMandatory(1);
	}

}
