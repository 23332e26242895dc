/*
 * Checks that the push parser, which takes XML through an OutputStream in pieces of any size,
 * reports the same SAX events as the JDK's namespace-aware parser, both for EBICS requests and for
 * wider markup. Recorder turns the events of either parser into one text, and jdk and pushed
 * produce that text; most tests compare the two results or check against a fixed expected text.
 * The refused helpers feed faulty input one byte at a time and check the exception class and the
 * reported line and column. The last test watches the lower-level listener, which sees every
 * character along with the mode it was read in.
 */
package de.garvovio.util.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.garvovio.ebics.schema.EbicsHandler;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.request.EbicsRequest;
import de.garvovio.ebics.schema.types.ProtocolVersion;
import de.garvovio.io.Streams;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.Test;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class OutputSAXParserTest {

    /** Records the events, with adjacent characters joined. */
    static class Recorder extends DefaultHandler {
        /**
         * One line per event; the whole text is compared between parsers.
         */
        final StringBuilder events = new StringBuilder();
        /**
         * Holds the characters since the last structural event; parsers may split text into
         * different numbers of characters() calls, so joining them makes the output comparable.
         */
        final StringBuilder text = new StringBuilder();

        /**
         * Writes the pending text as one event and clears it; each structural event calls this
         * first, so text lands before the event that ended it.
         */
        void flush() {
            if (text.length() > 0)
                events.append("chars[").append(text).append("]\n");
            text.setLength(0);
        }

        @Override
        public void startPrefixMapping(String prefix, String uri) {
            flush();
            events.append("prefix ").append(prefix).append('=').append(uri).append('\n');
        }

        @Override
        public void endPrefixMapping(String prefix) {
            // No flush here, because the mapping ends after endElement, which has already flushed.
            events.append("endprefix ").append(prefix).append('\n');
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes atts) {
            flush();
            // Both the namespace URI and the local name are written, so a wrong prefix binding
            // changes the text.
            events.append("start {").append(uri).append('}').append(localName).append(' ').append(qName);
            for (int i = 0; i < atts.getLength(); i++)
                events.append(' ').append('{').append(atts.getURI(i)).append('}').append(atts.getLocalName(i)).append('=').append(atts.getValue(i));
            events.append('\n');
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            flush();
            events.append("end {").append(uri).append('}').append(localName).append('\n');
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            text.append(ch, start, length);
        }

        @Override
        public void processingInstruction(String target, String data) {
            flush();
            events.append("pi ").append(target).append(' ').append(data).append('\n');
        }

        @Override
        public void endDocument() {
            flush();
            events.append("end document\n");
        }
    }

    static String jdk(byte[] xml) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Namespace awareness makes the JDK report URIs, local names and prefix mappings the way
        // the push parser does.
        factory.setNamespaceAware(true);
        Recorder recorder = new Recorder();
        factory.newSAXParser().parse(new ByteArrayInputStream(xml), recorder);
        return recorder.events.toString();
    }

    /**
     * Feeds the bytes in pieces of pieceSize, with the last piece shorter, then closes the stream,
     * which ends the document.
     */
    static String pushed(byte[] xml, int pieceSize) throws Exception {
        Recorder recorder = new Recorder();
        try (OutputStream out = new OutputSAXParserStream(recorder)) {
            // With a piece size of 1, every token is split across write calls.
            for (int i = 0; i < xml.length; i += pieceSize)
                out.write(xml, i, Math.min(pieceSize, xml.length - i));
        }
        return recorder.events.toString();
    }

    @Test
    void ebicsDocumentsGiveTheEventsOfTheJdkParser() throws Exception {
        byte[] xml;
        try (InputStream in = OutputSAXParserTest.class.getResourceAsStream("/orderdata/REQUEST_H004.xml")) {
            xml = Streams.readAll(in);
        }
        // The resource is parsed into a request and printed again, so both parsers see the
        // document as the library writes it.
        EbicsRequest request = (EbicsRequest) EbicsHandler.parse(new ByteArrayInputStream(xml), EbicsRequest.createParser(ProtocolVersion.H004), null);
        xml = EbicsPrintStream.toByteArray(request);
        String expected = jdk(xml);
        // Writing the whole array at once and writing one byte per call must give the same events.
        assertEquals(expected, pushed(xml, xml.length));
        assertEquals(expected, pushed(xml, 1));
        // EbicsHandler behind the push parser builds the same tree
        EbicsHandler handler = new EbicsHandler(EbicsRequest.createParser(ProtocolVersion.H004));
        try (OutputStream out = new OutputSAXParserStream(handler)) {
            for (byte b : xml)
                out.write(b);
        }
        // Comparing the string forms checks that the pushed events built a tree equal to the
        // parsed request.
        assertEquals(request.toString(), handler.getRoot().toString());

        // markup beyond what EBICS documents use
        String doc = "<?xml version='1.0' encoding='UTF-8'?>\r\n<!-- first -->\n<?target   some data?>\n"
                + "<r:root xmlns:r='urn:r' xmlns='urn:d' a=\"x &amp; &lt;y&gt;\tz\" r:b='&#65;&#x42;&quot;&apos;'>\r\n"
                + " text &#228;&#x20AC; <inner xmlns='urn:e' xmlns:r='urn:r2'><r:x/></inner><empty/><![CDATA[a < b]]]>\r"
                + "<!-- - inside --></r:root>\n<!-- after -->\n";
        byte[] bytes = doc.getBytes(StandardCharsets.UTF_8);
        assertEquals(jdk(bytes), pushed(bytes, bytes.length));
        assertEquals(jdk(bytes), pushed(bytes, 1));
        // Pieces of 7 bytes end inside names, references and multi-byte characters.
        assertEquals(jdk(bytes), pushed(bytes, 7));
    }

    @Test
    void encodingsFromTheByteOrderMarkOrTheDeclaration() throws Exception {
        // The umlauts, sharp s and euro sign take more than one byte in UTF-8.
        String text = "<a>Gr\u00fc\u00dfe \u20ac</a>";
        byte[] utf16 = text.getBytes(StandardCharsets.UTF_16LE);
        byte[] withBom = new byte[utf16.length + 2];
        // FF FE is the UTF-16 little-endian byte order mark.
        withBom[0] = (byte) 0xff;
        withBom[1] = (byte) 0xfe;
        System.arraycopy(utf16, 0, withBom, 2, utf16.length);
        assertEquals(jdk(withBom), pushed(withBom, 1));
        // Pieces of 3 bytes split 2-byte UTF-16 units; the expected text also shows that the BOM
        // produces no event.
        assertEquals("start {}a a\nchars[Gr\u00fc\u00dfe \u20ac]\nend {}a\nend document\n", pushed(withBom, 3));

        // Without a BOM the encoding comes from the declaration, and pieces of 5 bytes end inside
        // it.
        byte[] latin1 = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><a>Gr\u00fc\u00dfe</a>".getBytes(StandardCharsets.ISO_8859_1);
        assertEquals("start {}a a\nchars[Gr\u00fc\u00dfe]\nend {}a\nend document\n", pushed(latin1, 5));
        byte[] utf8Bom = ("\ufeff<?xml version='1.0' encoding='utf-8'?>" + text).getBytes(StandardCharsets.UTF_8);
        // The same text behind a UTF-8 BOM gives the same events as the UTF-16 version, since
        // events carry decoded characters.
        assertEquals(jdk(withBom), pushed(utf8Bom, 2));
    }

    static <T extends SAXException> T refused(Class<T> type, byte[] xml, int line, int column) {
        // one byte at a time, so every error also shows up when the input arrives in pieces
        Exception e = org.junit.jupiter.api.Assertions.assertThrows(Exception.class, () -> pushed(xml, 1));
        // Errors can surface wrapped in an IOException from write or close, so the cause is
        // unwrapped; its class must match exactly, not merely be a subclass.
        Throwable cause = e instanceof java.io.IOException ? e.getCause() : e;
        assertEquals(type, cause.getClass(), cause.toString());
        org.xml.sax.SAXParseException spe = (org.xml.sax.SAXParseException) cause;
        // Line and column are compared as one string so a failure shows both, and the parser's
        // message is printed on failure.
        assertEquals(line + ":" + column, spe.getLineNumber() + ":" + spe.getColumnNumber(), spe.getMessage());
        return type.cast(cause);
    }

    static <T extends SAXException> T refused(Class<T> type, String xml, int line, int column) {
        return refused(type, xml.getBytes(StandardCharsets.UTF_8), line, column);
    }

    @Test
    void structureErrors() {
        UnexpectedElementEndException end = refused(UnexpectedElementEndException.class, "<a>\n  <b></c>\n</a>", 2, 8);
        assertEquals("b", end.getExpectedElement());
        assertEquals("c", end.getElement());
        assertEquals("XML element missing", refused(RuleMissingException.class, "<?xml version='1.0'?>\n<!-- no element -->\n", 3, 1).getMessage());
        assertEquals("XML element missing", refused(RuleMissingException.class, "", 1, 1).getMessage());
        // Column 9 is the '$' where '>' or "/>" should follow.
        assertEquals("XML tag not complete.", refused(RuleMissingException.class, "<a b='1'$/>", 1, 9).getMessage());
        assertEquals("XML tag not complete.", refused(RuleMissingException.class, "<a\n b='1'", 2, 7).getMessage());
        // After the name b and a space, column 6 holds 'c' where '=' is required.
        assertEquals("=", refused(FixedRuleMissingException.class, "<a b c='1'/>", 1, 6).getExpected());
        // A '<' inside a value is refused: column 8 is that '<', and the closing quote is what was
        // expected.
        assertEquals("'", refused(FixedRuleMissingException.class, "<a b='x<y'/>", 1, 8).getExpected());
        assertEquals("\"", refused(FixedRuleMissingException.class, "<a b=\"1/>", 1, 10).getExpected());
        // Any text after the root element is refused, and so is a second root element, reported at
        // column 6.
        refused(GarbageAtEndException.class, "<a/>\nx", 2, 1);
        refused(GarbageAtEndException.class, "<a/><b/>", 1, 6);
        // End of input is reported one column past the last character: ten characters give column
        // 11.
        assertEquals("Element 'b' is not closed", refused(UnexpectedEndOfFileException.class, "<a><b>text", 1, 11).getMessage());
        refused(UnexpectedEndOfFileException.class, "<a><!-- open", 1, 13);
        refused(UnexpectedEndOfFileException.class, "<a><![CDATA[x]]", 1, 16);
        // Column 11 is the 'X' where "[CDATA[" should continue.
        assertEquals("[CDATA[", refused(FixedRuleMissingException.class, "<a><![CDATX[x]]></a>", 1, 11).getExpected());
        refused(MisplacedXmlDeclarationException.class, "\n<?xml version='1.0'?><a/>", 2, 1);
    }

    @Test
    void referenceErrors() {
        assertEquals("foo", refused(UndefinedEntityException.class, "<a>\n&foo;</a>", 2, 5).getEntity());
        // Character reference 0 counts as undefined and is reported at its ';', column 7.
        refused(UndefinedEntityException.class, "<a>&#0;</a>", 1, 7);
        // An '&' followed by a space is reported at column 5.
        assertEquals("Incomplete character reference", refused(RuleMissingException.class, "<a>& x</a>", 1, 5).getMessage());
        // "&#x;" has no digits and is reported at the ';' in column 10.
        assertEquals("Incomplete character reference", refused(RuleMissingException.class, "<a b='&#x;'/>", 1, 10).getMessage());
        // Column 8 is the space where the ';' of "&amp" was expected.
        assertEquals(";", refused(FixedRuleMissingException.class, "<a>&amp x</a>", 1, 8).getExpected());
    }

    @Test
    void namespaceErrors() {
        assertEquals("x", refused(UndefinedPrefixException.class, "<a>\n <x:b/></a>", 2, 3).getPrefix());
        // An attribute prefix without a binding is reported together with that prefix, at column
        // 4.
        assertEquals("y", refused(InvalidPrefixException.class, "<a y:c='1'/>", 1, 4).getPrefix());
        // A repeated attribute is reported at the second occurrence, column 10, and getPrefix
        // returns its name.
        assertEquals("c", refused(InvalidAttributeException.class, "<a c='1' c='2'/>", 1, 10).getPrefix());
        // Declaring the prefix xmlns itself is refused.
        refused(InvalidAttributeException.class, "<a xmlns:xmlns='urn:x'/>", 1, 4);
        // An empty URI for a prefix is reported at column 13, the closing quote of the empty
        // value.
        refused(EmptyUriException.class, "<a xmlns:p=''/>", 1, 13);
    }

    @Test
    void encodingErrors() {
        String declaration = "<?xml version='1.0' encoding='ISO-8859-1'?><a/>";
        // UTF-16LE bytes behind a BOM, while the declaration names ISO-8859-1.
        byte[] utf16 = ("\ufeff" + declaration).getBytes(StandardCharsets.UTF_16LE);
        // Column 31 is the first character of the encoding value; columns count characters, and
        // the BOM is not counted.
        EncodingMismatchException mismatch = refused(EncodingMismatchException.class, utf16, 1, 31);
        assertEquals("ISO-8859-1", mismatch.getNewEncoding());
        assertEquals("UTF-16LE", mismatch.getAutoEncoding());
        assertEquals("no-such-charset", refused(UndefinedEncodingException.class, "<?xml version='1.0' encoding='no-such-charset'?><a/>", 1, 31).getEncoding());
        byte[] malformed = { '<', 'a', '>', '\n', 'A', (byte) 0xff, '<', '/', 'a', '>' };
        assertEquals((byte) 0xff, refused(MalformedInputException.class, malformed, 2, 2).getErrorBytes()[0]);
        byte[] unmappable = "<?xml version='1.0' encoding='windows-1252'?><a>x</a>".getBytes(StandardCharsets.ISO_8859_1);
        // Index 48 is the 'x' in the element content, just after the 45-character declaration and
        // "<a>"; column 49 is that position.
        unmappable[48] = (byte) 0x81;
        assertEquals((byte) 0x81, refused(UnmappableException.class, unmappable, 1, 49).getErrorBytes()[0]);
    }

    @Test
    void theListenerSeesEveryCharacterWithItsMode() throws Exception {
        StringBuilder log = new StringBuilder();
        OutputSAXListener listener = new OutputSAXListener() {
            @Override
            public void characters(char[] content, int start, int length) {
                log.append(content, start, length);
            }

            @Override
            public void mode(CharMode mode) {
                log.append('|').append(mode).append(':');
            }

            @Override
            public void elementStart() {
                log.append("{S}");
            }

            @Override
            public void contentStart() {
                log.append("{C}");
            }

            @Override
            public void contentEnd() {
                log.append("{/C}");
            }

            @Override
            public void elementEnd() {
                log.append("{E}");
            }

            @Override
            public void bomFound(byte[] bom) {
                log.append("{BOM ").append(bom.length).append('}');
            }

            @Override
            public void endDocument() {
                log.append("{END}");
            }

            @Override
            public void ejectUnparsedTail(java.nio.CharBuffer tail) {
                log.append("{TAIL ").append(tail).append('}');
            }
        };
        // Here the parser itself gets the content handler and the listener, and the stream wraps
        // the parser.
        OutputSAXParser parser = new OutputSAXParser();
        parser.setListener(listener);
        parser.setContentHandler(new DefaultHandler());
        try (OutputStream out = new OutputSAXParserStream(parser)) {
            out.write("\ufeff<a x='1'><!--c-->t<b/></a>".getBytes(StandardCharsets.UTF_8));
        }
        // A mode is logged only where it changes, so '<' is still Plain before ElementName begins.
        // contentEnd fires after the '<' of an end tag and before its '/', and Comment mode starts
        // after "<!". The UTF-8 BOM is three bytes.
        assertEquals("{BOM 3}|Plain:<{S}|ElementName:a|Plain: |AttributeName:x|Plain:=|AttributeValue:'1'|Plain:>{C}<!|Comment:--c-->"
                + "|Plain:t<{S}|ElementName:b|Plain:/>{E}<{/C}/|ElementName:a|Plain:>{E}{END}", log.toString());

        log.setLength(0);
        // No content handler is set on this parser, and bytes are written straight to it; 16 is
        // the full byte length of the input.
        OutputSAXParser failing = new OutputSAXParser();
        failing.setListener(listener);
        org.junit.jupiter.api.Assertions.assertThrows(UndefinedEntityException.class,
                () -> failing.write("<a>&foo;rest</a>".getBytes(StandardCharsets.UTF_8), 0, 16));
        // The error comes at the ';' after "&foo", so "&foo" was already passed on as Plain, and
        // the unread rest, starting with that ';', goes to ejectUnparsedTail.
        assertEquals("|Plain:<{S}|ElementName:a|Plain:>{C}&foo{TAIL ;rest</a>}", log.toString());
    }
}
