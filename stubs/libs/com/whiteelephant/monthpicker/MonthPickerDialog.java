// Replacement for the MonthAndYearPicker library (MonthPickerDialog), written for this app.
package com.whiteelephant.monthpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * A dialog with a month wheel and a year wheel. Months are Calendar.MONTH values (0 = January)
 * and are limited to the builder's month range in every year; years are limited to the
 * builder's year range. Turning a wheel calls the matching change listener; OK calls the
 * OnDateSetListener with the chosen month and year, Cancel closes the dialog.
 */
public class MonthPickerDialog extends AlertDialog {

    public interface OnDateSetListener {
        void onDateSet(int selectedMonth, int selectedYear);
    }

    public interface OnMonthChangedListener {
        void onMonthChanged(int selectedMonth);
    }

    public interface OnYearChangedListener {
        void onYearChanged(int selectedYear);
    }

    private final NumberPicker monthPicker;
    private final NumberPicker yearPicker;

    private MonthPickerDialog(final Builder builder) {
        super(builder.context);

        int minMonth = Math.max(Calendar.JANUARY, Math.min(builder.minMonth, Calendar.DECEMBER));
        int maxMonth = Math.max(minMonth, Math.min(builder.maxMonth, Calendar.DECEMBER));
        int minYear = builder.minYear;
        int maxYear = Math.max(minYear, builder.maxYear);

        String[] allMonths = new DateFormatSymbols().getShortMonths();
        String[] shownMonths = new String[maxMonth - minMonth + 1];
        for (int i = 0; i < shownMonths.length; i++) {
            shownMonths[i] = allMonths[minMonth + i];
        }

        monthPicker = new NumberPicker(builder.context);
        monthPicker.setMinValue(minMonth);
        monthPicker.setMaxValue(maxMonth);
        monthPicker.setDisplayedValues(shownMonths);
        monthPicker.setWrapSelectorWheel(false);
        monthPicker.setValue(Math.max(minMonth, Math.min(builder.month, maxMonth)));

        yearPicker = new NumberPicker(builder.context);
        yearPicker.setMinValue(minYear);
        yearPicker.setMaxValue(maxYear);
        yearPicker.setWrapSelectorWheel(false);
        yearPicker.setValue(Math.max(minYear, Math.min(builder.year, maxYear)));

        monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (builder.monthChangedListener != null) {
                    builder.monthChangedListener.onMonthChanged(newVal);
                }
            }
        });
        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (builder.yearChangedListener != null) {
                    builder.yearChangedListener.onYearChanged(newVal);
                }
            }
        });

        LinearLayout layout = new LinearLayout(builder.context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = (int) (16 * builder.context.getResources().getDisplayMetrics().density);
        params.setMargins(margin, margin, margin, margin);
        layout.addView(monthPicker, params);
        layout.addView(yearPicker, params);
        setView(layout);

        if (builder.title != null) {
            setTitle(builder.title);
        }
        setButton(BUTTON_POSITIVE, builder.context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                monthPicker.clearFocus();
                yearPicker.clearFocus();
                if (builder.dateSetListener != null) {
                    builder.dateSetListener.onDateSet(monthPicker.getValue(), yearPicker.getValue());
                }
            }
        });
        setButton(BUTTON_NEGATIVE, builder.context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Collects the ranges, title and listeners, then builds the dialog. Without limits the
     * years run from 1900 to 2100 and all twelve months are offered.
     */
    public static class Builder {
        private final Context context;
        private final OnDateSetListener dateSetListener;
        private final int year;
        private final int month;
        private int minYear = 1900;
        private int maxYear = 2100;
        private int minMonth = Calendar.JANUARY;
        private int maxMonth = Calendar.DECEMBER;
        private String title;
        private OnMonthChangedListener monthChangedListener;
        private OnYearChangedListener yearChangedListener;

        /**
         * Starts at the given year and month (a Calendar.MONTH value); each is moved into its
         * range when it lies outside.
         */
        public Builder(Context context, OnDateSetListener dateSetListener, int year, int month) {
            this.context = context;
            this.dateSetListener = dateSetListener;
            this.year = year;
            this.month = month;
        }

        public Builder setMinYear(int minYear) {
            this.minYear = minYear;
            return this;
        }

        public Builder setMaxYear(int maxYear) {
            this.maxYear = maxYear;
            return this;
        }

        public Builder setMinMonth(int minMonth) {
            this.minMonth = minMonth;
            return this;
        }

        public Builder setMonthRange(int minMonth, int maxMonth) {
            this.minMonth = minMonth;
            this.maxMonth = maxMonth;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setOnMonthChangedListener(OnMonthChangedListener monthChangedListener) {
            this.monthChangedListener = monthChangedListener;
            return this;
        }

        public Builder setOnYearChangedListener(OnYearChangedListener yearChangedListener) {
            this.yearChangedListener = yearChangedListener;
            return this;
        }

        /**
         * This stub's Builder has no setActivatedMonth, setActivatedYear, showMonthOnly or
         * showYearOnly, unlike the library's Builder, so the month and year shown first come only
         * from the constructor, and both wheels are always shown.
         */
        public MonthPickerDialog build() {
            return new MonthPickerDialog(this);
        }
    }
}
