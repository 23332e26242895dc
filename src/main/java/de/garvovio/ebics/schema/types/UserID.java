/*
 * User identifier element validated by protocol: under the H002 namespace the text goes to
 * checkLength(1, 8); otherwise it must match 1 to 35 letters, digits, commas or equals signs.
 */
package de.garvovio.ebics.schema.types;

import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.SimpleStringElement;

import java.util.regex.Pattern;

import org.xml.sax.SAXException;

public class UserID
  extends SimpleStringElement
{
  private static final long serialVersionUID = 1L;

  private static final Pattern H003PATTERN = Pattern.compile("[a-zA-Z0-9,=]{1,35}");

  public UserID()
  {
  }

  public UserID(String userID)
  {
    super(userID);
  }

  @Override
  protected void endElement(ElementParser parser) throws SAXException
  {
    Parser p = (SimpleStringElement.Parser) parser;
    value = p.getCondensed();
    if (parser.isParentUri(ProtocolVersion.H002.getNamespace()))
      p.checkLength(1, 8);
    else
      p.checkPattern(value, H003PATTERN);
  }

  /**
   * Identity is the string value alone, and both methods are final so subclasses keep equal IDs
   * hashing alike.
   */
  @Override
  public final boolean equals(Object obj)
  {
    if (!(obj instanceof UserID))
      return false;
    return this.value.equals(((UserID) obj).value);
  }

  @Override
  public final int hashCode()
  {
    return value.hashCode();
  }
}
