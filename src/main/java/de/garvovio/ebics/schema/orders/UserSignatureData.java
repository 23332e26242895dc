/*
 * Acts as the root element that groups user signatures, with a namespace chosen from the protocol
 * version. The constructor fixes that namespace through getSignatureUri. The same value is
 * declared as the default namespace, returned by namespace() and handed to the root parser built
 * in createParser. Parsed children go into one list in document order, each one an OrderSignature
 * or an OrderSignatureDataType, and printValue writes each under the element name that matches its
 * type.
 */
package de.garvovio.ebics.schema.orders;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.EbicsRootElement;
import de.garvovio.ebics.schema.EbicsRootParser;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.s001.OrderSignatureDataType;
import de.garvovio.ebics.schema.types.ProtocolVersion;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

public class UserSignatureData extends EbicsRootElement
{
  private static final long     serialVersionUID = 1L;

  private final String          parentUri;

  private final List<EbicsElement> signatures;

  public UserSignatureData(ProtocolVersion protocolVersion)
  {
    parentUri = getSignatureUri(protocolVersion);
    signatures = new ArrayList<EbicsElement>();
  }

  public List<EbicsElement> getSignatures()
  {
    return signatures;
  }

  @Override
  public void addNamespaceDecls(EbicsPrintStream eps)
  {
    eps.addNamespaceDecl("", parentUri);
  }

  @Override
  public String namespace()
  {
    return parentUri;
  }

  @Override
  public String name()
  {
    return "UserSignatureData";
  }

  @Override
  protected EbicsElement createChild(ElementParser parser, String uri,
      String localName, String raw) throws SAXException
  {
    // OrderSignature is accepted only in the root's own namespace.
    if (parser.isParentUri(uri) && localName.equals("OrderSignature")) {
      OrderSignature o = new OrderSignature();
      signatures.add(o);
      return o;
    }
    // OrderSignatureData is accepted under any namespace except the H002 one, so it is accepted
    // under both S001 and S002.
    if (!uri.equals(ProtocolVersion.H002.getNamespace())
        && localName.equals("OrderSignatureData")) {
      OrderSignatureDataType o = new OrderSignatureDataType();
      signatures.add(o);
      return o;
    }
    return null;
  }

  @Override
  public void printValue(EbicsPrintStream ps)
  {
    for (EbicsElement os : signatures) {
      if (os instanceof OrderSignature)
        os.printOut("OrderSignature", ps);
      else
        os.printOut("OrderSignatureData", ps);
    }
  }

  static public String getSignatureUri(ProtocolVersion protocolVersion)
  {
    // H002 keeps its own namespace. H004, and anything that compares below it, goes to S001.
    // Anything later goes to S002.
    if (protocolVersion.equals(ProtocolVersion.H002))
      return protocolVersion.getNamespace();
    if (protocolVersion.compareTo(ProtocolVersion.H004) <= 0)
      return "http://www.ebics.org/S001";
    return "http://www.ebics.org/S002";
  }

  static public String getNamespaceSchemaLocation(ProtocolVersion version)
  {
    // Returns a namespace URI and a schema file separated by a space. Versions 3 and 4 share the
    // S001 schema, and any number other than 2, 3 or 4 falls to S002.
    switch (version.getVersion()) {
    case 2:
      return ProtocolVersion.H002.getNamespace()
          + " http://www.ebics.org/H002/ebics_orders.xsd";
    case 3:
    case 4:
      return "http://www.ebics.org/S001 http://www.ebics.org/S001/ebics_signature.xsd";
    default:
      return "http://www.ebics.org/S002 http://www.ebics.org/S002/ebics_signature_S002.xsd";
    }
  }

  static public ElementParser createParser(ProtocolVersion protocolVersion)
  {
    final UserSignatureData usd = new UserSignatureData(protocolVersion);
    return new EbicsRootParser(usd.parentUri, usd);
  }

}
