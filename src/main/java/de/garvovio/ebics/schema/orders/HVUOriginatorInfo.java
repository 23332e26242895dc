/*
 * Identifies who issued an order: partner, user, an optional display name and a timestamp. These
 * are parsed from and printed to matching child elements in that fixed order.
 */
package de.garvovio.ebics.schema.orders;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.types.Name;
import de.garvovio.ebics.schema.types.PartnerID;
import de.garvovio.ebics.schema.types.TimeStamp;
import de.garvovio.ebics.schema.types.UserID;

import org.xml.sax.SAXException;

public class HVUOriginatorInfo extends EbicsElement {

    private static final long serialVersionUID = 1L;
    
    private PartnerID partnerID;
    private UserID userID;
    private Name name;
    private TimeStamp timestamp;

    public HVUOriginatorInfo() {
    }

    public HVUOriginatorInfo(PartnerID partnerID, UserID userID, Name name, TimeStamp timestamp) {
        this.partnerID = partnerID;
        this.userID = userID;
        this.name = name;
        this.timestamp = timestamp;
    }

    public Name getName() {
        return name;
    }

    public PartnerID getPartnerID() {
        return partnerID;
    }

    public TimeStamp getTimestamp() {
        return timestamp;
    }

    public UserID getUserID() {
        return userID;
    }

    @Override
    public void printValue(EbicsPrintStream ps) {
        // partnerID, userID and timestamp are printed without null checks, so all three must be
        // set. Only name may be null, and it is then omitted.
        partnerID.printOut("PartnerID", ps);
        userID.printOut("UserID", ps);
        if (name != null) {
            name.printOut("Name", ps);
        }
        timestamp.printOut("Timestamp", ps);
    }

    @Override
    protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName) throws SAXException {
        if (parser.isParentUri(uri)) {
            if (localName.equals("PartnerID") && parser.allowChild(0)) {
                return partnerID = new PartnerID();
            } else if (localName.equals("UserID") && parser.allowChild(1)) {
                return userID = new UserID();
            } else if (localName.equals("Name") && parser.allowChild(2)) {
                return name = new Name();
            } else if (localName.equals("Timestamp") && parser.allowChild(1, 3)) {
                return timestamp = new TimeStamp();
            }
        }
        return null;
    }

    @Override
    protected void endElement(ElementParser parser) throws SAXException {
        // Index 3, the Timestamp slot in createChild, is passed to the parser's closing check.
        parser.checkLastMandatory(3);
    }

}
