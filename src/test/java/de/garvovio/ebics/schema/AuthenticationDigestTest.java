/*
 * Checks that EbicsSignatureContentHandler.buildInvalidDigest returns the SHA-256 of the canonical
 * form of every element marked authenticate="true". The digest must stay the same under formatting
 * changes, must change with the content, and must be null for a truncated document. A second test
 * digests the ds:SignedInfo through EbicsHandler with a SignedInfoSignatureContentHandler. It also
 * runs SignatureContentHandler.main, capturing the "Digest is" line that main writes to
 * System.err.
 */
package de.garvovio.ebics.schema;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.garvovio.util.HexTool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AuthenticationDigestTest {

    /**
     * Only header and DataEncryptionInfo carry authenticate="true"; AuthSignature and OrderData
     * lie outside the digest.
     */
    static final String DOC = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<ebicsRequest xmlns=\"urn:org:ebics:H004\" xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\" Version=\"H004\" Revision=\"1\">\n"
            + "<header authenticate=\"true\"><static><HostID>EBIXHOST</HostID><Nonce/></static>"
            + "<mutable><SegmentNumber lastSegment=\"true\">1</SegmentNumber></mutable></header>\n"
            + "<AuthSignature><ds:SignedInfo Id=\"x\"><ds:Reference URI=\"#a&amp;b\"/></ds:SignedInfo></AuthSignature>\n"
            + "<body><DataTransfer><DataEncryptionInfo authenticate=\"true\" Version=\"E002\">K&lt;1&gt;</DataEncryptionInfo><OrderData>AAAA</OrderData></DataTransfer></body>\n"
            + "</ebicsRequest>";

    /** The canonical form (C14N) of the two authenticated parts, as the EBICS digest is defined. */
    static final String C14N = "<header xmlns=\"urn:org:ebics:H004\" xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\" authenticate=\"true\">"
            + "<static><HostID>EBIXHOST</HostID><Nonce></Nonce></static>"
            + "<mutable><SegmentNumber lastSegment=\"true\">1</SegmentNumber></mutable></header>"
            + "<DataEncryptionInfo xmlns=\"urn:org:ebics:H004\" xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\" Version=\"E002\" authenticate=\"true\">"
            + "K&lt;1&gt;</DataEncryptionInfo>";

    /**
     * The XML is fed as UTF-8 bytes; the result is null when the document cannot be read to its
     * end.
     */
    static byte[] digest(String xml) {
        return EbicsSignatureContentHandler.buildInvalidDigest(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void digestIsThatOfTheCanonicalAuthenticatedParts() throws Exception {
        // The expected value is the SHA-256 of the C14N text above, built independently of the
        // code under test.
        byte[] expected = MessageDigest.getInstance("SHA-256").digest(C14N.getBytes(StandardCharsets.UTF_8));
        assertArrayEquals(expected, digest(DOC));

        // formatting: attribute order and quotes, empty tags, character references, line ends,
        // white space outside the authenticated parts
        String[] sameContent = {
            DOC.replace("authenticate=\"true\" Version=\"E002\"", "Version='E002'  authenticate='true'"),
            DOC.replace("<Nonce/>", "<Nonce></Nonce>"),
            DOC.replace(">EBIXHOST<", ">&#69;BIXHOST<").replace("K&lt;1&gt;", "K&lt;1>"),
            DOC.replace("\n", "\r\n"),
            DOC.replace("<body>", "<body>\n    ").replace("Revision=\"1\"", "Revision=\"1\"   "),
            DOC.replace("xmlns=\"urn:org:ebics:H004\" xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\"",
                    "xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\" xmlns=\"urn:org:ebics:H004\"") };
        // Each variant must give the same digest, because canonicalisation sorts attributes and
        // writes out character references. For example, "&#69;BIXHOST" becomes "EBIXHOST", and
        // "K&lt;1>" becomes "K&lt;1&gt;" again. The variant is passed as the message, so a failure
        // shows which one it was.
        for (String xml : sameContent)
            assertArrayEquals(expected, digest(xml), xml);

        // content
        String[] otherContent = {
            DOC.replace("EBIXHOST", "EBIXHOSX"),
            DOC.replace("lastSegment=\"true\"", "lastSegment=\"false\""),
            DOC.replace("<Nonce/>", "<Nonce> </Nonce>"),
            DOC.replace("Version=\"E002\"", "Version=\"E002\" Extra=\"1\""),
            DOC.replace("<OrderData>AAAA</OrderData>", "<OrderData authenticate=\"true\">AAAA</OrderData>") };
        // Each of these changes the canonical text: a space inside Nonce, a new attribute, another
        // value, or OrderData newly marked authenticate="true", which adds OrderData to the
        // digested parts.
        for (String xml : otherContent)
            assertFalse(Arrays.equals(expected, digest(xml)), xml);
        // A document cut off inside the header gives null rather than an exception.
        assertNull(digest("<ebicsRequest><header authenticate=\"true\">"));
    }

    @Test
    void signedInfoDigestAndMainProgram(@TempDir File dir) throws Exception {
        // The canonical SignedInfo carries both namespace declarations it inherits from
        // ebicsRequest, and its empty Reference is written out as a start and an end tag.
        String signedInfo = "<ds:SignedInfo xmlns=\"urn:org:ebics:H004\" xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\" Id=\"x\">"
                + "<ds:Reference URI=\"#a&amp;b\"></ds:Reference></ds:SignedInfo>";
        byte[] expected = MessageDigest.getInstance("SHA-256").digest(signedInfo.getBytes(StandardCharsets.UTF_8));
        EbicsHandler handler = new EbicsHandler(AnyElement.PARSER);
        SignatureContentHandler signedInfoHandler = new SignedInfoSignatureContentHandler();
        handler.setSignatureHandler(signedInfoHandler);
        handler.parse(new ByteArrayInputStream(DOC.getBytes(StandardCharsets.UTF_8)), (String) null);
        // digest() returns the handler's MessageDigest, and calling digest() on it finishes the
        // hash over what the parse fed in.
        assertArrayEquals(expected, signedInfoHandler.digest().digest());

        File file = new File(dir, "request.xml");
        Files.write(file.toPath(), DOC.getBytes(StandardCharsets.UTF_8));
        // With only a file argument, main prints the digest of the authenticated parts in hex;
        // with "signature" as well, it prints the SignedInfo digest instead.
        assertEquals("Digest is " + HexTool.toHex(digest(DOC)), runMain(file.getPath()));
        assertEquals("Digest is " + HexTool.toHex(expected), runMain(file.getPath(), "signature"));
        // a third argument gets the digested text as well
        File text = new File(dir, "signedInfo.txt");
        assertEquals("Digest is " + HexTool.toHex(expected), runMain(file.getPath(), "signature", text.getPath()));
        assertEquals(signedInfo, new String(Files.readAllBytes(text.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Runs main with System.err redirected into a buffer and returns what it wrote, trimmed.
     */
    static String runMain(String... args) throws Exception {
        PrintStream err = System.err;
        boolean validate = EbicsHandler.VALIDATE;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        System.setErr(new PrintStream(bos, true));
        // The finally block restores System.err and VALIDATE even when main throws, so later tests
        // in the same JVM are not affected.
        try {
            SignatureContentHandler.main(args);
        } finally {
            System.setErr(err);
            // main switches validation on for the whole JVM
            EbicsHandler.VALIDATE = validate;
        }
        // trim drops the line end after the message, so the output can be compared with an exact
        // string.
        return bos.toString().trim();
    }
}
