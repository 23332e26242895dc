/*
 * Common type for key management request roots, exposing their Product.
 */
package de.garvovio.ebics.schema.keymgmtrequest;

import de.garvovio.ebics.schema.request.Product;

public interface EbicsKeyManagementRequest {

    Product getProduct();

}
