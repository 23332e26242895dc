/*
 * Declares what a root message element exposes for authentication: its protocol version, an
 * authentication signature that can be read and replaced, and a nonce and timestamp whose getters
 * may reject the request with InvalidRequestException.
 */
package de.garvovio.ebics.schema;

import de.garvovio.ebics.schema.response.InvalidRequestException;
import de.garvovio.ebics.schema.signature.Signature;
import de.garvovio.ebics.schema.types.Nonce;
import de.garvovio.ebics.schema.types.ProtocolVersion;
import de.garvovio.ebics.schema.types.TimeStamp;

public interface AuthenticableRootElement {

    public ProtocolVersion getVersion();

    public Signature getAuthSignature();

    public void setAuthSignature(Signature authSignature);

    public Nonce getNonce() throws InvalidRequestException;

    public TimeStamp getTimestamp() throws InvalidRequestException;
}
