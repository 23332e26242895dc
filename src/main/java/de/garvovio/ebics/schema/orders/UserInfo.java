/*
 * Represents one user's entry: a UserID with a numeric Status attribute, an optional Name and a
 * list of UserPermission elements. An object is either built through a constructor or filled by
 * the parser. The parser assigns each child from createChild as its start tag arrives. printValue
 * writes the children back in the order UserID, Name, Permission.
 */
package de.garvovio.ebics.schema.orders;

import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.types.Name;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xml.sax.SAXException;

public class UserInfo extends EbicsElement
{
  private static final long      serialVersionUID = 1L;

  /**
   * Extends the shared UserID type with a Status attribute, which is written after the base
   * attributes and read back with getInt.
   */
  public static class UserID extends de.garvovio.ebics.schema.types.UserID
  {
    private static final long serialVersionUID = 1L;

    private int              status;

    public UserID()
    {
    }

    public UserID(String id, int status)
    {
      super(id);
      this.status = status;
    }

    public int getStatus()
    {
      return status;
    }

    protected void addAttributes(EbicsPrintStream ps)
    {
      super.addAttributes(ps);
      ps.addAttribute("Status", Integer.toString(status));
    }

    @Override
    protected void setAttributes(EbicsAttributes attributes) throws SAXException
    {
      status = attributes.getInt("Status");
    }

  }

  UserID                         userID;

  Name                           name;

  /**
   * This is a mutable ArrayList when the object is parsed, because createChild appends to it. When
   * the object is built through the two-argument constructor, it is an unmodifiable view of the
   * caller's list, so adding to the result of getPermissions then throws.
   */
  final List<UserPermission>     permissions;

  public UserInfo()
  {
    permissions = new ArrayList<UserPermission>();
  }

  public UserInfo(UserID userID, List<UserPermission> permissions)
  {
    this.userID = userID;
    this.permissions = Collections.unmodifiableList(permissions);
  }

  public Name getName()
  {
    return name;
  }

  public void setName(Name name)
  {
    this.name = name;
  }

  public List<UserPermission> getPermissions()
  {
    return permissions;
  }

  public UserID getUserID()
  {
    return userID;
  }

  @Override
  public void printValue(EbicsPrintStream ps)
  {
    userID.printOut("UserID", ps);
    if (name != null)
      name.printOut("Name", ps);
    for (UserPermission p : permissions)
      p.printOut("Permission", ps);
  }

  @Override
  protected EbicsElement createChild(ElementParser parser, String uri,
      String localName, String raw) throws SAXException
  {
    if (parser.isParentUri(uri)) {
      if (localName.equals("UserID") && parser.allowChild(0))
        return userID = new UserID();
      if (localName.equals("Name") && parser.allowChild(1))
        return name = new Name();
      // Permission may repeat. allowOrIsChild(0, 2) is passed index 2, which is the same index
      // that endElement checks as the last mandatory child.
      if (localName.equals("Permission") && parser.allowOrIsChild(0, 2)) {
        UserPermission toReturn = new UserPermission();
        permissions.add(toReturn);
        return toReturn;
      }
    }
    return null;
  }

  @Override
  protected void endElement(ElementParser parser) throws SAXException
  {
    parser.checkLastMandatory(2);
  }
}
