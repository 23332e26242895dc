/*
 * Supplies RSA key pair generators and key factories by creating Bouncy Castle SPI objects
 * directly, so no provider has to be registered or looked up by name. Both getters return a new
 * object on each call. The key factory wrapper turns each checked InvalidKeySpecException into a
 * RuntimeException, so callers need no checked exception handling.
 */
package de.garvovio.zkasecurity;

import org.bouncycastle.jcajce.provider.asymmetric.rsa.KeyFactorySpi;
import org.bouncycastle.jcajce.provider.asymmetric.rsa.KeyPairGeneratorSpi;

import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

public class DirectSecurity
{
    /**
     * Return an default RSA KeyPairGenerator.
     * @return KeyPairGenerator for RSA keys
     */
    public static KeyPairGenerator getRSAKeyPairGenerator()
    {
        // The generator comes back uninitialized; callers must call initialize before
        // generateKeyPair, as the E001PrivateKey constructors do.
        return new KeyPairGeneratorSpi();
    }

    /**
     * Return an default RSA KeyFactory.
     * @return KeyFactory for RSA keys
     */
    public static KeyFactory getRSAKeyFactory()
    {
        return new RSAKeyFactoryWrapper();
    }

    
    /**
     * Adapts KeyFactorySpi to KeyFactory, rethrowing checked exceptions as runtime exceptions.
     */
    private static class RSAKeyFactoryWrapper extends KeyFactorySpi implements KeyFactory
    {

        /**
         * engineGetKeySpec returns a plain KeySpec, so a wrong class surfaces only as a
         * ClassCastException where the caller assigns the result.
         */
        @SuppressWarnings("unchecked")
        @Override
        public <T extends KeySpec> T getKeySpec(Key key, Class<T> keySpec)
        {
            try
            {
                return (T)super.engineGetKeySpec(key, keySpec);
            }
            catch (InvalidKeySpecException e)
            {
                // The original exception is kept as the cause.
                throw new RuntimeException(e);
            }
        }

        @Override
        public PrivateKey generatePrivate(KeySpec keySpec)
        {
            try
            {
                return super.engineGeneratePrivate(keySpec);
            }
            catch (InvalidKeySpecException e)
            {
                throw new RuntimeException(e);
            }
        }

        @Override
        public PublicKey generatePublic(KeySpec keySpec)
        {
            try
            {
                return super.engineGeneratePublic(keySpec);
            }
            catch (InvalidKeySpecException e)
            {
                throw new RuntimeException(e);
            }
        }
    }
}
