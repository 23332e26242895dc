/*
 * Represents a boolean schema value with two shared constants and two ways to parse. The string
 * parser made by createParser feeds the element's own endElement, which sets this instance's
 * value. The nested Parser returns one of the shared constants instead of filling an element. Both
 * accept true or 1 and false or 0 and reject anything else.
 */
package de.garvovio.ebics.schema;

import org.xml.sax.SAXException;

public class BooleanElement extends EbicsElement {

    private static final long serialVersionUID = 1L;

    protected boolean value;

    public BooleanElement() {
    }

    public static final BooleanElement TRUE = new BooleanElement(true);
    public static final BooleanElement FALSE = new BooleanElement(false);

    protected BooleanElement(boolean value) {
        this.value = value;
    }

    public static BooleanElement getInstance(boolean b) {
        return b ? TRUE : FALSE;
    }

    public boolean booleanValue() {
        return value;
    }

    @Override
    public String toString() {
        return Boolean.toString(value);
    }

    @Override
    public void printValue(EbicsPrintStream ps) {
        ps.print(Boolean.toString(value));
    }

    /**
     * Uses the same 1231 and 1237 constants as Boolean.hashCode, folded into the 31-based scheme,
     * so equal values hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (value ? 1231 : 1237);
        return result;
    }

    @Override
    public ElementParser createParser() {
        return new SimpleStringElement.StringParser(this);
    }

    /**
     * Any BooleanElement subclass with the same value counts as equal, since the check is
     * instanceof rather than an exact class match.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BooleanElement)) {
            return false;
        }
        return ((BooleanElement) obj).value == value;
    }

    @Override
    protected void endElement(ElementParser parser) throws SAXException {
        // The cast holds only for the parser from createParser; the condensed text is compared
        // exactly, so values such as True or yes are rejected.
        SimpleStringElement.StringParser sp = (SimpleStringElement.StringParser) parser;
        String s = sp.getCondensed();
        if (s.equals("true") || s.equals("1")) {
            value = true;
        } else if (s.equals("false") || s.equals("0")) {
            value = false;
        } else {
            throw new SAXException(s + " is no boolean value");
        }
    }

    public static class Parser extends SimpleStringElement.Parser {

        protected Parser() {
        }

        @Override
        protected EbicsElement endElement() throws SAXException {
            String s = getCondensed();
            if (s.equals("true") || s.equals("1")) {
                return BooleanElement.TRUE;
            } else if (s.equals("false") || s.equals("0")) {
                return BooleanElement.FALSE;
            } else {
                throw new SAXException(s + " is no boolean value");
            }
        }
    }
}
