/*
 * Contract to reset, take byte ranges, then return a PreValidationRequest.
 */
package de.garvovio.ebics.client;

import de.garvovio.ebics.schema.orders.PreValidationRequest;

public interface PreValidationSupplier {
	
	void reset();
	
	void write(byte[] bytes, int offset, int length);
	
	PreValidationRequest getPrevalidationRequest();

}
