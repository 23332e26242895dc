/*
 * Carries one AuthorisationLevel attribute and nothing else. It is written from the field and must
 * be present when read.
 */
package de.garvovio.ebics.schema.orders;

import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;

import org.xml.sax.SAXException;

public class SignerPermission extends EbicsElement {

  private static final long serialVersionUID = 1L;

  private String authorisationLevel;

  public SignerPermission() {
  }

  /**
   * The level is stored as given. No allowed values are checked here.
   */
  public SignerPermission(String authorisationLevel) {
    this.authorisationLevel = authorisationLevel;
  }

  public String getAuthorisationLevel() {
    return this.authorisationLevel;
  }

  @Override
  public void addAttributes(EbicsPrintStream ps) {
    ps.addAttribute("AuthorisationLevel", this.authorisationLevel);
  }

  @Override
  protected void setAttributes(EbicsAttributes attributes) throws SAXException {
    this.authorisationLevel = attributes.getMandatoryValue("AuthorisationLevel");
  }

}
