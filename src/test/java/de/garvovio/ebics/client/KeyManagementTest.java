/*
 * Runs EBICS key management orders against the bank that StandInBankSupport starts once and shares
 * across all tests, over HTTPS through EbicsHttpEngineImpl. Each test builds its own TestUser
 * under a distinct user ID, with a fresh EbicsBankImpl configured from the bank's published key
 * hashes. A session first registers the user's keys, with INI plus HIA, HSA or H3K, and only then
 * fetches the bank's keys with HPB, which stores them in the user's EbicsBank. The tests then
 * check the stored keys against the bank's hashes and check that they survive Java serialization.
 * They also check that locking blocks further orders, that a wrongly configured hash rejects the
 * keys, and that a request altered after signing is refused.
 */
package de.garvovio.ebics.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.garvovio.ebics.schema.response.AuthenticationFailedException;
import de.garvovio.ebics.schema.response.InvalidUserOrStateException;
import de.garvovio.ebics.schema.types.ProtocolVersion;
import de.garvovio.ebics.schema.types.SignatureVersion;
import de.garvovio.io.Streams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Key management through EbicsHttpEngineImpl over HTTPS against the stand-in bank.
 */
class KeyManagementTest {

    /**
     * StandInBankSupport.start returns at once when the bank is already running, so this costs
     * nothing after the first test class.
     */
    @BeforeAll
    static void bank() throws Exception {
        StandInBankSupport.start();
    }

    static TestUser user(ProtocolVersion pv, String userID) throws Exception {
        // configuredBank returns a new EbicsBankImpl on every call, so keys fetched by one test
        // are never seen by another.
        return new TestUser(new EbicsPartnerImpl(StandInBankSupport.configuredBank(pv), "PARTNER1"), userID);
    }

    /**
     * A subscriber with INI and HIA done and the bank's keys fetched.
     */
    static EbicsSession initialised(TestUser user) throws Exception {
        EbicsSession session = new EbicsSession(user, user);
        KeyManagement keyManagement = new KeyManagement(session);
        // The third argument of sendINI and the second and fourth of sendHIA are passed as null;
        // the public keys come from the pairs TestUser generated in its constructor.
        assertNotNull(keyManagement.sendINI(SignatureVersion.A006, user.signatureKey.getPublicKey(), null));
        assertNotNull(keyManagement.sendHIA(user.encryptionKey.getPublicKey(), null, user.authenticationKey.getPublicKey(), null));
        // HPB comes after INI and HIA here; it is what fills getEncrKey and getAuthKey on the
        // user's bank.
        session.sendHPB();
        return session;
    }

    @Test
    void iniHiaHpbAndLockUnderH004() throws Exception {
        TestUser user = user(ProtocolVersion.H004, "USER0001");
        EbicsBank bank = user.getPartner().getBank();
        // Before HPB the configured bank holds only hashes and no encryption key.
        assertNull(bank.getEncrKey(ProtocolVersion.H004));
        EbicsSession session = initialised(user);
        // The hash the session's handler computes from the received key must equal the hash the
        // bank itself reports, so the key was neither altered nor swapped.
        assertArrayEquals(StandInBankSupport.bank.getEncryptionKeyHash(ProtocolVersion.H004),
                session.getEncryptionHandler().getHash(bank.getEncrKey(ProtocolVersion.H004)));
        assertArrayEquals(StandInBankSupport.bank.getAuthenticationKeyHash(ProtocolVersion.H004),
                session.getAuthenticationHandler().getHash(bank.getAuthKey(ProtocolVersion.H004)));

        // the bank keeps the keys it sent; saved and read back they are the same
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Round trip through Java serialization: the bank object, with its fetched keys, is
        // written to memory and read back.
        try (ObjectOutputStream oos = new ObjectOutputStream(bos)) {
            oos.writeObject(bank);
        }
        EbicsBankImpl read;
        try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()))) {
            read = (EbicsBankImpl) ois.readObject();
        }
        assertEquals(bank.getEncrKey(ProtocolVersion.H004), read.getEncrKey(ProtocolVersion.H004));
        // The authentication key is compared by modulus, while the encryption key is compared with
        // equals on the whole key.
        assertEquals(bank.getAuthKey(ProtocolVersion.H004).getModulus(), read.getAuthKey(ProtocolVersion.H004).getModulus());
        assertEquals(bank.getURL(), read.getURL());

        // lockAccess must return a result; from then on the bank answers HPB for this user with
        // InvalidUserOrStateException.
        assertNotNull(new KeyManagement(session).lockAccess());
        assertThrows(InvalidUserOrStateException.class, session::sendHPB);
    }

    @Test
    void keyManagementAndLockUnderH003() throws Exception {
        TestUser user = user(ProtocolVersion.H003, "USER0005");
        EbicsBank bank = user.getPartner().getBank();
        EbicsSession session = initialised(user);
        assertArrayEquals(StandInBankSupport.bank.getEncryptionKeyHash(ProtocolVersion.H003),
                session.getEncryptionHandler().getHash(bank.getEncrKey(ProtocolVersion.H003)));
        // HPD fills the bank parameters; the protocol versions the bank lists must include the
        // H003 the session used.
        session.sendHPD();
        assertTrue(bank.getBankParameters().getProtocolParams().getVersion().getProtocol().getList().contains(ProtocolVersion.H003));
        assertNotNull(new KeyManagement(session).lockAccess());
        assertThrows(InvalidUserOrStateException.class, session::sendHPB);
    }

    @Test
    void h3kAndHpbWithCertificatesUnderH005() throws Exception {
        TestUser user = user(ProtocolVersion.H005, "USER0002");
        EbicsSession session = new EbicsSession(user, user);
        // Under H005 a single H3K order sends all three certificates, taking the place of INI and
        // HIA.
        assertNotNull(new KeyManagement(session).sendH3K(SignatureVersion.A006, user.signatureCertificate(),
                user.authenticationCertificate(), user.encryptionCertificate()));
        session.sendHPB();
        EbicsBankImpl bank = (EbicsBankImpl) user.getPartner().getBank();
        // From H005 the bank's keys arrive as certificates, so the stored key is a
        // CertificateAsKey.
        assertTrue(bank.getEncrKey(ProtocolVersion.H005) instanceof CertificateAsKey);
        assertArrayEquals(StandInBankSupport.bank.getEncryptionKeyHash(ProtocolVersion.H005),
                session.getEncryptionHandler().getHash(bank.getEncrKey(ProtocolVersion.H005)));

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ObjectOutputStream oos = new ObjectOutputStream(bos)) {
            oos.writeObject(bank);
        }
        try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()))) {
            // The certificate bytes of the authentication key must come back unchanged after
            // serialization.
            CertificateAsKey read = (CertificateAsKey) ((EbicsBankImpl) ois.readObject()).getAuthKey(ProtocolVersion.H005);
            assertArrayEquals(((CertificateAsKey) bank.getAuthKey(ProtocolVersion.H005)).getCertificate(), read.getCertificate());
        }
        // keys without certificates are refused from H005 on
        assertThrows(IllegalArgumentException.class, () -> new KeyManagement(session).sendHIA(
                user.encryptionKey.getPublicKey(), null, user.authenticationKey.getPublicKey(), null));
    }

    @Test
    void hsaAfterIniAndBankKeysWithAnotherDigest() throws Exception {
        TestUser user = user(ProtocolVersion.H004, "USER0003");
        EbicsSession session = new EbicsSession(user, user);
        KeyManagement keyManagement = new KeyManagement(session);
        // The result of sendINI is not checked here; HSA then registers the encryption and
        // authentication keys in place of HIA.
        keyManagement.sendINI(SignatureVersion.A006, user.signatureKey.getPublicKey(), null);
        assertNotNull(keyManagement.sendHSA(user.encryptionKey.getPublicKey(), user.authenticationKey.getPublicKey()));

        // The array is cloned so the bank's own hash stays intact; XOR with 1 flips the lowest bit
        // of the first byte, so 0x3A would become 0x3B and the hash no longer matches.
        byte[] wrong = StandInBankSupport.bank.getEncryptionKeyHash(ProtocolVersion.H004).clone();
        wrong[0] ^= 1;
        ((EbicsBankImpl) user.getPartner().getBank()).setDigests(ProtocolVersion.H004, wrong,
                StandInBankSupport.bank.getAuthenticationKeyHash(ProtocolVersion.H004));
        // HPB compares the received key against the configured hash and fails; getFound carries
        // the hash of the key actually received.
        DifferingKeyDigestException e = assertThrows(DifferingKeyDigestException.class, session::sendHPB);
        assertArrayEquals(StandInBankSupport.bank.getEncryptionKeyHash(ProtocolVersion.H004), e.getFound());
        // A key that fails the check is not stored.
        assertNull(user.getPartner().getBank().getEncrKey(ProtocolVersion.H004));
    }

    @Test
    void requestsChangedAfterSigningAreRefused() throws Exception {
        TestUser user = user(ProtocolVersion.H004, "USER0004");
        EbicsSession session = initialised(user);
        // the engine changes the nonce, an authenticated part, after the request was signed
        session.setEngineFactory(url -> new EbicsHttpEngine() {
            final EbicsHttpEngineImpl engine = new EbicsHttpEngineImpl();

            @Override
            public OutputStream getOutputStream(URL url) throws IOException {
                final OutputStream out = engine.getOutputStream(url);
                // The whole request is buffered in memory and altered only on close, when it is
                // complete.
                return new ByteArrayOutputStream() {
                    @Override
                    public void close() throws IOException {
                        String xml = new String(toByteArray(), StandardCharsets.UTF_8);
                        // Adding 7, the length of "<Nonce>", puts i at the first character of the
                        // nonce value; for "<Nonce>0F3A" i points at '0'.
                        int i = xml.indexOf("<Nonce>") + 7;
                        // The character is always changed: '0' becomes '1' and every other
                        // character becomes '0'.
                        xml = xml.substring(0, i) + (xml.charAt(i) == '0' ? '1' : '0') + xml.substring(i + 1);
                        out.write(xml.getBytes(StandardCharsets.UTF_8));
                        // Closing the real engine's stream is what sends the altered request.
                        out.close();
                    }
                };
            }

            @Override
            public InputStream getInputStream() throws IOException {
                // The response is read fully into memory before the caller parses it.
                return new ByteArrayInputStream(Streams.readAll(engine.getInputStream()));
            }
        });
        // Both orders are refused, because every request now fails the bank's check of the
        // authenticated parts.
        assertThrows(AuthenticationFailedException.class, session::sendHPB);
        assertThrows(AuthenticationFailedException.class, () -> new KeyManagement(session).lockAccess());
    }
}
