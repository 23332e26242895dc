/*
 * Digests the parts of an EBICS document marked authenticate="true": startDigest tells the
 * inherited handler to digest at elements carrying that attribute, and buildInvalidDigest parses
 * the stream with a generic element parser and returns the digest bytes, or null when anything
 * thrown stops it.
 */
package de.garvovio.ebics.schema;

import java.io.InputStream;

import org.xml.sax.Attributes;

public class EbicsSignatureContentHandler extends SignatureContentHandler
{
  public static byte[] buildInvalidDigest(InputStream in)
  {
    try
    {
      EbicsHandler handler = new EbicsHandler(AnyElement.PARSER);
      SignatureContentHandler signatureHandler = new EbicsSignatureContentHandler();
      handler.setSignatureHandler(signatureHandler);
      handler.parse(in);
      return signatureHandler.digest().digest();
    }
    catch (Throwable t)
    {
      return null; // Unparsable input
    }
  }
  
  @Override
  protected boolean startDigest(String namespaceURI, String localName, String qName, Attributes atts)
  {
    return "true".equals(atts.getValue("authenticate"));
  }
}
