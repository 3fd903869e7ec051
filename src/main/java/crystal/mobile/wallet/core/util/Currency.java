/*
 * Wraps each available Locale with its country's java.util.Currency and indexes them once, at
 * class load, by country code; the private constructor keeps the map's entries the only instances.
 */
package crystal.mobile.wallet.core.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Currency {
    private static final Map<String, Currency> currencyMap;
    static {
        currencyMap = new HashMap<>();

        // One entry per country code; locales without a usable country are skipped.
        for (Locale locale : Locale.getAvailableLocales()) {
            try {
                Currency currency = new Currency(locale);
                // A later locale for the same country replaces the earlier one under that key.
                currencyMap.put(currency.getKey(), currency);
            } catch (Exception e) {}
        }
    }

    private final Locale locale;
    private final java.util.Currency currency;

    private Currency(Locale locale) {
        this.locale = locale;
        // Throws for a locale without a supported country, which the static block catches to skip
        // it.
        this.currency = java.util.Currency.getInstance(locale);
    }

    public Locale getLocale() {
        return locale;
    }

    public java.util.Currency getCurrency() {
        return currency;
    }

    public String getCurrencyCode() {
        return currency.getCurrencyCode();
    }

    public String getSymbol() {
        return currency.getSymbol();
    }

    public String getCountryName() {
        return locale.getDisplayCountry();
    }

    public String getCountryCode() {
        return locale.getCountry();
    }

    @Override
    public String toString() {
        return getCountryName() + " (" + getCurrencyCode() + ")";
    }

    public String getKey() {
        return getCountryCode();
    }

    public static Currency getInstance(String key) {
        // Case-sensitive: "US" finds an entry, "us" returns null, though equals ignores case.
        return currencyMap.get(key);
    }

    public static List<Currency> getAllCurrencies() {
        // A new list on each call, in the HashMap's unspecified order.
        List<Currency> list = new ArrayList<>();
        for (Map.Entry<String, Currency> entry : currencyMap.entrySet()) {
            list.add(entry.getValue());
        }
        return list;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Currency) {
            Currency other = (Currency) obj;
            // Same country matches even if the locales' languages differ.
            return other == this || other.getCountryCode().equalsIgnoreCase(getCountryCode());
        }
        return super.equals(obj);
    }
}
