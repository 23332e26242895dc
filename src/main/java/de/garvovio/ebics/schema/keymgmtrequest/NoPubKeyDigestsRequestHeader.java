/*
 * Header for EbicsNoPubKeyDigestsRequest, made of a static part followed by an empty mutable part.
 * On output it is marked authenticate="true", and parsing requires exactly that value. Parsing
 * creates the static header through createChild. Printing writes it, then the shared empty
 * element.
 */
package de.garvovio.ebics.schema.keymgmtrequest;

import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.EmptyElement;

import org.xml.sax.SAXException;

public class NoPubKeyDigestsRequestHeader
    extends EbicsElement
{
   private static final long serialVersionUID = 1L;

   /**
    * Null after the no-argument constructor until parsing creates the static child. printValue and
    * callers of getStatic need it to be set.
    */
   private NoPubKeyDigestsRequestStaticHeader staticHeader;

   public NoPubKeyDigestsRequestHeader() {
   }

   public NoPubKeyDigestsRequestHeader(NoPubKeyDigestsRequestStaticHeader staticHeader) {
      this.staticHeader = staticHeader;
   }

   @Override
   protected void addAttributes(EbicsPrintStream ps) {
      ps.addAttribute("authenticate", "true");
   }

   @Override
   protected void setAttributes(EbicsAttributes attributes)
         throws SAXException
   {
      // Only "true" is accepted for this attribute.
      attributes.checkFixed("authenticate", "true");
   }

   @Override
   public void printValue(EbicsPrintStream ps) {
      staticHeader.printOut("static", ps);
      EmptyElement.INSTANCE.printOut("mutable", ps);
   }

   public NoPubKeyDigestsRequestStaticHeader getStatic() {
      return staticHeader;
   }

   @Override
   protected EbicsElement createChild(ElementParser parser, String uri, String localName, String qName)
         throws SAXException
   {
      if (parser.isParentUri(uri)) {
         // static is stored as it is created. mutable maps to the shared EmptyElement and keeps
         // nothing. Any other name, or a namespace other than the parent's, returns null.
         if (localName.equals("static") && parser.allowChild(0))
            return staticHeader = new NoPubKeyDigestsRequestStaticHeader();
         else if (localName.equals("mutable") && parser.allowChild(1))
            return EmptyElement.INSTANCE;
      }

      return null;
   }

   @Override
   public void endElement(ElementParser parser)
         throws SAXException
   {
      parser.checkLastMandatory(1);
   }
}
