/*
 * Holds an authentication version string of the form X plus three digits, with shared constants
 * for X001 and X002. Values come from the checking constructor, from getInstance, or from parsing,
 * which condenses the text before checking the pattern. getVersion turns the digits back into a
 * number.
 */
package de.garvovio.ebics.schema.types;

import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.SimpleStringElement;

import java.util.regex.Pattern;

import org.xml.sax.SAXException;

public class AuthenticationVersion extends SimpleStringElement
{
    private static final long serialVersionUID = 1L;
    private static final Pattern PATTERN = Pattern.compile("X\\d{3}");
    public static final AuthenticationVersion X001 = new AuthenticationVersion();
    public static final AuthenticationVersion X002 = new AuthenticationVersion();
    private static final AuthenticationVersion VERSIONS[] = { X001, X002 };
    static
    {
        // The constants are built with the unchecked constructor and get their text here.
        X001.value = "X001";
        X002.value = "X002";
    }

    public AuthenticationVersion()
    {

    }
    public AuthenticationVersion(String value) throws SAXException
    {
        super(value);
        // The pattern must match the whole string, so X0010 and x001 are both rejected.
        if (!PATTERN.matcher(value).matches())
        {
            throw new SAXException("Illegal value '" + value + "' for protocol version.");
        }
    }

    public short getVersion()
    {
        // Drops the leading X and parses the rest, so X002 gives 2 and X010 gives 10.
        return Short.parseShort(value.substring(1));
    }

    @Override
    public ElementParser createParser()
    {
        // Parsing writes into the element, so the shared constants are refused to keep their
        // values fixed.
        if (this == X001 || this == X002) { throw new IllegalStateException("Called on constant object"); }
        return super.createParser();
    }

    @Override
    protected void endElement(ElementParser parser) throws SAXException
    {
        value = ((SimpleStringElement.Parser) parser).getCondensed();
        parser.checkPattern(value, PATTERN);
    }

    public static AuthenticationVersion getInstance(int number)
    {
        if (number >= 0 && number <= 999)
        {
            // Numbers 1 and 2 return the shared constants through VERSIONS[number - 1]. Any other
            // number gets a fresh instance zero-padded to three digits, so 7 becomes 007 and then
            // X007, and 0 gives X000.
            if (number >= 1 && number <= 2) { return VERSIONS[number - 1]; }
            AuthenticationVersion toReturn = new AuthenticationVersion();
            toReturn.value = Integer.toString(number);
            while (toReturn.value.length() < 3)
            {
                toReturn.value = "0" + toReturn.value;
            }
            toReturn.value = "X" + toReturn.value;
            return toReturn;
        } else
        {
            throw new IllegalArgumentException(Integer.toString(number));
        }
    }

}
