/*
 * Runs complete transfers against the bank started by StandInBankSupport. Each test builds a
 * session for a new user, registers its keys with INI and HIA or, under H005, with H3K, fetches
 * the bank keys with HPB, and then uploads or downloads and compares the bank's files and the
 * client's data log with the data sent. The shared users counter gives every session its own user
 * ID, and DATA is filled once before any test, so all tests compare the same bytes.
 */
package de.garvovio.ebics.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.garvovio.ebics.schema.h003.FDLOrderParams;
import de.garvovio.ebics.schema.h003.FULOrderParams;
import de.garvovio.ebics.schema.h003.FileFormat;
import de.garvovio.ebics.schema.response.AuthenticationFailedException;
import de.garvovio.ebics.schema.response.NoDownloadDataAvailableException;
import de.garvovio.ebics.schema.types.PartnerID;
import de.garvovio.ebics.schema.types.ProtocolVersion;
import de.garvovio.ebics.schema.types.SignatureVersion;
import de.garvovio.ebics.schema.types.UserID;
import de.garvovio.ebics.security.SignatureHandler;
import de.garvovio.io.ContentFactory;
import de.garvovio.io.YOutputStream;
import de.garvovio.zkasecurity.A004PrivateKey;
import de.garvovio.zkasecurity.A004Signature;
import de.garvovio.zkasecurity.A006PrivateKey;
import de.garvovio.zkasecurity.E001PrivateKey;
import de.garvovio.zkasecurity.E002PrivateKey;
import de.garvovio.zkasecurity.X001PrivateKey;
import de.garvovio.zkasecurity.X002PrivateKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;
import java.util.Random;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Uploads, downloads, bank parameters and key changes through EbicsHttpEngineImpl over HTTPS
 * against the stand-in bank.
 */
class FileTransferTest {

    /** More than two segments, as random bytes do not compress. */
    static final byte[] DATA = new byte[2 * SendTransferState.BLOCK_SIZE + 1000];

    /**
     * The bank is started once for the class; seed 7 makes DATA the same bytes in every run.
     */
    @BeforeAll
    static void bank() throws Exception {
        StandInBankSupport.start();
        new Random(7).nextBytes(DATA);
    }

    /**
     * Static and only incremented, so user IDs stay distinct across all tests of the class.
     */
    static int users;

    static EbicsSession session(ProtocolVersion pv, String partnerID) throws Exception {
        // Pre-increment makes the first user USER1; the same TestUser is passed to EbicsSession
        // twice.
        TestUser user = new TestUser(new EbicsPartnerImpl(StandInBankSupport.configuredBank(pv), partnerID), "USER" + ++users);
        EbicsSession session = new EbicsSession(user, user);
        KeyManagement keyManagement = new KeyManagement(session);
        // H005 registers certificates with H3K; older versions send the signature key with INI and
        // the encryption and authentication keys with HIA.
        if (pv == ProtocolVersion.H005) {
            keyManagement.sendH3K(SignatureVersion.A006, user.signatureCertificate(), user.authenticationCertificate(),
                    user.encryptionCertificate());
        } else {
            keyManagement.sendINI(SignatureVersion.A006, user.signatureKey.getPublicKey(), null);
            keyManagement.sendHIA(user.encryptionKey.getPublicKey(), null, user.authenticationKey.getPublicKey(), null);
        }
        // HPB follows key registration, so the returned session also holds the bank's keys.
        session.sendHPB();
        return session;
    }

    static ContentFactory content(final byte[] data) {
        // Each call returns a new stream over the same array, so the content can be read again
        // from the start.
        return new ContentFactory() {
            private static final long serialVersionUID = 1L;

            @Override
            public InputStream getContent() {
                return new ByteArrayInputStream(data);
            }
        };
    }

    @Test
    void segmentedUploadsArriveByteForByte() throws Exception {
        // The data log is shared by the three protocol versions and reset before each upload.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        EbicsLog ebicsLog = new EbicsLog() {
            @Override
            protected OutputStream getDataOutput() {
                return log;
            }
        };
        for (ProtocolVersion pv : new ProtocolVersion[] { ProtocolVersion.H003, ProtocolVersion.H004, ProtocolVersion.H005 }) {
            EbicsSession session = session(pv, "UP" + pv.getValue());
            // the requests as the bank receives them
            ByteArrayOutputStream requests = new ByteArrayOutputStream();
            // Every engine the session creates wraps an EbicsHttpEngineImpl and gives
            // YOutputStream both the request stream and requests, so the sent XML can be searched
            // afterwards.
            session.setEngineFactory(url -> new EbicsHttpEngine() {
                final EbicsHttpEngineImpl engine = new EbicsHttpEngineImpl();

                @Override
                public OutputStream getOutputStream(URL url) throws IOException {
                    return new YOutputStream(engine.getOutputStream(url), requests);
                }

                @Override
                public InputStream getInputStream() throws IOException {
                    return engine.getInputStream();
                }
            });
            FrenchTransfer transfer = new FrenchTransfer(session);
            log.reset();
            // use and unuse bracket only the upload, so the log gets this order's data alone;
            // finally runs unuse even when sending fails.
            ebicsLog.use();
            SendTransferState state;
            try {
                state = transfer.sendFUL(content(DATA), "payments.txt", new FULOrderParams(new FileFormat("pain.xxx.cfonb160.dvd")),
                        null, new EbicsBusinessUser[] { session.businessUser }, false);
            } finally {
                ebicsLog.unuse();
            }
            // DATA is 2 * BLOCK_SIZE + 1000 bytes and does not shrink, so it takes three segments:
            // two full blocks and one partial.
            assertEquals(3, state.getTotalNumberOfSegments());
            assertEquals(pv, session.getProtocolVersion());
            // H005 stores the upload under BTU and older versions under FUL, named by the order
            // ID.
            String orderType = pv == ProtocolVersion.H005 ? "BTU" : "FUL";
            File received = new File(StandInBankSupport.bank.getReceivedFolder(), state.getOrderID().getValue() + "." + orderType);
            assertArrayEquals(DATA, Files.readAllBytes(received.toPath()));
            // The log holds the plain order data, equal to DATA byte for byte.
            assertArrayEquals(DATA, log.toByteArray());
            // BTU names the local file
            assertEquals(pv == ProtocolVersion.H005, requests.toString("UTF-8").contains("fileName=\"payments.txt\""));
        }
        // signed by two subscribers of the partner, or only transported without a signature
        EbicsSession session = session(ProtocolVersion.H004, "UPONLY");
        // A second user of partner UPONLY; both business users sign the next order.
        EbicsSession second = session(ProtocolVersion.H004, "UPONLY");
        SendTransferState twice = new FrenchTransfer(session).sendFUL(content(DATA), "payments.txt",
                new FULOrderParams(new FileFormat("pain.xxx.cfonb160.dvd")), null,
                new EbicsBusinessUser[] { session.businessUser, second.businessUser }, false);
        assertArrayEquals(DATA, Files.readAllBytes(new File(StandInBankSupport.bank.getReceivedFolder(),
                twice.getOrderID().getValue() + ".FUL").toPath()));
        byte[] small = "small order".getBytes("US-ASCII");
        // An empty signer array with the last flag set to true; data this small fits one segment.
        SendTransferState state = new FrenchTransfer(session).sendFUL(content(small), "small.txt",
                new FULOrderParams(new FileFormat("pain.xxx.cfonb160.dvd")), null, new EbicsBusinessUser[0], true);
        assertEquals(1, state.getTotalNumberOfSegments());
        assertArrayEquals(small, Files.readAllBytes(new File(StandInBankSupport.bank.getReceivedFolder(),
                state.getOrderID().getValue() + ".FUL").toPath()));

        // order data zipped beforehand, with a signature made beforehand
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        // Closing the DeflaterOutputStream in try-with-resources finishes the deflate stream
        // before zipped is read.
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(zipped)) {
            deflater.write(DATA);
        }
        TestUser user = (TestUser) session.systemUser;
        // The digest is taken over the unzipped DATA, not over the zipped bytes.
        UserSignature signature = new UserSignature(new PartnerID(user.getPartnerID()), new UserID(user.getUserID()),
                SignatureVersion.A006, user.signatureKey.sign(SignatureHandler.A006.getMessageDigest().digest(DATA), null));
        // This deprecated overload takes already compressed bytes with their length, and the bank
        // still stores the unpacked DATA, sent in three segments.
        @SuppressWarnings("deprecation")
        SendTransferState streamed = new FrenchTransfer(session).sendFUL(new ByteArrayInputStream(zipped.toByteArray()), zipped.size(),
                new FULOrderParams(new FileFormat("pain.xxx.cfonb160.dvd")), null, new UserSignature[] { signature }, false, null);
        assertEquals(3, streamed.getTotalNumberOfSegments());
        assertArrayEquals(DATA, Files.readAllBytes(new File(StandInBankSupport.bank.getReceivedFolder(),
                streamed.getOrderID().getValue() + ".FUL").toPath()));
    }

    @Test
    void segmentedDownloadsReturnTheBanksFile(@TempDir File dir) throws Exception {
        for (ProtocolVersion pv : new ProtocolVersion[] { ProtocolVersion.H003, ProtocolVersion.H004, ProtocolVersion.H005 }) {
            EbicsSession session = session(pv, "DOWN" + pv.getValue());
            String orderType = pv == ProtocolVersion.H005 ? "BTD" : "FDL";
            // H005 downloads from the BTD folder and older versions from FDL; the offered file is
            // named per version.
            File folder = StandInBankSupport.bank.getDownloadFolder(orderType);
            folder.mkdirs();
            File offered = new File(folder, "statement-" + pv.getValue());
            Files.write(offered.toPath(), DATA);
            File logDirectory = new File(dir, pv.getValue());
            logDirectory.mkdirs();
            // With data logging on, the received data is also written to the transaction ID plus
            // .in in this directory, checked below.
            session.setLogDirectory(logDirectory);
            session.setLogData(true);
            File dest = new File(dir, "statement");
            ByteArrayOutputStream log = new ByteArrayOutputStream();
            EbicsLog ebicsLog = new EbicsLog() {
                @Override
                protected OutputStream getDataOutput() {
                    return log;
                }
            };
            ebicsLog.use();
            FetchTransferState state;
            try {
                state = new FrenchTransfer(session).fetchFDL(new FDLOrderParams(new FileFormat("pain.002.001.03.psr")), dest);
            } finally {
                ebicsLog.unuse();
            }
            // The download takes three segments and lands identically in dest, the data log and
            // the .in file.
            assertEquals(3, state.getTotalNumberOfSegments());
            assertArrayEquals(DATA, Files.readAllBytes(dest.toPath()));
            assertArrayEquals(DATA, log.toByteArray());
            assertArrayEquals(DATA, Files.readAllBytes(new File(logDirectory, state.getTransactionID() + ".in").toPath()));
            // fetched after the positive receipt, so there is nothing left
            assertFalse(offered.exists());
            // A second identical fetch fails with NoDownloadDataAvailableException instead of
            // giving an empty file.
            assertThrows(NoDownloadDataAvailableException.class,
                    () -> new FrenchTransfer(session).fetchFDL(new FDLOrderParams(new FileFormat("pain.002.001.03.psr")), new ByteArrayOutputStream()));
        }
    }

    /**
     * A user of H002: A004 signature, X001 authentication and E001 encryption key.
     */
    static class H002User extends TestUser {
        final A004PrivateKey a004;
        final X001PrivateKey x001;
        final E001PrivateKey e001;

        /**
         * The H002 keys are generated next to the TestUser keys; the overrides below use only
         * these.
         */
        H002User(EbicsPartner partner, String userID) throws GeneralSecurityException {
            super(partner, userID);
            a004 = new A004PrivateKey(userID, (SecureRandom) null);
            x001 = new X001PrivateKey(userID, (SecureRandom) null);
            e001 = new E001PrivateKey(userID, (SecureRandom) null);
        }

        @Override
        public SignatureVersion getSignatureVersion() {
            return SignatureVersion.A004;
        }

        @Override
        public byte[] sign(byte[] digest, String filename, Date fileDate, String orderType) {
            // The A004 signature over the digest is wrapped in a signature file carrying user,
            // file name, date and order type.
            return A004Signature.createSignatureFile(userID, filename, fileDate, orderType, a004.sign(digest));
        }

        @Override
        public byte[] authenticate(byte[] data) {
            return x001.authenticate(data);
        }

        @Override
        public byte[] decrypt(byte[] key) throws IllegalBlockSizeException, BadPaddingException {
            return e001.decrypt(key);
        }

        @Override
        public RSAPublicKey getEncrPubKey() {
            return e001.getPublicKey();
        }
    }

    @Test
    void transfersUnderH002SwitchToH003() throws Exception {
        // The bank is configured for H002, and this user registers A004, E001 and X001 keys.
        H002User user = new H002User(new EbicsPartnerImpl(StandInBankSupport.configuredBank(ProtocolVersion.H002), "OLD"), "USER" + ++users);
        EbicsSession session = new EbicsSession(user, user);
        KeyManagement keyManagement = new KeyManagement(session);
        assertNotNull(keyManagement.sendINI(SignatureVersion.A004, user.a004.getPublicKey(), null));
        assertNotNull(keyManagement.sendHIA(user.e001.getPublicKey(), null, user.x001.getPublicKey(), null));
        session.sendHPB();
        // The hash the client computes for the bank's H002 authentication key must match the one
        // the bank reports.
        assertArrayEquals(StandInBankSupport.bank.getAuthenticationKeyHash(ProtocolVersion.H002),
                session.getAuthenticationHandler().getHash(session.bank.getAuthKey(ProtocolVersion.H002)));

        SendTransferState state = new FrenchTransfer(session).sendFUL(content(DATA), "payments.txt",
                new FULOrderParams(new FileFormat("pain.xxx.cfonb160.dvd")), null, new EbicsBusinessUser[] { user }, false);
        // After the upload the session runs under H003, and the download that follows still works.
        assertEquals(ProtocolVersion.H003, session.getProtocolVersion());
        assertArrayEquals(DATA, Files.readAllBytes(new File(StandInBankSupport.bank.getReceivedFolder(),
                state.getOrderID().getValue() + ".FUL").toPath()));
        File folder = StandInBankSupport.bank.getDownloadFolder("FDL");
        folder.mkdirs();
        Files.write(new File(folder, "statement-H002").toPath(), DATA);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new FrenchTransfer(session).fetchFDL(new FDLOrderParams(new FileFormat("pain.002.001.03.psr")), out);
        assertArrayEquals(DATA, out.toByteArray());
    }

    @Test
    void formatsWithoutBtfUnderH005SwitchToH004() throws Exception {
        // The format pain.bar.unmapped has no BTF mapping, so the H005 session falls back to H004
        // and sends a plain FUL; HPD still works afterwards.
        EbicsSession session = session(ProtocolVersion.H005, "UNMAPPED");
        byte[] small = "unmapped order".getBytes("US-ASCII");
        SendTransferState state = new FrenchTransfer(session).sendFUL(content(small), "payments.txt",
                new FULOrderParams(new FileFormat("pain.bar.unmapped")), null, new EbicsBusinessUser[] { session.businessUser }, false);
        assertEquals(ProtocolVersion.H004, session.getProtocolVersion());
        assertArrayEquals(small, Files.readAllBytes(new File(StandInBankSupport.bank.getReceivedFolder(),
                state.getOrderID().getValue() + ".FUL").toPath()));
        File folder = StandInBankSupport.bank.getDownloadFolder("FDL");
        folder.mkdirs();
        Files.write(new File(folder, "unmapped").toPath(), small);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new FrenchTransfer(session).fetchFDL(new FDLOrderParams(new FileFormat("pain.bar.unmapped")), out);
        assertArrayEquals(small, out.toByteArray());
        session.sendHPD();
        assertNotNull(session.bank.getBankParameters());
    }

    @Test
    void aLocalWriteFailureIsThrownAfterTheReceipt() throws Exception {
        EbicsSession session = session(ProtocolVersion.H004, "DOWNFAIL");
        File folder = StandInBankSupport.bank.getDownloadFolder("FDL");
        folder.mkdirs();
        File offered = new File(folder, "report");
        Files.write(offered.toPath(), "report".getBytes("US-ASCII"));
        // Every single-byte write fails, and OutputStream's array writes go through write(int)
        // unless overridden, so any write fails.
        OutputStream full = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("disk full");
            }
        };
        // The local failure surfaces as LocalIOException carrying the original message.
        LocalIOException e = assertThrows(LocalIOException.class,
                () -> new FrenchTransfer(session).fetchFDL(new FDLOrderParams(new FileFormat("camt.xxx.cfonb120.ech")), full));
        assertEquals("disk full", e.getMessage());
        // the negative receipt leaves the file to be fetched again
        assertTrue(offered.exists());
        // A retry with a working stream gets the same report.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new FrenchTransfer(session).fetchFDL(new FDLOrderParams(new FileFormat("camt.xxx.cfonb120.ech")), out);
        assertEquals("report", out.toString("US-ASCII"));
    }

    @Test
    void bankParametersAndKeyChanges() throws Exception {
        EbicsSession session = session(ProtocolVersion.H004, "KEYS");
        EbicsBank bank = session.bank;
        session.sendHPD();
        // HPD fills the bank parameters: the first URL is the bank's own, and H005 is among the
        // supported versions.
        assertEquals(StandInBankSupport.bank.getURL(), bank.getBankParameters().getAccessParams().getUrls().get(0).getURL());
        assertTrue(bank.getBankParameters().getProtocolParams().getVersion().getProtocol().getList().contains(ProtocolVersion.H005));
        assertNotNull(bank.getTimestampBankParameters());

        TestUser user = (TestUser) session.systemUser;
        X002PrivateKey oldAuthentication = user.authenticationKey;
        X002PrivateKey newAuthentication = new X002PrivateKey("USER0001", (SecureRandom) null);
        E002PrivateKey newEncryption = new E002PrivateKey("USER0001", (SecureRandom) null);
        // HCA replaces the authentication and encryption keys at the bank; the user switches to
        // the new keys only after the order succeeds.
        assertNotNull(new KeyManagement(session).sendHCA(newAuthentication.getPublicKey(), null, newEncryption.getPublicKey(), null));
        user.authenticationKey = newAuthentication;
        user.encryptionKey = newEncryption;
        session.sendHPD();
        user.authenticationKey = oldAuthentication;
        // After the change the old authentication key is refused, so HPD fails; the new key is set
        // back for the remaining orders.
        assertThrows(AuthenticationFailedException.class, session::sendHPD);
        user.authenticationKey = newAuthentication;

        // a new signature key with HCS, then PUB signed with it
        A006PrivateKey newSignature = new A006PrivateKey(2048, null);
        // HCS carries the new signature key together with the current authentication and
        // encryption keys.
        assertNotNull(new KeyManagement(session).sendHCS(SignatureVersion.A006, newSignature.getPublicKey(), null,
                newAuthentication.getPublicKey(), null, newEncryption.getPublicKey(), null));
        user.signatureKey = newSignature;
        assertNotNull(new KeyManagement(session).sendPUB(SignatureVersion.A006, newSignature.getPublicKey(), null));
    }
}
