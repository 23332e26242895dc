/*
 * Supplies one shared element and parser that accept any XML content and discard it. The parser
 * hands itself back for every child, so nested elements at any depth are fed into the same object.
 * Text is dropped, all attributes are ignored, and finishing an element yields null rather than an
 * element.
 */
package de.garvovio.ebics.schema;

import org.xml.sax.SAXException;

public class AnyElement extends EbicsElement {

    private static final long serialVersionUID = 1L;

    public static final ElementParser PARSER = new Parser();
    public static final AnyElement INSTANCE = new AnyElement();

    private AnyElement() {
    }

    @Override
    public ElementParser createParser() {
        return PARSER;
    }

    @Override
    public void printValue(EbicsPrintStream ps) {
        throw new RuntimeException("TODO");
    }

    private static class Parser extends ElementParser {
        public Parser() {
            super(0);
        }

        @Override
        protected void characters(char[] ch, int start, int length) throws SAXException {
        }

        @Override
        protected ElementParser createChild(String uri, String localName, String qName) throws SAXException {
            // Returning this instead of a new parser is what lets deep subtrees be skipped without
            // creating a parser per level.
            return this;
        }

        @Override
        protected void endChild(EbicsElement element) {
        }

        @Override
        protected EbicsElement endElement() throws SAXException {
            return null;
        }

        @Override
        protected void setAttributes(EbicsAttributes attributes) throws SAXException {
            attributes.ignoreAll();
        }
    }
}
