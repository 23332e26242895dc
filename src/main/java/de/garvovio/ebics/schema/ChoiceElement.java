/*
 * Base for schema elements that hold one of several alternative children, storing the chosen child
 * with the element name it appears under. It reports itself as a subsequence. When printed, it
 * writes the chosen child inline if that child is itself a subsequence, and otherwise wraps it in
 * an element of the stored name.
 */
package de.garvovio.ebics.schema;

import org.xml.sax.SAXException;

public abstract class ChoiceElement extends EbicsElement {

    private static final long serialVersionUID = 1L;

    private String elementName;
    private EbicsElement element;

    protected ChoiceElement() {
    }

    protected ChoiceElement(String elementName, EbicsElement element) {
        this.elementName = elementName;
        this.element = element;
    }

    @Override
    public final void printValue(EbicsPrintStream ps) {
        if (element.isSubSequence()) {
            element.printValue(ps);
        } else {
            element.printOut(elementName, ps);
        }
    }

    public String getElementName() {
        return elementName;
    }

    @Override
    protected boolean isSubSequence() {
        return true;
    }

    @Override
    protected void endElement(ElementParser parser) throws SAXException {
        parser.checkLastMandatory(0);
    }

    /**
     * Matches by name and returns null when another alternative was chosen; Class.cast throws
     * ClassCastException if the name matches but the child is of another type.
     */
    protected <T extends EbicsElement> T get(Class<T> t, String elementName) {
        return elementName.equals(this.elementName) ? t.cast(element) : null;
    }

    /**
     * Matches by type instead, returning null rather than throwing when the child is absent or of
     * another class.
     */
    protected <T extends EbicsElement> T get(Class<T> t) {
        if (element == null) {
            return null;
        }
        return t.isAssignableFrom(element.getClass()) ? t.cast(element) : null;
    }

    public EbicsElement getElement() {
        return element;
    }

    protected EbicsElement setElement(String elementName, EbicsElement element) {
        this.elementName = elementName;
        return this.element = element;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(getClass().getName());
        if (element != null) {
            sb.append(':').append(element);
        }
        return sb.toString();
    }
}
