/*
 * Round-trips EBICS order data through parse, print and parse again, checking that values survive
 * and that malformed documents are refused. Fixture XML comes from the /orderdata/ classpath
 * folder through resource. It is parsed by EbicsHandler under an EbicsRootParser or a request
 * parser and printed by EbicsPrintStream. roundTrip requires the second print to equal the first,
 * so a field that is dropped or reordered by either side fails the test. One RSA key pair and one
 * self-signed certificate are made once in keys and shared by fill and the key management checks,
 * which need them set first. The refusal tests edit fixtures by plain string replacement and
 * expect SAXException.
 */
package de.garvovio.ebics.schema;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.garvovio.ebics.schema.h000.EbicsHEVRequest;
import de.garvovio.ebics.schema.h000.EbicsHEVResponse;
import de.garvovio.ebics.schema.h003.HCSRequestOrderData;
import de.garvovio.ebics.schema.h004.AuthenticationCertificateInfoType;
import de.garvovio.ebics.schema.h004.EncryptionCertificateInfoType;
import de.garvovio.ebics.schema.h004.H3KRequestOrderData;
import de.garvovio.ebics.schema.h004.SignatureCertificateInfoType;
import de.garvovio.ebics.schema.h005.BTUOrderParams;
import de.garvovio.ebics.schema.orders.HAAResponseOrderData;
import de.garvovio.ebics.schema.orders.HCARequestOrderData;
import de.garvovio.ebics.schema.orders.HIARequestOrderData;
import de.garvovio.ebics.schema.orders.HKDResponseOrderData;
import de.garvovio.ebics.schema.orders.HPDResponseOrderData;
import de.garvovio.ebics.schema.orders.HSARequestOrderData;
import de.garvovio.ebics.schema.orders.HTDResponseOrderData;
import de.garvovio.ebics.schema.orders.HVDOrderParams;
import de.garvovio.ebics.schema.orders.HVDResponseOrderData;
import de.garvovio.ebics.schema.orders.HVTOrderParams;
import de.garvovio.ebics.schema.orders.HVTResponseOrderData;
import de.garvovio.ebics.schema.orders.HVUOrderParams;
import de.garvovio.ebics.schema.orders.HVUResponseOrderData;
import de.garvovio.ebics.schema.orders.HVZOrderDetails;
import de.garvovio.ebics.schema.orders.HVZOrderParams;
import de.garvovio.ebics.schema.orders.HVZResponseOrderData;
import de.garvovio.ebics.schema.orders.UserSignatureData;
import de.garvovio.ebics.schema.request.EbicsRequest;
import de.garvovio.ebics.schema.request.OrderType;
import de.garvovio.ebics.schema.s001.OrderSignatureDataType;
import de.garvovio.ebics.schema.s001.SignaturePubKeyInfoType;
import de.garvovio.ebics.schema.s001.SignaturePubKeyOrderData;
import de.garvovio.ebics.schema.sctinst.h005.EbicsInstRequest;
import de.garvovio.ebics.schema.signature.RSAKeyValue;
import de.garvovio.ebics.schema.signature.X509Data;
import de.garvovio.ebics.schema.types.AttributedAccount;
import de.garvovio.ebics.schema.types.AuthenticationPubKeyInfo;
import de.garvovio.ebics.schema.types.AuthenticationVersion;
import de.garvovio.ebics.schema.types.EncryptionPubKeyInfo;
import de.garvovio.ebics.schema.types.EncryptionVersion;
import de.garvovio.ebics.schema.types.PartnerID;
import de.garvovio.ebics.schema.types.ProtocolVersion;
import de.garvovio.ebics.schema.types.PubKeyInfo;
import de.garvovio.ebics.schema.types.PubKeyValue;
import de.garvovio.ebics.schema.types.SignatureVersion;
import de.garvovio.ebics.schema.types.TransferType;
import de.garvovio.ebics.schema.types.UserID;
import de.garvovio.ebics.security.EncryptionHandler;
import de.garvovio.io.Streams;
import de.garvovio.zkasecurity.DirectSecurity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.xml.sax.SAXException;

/**
 * Order data a client receives or sends, printed with EbicsPrintStream and parsed back with
 * EbicsHandler.
 */
class OrderDataDocumentsTest {

    /**
     * Public half of the pair made in keys; parsed moduli and exponents are compared against it.
     */
    static RSAPublicKey key;
    /**
     * One-element list holding the self-signed certificate of that same pair, wrapped into every
     * X509Data built in this class.
     */
    static List<X509Certificate> certs;

    /**
     * Runs once before any test, because fill and the key management checks read both static
     * fields.
     */
    @BeforeAll
    static void keys() throws Exception {
        KeyPairGenerator kpg = DirectSecurity.getRSAKeyPairGenerator();
        kpg.initialize(2048);
        KeyPair pair = kpg.generateKeyPair();
        key = (RSAPublicKey) pair.getPublic();
        // The certificate is made from the same pair, so its public key equals key and either
        // source gives the same modulus.
        certs = Collections.singletonList(EncryptionHandler.createSelfSignedCertificate(pair, new X500Principal("CN=User One"), false));
    }

    static String resource(String name) throws Exception {
        // The stream comes from the /orderdata/ classpath folder and is closed by the try; the
        // bytes are decoded as UTF-8, the charset parse encodes with.
        try (InputStream in = OrderDataDocumentsTest.class.getResourceAsStream("/orderdata/" + name)) {
            return new String(Streams.readAll(in), StandardCharsets.UTF_8);
        }
    }

    static EbicsElement parse(String xml, ElementParser root) throws Exception {
        // The text is encoded to UTF-8 bytes and handed to EbicsHandler with the given root
        // parser; the third argument is passed as null in every call here.
        return EbicsHandler.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), root, null);
    }

    static String print(EbicsElement e) {
        // Decoding the printed bytes as UTF-8 lets two prints be compared as plain strings.
        return new String(EbicsPrintStream.toByteArray(e), StandardCharsets.UTF_8);
    }

    /**
     * Parses a document with the root the second parser gives, prints it, parses the print with a
     * fresh root and checks that this prints the same again.
     */
    @SuppressWarnings("unchecked")
    static <T extends EbicsElement> T roundTrip(String xml, ElementParser first, ElementParser second) throws Exception {
        // Comparison starts from the printed form, not the input text, because the fixture's own
        // spacing and layout need not match what the printer writes.
        String printed = print(parse(xml, first));
        // The cast is unchecked, so a wrong T shows up only where the caller assigns the result.
        T again = (T) parse(printed, second);
        // The reparsed element must print exactly the same text, so anything the parser reads
        // differently from how it was printed fails here.
        assertEquals(printed, print(again));
        return again;
    }

    /**
     * A null protocol version gives a null namespace, which the signature and version query
     * documents below use.
     */
    static <T extends EbicsElement> T roundTrip(String name, ProtocolVersion pv, java.util.function.Supplier<T> root) throws Exception {
        String ns = pv == null ? null : pv.getNamespace();
        // Each parser gets its own root from the supplier, so the second parse does not fill the
        // object the first parse filled.
        return roundTrip(resource(name), new EbicsRootParser(ns, root.get()), new EbicsRootParser(ns, root.get()));
    }

    @Test
    void bankParametersAndSubscriberData() throws Exception {
        // Checks the first access URL and its start time, the protocol versions in document order,
        // the signature version count and the two flags.
        HPDResponseOrderData hpd = roundTrip("HPD_H004.xml", ProtocolVersion.H004, () -> new HPDResponseOrderData(ProtocolVersion.H004));
        assertEquals("https://ebics.bank.example/ebics", hpd.getAccessParams().getUrls().get(0).getURL().toString());
        // The start time is compared as epoch milliseconds, which does not depend on the local
        // time zone.
        assertEquals(1704067200000L, hpd.getAccessParams().getUrls().get(0).getValidFrom().getTime());
        assertEquals(Arrays.asList(ProtocolVersion.H003, ProtocolVersion.H004), hpd.getProtocolParams().getVersion().getProtocol().getList());
        assertEquals(3, hpd.getProtocolParams().getVersion().getSignature().getList().size());
        assertTrue(hpd.getProtocolParams().isRecovery());
        assertFalse(hpd.getProtocolParams().isDownloadableOrderData());

        HTDResponseOrderData htd = roundTrip("HTD_H004.xml", ProtocolVersion.H004, () -> new HTDResponseOrderData(ProtocolVersion.H004));
        // findOrderInfo looks up an entry by order type and transfer direction; both lookups must
        // find the same upload entry.
        assertEquals("Credit transfers", htd.findOrderInfo("FUL", TransferType.UPLOAD).getDescription().getValue());
        assertEquals(1, htd.findOrderInfo("FUL", TransferType.UPLOAD).getNumSigRequired().intValue());
        assertNotNull(htd.findAccountInfo("37040044", "1234567890"));
        assertEquals(Arrays.asList(new OrderType("FUL"), new OrderType("STA")), htd.getUserInfo().getPermissions().get(0).getOrderTypes().getList());
        assertEquals(new BigDecimal("10000.00"), htd.getUserInfo().getPermissions().get(0).getMaxAmount().getValue());

        // The H005 variant is checked through the service element of the permission and of the
        // order entry.
        HTDResponseOrderData htd5 = roundTrip("HTD_H005.xml", ProtocolVersion.H005, () -> new HTDResponseOrderData(ProtocolVersion.H005));
        assertEquals("pain.001", htd5.getUserInfo().getPermissions().get(0).getService().getMsgName().getValue());
        assertEquals("SCT", htd5.getPartnerInfo().getOrders().get(0).getService().getServiceName().getValue());

        // Two user entries are expected; the status check reads the second one.
        HKDResponseOrderData hkd = roundTrip("HKD_H004.xml", ProtocolVersion.H004, () -> new HKDResponseOrderData(ProtocolVersion.H004));
        assertEquals(2, hkd.getUserInfos().size());
        assertEquals("Value", hkd.getPartnerInfo().getBankInfo().getParameters().get(0).getValue().getValue());
        assertEquals(4, hkd.getUserInfos().get(1).getUserID().getStatus());

        HAAResponseOrderData haa = roundTrip("HAA_H004.xml", ProtocolVersion.H004, () -> new HAAResponseOrderData(ProtocolVersion.H004));
        // Order types come back as a list in document order.
        assertEquals(Arrays.asList(new OrderType("STA"), new OrderType("VMK"), new OrderType("C53")), haa.getOrderTypes().getList());
    }

    /**
     * Printed with setOutputDefaults(false), which leaves out the attributes marked as defaults.
     */
    static String printWithoutDefaults(EbicsElement e) throws Exception {
        // An OutputContentHandler is built by hand so that its default output flag can be switched
        // off before printing.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        OutputContentHandler handler = new OutputContentHandler(out);
        handler.setOutputDefaults(false);
        new EbicsPrintStream(handler).printOutPossibleRoot(e);
        // The bytes are decoded as UTF-8 so the result can go straight back into parse.
        return out.toString("UTF-8");
    }

    @Test
    void attributesLeftOutAsDefaultsReadBackAsPrinted() throws Exception {
        // Each fixture value is first swapped for a non-default one; if the printer then left the
        // attribute out as a default, the reparse would return the default and the assertion would
        // fail.
        String ns = ProtocolVersion.H004.getNamespace();
        String htd = resource("HTD_H004.xml").replace("<MaxAmount Currency=\"EUR\">", "<MaxAmount Currency=\"CHF\">");
        // Parse, print without defaults, then parse again under a fresh root; the currency read
        // back must be the replaced one.
        HTDResponseOrderData parsedHtd = (HTDResponseOrderData) parse(printWithoutDefaults(parse(htd,
                new EbicsRootParser(ns, new HTDResponseOrderData(ProtocolVersion.H004)))),
                new EbicsRootParser(ns, new HTDResponseOrderData(ProtocolVersion.H004)));
        assertEquals("CHF", parsedHtd.getUserInfo().getPermissions().get(0).getMaxAmount().getCurrency().getCurrencyCode());

        // Same check for the Type attribute of a bank parameter value.
        String hkd = resource("HKD_H004.xml").replace("<Value Type=\"string\">", "<Value Type=\"number\">");
        HKDResponseOrderData parsedHkd = (HKDResponseOrderData) parse(printWithoutDefaults(parse(hkd,
                new EbicsRootParser(ns, new HKDResponseOrderData(ProtocolVersion.H004)))),
                new EbicsRootParser(ns, new HKDResponseOrderData(ProtocolVersion.H004)));
        assertEquals("number", parsedHkd.getPartnerInfo().getBankInfo().getParameters().get(0).getValue().getType());
    }

    @Test
    void distributedSignatureResponses() throws Exception {
        // The signing info reports the count of signatures already done for the first open order.
        HVUResponseOrderData hvu = roundTrip("HVU_H004.xml", ProtocolVersion.H004, () -> new HVUResponseOrderData(ProtocolVersion.H004));
        assertEquals("A001", hvu.getOrders().get(0).getOrderID().getValue());
        assertEquals(1, hvu.getOrders().get(0).getSigningInfo().getNumSigDone());

        // The data digest must keep its version and a 32-byte value, and the total amount keeps
        // its value with isCredit false.
        HVZResponseOrderData hvz = roundTrip("HVZ_H005.xml", ProtocolVersion.H005, () -> new HVZResponseOrderData(ProtocolVersion.H005));
        HVZOrderDetails details = hvz.getOrders().get(0);
        assertEquals(SignatureVersion.A006, details.getDataDigest().getSignatureVersion());
        assertEquals(32, details.getDataDigest().getValue().length);
        assertEquals(new BigDecimal("1500.25"), details.getTotalAmount().getValue());
        assertFalse(details.getTotalAmount().isCredit().booleanValue());
        assertEquals("DE89370400440532013000", details.getFirstOrderInfo().getAccountInfo().getAccountNumber().getValue());

        HVDResponseOrderData hvd = roundTrip("HVD_H004.xml", ProtocolVersion.H004, () -> new HVDResponseOrderData(ProtocolVersion.H004));
        // Display file bytes are decoded as US-ASCII for the comparison.
        assertEquals("Display file", new String(hvd.getDisplayFile().getValue(), StandardCharsets.US_ASCII));
        assertEquals(SignatureVersion.A004, hvd.getDataDigest().getSignatureVersion());

        HVTResponseOrderData hvt = roundTrip("HVT_H004.xml", ProtocolVersion.H004, () -> new HVTResponseOrderData(ProtocolVersion.H004));
        // Account entries keep their order: the first has a role and a holder, the second an
        // account number.
        List<AttributedAccount> accounts = hvt.getOrderInfos().get(0).getAccountInfos();
        assertEquals("Originator", accounts.get(0).getRole());
        assertEquals("Example GmbH", accounts.get(0).getAccountHolder().getValue());
        assertEquals("0532013000", accounts.get(1).getAccountNumber().getValue());
        assertEquals(new BigDecimal("99.95"), hvt.getOrderInfos().get(0).getAmount().getValue());
    }

    @Test
    void orderParamsInTheRequestHeader() throws Exception {
        // The request fixture carries HVD params in exactly the text of hvdParams, including line
        // breaks and indentation, and replace matches that text literally. If the fixture's
        // spacing changes, every replacement leaves it unchanged and the class checks for the
        // other three params fail.
        String template = resource("REQUEST_H004.xml");
        String hvdParams = "<HVDOrderParams>\n          <PartnerID>PARTNER1</PartnerID>\n          <OrderType>CCT</OrderType>\n          <OrderID>A001</OrderID>\n        </HVDOrderParams>";
        String[] params = { hvdParams,
            "<HVTOrderParams><PartnerID>PARTNER1</PartnerID><OrderType>CCT</OrderType><OrderID>A001</OrderID><OrderFlags completeOrderData=\"true\" fetchLimit=\"10\" fetchOffset=\"0\"/></HVTOrderParams>",
            "<HVUOrderParams><OrderTypes>CCT CDD</OrderTypes></HVUOrderParams>",
            "<HVZOrderParams><OrderTypes>CCT</OrderTypes></HVZOrderParams>" };
        // Expected params class for each entry of params, matched by index.
        Class<?>[] types = { HVDOrderParams.class, HVTOrderParams.class, HVUOrderParams.class, HVZOrderParams.class };
        // Each variant must come back as its own params class, so the request parser picks the
        // params class from the element it meets.
        for (int i = 0; i < params.length; i++) {
            // The first pass replaces the HVD params with themselves, so it tests the unchanged
            // template.
            String xml = template.replace(hvdParams, params[i]);
            EbicsRequest request = roundTrip(xml, EbicsRequest.createParser(ProtocolVersion.H004), EbicsRequest.createParser(ProtocolVersion.H004));
            assertEquals(types[i], request.getHeader().getStatic().getInitialisation().getOrderDetails().getOrderParams().getClass());
        }
        EbicsRequest request = roundTrip(template, EbicsRequest.createParser(ProtocolVersion.H004), EbicsRequest.createParser(ProtocolVersion.H004));
        HVDOrderParams hvd = request.getHeader().getStatic().getInitialisation().getOrderDetails().getOrderParams(HVDOrderParams.class);
        assertEquals("A001", hvd.getOrderID().getValue());
        // The nonce is compared as the hex form of its decoded bytes.
        assertEquals("0123456789ABCDEF0123456789ABCDEF", de.garvovio.util.HexTool.toHex(request.getNonce().getValue()));

        // H005 filters the order types by service
        String h005 = template.replace("H004", "H005").replace("<OrderType>HVD</OrderType>", "<AdminOrderType>HVU</AdminOrderType>")
                .replace("<OrderAttribute>DZHNN</OrderAttribute>", "")
                .replace(hvdParams, "<HVUOrderParams><ServiceFilter><ServiceName>SCT</ServiceName><MsgName>pain.001</MsgName></ServiceFilter></HVUOrderParams>");
        // The H005 text comes from changing the version strings, putting an admin order type in
        // place of the order type, dropping the order attribute and swapping in HVU params with a
        // service filter. It is parsed with H005 parsers.
        request = roundTrip(h005, EbicsRequest.createParser(ProtocolVersion.H005), EbicsRequest.createParser(ProtocolVersion.H005));
        HVUOrderParams hvu = request.getHeader().getStatic().getInitialisation().getOrderDetails().getOrderParams(HVUOrderParams.class);
        assertEquals("SCT", hvu.getServiceFilters().get(0).getServiceName().getValue());
    }

    @Test
    void keyManagementOrderData() throws Exception {
        // Both infos carry the key value and the certificate of the shared pair through fill.
        AuthenticationPubKeyInfo auth = fill(new AuthenticationPubKeyInfo(AuthenticationVersion.X002));
        EncryptionPubKeyInfo encr = fill(new EncryptionPubKeyInfo(EncryptionVersion.E002));
        PartnerID partner = new PartnerID("PARTNER1");
        UserID user = new UserID("USER0001");
        ProtocolVersion pv = ProtocolVersion.H004;
        String ns = pv.getNamespace();

        // These documents are built in code and printed, and that print is the input of the round
        // trip, so no fixture is read.
        HIARequestOrderData hia = roundTrip(print(new HIARequestOrderData(pv, auth, encr, partner, user)),
                new EbicsRootParser(ns, new HIARequestOrderData(pv)), new EbicsRootParser(ns, new HIARequestOrderData(pv)));
        assertEquals(key.getModulus(), hia.getEncryptionPubKeyInfo().getPublicKey().getModulus());
        // Element 0 of the main key array is compared with the certificate object itself.
        assertEquals(certs.get(0), hia.getAuthenticationPubKeyInfo().getX509Data().getMainKey()[0]);
        HSARequestOrderData hsa = roundTrip(print(new HSARequestOrderData(pv, auth, encr, partner, user)),
                new EbicsRootParser(ns, new HSARequestOrderData(pv)), new EbicsRootParser(ns, new HSARequestOrderData(pv)));
        assertEquals("USER0001", hsa.getUserID().getValue());
        HCARequestOrderData hca = roundTrip(print(new HCARequestOrderData(pv, auth, encr, partner, user)),
                new EbicsRootParser(ns, new HCARequestOrderData(pv)), new EbicsRootParser(ns, new HCARequestOrderData(pv)));
        assertEquals(key.getPublicExponent(), hca.getAuthenticationPubKeyInfo().getPublicKey().getPublicExponent());

        // An A005 signature info with both key value and certificate; it is used for HCS and for
        // the H004 pass of the loop.
        SignaturePubKeyInfoType sig = fill(new SignaturePubKeyInfoType(SignatureVersion.A005));
        HCSRequestOrderData hcs = roundTrip(print(new HCSRequestOrderData(pv, auth, encr, sig, partner, user)),
                new EbicsRootParser(ns, new HCSRequestOrderData(pv)), new EbicsRootParser(ns, new HCSRequestOrderData(pv)));
        assertEquals(SignatureVersion.A005, hcs.getSignaturePubKeyInfo().getSignatureVersion());
        // Each pass builds the signature key document and the H3K document for one protocol
        // version and parses them under that version's namespace.
        for (ProtocolVersion v : new ProtocolVersion[] { ProtocolVersion.H004, ProtocolVersion.H005 }) {
            // from H005 on the key is given by its certificate only
            SignaturePubKeyInfoType spki = sig;
            if (v == ProtocolVersion.H005) {
                // Only the certificate is set on this A006 info, so the modulus check below
                // expects the public key to be read from the certificate.
                spki = new SignaturePubKeyInfoType(SignatureVersion.A006);
                spki.setX509Data(new X509Data(certs));
            }
            SignaturePubKeyOrderData ini = new SignaturePubKeyOrderData(v, spki, partner, user);
            // ini.namespace() gives the parser the namespace that the printed document uses for
            // this version.
            SignaturePubKeyOrderData parsed = roundTrip(print(ini), new EbicsRootParser(ini.namespace(), new SignaturePubKeyOrderData(v)),
                    new EbicsRootParser(ini.namespace(), new SignaturePubKeyOrderData(v)));
            assertEquals(key.getModulus(), parsed.getSignaturePubKeyInfo().getPublicKey().getModulus());

            H3KRequestOrderData h3k = new H3KRequestOrderData(v, new SignatureCertificateInfoType(new X509Data(certs), SignatureVersion.A006),
                    new AuthenticationCertificateInfoType(new X509Data(certs), AuthenticationVersion.X002),
                    new EncryptionCertificateInfoType(new X509Data(certs), EncryptionVersion.E002), partner, user);
            // The suppression covers the deprecated no-argument H3K constructor used for both
            // parse roots.
            @SuppressWarnings("deprecation")
            H3KRequestOrderData parsedH3k = roundTrip(print(h3k), new EbicsRootParser(v.getNamespace(), new H3KRequestOrderData()),
                    new EbicsRootParser(v.getNamespace(), new H3KRequestOrderData()));
            assertEquals(SignatureVersion.A006, parsedH3k.getSignatureCertificateInfo().getSignatureVersion());
            // Element 1 of the main key array is compared as the certificate's encoded bytes.
            assertArrayEquals(certs.get(0).getEncoded(), (byte[]) parsedH3k.getEncryptionCertificateInfo().getX509Data().getMainKey()[1]);
        }
    }

    /**
     * Sets the RSA key value and the one-certificate X509Data of the shared pair on any key info,
     * and returns the same object so it can be used inline.
     */
    static <T extends PubKeyInfo> T fill(T info) {
        info.setPubKeyValue(new PubKeyValue(new RSAKeyValue(key)));
        info.setX509Data(new X509Data(certs));
        return info;
    }

    @Test
    void signaturesVersionsAndInstantPayments() throws Exception {
        // A null version gives the root parser a null namespace for this signature document.
        UserSignatureData usd = roundTrip("USD_S001.xml", null, () -> new UserSignatureData(ProtocolVersion.H004));
        // The second signature in the list is cast to the S001 type to read its version and value.
        OrderSignatureDataType second = (OrderSignatureDataType) usd.getSignatures().get(1);
        assertEquals(SignatureVersion.A006, second.getSignatureVersion());
        assertArrayEquals(new byte[] { 10, 11, 12, 13, 14, 15 }, second.getSignatureValue().getValue());

        EbicsHEVRequest hevRequest = roundTrip("HEV_request.xml", null, EbicsHEVRequest::new);
        assertEquals("EBIXHOST", hevRequest.getHostID().getValue());
        EbicsHEVResponse hev = roundTrip("HEV_response.xml", null, EbicsHEVResponse::new);
        // Supported versions and the highest one are read as listed in the response fixture.
        assertTrue(hev.canH005());
        assertFalse(hev.canH003());
        assertEquals(ProtocolVersion.H005, hev.getMaxVersion());

        EbicsInstRequest inst = roundTrip(resource("INST_H005.xml"), EbicsInstRequest.createParser(ProtocolVersion.H005),
                EbicsInstRequest.createParser(ProtocolVersion.H005));
        assertEquals("eb6305c9-1f7f-49de-aed0-16487c27b42d", inst.getBody().getDataTransfer().getuETR().getValue());
        // The BTU params sit in the order details of the header.
        BTUOrderParams btu = inst.getHeader().getOrderDetails().getBTUOrderParams();
        assertEquals("SCI", btu.getService().getServiceName().getValue());
    }

    @Test
    void brokenPatternsAndMissingChildrenAreRefused() throws Exception {
        // Each entry changes one thing in an otherwise valid instant payment document, and each
        // must make parse throw SAXException. One digit of the UUID differs from the valid value,
        // as the trailing comment marks.
        String inst = resource("INST_H005.xml");
        String[] broken = {
            inst.replace("eb6305c9-1f7f-49de-aed0-16487c27b42d", "eb6305c9-1f7f-59de-aed0-16487c27b42d"), // not version 4
            inst.replace("<MsgID>MSG-1</MsgID>", "<MsgID>MSG_1</MsgID>"),
            inst.replace("<AdminOrderType>BTU</AdminOrderType>", "<AdminOrderType>btu</AdminOrderType>"),
            inst.replace("<SecurityMedium>0000</SecurityMedium>", ""),
            inst.replace("Version=\"H005\"", "Version=\"H004\""),
            inst.replace("<header authenticate=\"true\">", "<header>") };
        // The document is the assertion message, so a failure shows which variant was accepted.
        for (String xml : broken)
            assertThrows(SAXException.class, () -> parse(xml, EbicsInstRequest.createParser(ProtocolVersion.H005)), xml);

        // The HVU variants change the order id to start with a digit, drop the originator
        // timestamp, drop the permission level, make the signature count non-numeric, and add an
        // unknown element after the size.
        String hvu = resource("HVU_H004.xml");
        String[] brokenHvu = {
            hvu.replace("<OrderID>A001</OrderID>", "<OrderID>1001</OrderID>"),
            hvu.replace("<Timestamp>2024-05-06T07:08:09.000Z</Timestamp>\n    </OriginatorInfo>", "</OriginatorInfo>"),
            hvu.replace("<Permission AuthorisationLevel=\"A\"/>", "<Permission/>"),
            hvu.replace("NumSigDone=\"1\"", "NumSigDone=\"one\""),
            hvu.replace("<OrderDataSize>1234</OrderDataSize>", "<OrderDataSize>1234</OrderDataSize><Unknown/>") };
        // The root parser gets a null namespace here, while the round trips of this fixture pass
        // the H004 one.
        for (String xml : brokenHvu)
            assertThrows(SAXException.class, () -> parse(xml, new EbicsRootParser(null, new HVUResponseOrderData(ProtocolVersion.H004))), xml);
    }
}
