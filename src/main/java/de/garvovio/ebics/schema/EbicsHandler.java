/*
 * Drives the parse of an EBICS XML document through SAX, turning it into a tree of EbicsElement
 * objects. Each start tag asks the current ElementParser, beginning with rootParser, for a child
 * parser, which is pushed while its ancestors wait on the stack. End tags finish the parser, pop
 * it and pass the element to the parent's endChild; the closed top element becomes getRoot. One
 * shared EbicsAttributes instance serves every start tag, and any attribute a parser leaves unread
 * fails the parse. Content events are also forwarded to an optional signature handler, and an
 * optional listener sees element starts and ends.
 */
package de.garvovio.ebics.schema;

import de.garvovio.util.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class EbicsHandler extends DefaultHandler {
    /**
     * Read from a system property at class load; each handler copies it into validate when
     * constructed.
     */
    public static boolean VALIDATE =
            Boolean.getBoolean("de.garvovio.ebics.schema.EbicsHandler.validate");

    private static final String CLASSNAME = EbicsHandler.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASSNAME);

    /**
     * Ancestors of currentParser. rootParser itself is never pushed, so an empty stack means
     * currentParser is the document's top element.
     */
    private final LinkedList<ElementParser> stack = new LinkedList<ElementParser>();
    /**
     * Null before the top element starts and after it ends.
     */
    private ElementParser currentParser;
    final EbicsAttributes myAttributes = new EbicsAttributes();
    private EbicsElement ebics;

    private final ElementParser rootParser;
    private ContentHandler signatureHandler = null;
    private boolean validate = VALIDATE;
    private EbicsElementListener listener;
    private Locator locator;
    /**
     * When false, an external entity not found among the bundled schemas fails the parse.
     */
    private boolean allowExternalEntities = false;

    public EbicsHandler(ElementParser rootParser) {
        this.rootParser = rootParser;
    }

    public boolean isValidate() {
        return validate;
    }

    public void setValidate(boolean validate) {
        this.validate = validate;
    }

    public void setSignatureHandler(ContentHandler signatureHandler) {
        this.signatureHandler = signatureHandler;
    }

    public void setListener(EbicsElementListener listener) {
        this.listener = listener;
    }

    @Override
    public void setDocumentLocator(Locator locator) {
        this.locator = locator;
        myAttributes.setDocumentLocator(locator);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Text outside the top element has no parser and only reaches the signature handler.
        if (currentParser != null)
            currentParser.characters(ch, start, length);
        if (signatureHandler != null)
            signatureHandler.characters(ch, start, length);
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        if (signatureHandler != null)
            signatureHandler.ignorableWhitespace(ch, start, length);
    }

    /*
     * Resolves schema files from the bundled resources; other external entities are rejected
     * unless explicitly allowed.
     */
    @Override
    public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
        LOGGER.finer(publicId + "," + systemId);

        // The file name after the last slash is kept; a preceding segment like /h003 or /s001
        // selects a resource subdirectory, e.g. .../H003/ebics.xsd maps to
        // /de/garvovio/ebics/schema/h003/ebics.xsd.
        int i = systemId.lastIndexOf('/');
        InputStream is = null;
        if (i >= 0 && systemId.endsWith(".xsd")) {
            String s = "/de/garvovio/ebics/schema";
            final char ch;
            // i >= 5 keeps charAt(i - 5) in range.
            if (i >= 5 && systemId.charAt(i - 5) == '/' &&
                    ((ch = Character.toLowerCase(systemId.charAt(i - 4))) == 'h' || ch == 's') &&
                    Character.isDigit(systemId.charAt(i - 3)) &&
                    Character.isDigit(systemId.charAt(i - 2)) &&
                    Character.isDigit(systemId.charAt(i - 1))
                    ) {
                final String q = systemId.substring(i - 5, i).toLowerCase();
                // An /h002 segment is not appended, so .../H002/ebics.xsd resolves to
                // /de/garvovio/ebics/schema/ebics.xsd, as does a path without a version segment.
                if (!"/h002".equals(q))
                    s += q;
            }
            s += systemId.substring(i);
            is = getClass().getResourceAsStream(s);
        }
        // Returning null lets the SAX parser resolve the system id itself, which happens only when
        // external entities were allowed.
        if (is == null) {
            if (allowExternalEntities)
                return null;
            throw new SAXParseException("No external entites expected", locator);
        }
        InputSource toReturn = new InputSource(is);
        toReturn.setSystemId(systemId);
        toReturn.setPublicId(publicId);
        return toReturn;
    }

    @Override
    public void startDocument() throws SAXException {
        // Resets the parser state so the handler can be reused for another document; the previous
        // root stays until the new top element ends.
        stack.clear();
        currentParser = null;
        if (signatureHandler != null)
            signatureHandler.startDocument();
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        if (LOGGER.isLoggable(Level.FINEST))
            LOGGER.finest("startPrefixMapping " + (prefix.length() > 0 ? "xmlns:" + prefix : "xmlns") + "=\"" + uri + '"');
        if (signatureHandler != null)
            signatureHandler.startPrefixMapping(prefix, uri);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (LOGGER.isLoggable(Level.FINEST)) {
            LOGGER.finest("startElement(uri=\"" + uri + "\",localName=\"" + localName + "\",qName=\"" + qName + "\")");
            for (int i = 0; i < attributes.getLength(); i++) {
                LOGGER.finest("Attribute(qName=" + attributes.getQName(i) + ",localName=" + attributes.getLocalName(i) +
                        ",URI=" + attributes.getURI(i) + ")=(" + attributes.getType(i) + ") " + attributes.getValue(i));
            }
        }
        // The first start tag is the top element, and only rootParser decides whether it is
        // allowed.
        if (currentParser == null) {
            currentParser = rootParser.createChild(uri, localName, qName);
            if (currentParser == null)
                throw new SAXParseException("Unexpected root element '" + uri + " " + localName + "'", locator);
            currentParser.parentUri = uri;
            currentParser.setLocator(locator);
        } else {
            // descend until a parser that is not a subsequence parser handles the element
            do {
                ElementParser newParser;
                // If the current parser cannot take the element and is a subsequence, it is
                // finished and handed to its parent, which is asked next. A non-subsequence parser
                // that refuses ends the search with an error.
                for (newParser = currentParser.createChild(uri, localName, qName);
                     newParser == null && currentParser.isSubsequenceParser();
                     newParser = currentParser.createChild(uri, localName, qName)) {
                    EbicsElement element = currentParser.endElement();
                    currentParser = stack.removeLast();
                    currentParser.endChild(element);
                    if (listener != null)
                        listener.endElement(element);
                }
                if (newParser == null)
                    throw new SAXParseException("Unexpected child element '" + qName + "' of parser '" + currentParser.getName() + "'", locator);
                newParser.setLocator(locator);
                newParser.parentUri = uri;
                // A subsequence parser returned as a child has no tag of its own, so it is pushed
                // and asked again for the same element. If P returns subsequence S and S returns
                // parser E, the stack gains P and S, and E becomes current.
                stack.add(currentParser);
                currentParser = newParser;
            } while (currentParser.isSubsequenceParser());
        }
        // The listener sees the element before its attributes are read, and it fires only for
        // EbicsElement.Parser instances.
        if (listener != null && currentParser instanceof EbicsElement.Parser)
            listener.startElement(uri, localName, ((EbicsElement.Parser) currentParser).toReturn);
        myAttributes.setAttributes(uri, attributes);
        // Only the innermost parser gets the attributes; subsequence parsers entered on the way
        // get no setAttributes call.
        currentParser.setAttributes(myAttributes);
        String s = myAttributes.unusedAttributes();
        if (s != null)
            throw new SAXParseException(currentParser.getName() + " did not evaluate the following attributes: " + s, locator);
        // Forwarded after the parser ran, so defaults added by getValueWithDefault reach the
        // signature handler.
        if (signatureHandler != null)
            signatureHandler.startElement(uri, localName, qName, myAttributes.attributes);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Subsequence parsers opened under the ending element have no end tag, so they are closed
        // first.
        while (currentParser.isSubsequenceParser()) {
            EbicsElement element = currentParser.endElement();
            currentParser = stack.removeLast();
            currentParser.endChild(element);
            if (listener != null)
                listener.endElement(element);
        }
        if (!stack.isEmpty()) {
            EbicsElement element = currentParser.endElement();
            currentParser = stack.removeLast();
            currentParser.endChild(element);
            if (listener != null)
                listener.endElement(element);
        } else {
            // Top element: its result becomes the root, and rootParser.endElement is called with
            // its return value discarded.
            ebics = currentParser.endElement();
            if (listener != null)
                listener.endElement(ebics);
            currentParser = null;
            rootParser.endElement();
        }
        if (signatureHandler != null)
            signatureHandler.endElement(uri, localName, qName);
    }

    @Override
    public void endDocument() throws SAXException {
        if (signatureHandler != null)
            signatureHandler.endDocument();
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
        if (signatureHandler != null)
            signatureHandler.endPrefixMapping(prefix);
    }

    public EbicsElement getRoot() {
        return ebics;
    }

    @Override
    public void error(SAXParseException e) throws SAXException {
        LOGGER.fine("SAXParseException at " + e.getSystemId() + ":" + e.getLineNumber() + ":" + e.getColumnNumber() + ": " + e);
        // Rethrowing makes every error, and through warning every warning, abort the parse.
        throw e;
    }

    @Override
    public void warning(SAXParseException e) throws SAXException {
        error(e);
    }

    /**
     * Deprecated method. Please explicitly set the namespaceSchemaLocation!
     */
    @Deprecated
    public EbicsElement parse(InputStream is) throws SAXException, IOException {
        return parse(is, (String) null);
    }

    public EbicsElement parse(InputStream is, String namespaceSchemaLocation) throws SAXException, IOException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Validation needs both the flag and a schema location, which is then set as the
        // external-schemaLocation property.
        factory.setValidating(validate && (namespaceSchemaLocation != null));
        factory.setNamespaceAware(true);
        try {
            // Disallow DTDs to prevent XML external entity attacks.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (Exception e) {
            // The option to disable the DOCTYPE declaration is non-standard.
            LogUtils.logp(LOGGER, Level.FINE, LOGGER.getName(), "parse", "Failed to disallow DOCTYPE declaration!", e);
        }
        SAXParser parser;
        try {
            parser = factory.newSAXParser();
            if (factory.isValidating()) {
                final XMLReader xmlReader = parser.getXMLReader();
                xmlReader.setFeature("http://xml.org/sax/features/validation", true);
                xmlReader.setFeature("http://apache.org/xml/features/validation/schema", true);
                xmlReader.setProperty("http://apache.org/xml/properties/schema/external-schemaLocation", namespaceSchemaLocation);
            }
        } catch (Exception e) {
            // Failures creating the parser or setting the validation features become unchecked.
            throw new RuntimeException("No parser available", e);
        }
        InputSource source = new InputSource(is);
        // This handler receives all events; the root is available only after the top element has
        // ended.
        parser.parse(source, this);
        return getRoot();
    }

    /**
     * @deprecated use version with namespaceSchemaLocation
     */
    @Deprecated
    public static EbicsElement parse(InputStream is, ElementParser elementParser) throws SAXException, IOException {
        return parse(is, elementParser, null);
    }


    public static EbicsElement parse(InputStream is, ElementParser elementParser, String namespaceSchemaLocation) throws SAXException, IOException {
        // Creates a new handler for each call, so validate comes from VALIDATE.
        EbicsHandler handler = new EbicsHandler(elementParser);
        return handler.parse(is, namespaceSchemaLocation);
    }

    public void setAllowExternalEntities(boolean b) {
        allowExternalEntities = b;
    }

    public List<String> getRootNamespaces() {
        // Only a RootChoiceParser supplies namespaces; any other root parser gives null.
        if (rootParser instanceof RootChoiceParser)
            return ((RootChoiceParser) rootParser).getRootNamespaces();
        return null;
    }
}
