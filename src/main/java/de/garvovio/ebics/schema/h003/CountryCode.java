/*
 * String element for a two-letter uppercase country code. Its Parser condenses the collected text,
 * checks it against PATTERN and only then builds the element.
 */
package de.garvovio.ebics.schema.h003;

import de.garvovio.ebics.schema.EbicsElement;
import de.garvovio.ebics.schema.SimpleStringElement;

import java.util.regex.Pattern;

import org.xml.sax.SAXException;

public class CountryCode extends SimpleStringElement
{
    private static final long serialVersionUID = 1L;

    public CountryCode(String countryCode)
    {
        super(countryCode);
    }

    public static class Parser extends SimpleStringElement.Parser
    {
        /**
         * Shared with FileFormat, which checks its CountryCode attribute against the same pattern,
         * for example 'DE'.
         */
        static final Pattern PATTERN = Pattern.compile("[A-Z]{2,2}");

        @Override
        protected EbicsElement endElement() throws SAXException
        {
            String s = getCondensed();
            checkPattern(s, PATTERN);
            return new CountryCode(s);
        }
    }
}
