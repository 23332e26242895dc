/*
 * Root element of a key management request made of a header, an optional authentication signature
 * and an empty body. For output it is built from a version and a header. For parsing, createParser
 * starts from an empty instance that setAttributes, createChild and endChild fill in. Nonce,
 * timestamp and product are read through the header's static part.
 */
package de.garvovio.ebics.schema.keymgmtrequest;

import de.garvovio.ebics.schema.AuthenticableRootElement;
import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.EbicsRootElement;
import de.garvovio.ebics.schema.EbicsRootParser;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.EmptyElement;
import de.garvovio.ebics.schema.request.Product;
import de.garvovio.ebics.schema.signature.Signature;
import de.garvovio.ebics.schema.types.Nonce;
import de.garvovio.ebics.schema.types.ProtocolVersion;
import de.garvovio.ebics.schema.types.TimeStamp;

import org.xml.sax.SAXException;

public class EbicsNoPubKeyDigestsRequest
    extends EbicsRootElement
    implements EbicsKeyManagementRequest, AuthenticableRootElement
{
   private static final long serialVersionUID = 1L;

   /**
    * Fixed at construction. setAttributes requires the document's Version attribute to equal this
    * version's value.
    */
   private final ProtocolVersion version;
   /**
    * Assigned only by setAttributes, so instances built for output keep 0.
    */
   private int revision;
   private NoPubKeyDigestsRequestHeader header;
   private Signature authSignature; // optional

   /**
    * Used by createParser to get an empty root for parsing to fill.
    */
   private EbicsNoPubKeyDigestsRequest(ProtocolVersion version) {
      this.version = version;
   }

   public EbicsNoPubKeyDigestsRequest(ProtocolVersion version,
                                      NoPubKeyDigestsRequestHeader header)
   {
      this.version = version;
      this.header = header;
   }

   public int getRevision() {
      return revision;
   }

   @Override
   public ProtocolVersion getVersion() {
      return version;
   }

   public NoPubKeyDigestsRequestHeader getHeader() {
      return header;
   }

   @Override
   public Signature getAuthSignature() {
      return authSignature;
   }

   @Override
   public void setAuthSignature(Signature authSignature) {
      this.authSignature = authSignature;
   }

   @Override
   public Nonce getNonce() {
      // A null header throws NullPointerException, as it does in getTimestamp and getProduct.
      return header.getStatic().getNonce();
   }

   @Override
   public TimeStamp getTimestamp() {
      return header.getStatic().getTimestamp();
   }

   @Override
   public Product getProduct() {
      return header.getStatic().getProduct();
   }

   @Override
   public String name() {
      return "ebicsNoPubKeyDigestsRequest";
   }

   @Override
   protected void addAttributes(EbicsPrintStream ps) {
       ps.addAttribute("Version", version.getValue());
       // Revision is written as the fixed text 1.
       ps.addAttribute("Revision", "1");
   }

   @Override
   public void printValue(EbicsPrintStream ps) {
      // Writes the header, then AuthSignature only when it is set, then an empty body, matching
      // indices 0, 1 and 2 in createChild.
      header.printOut("header", ps);
      if (authSignature != null)
         authSignature.printOut("AuthSignature", ps);
      EmptyElement.INSTANCE.printOut("body", ps);
   }

   @Override
   public void addNamespaceDecls(EbicsPrintStream ps) {
       // The request namespace becomes the default namespace, and ds is bound to the XML Signature
       // namespace.
       ps.addNamespaceDecl("", version.getNamespace());
       ps.addNamespaceDecl("ds", "http://www.w3.org/2000/09/xmldsig#");
   }

   @Override
   protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName)
      throws SAXException
   {
      // Header and AuthSignature are stored as soon as they are created. body maps to the shared
      // EmptyElement, so nothing of it is kept.
      if (parser.isParentUri(uri)) {
         if (localName.equals("header") && parser.allowChild(0))
            return header = new NoPubKeyDigestsRequestHeader();
         else if (localName.equals("AuthSignature") && parser.allowChild(1))
            return authSignature = new Signature();
         else if (localName.equals("body") && parser.allowChild(2))
            return EmptyElement.INSTANCE;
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
      // Index 2, the empty body, has nothing to store.
      switch (parser.getCurrentChild()) {
      case 0:
         header = (NoPubKeyDigestsRequestHeader)element;
         break;

      case 1:
         authSignature = (Signature)element;
         break;
      }
   }

   @Override
   public void setAttributes(EbicsAttributes attributes)
      throws SAXException
   {
       attributes.checkFixed("Version", version.getValue());

       // 1 is passed to getInt as the fallback. Values outside 1 to 99, such as 0 or 100, throw.
       revision = attributes.getInt("Revision", 1);

       if (revision < 1 || revision > 99)
           throw new SAXException("Ebics revision=" + revision + " out of range");
   }

   public static ElementParser createParser(ProtocolVersion version) {
      return new EbicsRootParser(version.getNamespace(), new EbicsNoPubKeyDigestsRequest(version));
   }
}
