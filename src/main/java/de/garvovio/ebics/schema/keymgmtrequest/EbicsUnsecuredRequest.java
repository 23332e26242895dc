/*
 * Root element of a key management request made of a header and a body, with no signature part.
 * createParser starts from an empty instance bound to one protocol version. setAttributes then
 * checks Version and reads Revision, createChild creates the header and body objects, and endChild
 * stores each one once it is complete. For output, the public constructor takes all the parts and
 * printValue writes the header, then the body.
 */
package de.garvovio.ebics.schema.keymgmtrequest;

import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.EbicsRootElement;
import de.garvovio.ebics.schema.EbicsRootParser;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.request.Product;
import de.garvovio.ebics.schema.types.ProtocolVersion;

import org.xml.sax.SAXException;

public class EbicsUnsecuredRequest
    extends EbicsRootElement
    implements EbicsKeyManagementRequest
{
   private static final long serialVersionUID = 1L;

   private final ProtocolVersion version;
   private int revision;
   private UnsecuredRequestHeader header;
   private UnsecuredRequestBody body;

   /**
    * Used only by createParser. header and body stay null until parsing ends each child.
    */
   private EbicsUnsecuredRequest(ProtocolVersion version) {
      this.version = version;
   }

   public EbicsUnsecuredRequest(ProtocolVersion version,
                                UnsecuredRequestHeader header,
                                UnsecuredRequestBody body)
   {
      this.version = version;
      this.header = header;
      this.body = body;
   }

   public int getRevision() {
      return revision;
   }

   public ProtocolVersion getVersion() {
      return version;
   }

   public UnsecuredRequestHeader getHeader() {
      return header;
   }

   public UnsecuredRequestBody getBody() {
      return body;
   }

   @Override
   public Product getProduct() {
      // Needs a header; a null header throws NullPointerException.
      return header.getStatic().getProduct();
   }

   @Override
   public String name() {
      return "ebicsUnsecuredRequest";
   }

   @Override
   protected void addAttributes(EbicsPrintStream ps) {
       ps.addAttribute("Version", version.getValue());
       // Revision is written as the fixed text 1.
       ps.addAttribute("Revision", "1");
   }

   @Override
   public void printValue(EbicsPrintStream ps) {
      header.printOut("header", ps);
      // Both parts are printed unconditionally, so both must be non-null.
      body.printOut("body", ps);
   }

   @Override
   public void addNamespaceDecls(EbicsPrintStream ps) {
       ps.addNamespaceDecl("", version.getNamespace());
       ps.addNamespaceDecl("ds", "http://www.w3.org/2000/09/xmldsig#");
   }

   @Override
   protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName)
      throws SAXException
   {
      // New children are only returned here. The header and body fields are assigned in endChild
      // after each child has ended.
      if (parser.isParentUri(uri)) {
         if (localName.equals("header") && parser.allowChild(0))
            return new UnsecuredRequestHeader();
         else if (localName.equals("body") && parser.allowChild(1))
            return new UnsecuredRequestBody();
      }

      return null;
   }

   @Override
   protected void endElement(ElementParser parser)
      throws SAXException
   {
      parser.checkLastMandatory(1);
   }

   @Override
   protected void endChild(ElementParser parser, EbicsElement element) {
      switch (parser.getCurrentChild()) {
      case 0:
         header = (UnsecuredRequestHeader)element;
         break;

      case 1:
         body = (UnsecuredRequestBody)element;
         break;
      }
   }

   @Override
   public void setAttributes(EbicsAttributes attributes)
      throws SAXException
   {
       attributes.checkFixed("Version", version.getValue());

       // 1 is passed to getInt as the fallback. A revision outside 1 to 99, such as 100, throws.
       revision = attributes.getInt("Revision", 1);

       if (revision < 1 || revision > 99)
           throw new SAXException("Ebics revision=" + revision + " out of range");
   }

   public static ElementParser createParser(ProtocolVersion version) {
      return new EbicsRootParser(version.getNamespace(), new EbicsUnsecuredRequest(version));
   }
}
