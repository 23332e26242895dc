/*
 * Wraps an arbitrary-size integer as a schema element that prints as its decimal digits. Its
 * parser writes directly into the element that created it, building the value digit by digit as
 * text arrives and applying the sign once the element ends.
 */
package de.garvovio.ebics.schema;

import java.math.BigInteger;

import org.xml.sax.SAXException;

public class BigIntegerElement extends EbicsElement {

    private static final long serialVersionUID = 1L;

    private BigInteger value;

    /**
     * Starts at zero because the parser accumulates onto the current value; parsing into an
     * element created with a non-zero value would extend that value instead.
     */
    public BigIntegerElement() {
        this.value = BigInteger.ZERO;
    }

    public BigIntegerElement(BigInteger value) {
        this.value = value;
    }

    public BigInteger getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value.toString();
    }

    @Override
    protected void printValue(EbicsPrintStream ps) {
        ps.print(value.toString());
    }

    @Override
    public ElementParser createParser() {
        return new Parser(this);
    }

    private static class Parser extends EbicsElement.Parser {

        private char sign = ' ';
        private boolean digits = false;

        public Parser(BigIntegerElement parsed) {
            super(parsed);
        }

        /**
         * May be called several times for one element, so sign and digits persist in the parser
         * between calls. Whitespace is skipped anywhere, a single sign is accepted only before the
         * first digit, and any other character fails. For -42 the value goes 0, 4, 42 and is
         * negated at the end; the text 1 2 yields 12.
         */
        @Override
        protected void characters(char[] ch, int start, int length) throws SAXException {
            BigIntegerElement bi = (BigIntegerElement) toReturn;
            length += start;
            for (int i = start; i < length; i++) {
                char c = ch[i];
                if (!Character.isWhitespace(c)) {
                    if (c == '+' && sign == ' ') {
                        sign = '+';
                    } else if (c == '-' && sign == ' ') {
                        sign = '-';
                    } else if (c >= '0' && c <= '9') {
                        bi.value = bi.value.multiply(BigInteger.TEN);
                        bi.value = bi.value.add(BigInteger.valueOf(c - '0'));
                        digits = true;
                        if (sign == ' ') {
                            sign = '+';
                        }
                    } else {
                        throw new SAXException("Unexpected character " + c);
                    }
                }
            }
        }

        @Override
        public EbicsElement endElement() throws SAXException {
            if (!digits) {
                throw new SAXException("No number found");
            }
            if (sign == '-') {
                ((BigIntegerElement) toReturn).value = ((BigIntegerElement) toReturn).value.negate();
            }
            return super.endElement();
        }
    }
}
