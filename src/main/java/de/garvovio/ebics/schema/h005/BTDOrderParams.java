/*
 * Names the BTD parameter structure as the element BTDOrderParams in the urn:org:ebics:H005
 * namespace; parsing, printing and equality all come from BTDParamsType.
 */
package de.garvovio.ebics.schema.h005;

public class BTDOrderParams extends BTDParamsType {

	/**
	 * @serial Generated.
	 */
	private static final long serialVersionUID = 1L;

	public static final String URI = "urn:org:ebics:H005";
	public static final String NAME = "BTDOrderParams";

	@Override
	public String name() {
		return NAME;
	}

	@Override
	public String namespace() {
		return URI;
	}

	public BTDOrderParams(RestrictedServiceType service) {
		super(service);
	}

	@Deprecated
	public BTDOrderParams() {
	}
}
