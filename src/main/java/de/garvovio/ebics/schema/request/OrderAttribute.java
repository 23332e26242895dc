/*
 * Restricts order attributes to five registered codes, each put into INSTANCES by the private
 * constructor. Equality and hashing use the string value, so a parsed instance equals the matching
 * constant. Parsing and deserialization accept only registered codes.
 */
package de.garvovio.ebics.schema.request;

import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.SimpleStringElement;
import de.garvovio.ebics.schema.response.IncompatibleOrderAttributeException;

import java.io.InvalidObjectException;
import java.util.HashMap;

import org.xml.sax.SAXException;

public class OrderAttribute extends SimpleStringElement {
	private static final long serialVersionUID = 1L;
	/**
	 * This must be declared before the constants, because their constructors put entries into it
	 * during static initialisation and would otherwise hit a null map.
	 */
	private static final HashMap<String, OrderAttribute> INSTANCES = new HashMap<String, OrderAttribute>(5);

	public static final OrderAttribute DZNNN = new OrderAttribute("DZNNN");

	public static final OrderAttribute DZHNN = new OrderAttribute("DZHNN");

	public static final OrderAttribute OZHNN = new OrderAttribute("OZHNN");

	public static final OrderAttribute OZNNN = new OrderAttribute("OZNNN");

	public static final OrderAttribute UZHNN = new OrderAttribute("UZHNN");

	/* used for parsing and deserialization */
	public OrderAttribute() {
	}

	private OrderAttribute(String type) {
		super(type);
		INSTANCES.put(type, this);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof OrderAttribute))
			return false;

		return this.value.equals(((OrderAttribute) obj).value);
	}

	/**
	 * A null mandatory attribute means no restriction; otherwise the values must be equal.
	 */
	public void checkAttribute(OrderAttribute mandatoryAttribute) throws IncompatibleOrderAttributeException {
		if (mandatoryAttribute != null)
			if (!this.equals(mandatoryAttribute))
				throw new IncompatibleOrderAttributeException();
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	/**
	 * Replaces a deserialized copy with the shared constant of the same value, and rejects unknown
	 * values.
	 */
	private Object readResolve() throws InvalidObjectException {
		OrderAttribute t = OrderAttribute.INSTANCES.get(value);

		if (t == null)
			throw new InvalidObjectException("Illegal OrderAttribute " + value);
		else
			return t;
	}

	/** The third character 'H' marks an encrypted order. */
	public boolean isEncrypted() {
		// For example, "DZHNN" has 'H' at index 2 and gives true, while "DZNNN" gives false.
		return getValue().charAt(2) == 'H';
	}

	@Override
	public void endElement(ElementParser parser) throws SAXException {
		// The lookup only validates the value; the parsed object keeps its own instance and is not
		// swapped for the constant.
		this.value = ((StringParser) parser).getCondensed();
		OrderAttribute toReturn = OrderAttribute.INSTANCES.get(value);
		if (toReturn == null)
			throw new SAXException("Illegal order attribute '" + value + "'");
	}

}
