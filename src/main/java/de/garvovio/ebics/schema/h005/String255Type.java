/*
 * A plain string element whose parsing fails once the completed text is longer than 255
 * characters.
 */
package de.garvovio.ebics.schema.h005;

import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.SimpleStringElement;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class String255Type
    extends SimpleStringElement
{
    private static final long serialVersionUID = 1L;

    public String255Type(String value) {
        super(value);
    }

    public String255Type() {
    }

    @Override
    protected void endElement(ElementParser parser)
          throws SAXException {

         super.endElement(parser);

         // Checked after the superclass ends the element. A 255-character value passes, and a
         // 256-character value throws with the parser's location.
         if (value.length() > 255)
            throw new SAXParseException("Max length of 255 exeeded.", parser.getLocator());
    }
}
