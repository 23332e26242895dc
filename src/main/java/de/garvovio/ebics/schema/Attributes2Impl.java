/*
 * Extends the SAX AttributesImpl list with the declared and specified flags of Attributes2, kept
 * in two BitSets whose bit positions match attribute indexes. Each mutating method first updates
 * the underlying list and then adjusts the bits, so both stay aligned. Added, replaced and copied
 * attributes are marked specified and not declared.
 */
package de.garvovio.ebics.schema;

import java.util.BitSet;

import org.xml.sax.Attributes;
import org.xml.sax.ext.Attributes2;
import org.xml.sax.helpers.AttributesImpl;

public class Attributes2Impl extends AttributesImpl implements Attributes2 {

    BitSet declared = new BitSet();
    BitSet specified = new BitSet();

    @Override
    public boolean isDeclared(int index) {
        return declared.get(index);
    }

    @Override
    public boolean isDeclared(String uri, String localName) {
        // A name that is not present gives index -1, for which BitSet.get throws
        // IndexOutOfBoundsException.
        return isDeclared(getIndex(uri, localName));
    }

    @Override
    public boolean isDeclared(String name) {
        return isDeclared(getIndex(name));
    }

    @Override
    public boolean isSpecified(int index) {
        return specified.get(index);
    }

    @Override
    public boolean isSpecified(String uri, String localName) {
        return isSpecified(getIndex(uri, localName));
    }

    @Override
    public boolean isSpecified(String name) {
        return isSpecified(getIndex(name));
    }

    public void setDeclared(int index, boolean b) {
        declared.set(index, b);
    }

    public void setSpecified(int index, boolean b) {
        specified.set(index, b);
    }

    @Override
    public void addAttribute(String uri, String localName, String name, String type, String value) {
        // Read before the call because the new attribute lands at the old length; with two
        // attributes present, it gets index 2.
        int i = getLength();
        super.addAttribute(uri, localName, name, type, value);
        setDeclared(i, false);
        setSpecified(i, true);
    }

    @Override
    public void clear() {
        super.clear();
        specified.clear();
        declared.clear();
    }

    @Override
    public void removeAttribute(int index) {
        super.removeAttribute(index);
        // Shifts the flags above the removed index down by one, matching how the list closes the
        // gap, so the flags of later attributes keep pointing at the right entries.
        for (int i = index, s = declared.size() - 1; i < s; i++) {
            declared.set(i, declared.get(i + 1));
        }
        for (int i = index, s = specified.size() - 1; i < s; i++) {
            specified.set(i, specified.get(i + 1));
        }
    }

    @Override
    public void setAttribute(int index, String uri, String localName, String name, String type, String value) {
        super.setAttribute(index, uri, localName, name, type, value);
        specified.set(index, true);
        declared.set(index, false);
    }

    @Override
    public void setAttributes(Attributes atts) {
        super.setAttributes(atts);
        if (atts.getLength() > 0) {
            specified.set(0, atts.getLength(), true);
            declared.set(0, atts.getLength(), false);
        }
    }
}
