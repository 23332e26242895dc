/*
 * Callbacks EbicsHandler makes when a parsed element starts and after it ends.
 */
package de.garvovio.ebics.schema;

import org.xml.sax.SAXException;

public interface EbicsElementListener {
    public void startElement(String uri, String localName, EbicsElement ebicsElement) throws SAXException;

    public void endElement(EbicsElement ebicsElement);
}
