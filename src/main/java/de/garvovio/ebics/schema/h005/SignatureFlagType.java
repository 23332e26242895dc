/*
 * An element with no content of its own, only the optional requestEDS attribute. The attribute is
 * read when parsing and written when printing, and it is the sole basis for equality and hashing.
 */
package de.garvovio.ebics.schema.h005;

import de.garvovio.ebics.schema.BooleanElement;
import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;

import java.util.Objects;

import org.xml.sax.SAXException;

public class SignatureFlagType
   extends EbicsElement
{
	private static final long serialVersionUID = 1L;
	
	private BooleanElement requestEDS;
	
	public BooleanElement getRequestEDS() {
		return requestEDS;
	}
	public void setRequestEDS(BooleanElement requestEDS) {
		this.requestEDS = requestEDS;
	}
	
	@Override
	protected void addAttributes(EbicsPrintStream ps) {
		// Superclass attributes are written first, then requestEDS.
		super.addAttributes(ps);
		ps.addAttribute("requestEDS", requestEDS);
	}
	
	@Override
	protected void setAttributes(EbicsAttributes attributes)
			throws SAXException {
		super.setAttributes(attributes);
		// The attributes helper converts the attribute to a BooleanElement, and the result
		// replaces any earlier value.
		requestEDS = attributes.setValue("requestEDS", BooleanElement.class);
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((requestEDS == null) ? 0 : requestEDS.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		// java.util.Objects makes two null requestEDS values count as equal.
		if (!(obj instanceof SignatureFlagType))
			return false;
		SignatureFlagType other = (SignatureFlagType) obj;
		return Objects.equals(requestEDS, other.requestEDS);
	}
}
