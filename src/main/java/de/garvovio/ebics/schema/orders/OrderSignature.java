/*
 * Holds a signature as Base64 content with a mandatory PartnerID attribute, and reads fields from
 * the decoded bytes at fixed offsets. Bytes 11–138 are the raw signature, 139–146 the user ID and
 * 147–274 the filename. endElement rejects parsed content that is not exactly 512 bytes, which
 * keeps those offsets in range for parsed instances. The byte-array constructor does no such
 * length check.
 */
package de.garvovio.ebics.schema.orders;

import de.garvovio.ebics.schema.Base64Element;
import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.types.PartnerID;
import de.garvovio.ebics.schema.types.UserID;

import org.xml.sax.SAXException;

public class OrderSignature extends Base64Element {

  private static final long serialVersionUID = 1L;

  private PartnerID partnerID;

  public OrderSignature() {
    super();
  }

  public OrderSignature(PartnerID partnerID, byte[] signature) {
    super(signature);
    this.partnerID = partnerID;
  }

  public PartnerID getPartnerID() {
    return this.partnerID;
  }

  public UserID getUserID() {
    // Decodes the 8 bytes at offset 139 with the platform default charset. trim strips the
    // padding, so a short ID comes back without trailing spaces.
    return new UserID(new String(this.getValue(), 139, 8).trim());
  }

  public byte[] gerRawSignature() {
    byte[] sig = new byte[128];
    // The 128 bytes copied here end at offset 138, just before the user ID field.
    System.arraycopy(this.value, 11, sig, 0, 128);
    return sig;
  }

  public String getFilename() {
    // Reads 128 bytes from offset 147, up to offset 274, in the platform default charset, then
    // trims.
    return new String(this.value, 147, 128).trim();
  }

  @Override
  public void addAttributes(EbicsPrintStream ps) {
    super.addAttributes(ps);
    ps.addAttribute("PartnerID", this.partnerID.getValue());
  }

  @Override
  protected void setAttributes(EbicsAttributes attributes) throws SAXException {
    this.partnerID = new PartnerID(attributes.getMandatoryValue("PartnerID"));
  }

  @Override
  public void endElement(ElementParser parser) throws SAXException {
    // Runs after the content has been read, so any other length aborts parsing with a
    // SAXException.
    if(this.value.length != 512) {
      throw new SAXException("This is not a valid signature file");
    }
  }

}
