/*
 * String element for a file format name with an optional CountryCode attribute. Parsing checks and
 * stores the attribute, then condenses the text content into value. Printing writes the attribute
 * only when a country code is set. getFullOrderType and fromFullOrderType convert between this
 * element and a dotted string of order type, optional country code and format.
 */
package de.garvovio.ebics.schema.h003;

import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.SimpleStringElement;
import de.garvovio.util.Objects;

import org.xml.sax.SAXException;

public class FileFormat extends SimpleStringElement
{
    private static final long serialVersionUID = 1L;

    private CountryCode countryCode;

    @Deprecated
    public FileFormat()
    {
    }

    public FileFormat(String s)
    {
        super(s);
    }

    public CountryCode getCountryCode()
    {
        return countryCode;
    }

    public void setCountryCode(CountryCode countryCode)
    {
        this.countryCode = countryCode;
    }

    @Override
    public void addAttributes(EbicsPrintStream ps)
    {
        if (countryCode != null)
        {
            ps.addAttribute("CountryCode", countryCode.getValue());
        }
    }

    @Override
    protected void setAttributes(EbicsAttributes attributes) throws SAXException
    {
        // A missing attribute leaves countryCode unchanged. An attribute that is present must be
        // exactly two uppercase letters.
        String s = attributes.getValue("CountryCode");
        if (s != null)
        {
            if (!CountryCode.Parser.PATTERN.matcher(s).matches())
            {
                throw new SAXException("Illegal country code: " + s);
            }
            countryCode = new CountryCode(s);
        }
    }

    @Override
    protected void endElement(ElementParser parser) throws SAXException
    {
        value = ((Parser) parser).getCondensed();
    }

    /**
     * Builds the order type followed by the country code, if any, and this file format, separated by '.'.
     *
     * @param orderType The order type
     * @return The full order type for this file format and order type
     */
    public String getFullOrderType(String orderType)
    {
        // Example: order type 'FDL' with country DE and value 'camt' gives 'FDL.DE.camt'. Without
        // a country code it gives 'FDL.camt'.
        StringBuilder sb = new StringBuilder(orderType);
        if (countryCode != null)
        {
            sb.append('.').append(countryCode.getValue());
        }
        sb.append('.').append(getValue());
        return sb.toString();
    }

    /**
     * Skips the first four characters, which are taken as the order type and its dot. If the next
     * dot sits at index 6 and the two characters before it are uppercase, they become the country
     * code. So 'FDL.DE.camt' gives format 'camt' with country DE, while 'FDL.pain.001' gives
     * 'pain.001' without one. Strings shorter than five characters give null.
     */
    public static FileFormat fromFullOrderType(String orderType)
    {
        if (orderType.length() < 5)
        {
            return null;
        }
        int i = orderType.indexOf('.', 4);
        if (i == 6 && Character.isUpperCase(orderType.charAt(4)) && Character.isUpperCase(orderType.charAt(5)))
        {
            FileFormat toReturn = new FileFormat(orderType.substring(7));
            toReturn.setCountryCode(new CountryCode(orderType.substring(4, 6)));
            return toReturn;
        }
        return new FileFormat(orderType.substring(4));
    }

    @Override
    public int hashCode()
    {
        // Combines the string hash with the country code hash, in line with equals, which also
        // compares the country code.
        int toReturn = super.hashCode() * 31;
        if (countryCode != null)
        {
            toReturn += countryCode.hashCode();
        }
        return toReturn;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof FileFormat && super.equals(obj))
        {
            FileFormat oth = (FileFormat) obj;
            return Objects.equals(countryCode, oth.countryCode);
        }
        return false;
    }
}
