/*
 * Describes one signer: partner, user, an optional name, a timestamp and a permission. Parsing
 * fills the fields through createChild and checks the sequence on close. printValue writes them in
 * the same order. Only Name is skipped when null; every other field must be set before printing.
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

public class SignerInfo extends EbicsElement {

  private static final long serialVersionUID = 1L;

  private PartnerID partnerID;

  private UserID userID;

  private Name name;

  private TimeStamp timestamp;

  private SignerPermission permission;

  public SignerInfo() {
  }

  /**
   * Only name may be null. printValue calls printOut directly on the four other arguments.
   */
  public SignerInfo(PartnerID partnerID, UserID userID, Name name, TimeStamp timestamp, SignerPermission permission) {
    this.partnerID = partnerID;
    this.userID = userID;
    this.name = name;
    this.timestamp = timestamp;
    this.permission = permission;
  }

  public Name getName() {
    return this.name;
  }

  public PartnerID getPartnerID() {
    return this.partnerID;
  }

  public SignerPermission getPermission() {
    return this.permission;
  }

  public TimeStamp getTimestamp() {
    return this.timestamp;
  }

  public UserID getUserID() {
    return this.userID;
  }

  @Override
  public void printValue(EbicsPrintStream ps) {
    this.partnerID.printOut("PartnerID", ps);
    this.userID.printOut("UserID", ps);
    if(this.name != null) {
      this.name.printOut("Name", ps);
    }
    this.timestamp.printOut("Timestamp", ps);
    this.permission.printOut("Permission", ps);
  }

  @Override
  protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName) throws SAXException {
    if(!parser.isParentUri(uri)) {
      return null;
    }

    // The parser is given the numbers 0 to 4 in document order: PartnerID, UserID, Name,
    // Timestamp, Permission.
    if(localName.equals("PartnerID") && parser.allowChild(0)) {
      return this.partnerID = new PartnerID();
    } else if(localName.equals("UserID") && parser.allowChild(1)) {
      return this.userID = new UserID();
    } else if(localName.equals("Name") && parser.allowChild(2)) {
      return this.name = new Name();
    } else if(localName.equals("Timestamp") && parser.allowChild(1, 3)) {
      return this.timestamp = new TimeStamp();
    } else if(localName.equals("Permission") && parser.allowChild(4)) {
      return this.permission = new SignerPermission();
    } else {
      return null;
    }
  }

  @Override
  protected void endElement(ElementParser parser) throws SAXException {
    // On close the parser is checked against 4, the number Permission uses.
    parser.checkLastMandatory(4);
  }

}
