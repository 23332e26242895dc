/*
 * Holds a decimal value as a BigDecimal. The nested Parser converts an element's condensed text
 * into it, and printValue or the static printOut write it back with toString. Bound checks live on
 * the element and digit checks on the parser. Because the parser's endElement stores the value
 * before calling the element's endElement hook, subclasses can run those checks in that hook.
 */
package de.garvovio.ebics.schema;

import java.math.BigDecimal;

import org.xml.sax.SAXException;

public class DecimalElement extends EbicsElement {
    private static final long serialVersionUID = 1L;

    /**
     * Disable the range checks. If <tt>true</tt>, the minimum and maximum checks
     * will be ignored. Defaults to <tt>false</tt>
     */
    public static boolean DISABLE_CHECKS = Boolean.getBoolean("de.garvovio.ebics.schema.DecimalElement.DISABLE_CHECKS");

    /**
     * Stays null after the no-arg constructor until a Parser finishes the element.
     */
    protected BigDecimal value;

    public DecimalElement() {
    }

    public DecimalElement(BigDecimal value) {
        this.value = value;
    }

    public BigDecimal getValue() {
        return value;
    }

    /**
     * Writes the value as an element with no attributes; value must be non-null because toString
     * is called on it.
     */
    public static void printOut(BigDecimal value, String elementName, EbicsPrintStream ps) {
        ps.openElement(elementName);
        ps.closeTag();
        ps.print(value.toString());
        ps.closeElement();
    }

    @Override
    protected void printValue(EbicsPrintStream ps) {
        ps.print(value.toString());
    }

    protected void checkMinInclusive(BigDecimal min) throws SAXException {
        if (DISABLE_CHECKS)
            return;
        // compareTo ignores scale, so 1.0 and 1.00 compare equal, and a value equal to min passes.
        if (min.compareTo(value) > 0)
            throw new SAXException(value + " is less than minimum value " + min);
    }

    protected void checkMaxInclusive(BigDecimal max) throws SAXException {
        if (DISABLE_CHECKS)
            return;
        if (max.compareTo(value) < 0)
            throw new SAXException(value + " is greater than maximum value " + max);
    }

    @Override
    public ElementParser createParser() {
        return new Parser(this);
    }

    protected static class Parser extends SimpleStringElement.Parser {
        private final DecimalElement toReturn;

        private Parser(DecimalElement toReturn) {
            this.toReturn = toReturn;
        }

        @Override
        protected void setAttributes(EbicsAttributes attributes) throws SAXException {
            toReturn.setAttributes(attributes);
        }

        @Override
        protected EbicsElement endElement() throws SAXException {
            try {
                // Malformed text is rethrown as a SAXException wrapping the NumberFormatException.
                toReturn.value = new BigDecimal(getCondensed());
            } catch (NumberFormatException nfe) {
                throw new SAXException(nfe);
            }
            toReturn.endElement(this);
            return toReturn;
        }

        public void checkFractionDigits(int fractionDigits) throws SAXException {
            // Trims only when the scale is too large. ROUND_UNNECESSARY throws when a nonzero
            // digit would be dropped: with 2 allowed, 1.500 becomes 1.50 but 1.505 fails. The
            // stored value is replaced.
            if (toReturn.value.scale() > fractionDigits) {
                try {
                    toReturn.value = toReturn.value.setScale(fractionDigits, BigDecimal.ROUND_UNNECESSARY);
                } catch (ArithmeticException ae) {
                    throw new SAXException(toReturn.value + " has more than " + fractionDigits + " fraction digits");
                }
            }
        }

        public void checkTotalDigits(int totalDigits) throws SAXException {
            // precision counts unscaled digits including trailing zeros: 123.45 has 5, 0.001 has 1
            // and 1.500 has 4, so running checkFractionDigits first can lower it.
            if (toReturn.value.precision() > totalDigits)
                throw new SAXException(toReturn.value + " has more than " + totalDigits + " total digits.");
        }
    }
}
