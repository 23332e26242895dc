/*
 * Holds order parameters that name a partner, an order and an order ID, in one of two layouts. One
 * layout identifies the order by OrderType, with an optional FileFormat; the other identifies it
 * by a Service. printValue chooses the layout by whether orderType is set, and createChild chooses
 * it from the protocol version of the element's namespace. Versions up to 4 accept OrderType,
 * FileFormat is accepted only at version 4, and later versions accept Service. equals and hashCode
 * cover all five fields, and HVEOrderParams and HVSOrderParams reuse all of this under other
 * element names.
 */
package de.garvovio.ebics.schema.orders;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.h003.FileFormat;
import de.garvovio.ebics.schema.h005.RestrictedServiceType;
import de.garvovio.ebics.schema.request.OrderID;
import de.garvovio.ebics.schema.request.OrderType;
import de.garvovio.ebics.schema.types.PartnerID;
import de.garvovio.ebics.schema.types.ProtocolVersion;

import java.util.Objects;

import org.xml.sax.SAXException;

public class HVDOrderParams extends EbicsElement {

	private static final long	serialVersionUID	= 1L;
	private PartnerID partnerID;
	private OrderType orderType;
	private OrderID orderID;
	private FileFormat fileFormat;
	private RestrictedServiceType service;

	/**
	 * Leaves every field null until createChild fills them from parsed XML.
	 */
	@Deprecated
	public HVDOrderParams() {
	}

	/**
	 * OrderType layout: service stays null, so printValue writes OrderType and FileFormat.
	 */
	public HVDOrderParams(final PartnerID partnerID, final OrderType orderType, final OrderID orderID) {
		this.partnerID = partnerID;
		this.orderType = orderType;
		this.orderID = orderID;
	}

	/**
	 * Service layout: orderType stays null, so printValue writes Service, and any fileFormat set
	 * later is not written.
	 */
	public HVDOrderParams(final PartnerID partnerID, final RestrictedServiceType service, final OrderID orderID) {
		this.partnerID = partnerID;
		this.service = service;
		this.orderID = orderID;
	}

	public OrderID getOrderID() {
		return orderID;
	}

	public OrderType getOrderType() {
		return orderType;
	}

	public RestrictedServiceType getService() {
		return service;
	}

	public PartnerID getPartnerID() {
		return partnerID;
	}

	public FileFormat getFileFormat() {
		return fileFormat;
	}

	/**
	 * The value is written only when orderType is set.
	 */
	public void setFileFormat(final FileFormat fileFormat) {
		this.fileFormat = fileFormat;
	}

	@Override
	public void printValue(final EbicsPrintStream ps) {
		partnerID.printOut("PartnerID", ps);
		if (orderType != null) {//Early than H00500
			orderType.printOut("OrderType", ps);
			ps.printOut("FileFormat", fileFormat);
		} else {
			// In this branch service must be non-null, since it is dereferenced directly.
			service.printOut("Service", ps);
		}
		orderID.printOut("OrderID", ps);
	}

	@Override
	protected EbicsElement createChild(final ElementParser parser, final String uri, final String localName, final String qName) throws SAXException {
		if (!parser.isParentUri(uri)) {
			return null;
		}
		// The version comes from the child's own namespace. For example, a version 3 namespace
		// accepts OrderType but not FileFormat, version 4 accepts both, and version 5 accepts
		// Service instead.
		final int pv = ProtocolVersion.fromNameSpace(uri).getVersion();
		if (localName.equals("PartnerID") && parser.allowChild(0)) {
			return partnerID = new PartnerID();
		} else if (pv <= 4) {
			if (localName.equals("OrderType") && parser.allowChild(1)) {
				return orderType = new OrderType();
			} else if (localName.equals("FileFormat") && pv >= 4 && parser.allowChild(2)) {
				return fileFormat = new FileFormat();
			}
		} else if (localName.equals("Service") && parser.allowChild(1)) {
			return service = new RestrictedServiceType();
		}
		// Reached whenever no earlier branch returned, so this single check serves both layouts.
		if (localName.equals("OrderID") && parser.allowChild(1, 3)) {
			return orderID = new OrderID();
		}

		return null;
	}

	@Override
	protected void endElement(final ElementParser parser) throws SAXException {
		parser.checkLastMandatory(3);
	}

	@Override
	public String name() {
		return "HVDOrderParams";
	}

	@Override
	public int hashCode() {
		// Uses a 31-multiplier over the same five fields that equals compares, with a null field
		// counting as 0, so equal objects get equal hashes.
		final int prime = 31;
		int result = 1;
		result = prime * result + (fileFormat == null ? 0 : fileFormat.hashCode());
		result = prime * result + (orderType == null ? 0 : orderType.hashCode());
		result = prime * result + (partnerID == null ? 0 : partnerID.hashCode());
		result = prime * result + (orderID == null ? 0 : orderID.hashCode());
		result = prime * result + (service == null ? 0 : service.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		// The instanceof test also rejects null. A subclass instance passes it too, so an
		// HVEOrderParams and an HVSOrderParams with equal fields compare equal.
		if (!(obj instanceof HVDOrderParams)) {
			return false;
		}
		final HVDOrderParams other = (HVDOrderParams) obj;
		return Objects.equals(fileFormat, other.fileFormat) && Objects.equals(orderType, other.orderType) && Objects.equals(partnerID, other.partnerID)
				&& Objects.equals(orderID, other.orderID) && Objects.equals(service, other.service);
	}

}
