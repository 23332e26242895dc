/*
 * Reads and writes a list of OrderType entries; createSubElement supplies a fresh OrderType
 * whenever the base ListElement needs a new entry.
 */
package de.garvovio.ebics.schema.types;

import de.garvovio.ebics.schema.ListElement;
import de.garvovio.ebics.schema.request.OrderType;

import java.util.List;

public class OrderTListType extends ListElement<OrderType> {
	private static final long serialVersionUID = 1L;

	public OrderTListType(){}
	
	public OrderTListType(List<OrderType> ots) {
		super(ots);
	}
	
	@Override
	protected OrderType createSubElement() {
		return new OrderType();
	}
}
