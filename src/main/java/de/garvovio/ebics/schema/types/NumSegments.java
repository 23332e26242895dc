/*
 * Integer element for a segment count, adding no checks to its base class.
 */
package de.garvovio.ebics.schema.types;

import de.garvovio.ebics.schema.IntegerElement;

public class NumSegments extends IntegerElement {
	private static final long serialVersionUID = 1L;

	public NumSegments(){}
	
	public NumSegments(int value){
		super(value);
	}
}
