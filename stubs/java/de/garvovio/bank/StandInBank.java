/*
 * STAND-IN: a small EBICS bank server for tests and the README example, not a bank product.
 * The real bank is a host these machines lack. This one serves EBICS over HTTPS on the loopback
 * address, built on the library's own schema and security classes. It keeps its subscribers in
 * memory, checks the authentication signature of every signed request and the electronic
 * signatures of orders, decrypts and stores uploaded files and serves the files placed in its
 * download folders.
 */
package de.garvovio.bank;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import de.garvovio.bcs.core.OrderNumber;
import de.garvovio.crypto.BCRSAPkcs1PaddingCipher;
import de.garvovio.ebics.client.CertificateAsKey;
import de.garvovio.ebics.client.KeyManagement;
import de.garvovio.ebics.client.SendTransferState;
import de.garvovio.ebics.schema.AuthenticableRootElement;
import de.garvovio.ebics.schema.Base64Element;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsHandler;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.EbicsRootElement;
import de.garvovio.ebics.schema.EbicsRootParser;
import de.garvovio.ebics.schema.EbicsSignatureContentHandler;
import de.garvovio.ebics.schema.RootChoiceParser;
import de.garvovio.ebics.schema.SignatureContentHandler;
import de.garvovio.ebics.schema.SignedInfoSignatureContentHandler;
import de.garvovio.ebics.schema.SimpleStringElement;
import de.garvovio.ebics.schema.h003.HCSRequestOrderData;
import de.garvovio.ebics.schema.h004.H3KRequestOrderData;
import de.garvovio.ebics.schema.keymgmtrequest.EbicsNoPubKeyDigestsRequest;
import de.garvovio.ebics.schema.keymgmtrequest.EbicsUnsecuredRequest;
import de.garvovio.ebics.schema.keymgmtrequest.EbicsUnsignedRequest;
import de.garvovio.ebics.schema.keymgmtrequest.UnsignedRequestDataTransfer;
import de.garvovio.ebics.schema.keymgmtrequest.UnsignedRequestStaticHeader;
import de.garvovio.ebics.schema.keymgmtresponse.EbicsKeyManagementResponse;
import de.garvovio.ebics.schema.keymgmtresponse.KeyManagementResponseBody;
import de.garvovio.ebics.schema.keymgmtresponse.KeyManagementResponseDataTransfer;
import de.garvovio.ebics.schema.keymgmtresponse.KeyManagementResponseHeader;
import de.garvovio.ebics.schema.keymgmtresponse.KeyManagementResponseMutableHeader;
import de.garvovio.ebics.schema.orders.HCARequestOrderData;
import de.garvovio.ebics.schema.orders.HIARequestOrderData;
import de.garvovio.ebics.schema.orders.HPBResponseOrderData;
import de.garvovio.ebics.schema.orders.HPDAccessParams;
import de.garvovio.ebics.schema.orders.HPDProtocolParams;
import de.garvovio.ebics.schema.orders.HPDResponseOrderData;
import de.garvovio.ebics.schema.orders.HPDVersion;
import de.garvovio.ebics.schema.orders.HSARequestOrderData;
import de.garvovio.ebics.schema.orders.OrderSignature;
import de.garvovio.ebics.schema.orders.TransferReceipt;
import de.garvovio.ebics.schema.orders.UserSignatureData;
import de.garvovio.ebics.schema.request.DataTransfer;
import de.garvovio.ebics.schema.request.EbicsRequest;
import de.garvovio.ebics.schema.request.OrderID;
import de.garvovio.ebics.schema.request.OrderType;
import de.garvovio.ebics.schema.request.Static;
import de.garvovio.ebics.schema.response.EbicsResponse;
import de.garvovio.ebics.schema.response.ResponseBody;
import de.garvovio.ebics.schema.response.ResponseHeader;
import de.garvovio.ebics.schema.response.ResponseMutableHeader;
import de.garvovio.ebics.schema.response.ResponseStaticHeader;
import de.garvovio.ebics.schema.s001.OrderSignatureDataType;
import de.garvovio.ebics.schema.s001.SignaturePubKeyOrderData;
import de.garvovio.ebics.schema.signature.CanonicalizationMethod;
import de.garvovio.ebics.schema.signature.DigestMethod;
import de.garvovio.ebics.schema.signature.Reference;
import de.garvovio.ebics.schema.signature.Signature;
import de.garvovio.ebics.schema.signature.SignatureMethod;
import de.garvovio.ebics.schema.signature.SignatureValue;
import de.garvovio.ebics.schema.signature.SignedInfo;
import de.garvovio.ebics.schema.signature.Transforms;
import de.garvovio.ebics.schema.signature.X509Data;
import de.garvovio.ebics.schema.types.AuthenticatedReturnCode;
import de.garvovio.ebics.schema.types.AuthenticationPubKeyInfo;
import de.garvovio.ebics.schema.types.AuthenticationVersion;
import de.garvovio.ebics.schema.types.EncryptionPubKeyInfo;
import de.garvovio.ebics.schema.types.EncryptionVersion;
import de.garvovio.ebics.schema.types.HostID;
import de.garvovio.ebics.schema.types.NumSegments;
import de.garvovio.ebics.schema.types.ProtocolVersion;
import de.garvovio.ebics.schema.types.PubKeyInfo;
import de.garvovio.ebics.schema.types.PubKeyValue;
import de.garvovio.ebics.schema.types.ReportText;
import de.garvovio.ebics.schema.types.ReturnCode;
import de.garvovio.ebics.schema.types.SegmentNumber;
import de.garvovio.ebics.schema.types.SignatureVersion;
import de.garvovio.ebics.schema.types.TransactionID;
import de.garvovio.ebics.schema.types.TransactionPhase;
import de.garvovio.ebics.security.AuthenticationHandler;
import de.garvovio.ebics.security.EncryptionHandler;
import de.garvovio.ebics.security.SignatureHandler;
import de.garvovio.io.Streams;
import de.garvovio.util.HexTool;
import de.garvovio.zkasecurity.A004PublicKey;
import de.garvovio.zkasecurity.A004Verifier;
import de.garvovio.zkasecurity.A005PublicKey;
import de.garvovio.zkasecurity.A006PublicKey;
import de.garvovio.zkasecurity.DirectSecurity;
import de.garvovio.zkasecurity.E002PrivateKey;
import de.garvovio.zkasecurity.X001PublicKey;
import de.garvovio.zkasecurity.X002PrivateKey;
import de.garvovio.zkasecurity.X002PublicKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.security.auth.x500.X500Principal;

/**
 * Stand-in EBICS bank: see the comment at the top of this file.
 */
public class StandInBank {

    private static final Logger LOGGER = Logger.getLogger(StandInBank.class.getName());

    private static final int BLOCK_SIZE = SendTransferState.BLOCK_SIZE;

    private static final ProtocolVersion[] VERSIONS = { ProtocolVersion.H002, ProtocolVersion.H003, ProtocolVersion.H004,
            ProtocolVersion.H005 };

    /**
     * Orders whose content changes the subscriber, so they must be signed.
     */
    private static final java.util.List<OrderType> KEY_ORDERS = Arrays.asList(OrderType.SPR, OrderType.HCA, OrderType.HCS, OrderType.PUB);

    private final String hostId;
    private final File folder;
    private final E002PrivateKey encrKey;
    private final X002PrivateKey authKey;
    private final X509Certificate encrCert;
    private final X509Certificate authCert;
    private final KeyPair tlsKeys;
    private final X509Certificate tlsCert;
    private final Map<String, Subscriber> subscribers = new HashMap<String, Subscriber>();
    private final Map<String, Transaction> transactions = new HashMap<String, Transaction>();
    private final SecureRandom random = new SecureRandom();
    private String lastOrderNumber = "Z000";
    private HttpsServer server;
    private URL url;

    /**
     * Makes the bank's E002 and X002 keys with their certificates and a TLS certificate for
     * localhost.
     *
     * @param folder Uploads go to folder/received, downloads come from folder/download/ORDERTYPE.
     */
    public StandInBank(String hostId, File folder) throws GeneralSecurityException {
        this.hostId = hostId;
        this.folder = folder;
        X500Principal bank = new X500Principal("CN=" + hostId);
        encrKey = new E002PrivateKey(hostId, (SecureRandom) null);
        authKey = new X002PrivateKey(hostId, (SecureRandom) null);
        encrCert = EncryptionHandler.createSelfSignedCertificate(encrKey, bank, false);
        authCert = AuthenticationHandler.createSelfSignedCertificate(authKey, bank, false);
        KeyPairGenerator kpg = DirectSecurity.getRSAKeyPairGenerator();
        kpg.initialize(2048);
        tlsKeys = kpg.generateKeyPair();
        tlsCert = AuthenticationHandler.createSelfSignedCertificate(tlsKeys, new X500Principal("CN=localhost"), false);
    }

    /**
     * Serves https://localhost:port/ebics on the loopback address; port 0 takes a free port.
     */
    public URL start(int port) throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setKeyEntry("tls", tlsKeys.getPrivate(), new char[0], new X509Certificate[] { tlsCert });
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, new char[0]);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/ebics", this::handle);
        server.start();
        url = new URL("https://localhost:" + server.getAddress().getPort() + "/ebics");
        return url;
    }

    public void stop() {
        server.stop(0);
    }

    public URL getURL() {
        return url;
    }

    public String getHostId() {
        return hostId;
    }

    public X509Certificate getTlsCertificate() {
        return tlsCert;
    }

    /**
     * The hash of the bank's encryption key that a subscriber checks: over the key up to H004,
     * over its certificate from H005 on.
     */
    public byte[] getEncryptionKeyHash(ProtocolVersion pv) throws GeneralSecurityException {
        return EncryptionHandler.getInstance(pv).getHash(publicKey(pv, encrCert, encrKey.getPublicKey()));
    }

    public byte[] getAuthenticationKeyHash(ProtocolVersion pv) throws GeneralSecurityException {
        return AuthenticationHandler.getInstance(pv).getHash(publicKey(pv, authCert, authKey.getPublicKey()));
    }

    private static RSAPublicKey publicKey(ProtocolVersion pv, X509Certificate cert, RSAPublicKey key)
            throws GeneralSecurityException {
        return pv.compareTo(ProtocolVersion.H005) >= 0 ? new CertificateAsKey(cert.getEncoded()) : key;
    }

    public File getReceivedFolder() {
        return new File(folder, "received");
    }

    public File getDownloadFolder(String orderType) {
        return new File(new File(folder, "download"), orderType);
    }

    /**
     * Arguments: port (default 0), folder (default "bank"), host ID (default EBIXHOST). Prints the
     * URL, the host ID and the key hashes and writes the TLS certificate to folder/tls.pem.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File folder = new File(args.length > 1 ? args[1] : "bank");
        StandInBank bank = new StandInBank(args.length > 2 ? args[2] : "EBIXHOST", folder);
        URL url = bank.start(port);
        folder.mkdirs();
        File pem = new File(folder, "tls.pem");
        try (Writer w = Files.newBufferedWriter(pem.toPath(), StandardCharsets.US_ASCII)) {
            w.write("-----BEGIN CERTIFICATE-----\n"
                    + Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(bank.tlsCert.getEncoded())
                    + "\n-----END CERTIFICATE-----\n");
        }
        System.out.println("URL " + url);
        System.out.println("HostID " + bank.hostId);
        for (ProtocolVersion pv : VERSIONS) {
            System.out.println(pv.getValue() + " encryption key hash " + HexTool.toHex(bank.getEncryptionKeyHash(pv)));
            System.out.println(pv.getValue() + " authentication key hash " + HexTool.toHex(bank.getAuthenticationKeyHash(pv)));
        }
        System.out.println("TLS certificate " + pem.getAbsolutePath());
        System.out.println("Uploads to " + bank.getReceivedFolder().getAbsolutePath() + ", downloads from "
                + new File(folder, "download").getAbsolutePath() + File.separator + "ORDERTYPE");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] response;
        try {
            response = EbicsPrintStream.toByteArray(process(Streams.readAll(exchange.getRequestBody())));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Bad request", e);
            response = ("Bad request: " + e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(400, response.length);
            exchange.getResponseBody().write(response);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        exchange.sendResponseHeaders(200, response.length);
        exchange.getResponseBody().write(response);
        exchange.close();
    }

    /**
     * The digests of a request as received: of its authenticated parts and of its SignedInfo.
     */
    private static class Received {
        final SignatureContentHandler parts = new EbicsSignatureContentHandler();
        final SignatureContentHandler signedInfo = new SignedInfoSignatureContentHandler();
        final EbicsElement request;
        final ProtocolVersion pv;

        Received(byte[] xml) throws Exception {
            RootChoiceParser root = new RootChoiceParser();
            for (ProtocolVersion pv : VERSIONS) {
                root.addParser(EbicsUnsecuredRequest.createParser(pv));
                root.addParser(EbicsUnsignedRequest.createParser(pv));
                root.addParser(EbicsNoPubKeyDigestsRequest.createParser(pv));
                root.addParser(EbicsRequest.createParser(pv));
            }
            parts.setNextHandler(signedInfo);
            EbicsHandler handler = new EbicsHandler(root);
            handler.setSignatureHandler(parts);
            request = handler.parse(new ByteArrayInputStream(xml), (String) null);
            pv = request instanceof EbicsUnsecuredRequest ? ((EbicsUnsecuredRequest) request).getVersion()
                    : request instanceof EbicsUnsignedRequest ? ((EbicsUnsignedRequest) request).getVersion()
                    : ((AuthenticableRootElement) request).getVersion();
        }

        /**
         * Checks SignedInfo against the authenticated parts and the signature value with the
         * subscriber's authentication key.
         */
        boolean authentic(RSAPublicKey key) {
            Signature signature = ((AuthenticableRootElement) request).getAuthSignature();
            try {
                signature.getSignedInfo().checkAuthentication(pv, parts.digest().digest());
                BCRSAPkcs1PaddingCipher rsa = new BCRSAPkcs1PaddingCipher();
                rsa.init(Cipher.DECRYPT_MODE, key);
                return Arrays.equals(authenticationData(pv, signedInfo.digest()), rsa.doFinal(signature.getSignatureValue().getValue()));
            } catch (Exception e) {
                return false;
            }
        }
    }

    private EbicsRootElement process(byte[] xml) throws Exception {
        Received received = new Received(xml);
        if (received.request instanceof EbicsUnsecuredRequest)
            return unsecured(received.pv, (EbicsUnsecuredRequest) received.request);
        if (received.request instanceof EbicsUnsignedRequest)
            return unsigned(received.pv, (EbicsUnsignedRequest) received.request);
        if (received.request instanceof EbicsNoPubKeyDigestsRequest)
            return hpb(received);
        return ebicsRequest(received);
    }

    private static class Subscriber {
        SignatureVersion signatureVersion;
        RSAPublicKey signatureKey;
        RSAPublicKey authenticationKey;
        RSAPublicKey encryptionKey;
        boolean suspended;

        /**
         * A subscriber counts as ready here as soon as all three keys are stored, whereas under
         * EBICS the bank sets a subscriber to Ready only after it has checked the initialisation
         * letters for INI and HIA, which this stub never asks for.
         */
        boolean ready() {
            return signatureKey != null && authenticationKey != null && encryptionKey != null && !suspended;
        }
    }

    private Subscriber subscriber(SimpleStringElement partnerID, SimpleStringElement userID, boolean create) {
        String id = partnerID.getValue() + '/' + userID.getValue();
        Subscriber s = subscribers.get(id);
        if (s == null && create)
            subscribers.put(id, s = new Subscriber());
        return s;
    }

    private OrderID nextOrderID() {
        lastOrderNumber = OrderNumber.next(lastOrderNumber);
        return new OrderID(lastOrderNumber);
    }

    /**
     * The technical return code of a request the subscriber may not send, or null.
     */
    private ReturnCode refuse(HostID hostID, Subscriber s, boolean ready) {
        if (!hostId.equals(hostID.getValue()))
            return ReturnCode.EBICS_INVALID_HOSTID;
        if (s == null)
            return ReturnCode.EBICS_USER_UNKNOWN;
        if (s.suspended || ready && !s.ready())
            return ReturnCode.EBICS_INVALID_USER_OR_USER_STATE;
        return null;
    }

    private EbicsKeyManagementResponse keyManagementResponse(ProtocolVersion pv, ReturnCode code,
            AuthenticatedReturnCode business, OrderID orderID) {
        KeyManagementResponseMutableHeader mutable = new KeyManagementResponseMutableHeader(Locale.ENGLISH, code);
        mutable.setOrderID(orderIDIn(pv, orderID));
        return new EbicsKeyManagementResponse(pv, new KeyManagementResponseHeader(mutable), new KeyManagementResponseBody(business));
    }

    /**
     * Up to H003 the client names the order ID in its request and the response carries none.
     */
    private static OrderID orderIDIn(ProtocolVersion pv, OrderID orderID) {
        return pv.compareTo(ProtocolVersion.H004) >= 0 ? orderID : null;
    }

    private EbicsKeyManagementResponse keyManagementResponse(ProtocolVersion pv, ReturnCode code) {
        return keyManagementResponse(pv, code, AuthenticatedReturnCode.EBICS_OK, null);
    }

    /**
     * INI and HIA: the subscriber's keys, not yet signed.
     */
    private EbicsRootElement unsecured(ProtocolVersion pv, EbicsUnsecuredRequest request) throws Exception {
        de.garvovio.ebics.schema.keymgmtrequest.UnsecuredRequestStaticHeader sh = request.getHeader().getStatic();
        // Any partner and user pair that sends INI or HIA is created on the spot in this stub,
        // whereas under EBICS the bank sets up each subscriber beforehand and refuses an unknown
        // one.
        Subscriber s = subscriber(sh.getPartnerID(), sh.getUserID(), true);
        ReturnCode refused = refuse(sh.getHostID(), s, false);
        if (refused != null)
            return keyManagementResponse(pv, refused);
        InputStream orderData = request.getBody().getDataTransfer().getOrderData();
        OrderType orderType = sh.getOrderDetails().getOrderType();
        if (orderType.equals(OrderType.INI) && pv.equals(ProtocolVersion.H002)) {
            // H002 carries the A004 key in its letter format
            s.signatureVersion = SignatureVersion.A004;
            s.signatureKey = A004PublicKey.fromINI(Streams.readAll(orderData)).getPublicKey();
        } else if (orderType.equals(OrderType.INI)) {
            SignaturePubKeyOrderData ini = new SignaturePubKeyOrderData(pv);
            try {
                parse(orderData, new EbicsRootParser(ini.namespace(), ini));
            } catch (Exception e) {
                // the A004 letter format is H002's only
                return keyManagementResponse(pv, ReturnCode.EBICS_OK,
                        AuthenticatedReturnCode.EBICS_KEYMGMT_UNSUPPORTED_VERSION_SIGNATURE, null);
            }
            s.signatureVersion = ini.getSignaturePubKeyInfo().getSignatureVersion();
            s.signatureKey = ini.getSignaturePubKeyInfo().getPublicKey();
        } else if (orderType.equals(OrderType.HIA)) {
            HIARequestOrderData hia = new HIARequestOrderData(pv);
            parse(orderData, new EbicsRootParser(pv.getNamespace(), hia));
            s.authenticationKey = hia.getAuthenticationPubKeyInfo().getPublicKey();
            s.encryptionKey = hia.getEncryptionPubKeyInfo().getPublicKey();
        } else
            return keyManagementResponse(pv, ReturnCode.EBICS_INVALID_ORDER_TYPE);
        return keyManagementResponse(pv, ReturnCode.EBICS_OK, AuthenticatedReturnCode.EBICS_OK, nextOrderID());
    }

    /**
     * HSA and H3K: keys with an electronic signature over them.
     */
    @SuppressWarnings("deprecation")
    private EbicsRootElement unsigned(ProtocolVersion pv, EbicsUnsignedRequest request) throws Exception {
        UnsignedRequestStaticHeader sh = request.getHeader().getStatic();
        OrderType orderType = sh.getOrderDetails().getOrderType();
        boolean h3k = orderType.equals(OrderType.H3K);
        Subscriber s = subscriber(sh.getPartnerID(), sh.getUserID(), h3k);
        ReturnCode refused = refuse(sh.getHostID(), s, false);
        if (refused != null)
            return keyManagementResponse(pv, refused);
        UnsignedRequestDataTransfer dataTransfer = request.getBody().getDataTransfer();
        byte[] orderData = Streams.readAll(dataTransfer.getOrderData());
        UserSignatureData usd = dataTransfer.getSignatureData(pv);
        Subscriber keys = new Subscriber();
        if (h3k) {
            H3KRequestOrderData h3kData = new H3KRequestOrderData();
            parse(new ByteArrayInputStream(orderData), new EbicsRootParser(pv.getNamespace(), h3kData));
            keys.signatureVersion = h3kData.getSignatureCertificateInfo().getSignatureVersion();
            keys.signatureKey = certificateKey(h3kData.getSignatureCertificateInfo().getX509Data());
            keys.authenticationKey = certificateKey(h3kData.getAuthenticationCertificateInfo().getX509Data());
            keys.encryptionKey = certificateKey(h3kData.getEncryptionCertificateInfo().getX509Data());
        } else if (orderType.equals(OrderType.HSA)) {
            HSARequestOrderData hsa = new HSARequestOrderData(pv);
            parse(new ByteArrayInputStream(orderData), new EbicsRootParser(pv.getNamespace(), hsa));
            keys.authenticationKey = hsa.getAuthenticationPubKeyInfo().getPublicKey();
            keys.encryptionKey = hsa.getEncryptionPubKeyInfo().getPublicKey();
        } else
            return keyManagementResponse(pv, ReturnCode.EBICS_INVALID_ORDER_TYPE);
        // H3K is signed with the key it brings, HSA with the one the bank knows
        if (!verify(usd, h3k ? keys : null, orderData))
            return keyManagementResponse(pv, ReturnCode.EBICS_OK, AuthenticatedReturnCode.EBICS_SIGNATURE_VERIFICATION_FAILED, null);
        if (h3k) {
            s.signatureVersion = keys.signatureVersion;
            s.signatureKey = keys.signatureKey;
        }
        s.authenticationKey = keys.authenticationKey;
        s.encryptionKey = keys.encryptionKey;
        return keyManagementResponse(pv, ReturnCode.EBICS_OK, AuthenticatedReturnCode.EBICS_OK, nextOrderID());
    }

    private static RSAPublicKey certificateKey(X509Data x509Data) throws Exception {
        return new CertificateAsKey((byte[]) x509Data.getMainKey()[1]);
    }

    private static void parse(InputStream in, EbicsRootParser root) throws Exception {
        EbicsHandler.parse(in, root, null);
    }

    /**
     * Every signature must verify over the digest of the order data with its signer's key: the
     * given subscriber's, or else that of the subscriber the signature names.
     */
    private boolean verify(UserSignatureData usd, Subscriber only, byte[] orderData) {
        if (usd == null || usd.getSignatures().isEmpty())
            return false;
        for (EbicsElement e : usd.getSignatures()) {
            // H002 carries A004 signature files, which name the user themselves
            OrderSignature file = e instanceof OrderSignature ? (OrderSignature) e : null;
            OrderSignatureDataType signature = file == null ? (OrderSignatureDataType) e : null;
            Subscriber signer = only != null ? only : file != null ? subscriber(file.getPartnerID(), file.getUserID(), false)
                    : subscriber(signature.getPartnerID(), signature.getUserID(), false);
            SignatureVersion version = file != null ? SignatureVersion.A004 : signature.getSignatureVersion();
            byte[] value = file != null ? file.getValue() : signature.getSignatureValue().getValue();
            try {
                if (signer == null || signer.signatureKey == null || !version.equals(signer.signatureVersion))
                    return false;
                if (version.equals(SignatureVersion.A004)) {
                    // the verifier takes the digest of the order data itself
                    A004Verifier verifier = new A004Verifier(new A004PublicKey(null, signer.signatureKey));
                    verifier.addBytes(orderData, 0, orderData.length);
                    if (value.length != 512 || !verifier.verify(value))
                        return false;
                    continue;
                }
                byte[] digest = SignatureHandler.getInstance(version).getMessageDigest().digest(orderData);
                if (version.equals(SignatureVersion.A005))
                    new A005PublicKey(signer.signatureKey).verify(value, digest);
                else if (version.equals(SignatureVersion.A006))
                    new A006PublicKey(signer.signatureKey).verify(value, digest);
                else
                    return false;
            } catch (GeneralSecurityException gse) {
                return false;
            }
        }
        return true;
    }

    /**
     * HPB: the bank's keys, encrypted for the subscriber.
     */
    private EbicsRootElement hpb(Received received) throws Exception {
        ProtocolVersion pv = received.pv;
        de.garvovio.ebics.schema.keymgmtrequest.NoPubKeyDigestsRequestStaticHeader sh =
                ((EbicsNoPubKeyDigestsRequest) received.request).getHeader().getStatic();
        Subscriber s = subscriber(sh.getPartnerID(), sh.getUserID(), false);
        ReturnCode refused = refuse(sh.getHostID(), s, true);
        if (refused == null && !received.authentic(s.authenticationKey))
            refused = ReturnCode.EBICS_AUTHENTICATION_FAILED;
        if (refused != null)
            return keyManagementResponse(pv, refused);
        AuthenticationPubKeyInfo auth = new AuthenticationPubKeyInfo(AuthenticationHandler.getInstance(pv).getVersion());
        EncryptionPubKeyInfo encr = new EncryptionPubKeyInfo(EncryptionHandler.getInstance(pv).getVersion());
        // certificates from H003 on
        if (pv.compareTo(ProtocolVersion.H003) >= 0) {
            auth.setX509Data(new X509Data(Collections.singletonList(authCert)));
            encr.setX509Data(new X509Data(Collections.singletonList(encrCert)));
        }
        if (pv.compareTo(ProtocolVersion.H005) < 0) {
            auth.setPubKeyValue(new PubKeyValue(new de.garvovio.ebics.schema.signature.RSAKeyValue(authKey.getPublicKey())));
            encr.setPubKeyValue(new PubKeyValue(new de.garvovio.ebics.schema.signature.RSAKeyValue(encrKey.getPublicKey())));
        }
        KeyManagementResponseDataTransfer dataTransfer = new KeyManagementResponseDataTransfer(
                EbicsPrintStream.toByteArray(new HPBResponseOrderData(pv, auth, encr, new HostID(hostId))));
        dataTransfer.encrypt(s.encryptionKey, null, EncryptionHandler.getInstance(pv));
        EbicsKeyManagementResponse response = keyManagementResponse(pv, ReturnCode.EBICS_OK, AuthenticatedReturnCode.EBICS_OK, nextOrderID());
        response.getBody().setDataTransfer(dataTransfer);
        return response;
    }

    /**
     * An upload or download in progress.
     */
    private static class Transaction {
        final Subscriber subscriber;
        final OrderType orderType;
        final OrderID orderID;
        final int numSegments;
        final boolean download;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        SecretKey key;
        UserSignatureData signatures;
        File file;

        Transaction(Subscriber subscriber, OrderType orderType, OrderID orderID, int numSegments, boolean download) {
            this.subscriber = subscriber;
            this.orderType = orderType;
            this.orderID = orderID;
            this.numSegments = numSegments;
            this.download = download;
        }
    }

    private EbicsResponse ebicsRequest(Received received) throws Exception {
        ProtocolVersion pv = received.pv;
        EbicsRequest request = (EbicsRequest) received.request;
        Static sh = request.getHeader().getStatic();
        TransactionPhase phase = request.getHeader().getMutable().getTransactionPhase();
        Transaction tx = null;
        Subscriber s;
        if (phase.equals(TransactionPhase.INITIALIZATION)) {
            Static.Initialisation ini = sh.getInitialisation();
            s = subscriber(ini.getPartnerID(), ini.getUserID(), false);
        } else {
            tx = transactions.get(HexTool.toHex(sh.getTransactionID().getValue()));
            if (tx == null)
                return response(pv, phase, null, null, ReturnCode.EBICS_TX_UNKNOWN_TXID, AuthenticatedReturnCode.EBICS_OK, null);
            s = tx.subscriber;
        }
        ReturnCode refused = refuse(sh.getHostID(), s, true);
        if (refused == null && !received.authentic(s.authenticationKey))
            refused = ReturnCode.EBICS_AUTHENTICATION_FAILED;
        if (refused != null)
            return response(pv, phase, null, null, refused, AuthenticatedReturnCode.EBICS_OK, null);

        if (phase.equals(TransactionPhase.INITIALIZATION)) {
            Static.Initialisation ini = sh.getInitialisation();
            OrderType orderType = ini.getOrderDetails().getOrderType();
            OrderID orderID = ini.getOrderDetails().getOrderID() != null ? ini.getOrderDetails().getOrderID() : nextOrderID();
            DataTransfer dataTransfer = request.getBody().getInitialisationBody() == null ? null
                    : request.getBody().getInitialisationBody().getDataTransfer();
            if (dataTransfer == null)
                return startDownload(pv, s, orderType, orderID);
            tx = new Transaction(s, orderType, orderID, ini.getNumSegments().intValue(), false);
            tx.key = EncryptionHandler.getInstance(pv).getDecoded(
                    encrKey.decrypt(dataTransfer.getDataEncryption().getTransactionKey().getValue()));
            dataTransfer.decrypt(EncryptionHandler.getInstance(pv), tx.key);
            tx.signatures = dataTransfer.getSignatureData(pv);
            if (tx.numSegments == 0)
                return finishUpload(pv, phase, null, tx);
            return response(pv, phase, new ResponseStaticHeader(register(tx), null), null, ReturnCode.EBICS_OK, AuthenticatedReturnCode.EBICS_OK, orderID);
        }
        SegmentNumber segment = phase.equals(TransactionPhase.TRANSFER) ? request.getHeader().getMutable().getSegmentNumber() : null;
        if (phase.equals(TransactionPhase.TRANSFER) && !tx.download) {
            tx.data.write(request.getBody().getInitialisationBody().getDataTransfer().getRawOrderData());
            if (segment.intValue() < tx.numSegments)
                return response(pv, phase, null, segment, ReturnCode.EBICS_OK, AuthenticatedReturnCode.EBICS_OK, tx.orderID);
            transactions.remove(HexTool.toHex(sh.getTransactionID().getValue()));
            return finishUpload(pv, phase, segment, tx);
        }
        if (phase.equals(TransactionPhase.TRANSFER))
            return downloadResponse(pv, phase, sh.getTransactionID(), tx, segment.intValue(), null);
        // the receipt of a download
        transactions.remove(HexTool.toHex(sh.getTransactionID().getValue()));
        TransferReceipt receipt = request.getBody().getTransferReceipt();
        boolean done = receipt.getReceiptCode().isSuccess();
        if (done && tx.file != null)
            tx.file.renameTo(new File(tx.file.getPath() + ".fetched"));
        return response(pv, phase, null, null, done ? ReturnCode.EBICS_DOWNLOAD_POSTPROCESS_DONE
                : ReturnCode.EBICS_DOWNLOAD_POSTPROCESS_SKIPPED, AuthenticatedReturnCode.EBICS_OK, null);
    }

    /**
     * Checks the signatures of the complete order data and carries the order out: key changes,
     * SPR, or the file stored in the received folder.
     */
    @SuppressWarnings("deprecation")
    private EbicsResponse finishUpload(ProtocolVersion pv, TransactionPhase phase, SegmentNumber segment, Transaction tx)
            throws Exception {
        byte[] orderData = tx.numSegments == 0 ? KeyManagement.buildLockAccess()
                : Streams.readAll(new InflaterInputStream(EncryptionHandler.getInstance(pv).decryptContent(tx.key,
                        new ByteArrayInputStream(tx.data.toByteArray()))));
        Subscriber s = tx.subscriber;
        boolean signed = tx.signatures != null && !tx.signatures.getSignatures().isEmpty();
        if ((signed || KEY_ORDERS.contains(tx.orderType)) && !verify(tx.signatures, null, orderData))
            return response(pv, phase, null, segment, ReturnCode.EBICS_OK, AuthenticatedReturnCode.EBICS_SIGNATURE_VERIFICATION_FAILED, tx.orderID);
        if (tx.orderType.equals(OrderType.SPR)) {
            s.suspended = true;
        } else if (tx.orderType.equals(OrderType.HCA)) {
            HCARequestOrderData hca = new HCARequestOrderData(pv);
            parse(new ByteArrayInputStream(orderData), new EbicsRootParser(pv.getNamespace(), hca));
            setKeys(s, hca.getAuthenticationPubKeyInfo(), hca.getEncryptionPubKeyInfo());
        } else if (tx.orderType.equals(OrderType.HCS)) {
            HCSRequestOrderData hcs = new HCSRequestOrderData(pv);
            parse(new ByteArrayInputStream(orderData), new EbicsRootParser(pv.getNamespace(), hcs));
            setKeys(s, hcs.getAuthenticationPubKeyInfo(), hcs.getEncryptionPubKeyInfo());
            s.signatureVersion = hcs.getSignaturePubKeyInfo().getSignatureVersion();
            s.signatureKey = hcs.getSignaturePubKeyInfo().getPublicKey();
        } else if (tx.orderType.equals(OrderType.PUB)) {
            SignaturePubKeyOrderData pub = new SignaturePubKeyOrderData(pv);
            parse(new ByteArrayInputStream(orderData), new EbicsRootParser(pub.namespace(), pub));
            s.signatureVersion = pub.getSignaturePubKeyInfo().getSignatureVersion();
            s.signatureKey = pub.getSignaturePubKeyInfo().getPublicKey();
        } else {
            File received = getReceivedFolder();
            received.mkdirs();
            try (OutputStream out = new FileOutputStream(new File(received, tx.orderID.getValue() + "." + tx.orderType.getValue()))) {
                out.write(orderData);
            }
        }
        return response(pv, phase, null, segment, ReturnCode.EBICS_OK, AuthenticatedReturnCode.EBICS_OK, tx.orderID);
    }

    private static void setKeys(Subscriber s, PubKeyInfo auth, PubKeyInfo encr) throws Exception {
        s.authenticationKey = auth.getPublicKey();
        s.encryptionKey = encr.getPublicKey();
    }

    /**
     * HPD from the bank's own settings, other order types from the first file not yet fetched in
     * their download folder.
     */
    private EbicsResponse startDownload(ProtocolVersion pv, Subscriber s, OrderType orderType, OrderID orderID) throws Exception {
        File file = null;
        byte[] plain;
        if (orderType.equals(OrderType.HPD)) {
            plain = EbicsPrintStream.toByteArray(hpd(pv));
        } else {
            File[] files = getDownloadFolder(orderType.getValue()).listFiles((dir, name) -> !name.endsWith(".fetched"));
            if (files == null || files.length == 0)
                return response(pv, TransactionPhase.INITIALIZATION, null, null, ReturnCode.EBICS_OK,
                        AuthenticatedReturnCode.EBICS_NO_DOWNLOAD_DATA_AVAILABLE, null);
            Arrays.sort(files);
            file = files[0];
            plain = Files.readAllBytes(file.toPath());
        }
        EncryptionHandler handler = EncryptionHandler.getInstance(pv);
        SecretKey key = handler.createSecretKey();
        ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        OutputStream out = new DeflaterOutputStream(handler.encryptContent(key, encrypted));
        out.write(plain);
        out.close();
        Transaction tx = new Transaction(s, orderType, orderID, Math.max(1, (encrypted.size() + BLOCK_SIZE - 1) / BLOCK_SIZE), true);
        tx.key = key;
        tx.file = file;
        tx.data.write(encrypted.toByteArray());
        return downloadResponse(pv, TransactionPhase.INITIALIZATION, register(tx), tx, 1, orderID);
    }

    private TransactionID register(Transaction tx) {
        TransactionID id = new TransactionID(new byte[16]);
        random.nextBytes(id.getValue());
        transactions.put(HexTool.toHex(id.getValue()), tx);
        return id;
    }

    private EbicsResponse downloadResponse(ProtocolVersion pv, TransactionPhase phase, TransactionID id, Transaction tx,
            int segment, OrderID orderID) throws Exception {
        byte[] all = tx.data.toByteArray();
        int from = (segment - 1) * BLOCK_SIZE;
        DataTransfer dataTransfer = new DataTransfer();
        if (phase.equals(TransactionPhase.INITIALIZATION))
            dataTransfer.encrypt(EncryptionHandler.getInstance(pv), tx.subscriber.encryptionKey, null, tx.key);
        dataTransfer.setRawOrderData(Arrays.copyOfRange(all, from, Math.min(all.length, from + BLOCK_SIZE)));
        ResponseStaticHeader sh = phase.equals(TransactionPhase.INITIALIZATION)
                ? new ResponseStaticHeader(id, new NumSegments(tx.numSegments)) : null;
        return response(pv, phase, sh, new SegmentNumber(segment, segment == tx.numSegments), ReturnCode.EBICS_OK,
                AuthenticatedReturnCode.EBICS_OK, orderID, dataTransfer);
    }

    private HPDResponseOrderData hpd(ProtocolVersion pv) {
        HPDAccessParams access = new HPDAccessParams(Collections.singletonList(new HPDAccessParams.HPDUrl(url.toString())),
                new SimpleStringElement("Stand-in bank " + hostId));
        access.setHostID(new HostID(hostId));
        HPDVersion versions = new HPDVersion();
        versions.getProtocol().getList().addAll(Arrays.asList(VERSIONS));
        versions.getAuthentication().getList().addAll(Arrays.asList(AuthenticationVersion.X001, AuthenticationVersion.X002));
        versions.getEncryption().getList().addAll(Arrays.asList(EncryptionVersion.E001, EncryptionVersion.E002));
        versions.getSignature().getList().addAll(Arrays.asList(SignatureVersion.A004, SignatureVersion.A005, SignatureVersion.A006));
        return new HPDResponseOrderData(pv, access, new HPDProtocolParams(versions));
    }

    private EbicsResponse response(ProtocolVersion pv, TransactionPhase phase, ResponseStaticHeader sh, SegmentNumber segment,
            ReturnCode code, AuthenticatedReturnCode business, OrderID orderID) throws IOException {
        return response(pv, phase, sh, segment, code, business, orderID, null);
    }

    /**
     * A response signed with the bank's authentication key.
     */
    private EbicsResponse response(ProtocolVersion pv, TransactionPhase phase, ResponseStaticHeader sh, SegmentNumber segment,
            ReturnCode code, AuthenticatedReturnCode business, OrderID orderID, DataTransfer dataTransfer) throws IOException {
        ResponseMutableHeader mutable = new ResponseMutableHeader(phase, segment, code, ReportText.getReportFor(Locale.ENGLISH, code));
        mutable.setOrderID(orderIDIn(pv, orderID));
        EbicsResponse response = new EbicsResponse(pv, new ResponseHeader(sh != null ? sh : new ResponseStaticHeader(), mutable),
                new ResponseBody(dataTransfer, business));
        SignatureContentHandler parts = new EbicsSignatureContentHandler();
        new EbicsPrintStream(parts).printOut(response);
        SignatureValue value = new SignatureValue();
        boolean h002 = pv.equals(ProtocolVersion.H002);
        response.setAuthSignature(new Signature(new SignedInfo(CanonicalizationMethod.C14N, h002 ? SignatureMethod.RSA_SHA1
                : SignatureMethod.RSA_SHA256, new Reference("#xpointer(//*[@authenticate='true'])", new Transforms(),
                h002 ? DigestMethod.SHA1 : DigestMethod.SHA256,
                        new Base64Element(parts.digest().digest()))), value));
        SignatureContentHandler signedInfo = new SignedInfoSignatureContentHandler();
        new EbicsPrintStream(signedInfo).printOut(response);
        value.setSignature(authKey.authenticate(authenticationData(pv, signedInfo.digest())));
        return response;
    }

    /**
     * The digest with its DigestInfo prefix as the authentication signature covers it: X001 under
     * H002, X002 after.
     */
    private static byte[] authenticationData(ProtocolVersion pv, MessageDigest digest) {
        return pv.equals(ProtocolVersion.H002) ? X001PublicKey.digest(digest) : X002PublicKey.digest(digest);
    }
}
