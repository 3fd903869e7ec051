/*
 * Shared formatting and currency helpers. Amounts go through getAmountFormatted, which formats INR
 * as a rupee amount and other currencies as symbol plus number. The rupee sign is drawn with a
 * custom font only after getRupeeFont has loaded it into the shared static field; until then "Rs."
 * is written instead. Also converts locale strings, lists currency keys and names, and returns all
 * currencies sorted by country name.
 */
package crystal.mobile.wallet.core.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

import java.text.NumberFormat;
import java.util.Collection;
import java.util.Comparator;
import java.util.Locale;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class Constants {
    /**
     * Both formats use the default locale at class load; the static block below makes 5 print as
     * "05".
     */
    public static final NumberFormat TWO_DIGIT_FORMAT = NumberFormat
            .getIntegerInstance();
    public static final NumberFormat AMOUNT_FORMAT = NumberFormat
            .getNumberInstance();

    /**
     * 15 minutes in milliseconds, 900000.
     */
    public static final long DEFAULT_SYNC_EVERY = 15 * 60 * 1000L;
    /**
     * Cached rupee typeface shared by getRupeeAmount and RupeeFontSpan; it stays null until
     * getRupeeFont loads it.
     */
    private static Typeface rupeeFont;
    public static final String SYNC_DATE = "SyncDate";
    static {
        TWO_DIGIT_FORMAT.setMinimumIntegerDigits(2);
        TWO_DIGIT_FORMAT.setGroupingUsed(false);

        // Always two decimals with grouping, so 1234.5 prints as "1,234.50" in an English locale.
        AMOUNT_FORMAT.setMinimumFractionDigits(2);
        AMOUNT_FORMAT.setMaximumFractionDigits(2);
        AMOUNT_FORMAT.setGroupingUsed(true);
    }

    /**
     * The active currency used by the overloads that take no currency.
     */
    public static Currency CurrentCurrency = Currency.getInstance("IN");

    public static CharSequence getAmountFormatted(double amount) {
        return getAmountFormatted(amount, true);
    }

    public static CharSequence getAmountFormatted(double amount, boolean setFont) {
        return getAmountFormatted(CurrentCurrency, amount, setFont);
    }

    public static CharSequence getAmountFormatted(Currency currency, double amount, boolean setFont) {
        if (currency.getCurrencyCode().equalsIgnoreCase("INR")) {
            return getRupeeAmount(amount, setFont);
        } else {
            // A one-character symbol is joined directly to the number; a longer symbol gets a
            // space before it.
            return currency.getSymbol() + (currency.getSymbol().length() > 1? " ": "") + AMOUNT_FORMAT.format(amount);
        }
    }

    public static CharSequence getRupeeAmount(double amount, boolean setFont) {
        String amountString = AMOUNT_FORMAT.format(amount);

        if (!setFont) {
            // Without the font option the result is plain text, whether or not the font is loaded.
            return "Rs." + amountString;
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (rupeeFont == null) {
            builder.append("Rs.");
        } else {
            // A single placeholder character carries RupeeFontSpan, which draws it in the rupee
            // typeface.
            builder.append("`");
            builder
                    .setSpan(new RupeeFontSpan(), 0, 1,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        builder.append(amountString);
        return builder;
    }

    public static Typeface getRupeeFont(Context context) {
        if (rupeeFont == null) {
            try {
                // A failed load leaves the field null, so later calls retry and formatting keeps
                // writing "Rs.".
                rupeeFont = Typeface.createFromAsset(context.getAssets(), "rupee_font.ttf");
            } catch (Exception e) {

            }
        }
        return rupeeFont;
    }

    public static class RupeeFontSpan extends TypefaceSpan {
        public RupeeFontSpan() {
            // "sans-serif" is the fallback family used only while no rupee font is loaded.
            super("sans-serif");
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            if (rupeeFont != null) {
                applyCustomTypeFace(ds, rupeeFont);
            } else {
                super.updateDrawState(ds);
            }
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            if (rupeeFont != null) {
                applyCustomTypeFace(paint, rupeeFont);
            } else {
                super.updateMeasureState(paint);
            }
        }

        private static void applyCustomTypeFace(Paint paint, Typeface tf) {
            int oldStyle;

            Typeface old = paint.getTypeface();
            if (old == null) {
                oldStyle = 0;
            } else {
                oldStyle = old.getStyle();
            }
            // Bits wanted by the old paint style but missing from the new typeface are simulated:
            // old BOLD_ITALIC with a NORMAL typeface fakes both bold and italic.
            int fake = oldStyle & ~tf.getStyle();
            if ((fake & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }

            if ((fake & Typeface.ITALIC) != 0) {
                paint.setTextSkewX(-0.25f);
            }

            paint.setTypeface(tf);
        }
    }

    public static Locale getLocaleFromString(String localeStr) {
        // At most three parts: "en_US" gives language en and country US, and "a_b_c_d" keeps "c_d"
        // as the variant.
        String[] localeParts = localeStr.split("_", 3);

        if (localeParts.length == 1) {
            return new Locale(localeParts[0]);
        } else if (localeParts.length == 2) {
            return new Locale(localeParts[0], localeParts[1]);
        } else {
            return new Locale(localeParts[0], localeParts[1], localeParts[2]);
        }
    }

    public static CharSequence[] getCountryCodes(Collection<Currency> set) {
        CharSequence[] codes = new CharSequence[set.size()];
        int i = 0;
        for (Currency currency : set) {
            // Codes keep the collection's iteration order, so they line up index by index with
            // getCountryName on the same collection.
            codes[i++] = currency.getKey();
        }
        return codes;
    }

    public static CharSequence[] getCountryName(Collection<Currency> set) {
        CharSequence[] codes = new CharSequence[set.size()];
        int i = 0;
        for (Currency currency : set) {
            // Each entry reads as the country name followed by the currency code in parentheses.
            codes[i++] = currency.getCountryName() + " (" + currency.getCurrencyCode() + ")";
        }
        return codes;
    }

    public static Set<Currency> getAvailableCurrency() {
        // The TreeSet compares only country names, so of two currencies with the same country name
        // only the first added is kept.
        SortedSet<Currency> currencies = new TreeSet<Currency>(new Comparator<Currency>() {
            @Override
            public int compare(Currency lhs, Currency rhs) {
                return lhs.getCountryName().compareTo(rhs.getCountryName());
            }
        });
        for (Currency currency : Currency.getAllCurrencies()) {
            currencies.add(currency);
        }
        return currencies;
    }
}
