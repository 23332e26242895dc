/*
 * Holds the bank's authentication and encryption public key digests, written as an Authentication
 * child and then an Encryption child. Parsing fills each field from createChild when its element
 * arrives in the parent namespace. endElement checks the mandatory children up to index 1, which
 * is the index given to the Encryption child.
 */
package de.garvovio.ebics.schema.request;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.types.AuthenticationPubKeyDigest;
import de.garvovio.ebics.schema.types.EncryptionPubKeyDigest;

import org.xml.sax.SAXException;

public class BankPubKeyDigests extends EbicsElement
{
  private static final long          serialVersionUID = 1L;

  private AuthenticationPubKeyDigest auth;

  private EncryptionPubKeyDigest     encr;

  public BankPubKeyDigests()
  {
  }

  public BankPubKeyDigests(AuthenticationPubKeyDigest auth,
      EncryptionPubKeyDigest encr)
  {
    this.auth = auth;
    this.encr = encr;
  }

  public AuthenticationPubKeyDigest getAuth()
  {
    return auth;
  }

  public EncryptionPubKeyDigest getEncr()
  {
    return encr;
  }

  @Override
  public void printValue(EbicsPrintStream ps)
  {
    // Both digests must be set before printing, either by the constructor or by a completed parse.
    auth.printOut("Authentication", ps);
    encr.printOut("Encryption", ps);
  }

  @Override
  protected EbicsElement createChild(ElementParser parser, String uri,
      String localName, String raw) throws SAXException
  {
    if (parser.isParentUri(uri)) {
      if (localName.equals("Authentication") && parser.allowChild(0))
        return auth = new AuthenticationPubKeyDigest();
      // The test uses endsWith, so any local name ending in Encryption creates the encryption
      // digest.
      if (localName.endsWith("Encryption") && parser.allowChild(1))
        return encr = new EncryptionPubKeyDigest();
    }
    return null;
  }

  @Override
  protected void endElement(ElementParser parser) throws SAXException
  {
    parser.checkLastMandatory(1);
  }
}
