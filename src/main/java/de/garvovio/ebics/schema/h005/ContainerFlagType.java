/*
 * Represents an element whose only content is the mandatory containerType attribute, a
 * ContainerStringType. While parsing, setAttributes creates a fresh ContainerStringType and passes
 * it to setMandatoryValue to fill; when printing, addAttributes writes it back. equals and
 * hashCode depend only on containerType.
 */
package de.garvovio.ebics.schema.h005;

import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;

import org.xml.sax.SAXException;

public class ContainerFlagType extends EbicsElement {

	/**
	 * @serial Generated.
	 */
	private static final long serialVersionUID = 1L;

	private ContainerStringType containerType;
	
	public ContainerFlagType(ContainerStringType containerType) {
		this.containerType = containerType;
	}
	
	@Deprecated
	public ContainerFlagType() {
	}

	@Override
	protected void addAttributes(EbicsPrintStream ps) {
		super.addAttributes(ps);
		ps.addAttribute("containerType", containerType);
	}
	
	@Override
	protected void setAttributes(EbicsAttributes attributes)
			throws SAXException {
		super.setAttributes(attributes);
		attributes.setMandatoryValue("containerType", containerType = new ContainerStringType());
	}
	
	public ContainerStringType getContainerType() {
		return containerType;
	}
	
	/**
	 * Both this object and the other must have containerType set, because it is dereferenced
	 * without a null check; an unparsed no-arg instance has none.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ContainerFlagType))
			return false;
		return ((ContainerFlagType)o).containerType.equals(containerType);
	}
	
	@Override
	public int hashCode() {
		return containerType.hashCode();
	}
	
}
