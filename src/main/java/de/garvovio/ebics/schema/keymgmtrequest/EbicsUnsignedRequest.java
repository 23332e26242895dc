/*
 * Root element of a key management request carrying a header and a body. For parsing, createParser
 * hands an empty instance for one protocol version to a root parser. That parser calls
 * setAttributes to check Version and read Revision, createChild to create the header and body, and
 * endChild when each is complete. For output, the public constructor supplies all the parts, and
 * printValue and addNamespaceDecls produce the content and the namespaces.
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

public class EbicsUnsignedRequest
    extends EbicsRootElement
    implements EbicsKeyManagementRequest
{
   private static final long serialVersionUID = 1L;

   private final ProtocolVersion version;
   /**
    * Assigned only by setAttributes, so it stays 0 on instances made for output.
    */
   private int revision;
   private UnsignedRequestHeader header;
   private UnsignedRequestBody body;

   private EbicsUnsignedRequest(ProtocolVersion version) {
      this.version = version;
   }

   public EbicsUnsignedRequest(ProtocolVersion version,
                                UnsignedRequestHeader header,
                                UnsignedRequestBody body)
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

   public UnsignedRequestHeader getHeader() {
      return header;
   }

   public UnsignedRequestBody getBody() {
      return body;
   }

   @Override
   public Product getProduct() {
      // Reads the product from the header's static part, so the header must be set.
      return header.getStatic().getProduct();
   }

   @Override
   public String name() {
      return "ebicsUnsignedRequest";
   }

   @Override
   protected void addAttributes(EbicsPrintStream ps) {
       ps.addAttribute("Version", version.getValue());
       // Version follows the protocol version; Revision is the fixed text 1.
       ps.addAttribute("Revision", "1");
   }

   @Override
   public void setAttributes(EbicsAttributes attributes)
      throws SAXException
   {
       attributes.checkFixed("Version", version.getValue());

       // 1 is passed to getInt as the fallback. A revision such as 0 or 100 fails the range check
       // of 1 to 99.
       revision = attributes.getInt("Revision", 1);

       if (revision < 1 || revision > 99)
           throw new SAXException("Ebics revision=" + revision + " out of range");
   }

   @Override
   public void printValue(EbicsPrintStream ps) {
      // Both parts are printed unconditionally, so header and body must be non-null here.
      header.printOut("header", ps);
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
      // Each child is stored in its field when it is created, and endChild assigns the finished
      // element again.
      if (parser.isParentUri(uri)) {
         if (localName.equals("header") && parser.allowChild(0))
            return header = new UnsignedRequestHeader();
         else if (localName.equals("body") && parser.allowChild(1))
            return body = new UnsignedRequestBody();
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
      // Switches on the parser's current child index: 0 is the header and 1 is the body.
      switch (parser.getCurrentChild()) {
      case 0:
         header = (UnsignedRequestHeader)element;
         break;

      case 1:
         body = (UnsignedRequestBody)element;
         break;
      }
   }

   public static ElementParser createParser(ProtocolVersion version) {
      return new EbicsRootParser(version.getNamespace(), new EbicsUnsignedRequest(version));
   }
}
