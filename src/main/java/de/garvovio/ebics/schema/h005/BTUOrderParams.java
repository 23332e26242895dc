/*
 * Names the BTU parameter structure as the element BTUOrderParams in the urn:org:ebics:H005
 * namespace; parsing and printing come from BTUParamsType and BTFParamsTyp.
 */
package de.garvovio.ebics.schema.h005;

public class BTUOrderParams extends BTUParamsType {

	/**
	 * @serial Generated.
	 */
	private static final long serialVersionUID = 1L;
	
	public static final String URI = "urn:org:ebics:H005";
	public static final String NAME = "BTUOrderParams";

	@Override
	public String name() {
		return NAME;
	}

	@Override
	public String namespace() {
		return URI;
	}

	public BTUOrderParams(RestrictedServiceType service) {
		super(service);
	}
	
	public BTUOrderParams() {
	}

}
