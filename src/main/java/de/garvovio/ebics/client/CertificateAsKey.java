/*
 * An RSAPublicKey that also keeps the certificate bytes it was built from. The constructor takes
 * the first certificate returned by Provider.convertX509Data and forwards every key method to that
 * certificate's public key. getCertificate returns the same array that was passed in. A non-RSA
 * key makes the cast fail with ClassCastException.
 */
package de.garvovio.ebics.client;

import de.garvovio.security.jce.Provider;

import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;

public class CertificateAsKey implements RSAPublicKey {

    private static final long serialVersionUID = 1L;

    private final RSAPublicKey key;

    private final byte[] cert;

    public CertificateAsKey(byte[] cert) {
        this.cert = cert;
        key = (RSAPublicKey) Provider.convertX509Data(cert).get(0).getPublicKey();
    }

    @Override
    public String getAlgorithm() {
        return key.getAlgorithm();
    }

    @Override
    public byte[] getEncoded() {
        return key.getEncoded();
    }

    @Override
    public String getFormat() {
        return key.getFormat();
    }

    @Override
    public BigInteger getModulus() {
        return key.getModulus();
    }

    @Override
    public BigInteger getPublicExponent() {
        return key.getPublicExponent();
    }

    public byte[] getCertificate() {
        return cert;
    }
}
