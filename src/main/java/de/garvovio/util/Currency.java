/*
 * Keeps one shared Currency object per three-letter code in a static registry, filled at class
 * load from the platform's available currencies plus CNH, and hands those objects out by code.
 * getInstance only looks codes up, while getOrCreateInstance also registers unknown codes through
 * addCurrency. addCurrency keeps the code map and the currency set in step, and deserialization
 * maps back onto the registered object.
 */
package de.garvovio.util;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Currency implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final Map<String, Currency> INSTANCES = new HashMap<String, Currency>();
    private static final Set<Currency> INTERNAL_CURRENCIES = new HashSet<Currency>();
    /**
     * Read-only view over INTERNAL_CURRENCIES, so currencies that getOrCreateInstance adds later
     * also show up in it.
     */
    private static final Set<Currency> PUBLIC_CURRENCIES;

    static {
        Set<java.util.Currency> currencies = java.util.Currency.getAvailableCurrencies();
        for (java.util.Currency cur : currencies) {
            addCurrency(cur.getCurrencyCode(), cur.getDefaultFractionDigits());
        }
        // Additionally add CNH
        addCurrency("CNH", 2);
        PUBLIC_CURRENCIES = Collections.unmodifiableSet(INTERNAL_CURRENCIES);
    }

    public static Set<Currency> getAvailableCurrencies() {
        return PUBLIC_CURRENCIES;
    }

    /**
     * Returns null for a null code, but throws IllegalArgumentException for a code that is not
     * registered.
     */
    public static synchronized Currency getInstance(String currencyCode) {
        if (currencyCode == null) {
            return null;
        }
        Currency toReturn = INSTANCES.get(currencyCode);
        if (toReturn != null) {
            return toReturn;
        }
        throw new IllegalArgumentException(currencyCode);
    }

    public static synchronized Currency getOrCreateInstance(String currencyCode) {
        Currency toReturn = INSTANCES.get(currencyCode);
        if (toReturn != null) {
            return toReturn;
        }
        // Unknown codes are registered with 2 fraction digits.
        return addCurrency(currencyCode, 2);
    }

    /**
     * Only the trimmed length must be 3, yet the untrimmed code becomes the key. Adding a code
     * again replaces the old object in both the map and the set.
     */
    private static Currency addCurrency(String currencyCode, int fractionDigits) {
        if (currencyCode.trim().length() != 3) {
            throw new IllegalArgumentException(currencyCode);
        }
        Currency newCurrency = new Currency(currencyCode, fractionDigits);
        Currency oldCurrency = INSTANCES.put(currencyCode, newCurrency);
        if (oldCurrency != null) {
            INTERNAL_CURRENCIES.remove(oldCurrency);
        }
        INTERNAL_CURRENCIES.add(newCurrency);
        return newCurrency;
    }

    private final String currencyCode;
    /**
     * Transient, so it is not serialized; readResolve swaps the read object for the registered
     * one, which carries the digits.
     */
    private final transient int defaultFractionDigits;

    private Currency(String currencyCode, int fractionDigits) {
        this.currencyCode = currencyCode;
        this.defaultFractionDigits = fractionDigits;
    }

    @Override
    public String toString() {
        return this.currencyCode;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public int getDefaultFractionDigits() {
        return defaultFractionDigits;
    }

    private Object readResolve() {
        return getInstance(this.currencyCode);
    }
}
