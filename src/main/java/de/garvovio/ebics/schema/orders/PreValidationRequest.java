/*
 * Collects data digests and account authorisations for a pre-validation. The authenticate
 * attribute is always written as "true" and checked for that fixed value when read. Parsed
 * children are appended in document order to two lists, and the getters return those lists
 * directly. getDataDigest finds a digest by signature version and treats A006 and A005 as the
 * same.
 */
package de.garvovio.ebics.schema.orders;

import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.types.DataDigest;
import de.garvovio.ebics.schema.types.ProtocolVersion;
import de.garvovio.ebics.schema.types.SignatureVersion;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

public class PreValidationRequest extends EbicsElement {

  private static final long serialVersionUID = 1L;

  private final List<DataDigest> dataDigests = new ArrayList<>();

  private final List<PreValidationAccountAuth> accountAuthorisation = new ArrayList<>();

  public PreValidationRequest() {
  }

  public List<DataDigest> getDataDigests() {
    return this.dataDigests;
  }

  /**
   * Both the requested version and each stored version are mapped from A006 to A005 before
   * comparing. Example: asking for A006 returns a stored A005 digest, and the reverse also holds.
   * The first match wins, and null means no match. The version argument and every stored digest's
   * version must be non-null.
   */
  public DataDigest getDataDigest(SignatureVersion version) {
    if(version.equals(SignatureVersion.A006)) {
      version = SignatureVersion.A005;
    }

    for(DataDigest d : this.dataDigests) {
      SignatureVersion sv = d.getSignatureVersion();
      if(sv.equals(SignatureVersion.A006)) {
        sv = SignatureVersion.A005;
      }

      if(sv.equals(version)) {
        return d;
      }
    }
    return null;
  }

  public List<PreValidationAccountAuth> getAccountAuthorisation() {
    return this.accountAuthorisation;
  }

  @Override
  protected void addAttributes(EbicsPrintStream ps) {
    ps.addAttribute("authenticate", "true");
  }

  @Override
  protected void setAttributes(EbicsAttributes attributes) throws SAXException {
    attributes.checkFixed("authenticate", "true");
  }

  @Override
  public void printValue(EbicsPrintStream ps) {
    ps.printOut("DataDigest", this.dataDigests);
    ps.printOut("AccountAuthorisation", this.accountAuthorisation);

  }

  @Override
  protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName) throws SAXException {
    if(!parser.isParentUri(uri)) {
      return null;
    }

    // In the H002 namespace only allowChild(0) is consulted. The repeatable check
    // allowOrIsChild(0) is tried first only in other namespaces.
    if("DataDigest".equals(localName) &&
        ((!uri.equals(ProtocolVersion.H002.getNamespace()) && parser.allowOrIsChild(0)) ||
          parser.allowChild(0))) {
      DataDigest toReturn = new DataDigest();
      this.dataDigests.add(toReturn);
      return toReturn;
    } else if("AccountAuthorisation".equals(localName) && parser.allowOrIsChild(-1, 1)) {
      PreValidationAccountAuth toReturn = new PreValidationAccountAuth();
      this.accountAuthorisation.add(toReturn);
      return toReturn;
    }
    return null;
  }

}
