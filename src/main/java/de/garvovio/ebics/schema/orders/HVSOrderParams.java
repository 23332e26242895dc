/*
 * Carries the same order parameters as HVDOrderParams, parsed, written and compared exactly as
 * there, but under the element name HVSOrderParams. Each constructor passes straight through to
 * the parent constructor for the OrderType or the Service layout.
 */
package de.garvovio.ebics.schema.orders;

import de.garvovio.ebics.schema.h005.RestrictedServiceType;
import de.garvovio.ebics.schema.request.OrderID;
import de.garvovio.ebics.schema.request.OrderType;
import de.garvovio.ebics.schema.types.PartnerID;

public class HVSOrderParams extends HVDOrderParams {

	private static final long	serialVersionUID	= 1L;

	@Deprecated
	public HVSOrderParams() {
	}

	public HVSOrderParams(final PartnerID partnerID, final OrderType orderType, final OrderID orderID) {
		super(partnerID, orderType, orderID);
	}

	public HVSOrderParams(final PartnerID partnerID, final RestrictedServiceType service, final OrderID orderID) {
		super(partnerID, service, orderID);
	}

	@Override
	public String name() {
		return "HVSOrderParams";
	}

}
