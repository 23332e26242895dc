/*
 * String element for a signature version made of an A and three digits, with shared constants for
 * A004, A005 and A006. The constants are built by the no-argument constructor and given their
 * values in a static block, so they skip the pattern check that the string constructor applies.
 * getInstance returns the shared constant for known versions and a fresh instance otherwise.
 * Equality and hashing depend only on the value, so fresh and shared instances with the same text
 * compare equal.
 */
package de.garvovio.ebics.schema.types;

import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.SimpleStringElement;

import java.util.regex.Pattern;

import org.xml.sax.SAXException;

public class SignatureVersion extends SimpleStringElement
{
    private static final long serialVersionUID = 1L;
    /**
     * Matches exactly an A and three digits: A005 matches, but A05 or a005 do not.
     */
    private static final Pattern PATTERN = Pattern.compile("A\\d{3}");
    public static final SignatureVersion A004 = new SignatureVersion();
    public static final SignatureVersion A005 = new SignatureVersion();
    public static final SignatureVersion A006 = new SignatureVersion();
    /**
     * Indexed by version number minus 4 in getInstance(int), so the order must stay 4, 5, 6. It is
     * declared after the constants so it holds the created objects rather than nulls.
     */
    private static final SignatureVersion[] VERSIONS = new SignatureVersion[] {A004, A005, A006};
    static
    {
        // Values are set here rather than through the string constructor, which declares
        // SAXException.
        A004.value = "A004";
        A005.value = "A005";
        A006.value = "A006";
    }
    
    public SignatureVersion()
    {
    }
    
    public SignatureVersion(String value) throws SAXException
    {
        super(value);
        // A value that does not match PATTERN throws, carrying the rejected text in its message.
        if (!PATTERN.matcher(value).matches())
            throw new SAXException("Illegal value '" + value + " for signature version.");
    }
    
    @Override
    public ElementParser createParser()
    {
        // Throws only for the shared A004 instance; every other instance, including A005 and A006,
        // gets the inherited parser.
        if (this == A004)
            throw new IllegalStateException();
        return super.createParser();
    }
    
    @Override
    protected void endElement(ElementParser parser)
        throws SAXException
    {
        this.value = ((Parser) parser).getCondensed();
        // Validates the parsed text against the same pattern as the string constructor.
        parser.checkPattern(this.value, PATTERN);
    }
    
    @Override
    public final boolean equals(Object obj)
    {
        if (obj == null)
            return false;
        if (!(obj instanceof SignatureVersion))
            return false;
        // Compares by value only, so any SignatureVersion instance with the same text counts as
        // equal.
        return this.value.equals(((SignatureVersion) obj).value);
    }
    
    @Override
    public final int hashCode()
    {
        return this.value.hashCode();
    }
    
    public short getVersion()
    {
        // Drops the leading character and parses the rest, so A005 gives 5; a value stored through
        // getInstance(String) without the pattern check can make this throw NumberFormatException.
        return Short.parseShort(this.value.substring(1));
    }
    
    public static SignatureVersion getInstance(int i)
    {
        // Versions 4 to 6 return the shared constants; any other number from 0 to 999 gets a new
        // instance.
        if (i < 0 || i > 999)
            throw new IllegalArgumentException(Integer.toString(i));
        else if (i >= 4 && i <= 6)
            return VERSIONS[i - 4];
        else
        {
            SignatureVersion toReturn = new SignatureVersion();
            toReturn.value = Integer.toString(i);
            // Left-pads to three digits, so 7 becomes "007".
            while (toReturn.value.length() < 3)
                toReturn.value = "0" + toReturn.value;
            toReturn.value = "A" + toReturn;
            return toReturn;
        }
    }
    
    /**
     * Null gives null, the three known values return the shared constants, and any other text is
     * wrapped in a new instance without the pattern check.
     */
    public static SignatureVersion getInstance(String version)
    {
        if (version == null)
            return null;
        else if ("A004".equals(version))
            return A004;
        else if ("A005".equals(version))
            return A005;
        else if ("A006".equals(version))
            return A006;
        else
        {
            SignatureVersion v = new SignatureVersion();
            v.value = version;
            return v;
        }
    }
}
