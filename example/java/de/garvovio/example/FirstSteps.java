/*
 * Runs a subscriber's first contact with a bank from six command-line arguments. It installs a TLS
 * context that trusts the given certificate and builds the bank, the partner and a User. It then
 * sends INI and HIA with the user's public keys and fetches the bank's keys (HPB) and parameters
 * (HPD). Last, it uploads one file and downloads one through FrenchTransfer. One User object is
 * both the system user and the business user of the single EbicsSession, so its private keys sign
 * orders, authenticate the signed requests and decrypt transaction keys.
 */
package de.garvovio.example;

import de.garvovio.ebics.client.EbicsBankImpl;
import de.garvovio.ebics.client.EbicsBusinessUser;
import de.garvovio.ebics.client.EbicsHttpEngineImpl;
import de.garvovio.ebics.client.EbicsPartner;
import de.garvovio.ebics.client.EbicsPartnerImpl;
import de.garvovio.ebics.client.EbicsSession;
import de.garvovio.ebics.client.EbicsUser;
import de.garvovio.ebics.client.FrenchTransfer;
import de.garvovio.ebics.client.KeyManagement;
import de.garvovio.ebics.client.SendTransferState;
import de.garvovio.ebics.schema.h003.FDLOrderParams;
import de.garvovio.ebics.schema.h003.FULOrderParams;
import de.garvovio.ebics.schema.h003.FileFormat;
import de.garvovio.ebics.schema.response.NoDownloadDataAvailableException;
import de.garvovio.ebics.schema.types.ProtocolVersion;
import de.garvovio.ebics.schema.types.SignatureVersion;
import de.garvovio.io.ContentFactory;
import de.garvovio.util.HexTool;
import de.garvovio.zkasecurity.A006PrivateKey;
import de.garvovio.zkasecurity.E002PrivateKey;
import de.garvovio.zkasecurity.X002PrivateKey;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * What a first-time caller does: make the keys, send INI and HIA, fetch the bank's keys and
 * parameters, upload a file and download one.
 *
 * Arguments: bank URL, file to send, host ID, the bank's encryption and authentication key
 * hashes (H004) and the bank's TLS certificate.
 */
public class FirstSteps {

    /**
     * The user on the zkasecurity key classes: A006 signature, X002 authentication and E002
     * encryption.
     */
    static class User implements EbicsUser {
        /**
         * The partner gives the partner ID and, through EbicsSession's constructor, the bank and
         * its protocol version.
         */
        final EbicsPartner partner;
        final String userID;
        /**
         * Created once per run in the constructor; main sends their public keys in INI and HIA, so
         * the bank learns the keys of this very object.
         */
        final A006PrivateKey signatureKey;
        final X002PrivateKey authenticationKey;
        final E002PrivateKey encryptionKey;

        User(EbicsPartner partner, String userID) throws Exception {
            this.partner = partner;
            this.userID = userID;
            signatureKey = new A006PrivateKey(2048, null);
            authenticationKey = new X002PrivateKey(userID, (SecureRandom) null);
            encryptionKey = new E002PrivateKey(userID, (SecureRandom) null);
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
            // EbicsSession puts this value into the SecurityMedium of each static header it builds
            // for this user.
            return "0000";
        }

        @Override
        public SignatureVersion getSignatureVersion() {
            return SignatureVersion.A006;
        }

        /**
         * Ignores file name, date and order type and signs only the digest; since the version is
         * A006, FileTransfer passes it state.digest5 rather than state.digest.
         */
        @Override
        public byte[] sign(byte[] digest, String filename, Date fileDate, String orderType) {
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

    /**
     * Fewer than six arguments throw ArrayIndexOutOfBoundsException while the arguments are read,
     * before any request is sent.
     */
    public static void main(String[] args) throws Exception {
        URL url = new URL(args[0]);
        final File file = new File(args[1]);
        // Must come before the first request: the context is stored on EbicsHttpEngineImpl, and
        // the default engine factory creates a new such engine for each exchange.
        trust(new File(args[5]));

        // The hex strings decode to the hashes that EbicsBank.setBankKeys later compares with the
        // keys HPB returns.
        EbicsBankImpl bank = new EbicsBankImpl(args[2], url, ProtocolVersion.H004, HexTool.fromHex(args[3]), HexTool.fromHex(args[4]));
        User user = new User(new EbicsPartnerImpl(bank, "PARTNER1"), "USER0001");
        // Passing the same object twice makes systemUser == businessUser, so no SystemID goes into
        // the static headers.
        EbicsSession session = new EbicsSession(user, user);
        KeyManagement keyManagement = new KeyManagement(session);
        System.out.println("INI sent, order " + keyManagement.sendINI(SignatureVersion.A006, user.signatureKey.getPublicKey(), null));
        System.out.println("HIA sent, order " + keyManagement.sendHIA(user.encryptionKey.getPublicKey(), null,
                user.authenticationKey.getPublicKey(), null));

        // HPB's transaction key is decrypted with the user's encryption key, and the received keys
        // are stored on the bank object, from which later static headers take their digests.
        session.sendHPB();
        System.out.println("HPB: bank keys received, encryption key modulus of "
                + bank.getEncrKey(ProtocolVersion.H004).getModulus().bitLength() + " bits");
        // HPD is a download through FileTransfer, whose static header needs the bank keys that HPB
        // just stored.
        session.sendHPD();
        System.out.println("HPD: bank parameters received, institute "
                + bank.getBankParameters().getAccessParams().getInstitute() + ", protocol versions "
                + bank.getBankParameters().getProtocolParams().getVersion().getProtocol().getList());

        FrenchTransfer transfer = new FrenchTransfer(session);
        // Each getContent call opens a new stream on the file, so the content can be read more
        // than once.
        ContentFactory content = new ContentFactory() {
            private static final long serialVersionUID = 1L;

            @Override
            public InputStream getContent() throws IOException {
                return new FileInputStream(file);
            }
        };
        SendTransferState sent = transfer.sendFUL(content, file.getName(), new FULOrderParams(new FileFormat("pain.xxx.cfonb160.dvd")),
                null, new EbicsBusinessUser[] { user }, false);
        System.out.println("FUL: " + file + " uploaded as order " + sent.getOrderID() + " in " + sent.getTotalNumberOfSegments()
                + " segment(s), transaction " + sent.getTransactionID());

        ByteArrayOutputStream statement = new ByteArrayOutputStream();
        try {
            transfer.fetchFDL(new FDLOrderParams(new FileFormat("camt.xxx.cfonb120.ech")), statement);
            System.out.println("FDL: downloaded " + statement.size() + " bytes:\n" + statement.toString("UTF-8"));
        } catch (NoDownloadDataAvailableException e) {
            System.out.println("FDL: " + e.getMessage());
        }
    }

    /**
     * Lets the library's HTTPS engine trust the stand-in bank's certificate.
     */
    static void trust(File certificate) throws Exception {
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        try (InputStream in = new FileInputStream(certificate)) {
            trusted.setCertificateEntry("bank", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        // Trust managers built from this store accept only chains anchored in the one certificate
        // added above.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        EbicsHttpEngineImpl.setSSLContext(context);
    }
}
