/*
 * Models an empty element whose content lives entirely in three attributes: the completeOrderData
 * flag, fetchLimit (default 100) and fetchOffset (default 0). addAttributes passes each attribute
 * with a flag that is true only when the value differs from the default that setAttributes uses
 * for an absent attribute. A value equal to its default therefore reads back unchanged whether or
 * not it was written out. equals and hashCode compare all three values.
 */
package de.garvovio.ebics.schema.orders;

import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.EmptyElement;

import org.xml.sax.SAXException;

public class HVTOrderFlags extends EmptyElement {

	private static final long	serialVersionUID	= 1L;

	private boolean completeOrderData;
	/**
	 * The default 100 also appears in addAttributes and setAttributes, and all three places must
	 * stay in step.
	 */
	private int fetchLimit = 100;
	private int fetchOffset;

	public boolean isCompleteOrderData() {
		return completeOrderData;
	}

	public void setCompleteOrderData(final boolean completeOrderData) {
		this.completeOrderData = completeOrderData;
	}

	public int getFetchLimit() {
		return fetchLimit;
	}

	public void setFetchLimit(final int fetchLimit) {
		this.fetchLimit = fetchLimit;
	}

	public int getFetchOffset() {
		return fetchOffset;
	}

	public void setFetchOffset(final int fetchOffset) {
		this.fetchOffset = fetchOffset;
	}

	@Override
	public void addAttributes(final EbicsPrintStream ps) {
		ps.addAttribute("completeOrderData", Boolean.toString(completeOrderData), completeOrderData);
		ps.addAttribute("fetchLimit", Integer.toString(fetchLimit), fetchLimit != 100);
		ps.addAttribute("fetchOffset", Integer.toString(fetchOffset), fetchOffset != 0);
	}

	@Override
	protected void setAttributes(final EbicsAttributes attributes) throws SAXException {
		// For example, an element carrying only fetchOffset="200" yields false, 100 and 200.
		completeOrderData = attributes.getBoolean("completeOrderData", false);
		fetchLimit = attributes.getInt("fetchLimit", 100);
		fetchOffset = attributes.getInt("fetchOffset", 0);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode returns for true and false.
		result = prime * result + (completeOrderData ? 1231 : 1237);
		result = prime * result + fetchLimit;
		result = prime * result + fetchOffset;
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Subclass instances pass this test too and are compared by the same three values.
		if (!(obj instanceof HVTOrderFlags)) {
			return false;
		}
		final HVTOrderFlags other = (HVTOrderFlags) obj;
		return completeOrderData == other.completeOrderData && fetchLimit == other.fetchLimit && fetchOffset == other.fetchOffset;
	}

}
