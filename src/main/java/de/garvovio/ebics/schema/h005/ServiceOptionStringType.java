/*
 * A code string element whose parsing also rejects any value shorter than three characters,
 * checked once the element has ended.
 */
package de.garvovio.ebics.schema.h005;

import de.garvovio.ebics.schema.ElementParser;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ServiceOptionStringType
    extends CodeStringType
{
    private static final long serialVersionUID = 1L;

    public ServiceOptionStringType(String value) {
        super(value);
    }

    public ServiceOptionStringType() {
    }

    @Override
    protected void endElement(ElementParser parser)
          throws SAXException {

         super.endElement(parser);

         // Runs after the superclass has finished the element. For example, "AB" throws with the
         // parser's location and "ABC" is accepted.
         if (value.length() < 3)
            throw new SAXParseException("Min length of 3 undershoot.", parser.getLocator());
    }
}
