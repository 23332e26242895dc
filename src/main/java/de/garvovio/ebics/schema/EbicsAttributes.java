/*
 * Wraps the SAX attributes of the element being parsed and records in a bit set which ones a
 * parser has read, so EbicsHandler can reject any it left unread. EbicsHandler keeps one instance
 * and reloads it for each start tag through setAttributes, which clears the marks. After the
 * element's parser has run, it queries unusedAttributes. Typed getters build on getValue, which
 * does the marking; the default-taking ones also add the default as an attribute unless BUGGY is
 * set for the thread. The setValue variants feed the string through an element's own parser.
 */
package de.garvovio.ebics.schema;

import java.util.BitSet;
import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class EbicsAttributes implements Attributes {
    private static final String CLASSNAME = EbicsAttributes.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASSNAME);

    public static final String S001_NS = "http://www.ebics.org/S001";
    public static final String S002_NS = "http://www.ebics.org/S002";
    public static final String SCHEMA_NS = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String SIGNATURE_NS = "http://www.w3.org/2000/09/xmldsig#";

    /**
     * Set by EbicsHandler.setDocumentLocator; gives the position reported in the
     * SAXParseExceptions thrown here.
     */
    private Locator locator;

    /**
     * If <tt>true</tt>, default values of missing attributes are not added
     * to the attributes.
     */
    public static ThreadLocal<Boolean> BUGGY = new ThreadLocal<Boolean>() {
        @Override
        protected Boolean initialValue() {
            return Boolean.getBoolean("de.garvovio.ebics.client.BUGGY");
        }
    };


    Attributes2Impl attributes = new Attributes2Impl();
    /**
     * Bit i is set once attribute i has been read or explicitly ignored.
     */
    BitSet used = new BitSet();
    /**
     * Namespace URI of the element these attributes belong to.
     */
    String parentUri;

    public String getParentUri() {
        return parentUri;
    }

    public boolean isParentUri(String uri) {
        return uri.equals(parentUri);
    }

    void setDocumentLocator(Locator locator) {
        this.locator = locator;
    }

    void setAttributes(String parentUri, Attributes attributes) {
        // Clearing first keeps marks from the previous element from hiding unread attributes of
        // this one.
        used.clear();
        this.parentUri = parentUri;
        this.attributes.setAttributes(attributes);
    }

    /**
     * Gets the names of any unused attributes. Unused attributes might
     * indicate wrong argument or spelling errors.
     *
     * @return the comma separated list of unused attributes or <tt>null</tt> if all attributes were used.
     */
    String unusedAttributes() {
        int i = used.nextClearBit(0);
        StringBuffer toReturn = null;
        // Walks only the clear bits and skips attributes in the XML Schema instance namespace, so
        // xsi attributes never count as unused. With a, b and c present and only b read, the
        // result is "a, c".
        for (; i < attributes.getLength(); i = used.nextClearBit(i + 1)) {
            if (!SCHEMA_NS.equals(attributes.getURI(i))) {
                if (toReturn == null)
                    toReturn = new StringBuffer(attributes.getQName(i));
                else {
                    toReturn.append(", ");
                    toReturn.append(attributes.getQName(i));
                }
            }
        }
        return toReturn == null ? null : toReturn.toString();
    }

    public int getIndex(String uri, String localName) {
        return attributes.getIndex(uri, localName);
    }

    public int getIndex(String qName) {
        return attributes.getIndex(qName);
    }

    public int getLength() {
        return attributes.getLength();
    }

    public String getLocalName(int index) {
        return attributes.getLocalName(index);
    }

    public String getQName(int index) {
        return attributes.getQName(index);
    }

    public String getType(int index) {
        return attributes.getType(index);
    }

    public String getType(String uri, String localName) {
        return attributes.getType(uri, localName);
    }

    public String getType(String qName) {
        return attributes.getType(qName);
    }

    public String getURI(int index) {
        return attributes.getURI(index);
    }

    public String getValue(int index) {
        // A negative index, as getIndex gives for an absent attribute, yields null and marks
        // nothing.
        if (index < 0)
            return null;
        // Reading marks the attribute as used, which is what unusedAttributes relies on.
        used.set(index);
        return attributes.getValue(index);
    }

    public String getValue(String uri, String localName) {
        return getValue(attributes.getIndex(uri, localName));
    }

    public String getValue(String qName) {
        return getValue(attributes.getIndex(qName));
    }

    /**
     * Reads and discards the value only so that it is marked used.
     */
    public void ignore(String qName) {
        getValue(qName);
    }

    public void ignore(String uri, String localName) {
        getValue(uri, localName);
    }

    public void ignoreAll() {
        // Marks every attribute of the current element as used, so none is reported.
        used.set(0, attributes.getLength());
    }

    /**
     * Get the value of the specified attribute.
     * If the attribute was not present the default value is set.
     *
     * @param qName        The name of the attribute to get
     * @param defaultvalue Default value of the attribute if it was not present
     * @return The value of the attribute (default value, if not defined)
     */
    public String getValueWithDefault(String qName, String defaultvalue) {
        String s = getValue(qName);
        // Unless BUGGY is true for this thread, the missing attribute is added with the default
        // value, an empty namespace and the whole qName as local name. It is flagged through
        // setSpecified(false) and marked used, and EbicsHandler forwards this extended list to its
        // signature handler.
        if (s == null) {
            s = defaultvalue;
            if (!BUGGY.get().booleanValue()) {
                int i = qName.indexOf(':');
                // A prefixed name only gets a warning; it is still added without a namespace.
                if (i > 0)
                    // TODO: find correct ns for qName
                    LOGGER.warning("Cannot handle qualified names yet.");
                String namespaceURI = "";
                String localName = qName;
                attributes.addAttribute(namespaceURI, localName, qName, "CDATA", s);
                i = attributes.getIndex(qName);
                attributes.setSpecified(i, false);
                used.set(i);
            }
        }
        return s;
    }

    public String getMandatoryValue(String qName) throws SAXParseException {
        String s = getValue(qName);
        if (s == null)
            throw new SAXParseException("Mandatory attribute(qName=" + qName + ") not defined", locator);
        return s;
    }

    public <T extends EbicsElement> T setValue(String qName, Class<T> c) throws SAXException {
        String s = getValue(qName);
        // An absent attribute gives null without creating an element.
        if (s == null)
            return null;
        try {
            // c needs an accessible no-arg constructor. The string goes to the new element's own
            // parser in one characters call and is finished with endElement, so that parser's
            // checks apply. Any failure, including reflection errors, is wrapped in a
            // SAXException.
            T t = c.newInstance();
            ElementParser p = t.createParser();
            p.locator = locator;
            char[] v = s.toCharArray();
            p.characters(v, 0, v.length);
            p.endElement();
            return t;
        } catch (Exception e) {
            throw new SAXException(e);
        }
    }

    public void setValueWithDefault(String qName, EbicsElement element, String defaultvalue) throws SAXException {
        // The value, or the default, is parsed into the given element rather than a new one.
        char[] v = getValueWithDefault(qName, defaultvalue).toCharArray();
        ElementParser parser = element.createParser();
        parser.locator = locator;
        parser.characters(v, 0, v.length);
        parser.endElement();
    }

    public void setMandatoryValue(String qName, EbicsElement element) throws SAXException {
        char[] v = getMandatoryValue(qName).toCharArray();
        ElementParser parser = element.createParser();
        parser.locator = locator;
        parser.characters(v, 0, v.length);
        parser.endElement();
    }


    public boolean getBoolean(String qName) throws SAXParseException {
        String s = getMandatoryValue(qName);
        // Accepts exactly true, 1, false or 0; anything else, such as TRUE or yes, throws.
        if (s.equals("true") | s.equals("1"))
            return true;
        if (s.equals("false") | s.equals("0"))
            return false;
        throw new SAXParseException("Value of attribute(" + qName + ")=" + s + " is not a boolean", locator);
    }

    public boolean getBoolean(String qName, boolean fallBack) throws SAXParseException {
        String s = getValue(qName);
        if (s == null) {
            // Records the fallback through getValueWithDefault, so it is added like any other
            // default, then returns it directly.
            getValueWithDefault(qName, Boolean.toString(fallBack));
            return fallBack;
        }
        if (s.equals("true") | s.equals("1"))
            return true;
        if (s.equals("false") | s.equals("0"))
            return false;
        throw new SAXParseException("Value of attribute(" + qName + ")=" + s + " is not a boolean", locator);
    }

    public int getInt(String qName) throws SAXParseException {
        String s = getMandatoryValue(qName);
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException nfe) {
            throw new SAXParseException("Value of attribute(" + qName + ")=" + s + " is not a number", locator);
        }
    }

    public int getInt(String qName, int fallBack) throws SAXParseException {
        String s = getValue(qName);
        if (s == null) {
            // getInt("n", 5) with n absent adds n="5" (unless BUGGY) and returns 5; a present but
            // non-numeric n still throws.
            getValueWithDefault(qName, Integer.toString(fallBack));
            return fallBack;
        }
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException nfe) {
            throw new SAXParseException("Value of attribute(" + qName + ")=" + s + " is not a number", locator);
        }
    }

    /**
     * Check if the value of the attribute is the expected one.
     *
     * @param qName    The name of the attribute to check
     * @param expected Expected value of the attribute
     * @throws SAXParseException If the value is undefined or not equals to the expected one
     */
    public void checkFixed(String qName, String expected) throws SAXParseException {
        // A missing attribute fails here with the mandatory-attribute message before any
        // comparison.
        if (!getMandatoryValue(qName).equals(expected))
            throw new SAXParseException("attribute(qName=" + qName + ") has not the expected value " + expected, locator);
    }

    /**
     * Check if the attribute is prohibited.
     *
     * @param qName The name of the attribute to check
     * @throws SAXParseException If the attribute is defined
     */
    public void checkProhibited(String qName) throws SAXParseException {
        // getValue marks a present attribute as used even though this then throws.
        if (getValue(qName) != null)
            throw new SAXParseException("Prohibited attribute(qName=" + qName + ") defined.", locator);
    }
}
