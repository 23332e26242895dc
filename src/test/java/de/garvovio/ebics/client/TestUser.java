/*
 * Implements EbicsUser with three RSA key pairs generated fresh for each instance, one each for
 * signature, authentication and encryption. sign, authenticate and decrypt each delegate to the
 * matching private key, and the certificate methods wrap those keys in self-signed certificates
 * named after the user ID, as H3K needs. The key fields are read directly by the tests to get the
 * public keys for INI, HIA and HSA.
 */
package de.garvovio.ebics.client;

import de.garvovio.ebics.schema.types.SignatureVersion;
import de.garvovio.ebics.security.AuthenticationHandler;
import de.garvovio.ebics.security.EncryptionHandler;
import de.garvovio.ebics.security.SignatureHandler;
import de.garvovio.zkasecurity.A006PrivateKey;
import de.garvovio.zkasecurity.E002PrivateKey;
import de.garvovio.zkasecurity.X002PrivateKey;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.security.auth.x500.X500Principal;

/**
 * The caller's user, on the zkasecurity key classes: A006 signature, X002 authentication and E002
 * encryption key.
 */
class TestUser implements EbicsUser {

    final EbicsPartner partner;
    final String userID;
    /**
     * Not final and package-visible; tests read the public keys from these fields.
     */
    A006PrivateKey signatureKey;
    X002PrivateKey authenticationKey;
    E002PrivateKey encryptionKey;

    TestUser(EbicsPartner partner, String userID) throws GeneralSecurityException {
        this.partner = partner;
        this.userID = userID;
        // A 2048-bit A006 key, so it matches getSignatureVersion.
        signatureKey = new A006PrivateKey(2048, null);
        // The cast of null selects the constructor overload whose second parameter is a
        // SecureRandom.
        authenticationKey = new X002PrivateKey(userID, (SecureRandom) null);
        encryptionKey = new E002PrivateKey(userID, (SecureRandom) null);
    }

    List<X509Certificate> signatureCertificate() throws GeneralSecurityException {
        // Each certificate method returns a one-element list, with subject CN set to the user ID;
        // a new certificate is created on every call.
        return Collections.singletonList(SignatureHandler.A006.createSigSelfSignedCertificate(signatureKey, new X500Principal("CN=" + userID), false));
    }

    List<X509Certificate> authenticationCertificate() throws GeneralSecurityException {
        return Collections.singletonList(AuthenticationHandler.createSelfSignedCertificate(authenticationKey, new X500Principal("CN=" + userID), false));
    }

    List<X509Certificate> encryptionCertificate() throws GeneralSecurityException {
        return Collections.singletonList(EncryptionHandler.createSelfSignedCertificate(encryptionKey, new X500Principal("CN=" + userID), false));
    }

    @Override
    public EbicsPartner getPartner() {
        return partner;
    }

    @Override
    public String getUserID() {
        return userID;
    }

    @Override
    public String getPartnerID() {
        return partner.getPartnerID();
    }

    @Override
    public String getSecurityMedium() {
        // Always the same fixed security medium, "0000".
        return "0000";
    }

    @Override
    public SignatureVersion getSignatureVersion() {
        return SignatureVersion.A006;
    }

    @Override
    public byte[] sign(byte[] digest, String filename, Date fileDate, String orderType) {
        // Only the digest is signed; the file name, the file date and the order type are ignored.
        return signatureKey.sign(digest, null);
    }

    @Override
    public byte[] authenticate(byte[] data) {
        return authenticationKey.authenticate(data);
    }

    @Override
    public byte[] decrypt(byte[] key) throws IllegalBlockSizeException, BadPaddingException {
        return encryptionKey.decrypt(key);
    }

    @Override
    public RSAPublicKey getEncrPubKey() {
        return encryptionKey.getPublicKey();
    }
}
