/*
 * A currency code element whose parsed text must be three uppercase letters, such as EUR.
 */
package de.garvovio.ebics.schema.types;

import de.garvovio.ebics.schema.ElementParser;
import de.garvovio.ebics.schema.SimpleStringElement;
import de.garvovio.util.Currency;

import java.util.regex.Pattern;

import org.xml.sax.SAXParseException;

public class CurrencyBase extends SimpleStringElement
{
    private static final long serialVersionUID = 1L;

    /**
     * @deprecated use CurrencyBase(String currencyCode) instead
     */
    @Deprecated
    public CurrencyBase()
    {
    }

    public CurrencyBase(String value)
    {
        // Only parsing checks the pattern; the constructors store their argument as given.
        super(value);
    }

    public CurrencyBase(Currency currency)
    {
        super(currency.getCurrencyCode());
    }

    private static final Pattern PATTERN = Pattern.compile("[A-Z]{3}");

    @Override
    protected void endElement(ElementParser parser) throws SAXParseException
    {
        SimpleStringElement.StringParser sp = (SimpleStringElement.StringParser) parser;
        // The raw text is checked against the pattern before the condensed text is stored in
        // value.
        sp.checkPattern(PATTERN);
        value = sp.getCondensed();
    }
}
