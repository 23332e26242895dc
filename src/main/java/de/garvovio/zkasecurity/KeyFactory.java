package de.garvovio.zkasecurity;

import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.KeySpec;

/**
 * Key factory without checked exceptions; an unsupported key or spec fails with a
 * RuntimeException.
 */
public interface KeyFactory
{
    <T extends KeySpec> T getKeySpec(Key key, Class<T> keySpec);

    /**
     * Unlike the JCA class of the same name, failures here are unchecked, so callers need no
     * InvalidKeySpecException handler.
     */
    PrivateKey generatePrivate(KeySpec keySpec);

    PublicKey generatePublic(KeySpec keySpec);
}
