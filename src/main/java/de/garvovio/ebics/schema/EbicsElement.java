/*
 * Base type for parsed schema elements. printOut writes the open tag, addAttributes, closeTag,
 * printValue and closeElement in that order, and subclasses fill in those hooks. The nested Parser
 * adapts the ElementParser callbacks that EbicsHandler drives to the element's protected hooks.
 * With no overrides an element accepts no children and no non-whitespace text, and it reads no
 * attributes, so EbicsHandler rejects any child or non-xsi attribute.
 */
package de.garvovio.ebics.schema;

import java.io.Serializable;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class EbicsElement implements Serializable {
    private static final long serialVersionUID = 1L;

    public final void printOut(String elementName, EbicsPrintStream ps) {
        ps.openElement(elementName);
        addAttributes(ps);
        ps.closeTag();
        printValue(ps);
        ps.closeElement();
    }

    protected void addAttributes(EbicsPrintStream ps) {
    }

    protected void printValue(EbicsPrintStream ps) {
    }

    protected void setAttributes(EbicsAttributes attributes) throws SAXException {
    }

    public String name() {
        return null;
    }

    public String namespace() {
        return null;
    }

    /**
     * Returning null means the child is not accepted here.
     */
    protected EbicsElement createChild(ElementParser parser, String uri, String localName, String name) throws SAXException {
        return null;
    }

    /**
     * When true, EbicsHandler enters the parser without a tag of its own and closes it implicitly,
     * either when it cannot take the next child or when its parent ends.
     */
    protected boolean isSubSequence() {
        return false;
    }

    protected void endChild(ElementParser parser, EbicsElement element) {
    }

    protected void endElement(ElementParser parser) throws SAXException {
    }

    public ElementParser createParser() {
        return new Parser(this);
    }

    protected static class Parser extends ElementParser {
        protected EbicsElement toReturn;

        public Parser(EbicsElement theElement) {
            toReturn = theElement;
        }

        @Override
        protected String getName() {
            return toReturn.getClass().getName();
        }

        @Override
        protected void setAttributes(EbicsAttributes attributes) throws SAXException {
            toReturn.setAttributes(attributes);
        }

        @Override
        protected ElementParser createChild(String uri, String localName, String name) throws SAXException {
            EbicsElement e = toReturn.createChild(this, uri, localName, name);
            return e != null ? e.createParser() : null;
        }

        @Override
        protected void endChild(EbicsElement element) {
            toReturn.endChild(this, element);
        }

        @Override
        public EbicsElement endElement() throws SAXException {
            toReturn.endElement(this);
            return toReturn;
        }

        @Override
        boolean isSubsequenceParser() {
            return toReturn.isSubSequence();
        }

        @Override
        protected void characters(char[] ch, int start, int length) throws SAXException {
            // Scans backwards from the end; whitespace passes, and the last non-whitespace
            // character is named, so "a b" reports b.
            int i = start + length;
            while (--i >= start) {
                if (!Character.isWhitespace(ch[i]))
                    throw new SAXParseException("Element '" + toReturn.getClass().getName() + "' does not accept text content '" + ch[i] + "'", locator);
            }
        }
    }
}
