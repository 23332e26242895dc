/*
 * Builds order data objects in code, prints them with EbicsPrintStream and parses the bytes back
 * into a fresh root, checking that key values, certificates, digests and order type lists keep
 * their values. All parsing goes through one helper, which wraps the target in an EbicsRootParser
 * under the protocol version's namespace. Hand-written XML with a bad Base64 value or a bad list
 * token must fail with SAXException. The last test reads the printer's output with a DOM parser to
 * check the namespace declarations written for nested elements.
 */
package de.garvovio.ebics.schema;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.garvovio.ebics.schema.orders.HAAResponseOrderData;
import de.garvovio.ebics.schema.orders.HPBResponseOrderData;
import de.garvovio.ebics.schema.orders.HVDResponseOrderData;
import de.garvovio.ebics.schema.request.OrderType;
import de.garvovio.ebics.schema.response.InvalidOrderDataFormatException;
import de.garvovio.ebics.schema.signature.RSAKeyValue;
import de.garvovio.ebics.schema.signature.X509Data;
import de.garvovio.ebics.schema.types.AuthenticationPubKeyInfo;
import de.garvovio.ebics.schema.types.AuthenticationVersion;
import de.garvovio.ebics.schema.types.DataDigest;
import de.garvovio.ebics.schema.types.EncryptionPubKeyInfo;
import de.garvovio.ebics.schema.types.EncryptionVersion;
import de.garvovio.ebics.schema.types.HostID;
import de.garvovio.ebics.schema.types.OrderTListType;
import de.garvovio.ebics.schema.types.ProtocolVersion;
import de.garvovio.ebics.schema.types.PubKeyValue;
import de.garvovio.ebics.schema.types.SignatureVersion;
import de.garvovio.ebics.security.EncryptionHandler;
import de.garvovio.zkasecurity.DirectSecurity;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Collections;

import javax.security.auth.x500.X500Principal;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

class OrderDataRoundTripTest {

    static EbicsElement parse(byte[] xml, ProtocolVersion pv, EbicsElement target) throws Exception {
        // The target is filled by the parse and returned as an EbicsElement, so callers cast it
        // back to its own type.
        return EbicsHandler.parse(new ByteArrayInputStream(xml), new EbicsRootParser(pv.getNamespace(), target), null);
    }

    @Test
    void bankKeysWithCertificateAndKeyValueSurviveTheRoundTrip() throws Exception {
        // A fresh 2048-bit pair for this test; the self-signed certificate is made on it, so its
        // key and pub share a modulus.
        KeyPairGenerator kpg = DirectSecurity.getRSAKeyPairGenerator();
        kpg.initialize(2048);
        KeyPair keys = kpg.generateKeyPair();
        X509Certificate cert = EncryptionHandler.createSelfSignedCertificate(keys, new X500Principal("CN=Bank"), false);
        RSAPublicKey pub = (RSAPublicKey) keys.getPublic();
        // The authentication info gets both a certificate and a key value, while the encryption
        // info gets only a key value.
        AuthenticationPubKeyInfo auth = new AuthenticationPubKeyInfo(AuthenticationVersion.X002);
        auth.setX509Data(new X509Data(Collections.singletonList(cert)));
        auth.setPubKeyValue(new PubKeyValue(new RSAKeyValue(pub)));
        EncryptionPubKeyInfo encr = new EncryptionPubKeyInfo(EncryptionVersion.E002);
        encr.setPubKeyValue(new PubKeyValue(new RSAKeyValue(pub)));
        HPBResponseOrderData hpb = new HPBResponseOrderData(ProtocolVersion.H004, auth, encr, new HostID("EBIXHOST"));

        // The printed bytes are parsed straight back, with no text comparison.
        HPBResponseOrderData parsed = (HPBResponseOrderData) parse(EbicsPrintStream.toByteArray(hpb), ProtocolVersion.H004,
                new HPBResponseOrderData(ProtocolVersion.H004));

        assertEquals(pub.getModulus(), parsed.getAuthenticationPubKeyInfo().getPublicKey().getModulus());
        assertEquals(pub.getModulus(), parsed.getEncryptionPubKeyInfo().getPublicKey().getModulus());
        X509Data x509 = parsed.getAuthenticationPubKeyInfo().getX509Data();
        assertEquals(cert, x509.getMainKey()[0]);
        // The certificate digest computed from the original encoding must equal the one computed
        // from the parsed X509Data.
        assertArrayEquals(EncryptionHandler.E002.getCertDigest(cert.getEncoded()), EncryptionHandler.E002.getCertDigest(x509));
        assertEquals("EBIXHOST", parsed.getHostID().getValue());
        // Without a certificate the main key is a format error of the order data
        assertThrows(InvalidOrderDataFormatException.class, () -> new X509Data(Collections.<X509Certificate>emptyList()).getMainKey());
    }

    @Test
    void digestAndOrderTypeListSurviveTheRoundTrip() throws Exception {
        byte[] digest = new byte[32];
        // A constant fill over all 32 bytes, so a lost or altered byte changes the array
        // comparison.
        Arrays.fill(digest, (byte) 0xA5);
        // The arguments after the digest follow the element order of the XML in
        // malformedValuesAreRefused: display file, data available, size 7, details available.
        HVDResponseOrderData hvd = new HVDResponseOrderData(ProtocolVersion.H005, new DataDigest(digest, SignatureVersion.A006),
                new Base64Element("display".getBytes(StandardCharsets.UTF_8)), BooleanElement.TRUE, new IntegerElement(7), BooleanElement.FALSE);
        HVDResponseOrderData parsedHvd = (HVDResponseOrderData) parse(EbicsPrintStream.toByteArray(hvd), ProtocolVersion.H005,
                new HVDResponseOrderData(ProtocolVersion.H005));
        assertArrayEquals(digest, parsedHvd.getDataDigest().getValue());
        assertEquals(SignatureVersion.A006, parsedHvd.getDataDigest().getSignatureVersion());
        assertEquals("display", new String(parsedHvd.getDisplayFile().getValue(), StandardCharsets.UTF_8));

        OrderTListType types = new OrderTListType(Arrays.asList(new OrderType("FUL"), new OrderType("FDL"), new OrderType("HPD")));
        // The contains check shows the list prints as one element whose text is the tokens joined
        // by single spaces.
        byte[] xml = EbicsPrintStream.toByteArray(new HAAResponseOrderData(ProtocolVersion.H004, types));
        assertTrue(new String(xml, StandardCharsets.UTF_8).contains(">FUL FDL HPD<"));
        HAAResponseOrderData parsedHaa = (HAAResponseOrderData) parse(xml, ProtocolVersion.H004, new HAAResponseOrderData(ProtocolVersion.H004));
        // The whole parsed list object must equal the one printed.
        assertEquals(types, parsedHaa.getOrderTypes());
    }

    @Test
    void malformedValuesAreRefused() {
        // Only DataDigest is broken, by characters outside the Base64 alphabet; the other elements
        // are well formed.
        String badBase64 = "<HVDResponseOrderData xmlns=\"urn:org:ebics:H005\"><DataDigest SignatureVersion=\"A006\">no*base64</DataDigest>"
                + "<DisplayFile>AA==</DisplayFile><OrderDataAvailable>true</OrderDataAvailable><OrderDataSize>1</OrderDataSize>"
                + "<OrderDetailsAvailable>true</OrderDetailsAvailable></HVDResponseOrderData>";
        assertThrows(SAXException.class, () -> parse(badBase64.getBytes(StandardCharsets.UTF_8), ProtocolVersion.H005,
                new HVDResponseOrderData(ProtocolVersion.H005)));
        // Each list token goes through the order type's own pattern
        String badList = "<HAAResponseOrderData xmlns=\"urn:org:ebics:H004\"><OrderTypes>FUL fdl</OrderTypes></HAAResponseOrderData>";
        // The second token is lower case, so the whole list is refused.
        assertThrows(SAXException.class, () -> parse(badList.getBytes(StandardCharsets.UTF_8), ProtocolVersion.H004,
                new HAAResponseOrderData(ProtocolVersion.H004)));
    }

    @Test
    void aNamespaceShadowedByAChildIsDeclaredAgainForAGrandchild() throws Exception {
        // Child prints its grandchild back in urn:a while the child itself is in urn:b, so the
        // printer must declare urn:a again below the child.
        EbicsElement child = new EbicsElement() {
            @Override
            protected void printValue(EbicsPrintStream ps) {
                ps.printElement("urn:a", "Grandchild", new SimpleStringElement("v"));
            }
        };
        // Only the root overrides name and namespace; it sits in urn:a and prints the child in
        // urn:b.
        EbicsElement root = new EbicsElement() {
            @Override
            public String name() {
                return "Root";
            }

            @Override
            public String namespace() {
                return "urn:a";
            }

            @Override
            protected void printValue(EbicsPrintStream ps) {
                ps.printElement("urn:b", "Child", child);
            }
        };
        // A namespace-aware DOM parser reads the printed bytes, so the checks cover the
        // declarations actually written to the output.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(EbicsPrintStream.toByteArray(root)));
        // Lookup by local name in any namespace; the URI each node resolved to is then compared.
        assertEquals("urn:b", doc.getElementsByTagNameNS("*", "Child").item(0).getNamespaceURI());
        assertEquals("urn:a", doc.getElementsByTagNameNS("*", "Grandchild").item(0).getNamespaceURI());
    }
}
