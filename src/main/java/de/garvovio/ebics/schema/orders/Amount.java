/*
 * An EBICS decimal amount carrying a currency, read from and written to the Currency attribute
 * with EUR as the default in both directions.
 */
package de.garvovio.ebics.schema.orders;

import de.garvovio.ebics.schema.DecimalElement;
import de.garvovio.ebics.schema.EbicsAttributes;
import de.garvovio.ebics.schema.EbicsPrintStream;
import de.garvovio.util.Currency;

import java.math.BigDecimal;

import org.xml.sax.SAXException;

public class Amount extends DecimalElement {

	private static final long serialVersionUID = 1L;
	/**
	 * Compared in addAttributes to decide whether the Currency attribute may be left out.
	 */
	public static final Currency EUR = Currency.getInstance("EUR");

    private Currency currency;

    public Amount(){
    	//empty constructor
    }

    public Amount(BigDecimal value, Currency currency){
    	super(value);
    	this.currency=currency;
    }

    public Currency getCurrency() {
        return currency;
    }

    @Override
    protected void setAttributes(EbicsAttributes attributes) throws SAXException {
        // An unknown code makes Currency.getInstance throw IllegalArgumentException, which is
        // wrapped in SAXException so the parse fails; the currency is set before the decimal
        // superclass reads its own attributes.
        String c = attributes.getValueWithDefault("Currency", "EUR");
        try {
            this.currency = Currency.getInstance(c);
        } catch (IllegalArgumentException iae) {
            throw new SAXException(iae);
        }
        super.setAttributes(attributes);
    }

    public void addAttributes(EbicsPrintStream ps) {
    	// The third argument is false for EUR, the default value, letting the stream omit the
    	// attribute.
    	ps.addAttribute("Currency", currency.getCurrencyCode(), !currency.equals(EUR));
    }
}
