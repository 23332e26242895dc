/*
 * Represents a Start and End date pair as an EBICS element, parsed as two XMLDate children at
 * indices 0 and 1 and printed back in that order. Equality and hash code depend only on the two
 * dates.
 */
package de.garvovio.ebics.schema.orders;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.types.XMLDate;

import java.util.Objects;

import org.xml.sax.SAXException;

public class DateRange extends EbicsElement {

	private static final long serialVersionUID = 1L;
	private XMLDate start;
    private XMLDate end;

    public DateRange() {
    	//empty constructor
    }

    public DateRange(XMLDate start, XMLDate end) {
    	this.start=start;
    	this.end= end;
    }

    public XMLDate getEnd() {
        return end;
    }


    public XMLDate getStart() {
        return start;
    }

    @Override
    protected  EbicsElement createChild(ElementParser parser, String uri,
            String localName, String qName) throws SAXException {
    	if(parser.isParentUri(uri)){
	        if (localName.equals("Start") && parser.allowChild(0)) {
	            return this.start = new XMLDate();
	        }
	        if (localName.equals("End") && parser.allowChild(1)) {
	            return this.end = new XMLDate();
	        }
    	}
        return null;
    }

    @Override
    protected void endElement(ElementParser parser) throws SAXException {
    	// Index 1 is End, the last child; printValue likewise expects both dates to be set.
    	parser.checkLastMandatory(1);
    }

    @Override
    public void printValue(EbicsPrintStream ps) {
        this.start.printOut("Start", ps);
        this.end.printOut("End", ps);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Null dates contribute 0, so a range with both dates null hashes to 31 * (31 * 1 + 0) + 0
        // = 961.
        result = prime * result + ((this.end == null) ? 0 : this.end.hashCode());
        result = prime * result + ((this.start == null) ? 0 : this.start.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof test also rejects null, and Objects.equals treats two null dates as
        // equal, which keeps this consistent with hashCode.
        if (!(obj instanceof DateRange)) {
            return false;
        }
        DateRange other = (DateRange) obj;
        return Objects.equals(this.start, other.start) && 
        		Objects.equals(this.end, other.end);
    }  
}
