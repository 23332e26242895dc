package de.garvovio.ebics.client;

import de.garvovio.bank.StandInBank;
import de.garvovio.ebics.schema.types.ProtocolVersion;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Starts the stand-in bank once per test run, with its folder under target/, and lets the library's engine trust it.
 */
class StandInBankSupport {

    static StandInBank bank;
    static File folder;

    static void start() throws Exception {
        // Later calls return at once, so the first caller's bank and SSL context stay in use for
        // the whole run.
        if (bank != null)
            return;
        // target must already exist, because createTempDirectory does not create the parent
        // folder.
        folder = Files.createTempDirectory(new File("target").toPath(), "bank").toFile();
        bank = new StandInBank("EBIXHOST", folder);
        // configuredBank reads the URL back from the bank, so no port is fixed anywhere here.
        bank.start(0);
        // load(null, null) creates an empty store, which then holds just the bank's TLS
        // certificate.
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("bank", bank.getTlsCertificate());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        // The context is set through a static setter, so every test in the run uses it.
        EbicsHttpEngineImpl.setSSLContext(context);
    }

    /**
     * A bank as the caller configures it, with the key hashes the stand-in printed.
     */
    static EbicsBankImpl configuredBank(ProtocolVersion pv) throws Exception {
        // HPB checks the keys it receives against the hashes passed here.
        return new EbicsBankImpl(bank.getHostId(), bank.getURL(), pv, bank.getEncryptionKeyHash(pv),
                bank.getAuthenticationKeyHash(pv));
    }
}
