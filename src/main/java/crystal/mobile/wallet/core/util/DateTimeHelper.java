/*
 * Static date and time helpers for the app. `Init` builds a shared set of `SimpleDateFormat`
 * patterns, and other methods parse text from `TextView`s or ISO strings into `Date` values,
 * truncate or shift dates, and open Android date, time and month-year picker dialogs. Each picker
 * parses the view's current text with a format to seed the dialog, writes the chosen value back
 * through the same format on confirmation, and then forwards it to the caller's listener. The
 * static initializer runs `Init` first, so `DateFormat` and `TimeFormat` are already set when the
 * overloads without a format argument use them. A nested listener that is both a key filter and a
 * text watcher limits typed input to an MM/YYYY shape.
 */
package crystal.mobile.wallet.core.util;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import crystal.mobile.wallet.core.R;
import crystal.mobile.wallet.core.log.CrystalLog;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateTimeHelper {
    public static final String TAG = DateTimeHelper.class.getSimpleName();
    /**
     * Minutes in a day (24 × 60), used by `getDurationString` to split off whole days.
     */
    public static final int DAY_TO_MIN = 1440;
    public static final String DD_MM_YYYY_HH_MM_SS_SSS_A = "dd/MM/yyyy hh:mm:ss.SSS a";
    /**
     * Set once by the static block; it stays null if that parse throws.
     */
    public static Date EPOCH_IN_TIME_ZONE;
    /**
     * Milliseconds in a day (24 × 60 × 60 × 1000).
     */
    public static final long DAY_TO_MILLISECOND = 86400000;
    public static final int MIN_TO_MILLISECOND = 60000;
    public static SimpleDateFormat ISO_FORMAT;
    public static SimpleDateFormat ISO_FORMAT_TYPE_2;
    public static SimpleDateFormat ISO_FORMAT_TYPE_3;
    public static SimpleDateFormat ISO_FORMAT1;

    public static SimpleDateFormat DAY_MM_DD_YYYY;
    public static SimpleDateFormat DAY_MM_DD_YYYY_HH_MM_12_HOURS;
    public static SimpleDateFormat MMMM;
    public static SimpleDateFormat YYYY;    
    public static SimpleDateFormat MMM_DD_YYYY;
    public static SimpleDateFormat HH_MM_24_HOURS;
    public static SimpleDateFormat HH_MM_12_HOURS;

    public static SimpleDateFormat MMM_DD_YYYY_HH_MM_12_HOURS;
    public static SimpleDateFormat DD_MM_YYYY_HH_MM_12_HOURS;
    public static SimpleDateFormat DATE_FORMAT;
    public static SimpleDateFormat FULL_DATE_TIME_FORMAT;
    public static SimpleDateFormat MMM_YYYY;
    public static SimpleDateFormat DateFormat;
    public static SimpleDateFormat TimeFormat;
    /**
     * Built during class initialization, before the static block runs; it pads integers to at
     * least two digits, so 5 formats as "05".
     */
    public static NumberFormat TwoDigitsFormat = numberFormat();
    /**
     * Each pattern is created with the default locale and time zone current at the time of the
     * call. Calling it again replaces every shared instance, including the ones `DateFormat` and
     * `TimeFormat` point to.
     */
    public static void Init(){
        MMMM = new SimpleDateFormat("MMMM");
        YYYY = new SimpleDateFormat("yyyy");
        MMM_DD_YYYY = new SimpleDateFormat("MMM dd, yyyy");
        HH_MM_24_HOURS = new SimpleDateFormat("HH:mm");
        HH_MM_12_HOURS = new SimpleDateFormat("hh:mm a");

        MMM_DD_YYYY_HH_MM_12_HOURS = new SimpleDateFormat("MMM dd, yyyy hh:mm a");
        DD_MM_YYYY_HH_MM_12_HOURS = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
        DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy");
        FULL_DATE_TIME_FORMAT = new SimpleDateFormat(DD_MM_YYYY_HH_MM_SS_SSS_A);

        ISO_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        ISO_FORMAT_TYPE_2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        ISO_FORMAT_TYPE_3 = new SimpleDateFormat("yyyy-MM-dd");

        // The XXX pattern letters read an ISO 8601 offset such as +05:30 or Z, so this format
        // fixes an absolute instant instead of using the default zone.
        ISO_FORMAT1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");

        MMM_YYYY = new SimpleDateFormat("MMM, yyyy");

        DAY_MM_DD_YYYY = new SimpleDateFormat("EEE, MMM d, yyyy");
        DAY_MM_DD_YYYY_HH_MM_12_HOURS = new SimpleDateFormat("EEE, MMM d, yyyy hh:mm a");

        // These are aliases of existing instances, not copies; the overloads without a format
        // argument read them, so reassigning them changes those defaults.
        DateFormat = DATE_FORMAT;
        TimeFormat = HH_MM_12_HOURS;
    }
    static{
        // Must run before the parse, because `TimeFormat` is null until `Init` assigns it.
        Init();
        try {
            // Parsing a time-only string fills the date fields from the epoch day, so the result
            // is midnight of that day in the default time zone.
            EPOCH_IN_TIME_ZONE = TimeFormat.parse("12:00 AM");
        }catch (Exception e){

        }
    }

    /**
     * get date with added hours
     * @param date date
     * @param hour hour
     * @return date with added hour
     */
    public static Date addTime(Date date, int hour){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // `add` with `HOUR` shifts by whole hours and carries across days, so 23:00 plus 2 becomes
        // 01:00 on the next day; a negative value moves back.
        cal.add(Calendar.HOUR, hour);
        return cal.getTime();
    }

    /**
     * Returns true when no previous time is known or when more than the given interval
     * (in milliseconds) has passed since it.
     */
    public static boolean isManualRefreshRequired(Date lastTimePositionGot, long intervalMilliSeconds){
        if (lastTimePositionGot == null){
            return true;
        }
        // Measured against the current clock. A stored time in the future gives a negative
        // difference and so false, and a difference exactly equal to the interval is also false.
        long diffMillis = (new Date().getTime() - lastTimePositionGot.getTime());
        return (diffMillis > intervalMilliSeconds);
    }


    public static void showDatePicker(Context context, final TextView tv, final DatePickerDialog.OnDateSetListener listener){
        showDatePicker(context, tv, listener, DateFormat);
    }

    public static void  showDatePicker(Context context, final TextView tv, final Date minDate, final Date maxDate, final DatePickerDialog.OnDateSetListener listener){
        showDatePickerDisabledDate(context, tv, minDate, maxDate, listener, DateFormat);
    }
    /**
     * Seeds the dialog from the view's text parsed with `format`; null view, empty or unparsable
     * text falls back to now. A null bound leaves that side of the picker open. Failures while
     * building or showing the dialog are logged, not thrown.
     */
    public static void showDatePickerDisabledDate(Context context, final TextView tv, final Date minDate, final Date maxDate, final DatePickerDialog.OnDateSetListener listener, final SimpleDateFormat format) {
        Date date = null;
        try {
            if (tv!=null) {
                date = format.parse(tv.getText().toString());
            }
            else {
                date = new Date();
            }
        } catch (Exception e) {
            date = new Date();
        }
        // The anonymous listener captures this calendar, so its later `set` calls change the
        // seeded value. The hour and minute parsed from the text, or taken from now, carry into
        // the formatted result.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        try {
            DatePickerDialog dlg = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener(){
                @Override
                public void onDateSet(DatePicker view, int yr, int monthOfYear, int dayOfMonth) {
                    // Only the date fields are replaced; the view is updated before the caller's
                    // listener runs, so the listener can read the new text.
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    calendar.set(Calendar.MONTH, monthOfYear);
                    calendar.set(Calendar.YEAR, yr);
                    if (tv!=null) {
                        tv.setText(format.format(calendar.getTime()));
                    }
                    if (listener!=null) {
                        listener.onDateSet(view, yr, monthOfYear, dayOfMonth);
                    }
                }
            }, year, month, day);
            if (minDate != null) {
                dlg.getDatePicker().setMinDate(minDate.getTime());
            }
            if(maxDate!=null){
                dlg.getDatePicker().setMaxDate(maxDate.getTime());
            }
            dlg.show();
        } catch (Exception e) {
            CrystalLog.e(TAG, "DatePickerDialogFail", e);
        }
    }
    /**
     * Same seeding and write-back as the bounded variant, but the lower bound is always tied to
     * the current clock and there is no upper bound.
     */
    public static void showDatePicker(Context context, final TextView tv, final DatePickerDialog.OnDateSetListener listener, final SimpleDateFormat format){
        Date date = null;
        try {
            if (tv!=null) {
                date = format.parse(tv.getText().toString());
            }
            else {
                date = new Date();
            }
        } catch (Exception e) {
            date = new Date();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        try {
            DatePickerDialog dlg = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener(){
                @Override
                public void onDateSet(DatePicker view, int yr, int monthOfYear, int dayOfMonth) {
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    calendar.set(Calendar.MONTH, monthOfYear);
                    calendar.set(Calendar.YEAR, yr);
                    if (tv!=null) {
                        tv.setText(format.format(calendar.getTime()));
                    }
                    if (listener!=null) {
                        listener.onDateSet(view, yr, monthOfYear, dayOfMonth);
                    }
                }
            }, year, month, day);
            // Setting the bound one second before the current instant keeps today selectable while
            // excluding earlier days.
            dlg.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
            dlg.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
            dlg.show();
        } catch (Exception e) {
            CrystalLog.e(TAG, "DatePickerDialogFail", e);
        }
    }

    public static void showTillDatePicker(Context context, final TextView tv, final DatePickerDialog.OnDateSetListener listener){
        showTillDatePicker(context, tv, listener, DateFormat);
    }

    /**
     * Mirror of the future-only picker: no lower bound, and the upper bound is the current
     * instant, so only today and earlier days can be picked.
     */
    public static void showTillDatePicker(Context context, final TextView tv, final DatePickerDialog.OnDateSetListener listener, final SimpleDateFormat format){
        Date date = null;
        try {
            if (tv!=null) {
                date = format.parse(tv.getText().toString());
            }
            else {
                date = new Date();
            }
        } catch (Exception e) {
            date = new Date();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        try {
            DatePickerDialog dlg = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener(){
                @Override
                public void onDateSet(DatePicker view, int yr, int monthOfYear, int dayOfMonth) {
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    calendar.set(Calendar.MONTH, monthOfYear);
                    calendar.set(Calendar.YEAR, yr);
                    if (tv != null) {
                        tv.setText(format.format(calendar.getTime()));
                    }
                    if (listener != null) {
                        listener.onDateSet(view, yr, monthOfYear, dayOfMonth);
                    }
                }
            }, year, month, day);
            dlg.getDatePicker().setMaxDate(System.currentTimeMillis());
            dlg.show();
        } catch (Exception e) {
            CrystalLog.e(TAG, "DatePickerDialogFail", e);
        }
    }

    public static void showTimePicker(Context context, final TextView tv, final TimePickerDialog.OnTimeSetListener listener){
        showTimePicker(context, tv, listener, TimeFormat);
    }
    /**
     * Seeds hour and minute from the view's text, or from now if the view is null or the parse
     * fails. Passing false for is24HourView shows a 12-hour clock with AM/PM.
     */
    public static void showTimePicker(Context context, final TextView tv, final TimePickerDialog.OnTimeSetListener listener, final SimpleDateFormat format){
        Date date = null;
        try {
            if (tv != null) {
                date = format.parse(tv.getText().toString());
            } else {
                date = new Date();
            }
        } catch (Exception e) {
            date = new Date();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // `TimePickerDialog` expects 0–23 here whatever the display mode, so `HOUR_OF_DAY` is read
        // rather than the 12-hour `HOUR`.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        try {
            TimePickerDialog dp = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // With no view, the calendar is left untouched and only the caller's
                        // listener is notified.
                        if (tv != null) {
                            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            calendar.set(Calendar.MINUTE, minute);
                            tv.setText(format.format(calendar.getTime()));
                        }
                        if (listener != null) {
                            listener.onTimeSet(view, hourOfDay, minute);
                        }
                }
            }, hour, minute, false);
            dp.show();
        } catch (Exception e) {
            CrystalLog.e(TAG, "Timer picker dialog fail", e);
        }
    }
    /**
     * `date` must be non-null, because `setTime` runs outside the try block. The dialog only
     * forwards the picked hour and minute; nothing is written anywhere.
     */
    public static void showTimePicker(Context context, Date date, final TimePickerDialog.OnTimeSetListener listener, SimpleDateFormat format){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        try {
            TimePickerDialog tpd = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    if(listener!=null){
                        listener.onTimeSet(view, hourOfDay, minute);
                    }
                }
            }, hour, minute, false);
            tpd.show();
        }catch (Exception e){
            CrystalLog.e(TAG, "Timer Dialog fail",e);
        }
    }

    /**
     * The month picker runs 1–12 and the year picker runs from the current year to 2099. On OK the
     * result is written to `txt` as "MMM, yyyy" and passed to `listener`; both are dereferenced
     * without null checks.
     */
    public static void showMonthYearPickerDialog(Context context, final TextView txt, final DatePickerDialog.OnDateSetListener listener){
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            final Calendar cal = Calendar.getInstance();
            View monthYearDialog = inflater.inflate(R.layout.month_year_picker_dialog, null);
            final NumberPicker monthPicker = (NumberPicker)monthYearDialog.findViewById(R.id.picker_month);
            final NumberPicker yearPicker = (NumberPicker)monthYearDialog.findViewById(R.id.picker_year);
            monthPicker.setMinValue(1);
            monthPicker.setMaxValue(12);
            // Shifts the 0-based `Calendar` month to the picker's 1-based range, so March (2)
            // shows as 3.
            monthPicker.setValue(cal.get(Calendar.MONTH)+1);

            int year = cal.get(Calendar.YEAR);
            // The minimum is the current year, so earlier years cannot be chosen.
            yearPicker.setMinValue(year);
            yearPicker.setMaxValue(2099);
            yearPicker.setValue(year);

            builder.setView(monthYearDialog)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Calendar calendar = Calendar.getInstance();
                            // the picker is 1-based, Calendar months are 0-based
                            calendar.set(Calendar.DAY_OF_MONTH, 1);
                            calendar.set(Calendar.YEAR, yearPicker.getValue());
                            calendar.set(Calendar.MONTH, monthPicker.getValue() - 1);
                            txt.setText(MMM_YYYY.format(calendar.getTime()));
                            // The listener receives the picker's month exactly as shown (March
                            // arrives as 3), along with a null view and day 0.
                            listener.onDateSet(null, yearPicker.getValue(), monthPicker.getValue(), 0);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        }catch(Exception e){
            CrystalLog.e(TAG, "MonthYearPicker Failed: ", e);
        }
    }

    /**
     * Splits d2 minus d1 into days, hours, minutes and seconds, but returns only the hours left
     * after whole days, padded to two digits. For example, 27 h 30 min gives 1 day and 3 hours,
     * and returns "03".
     */
    public static String getTimeDifference(Date d1, Date d2){
        long different = d2.getTime() - d1.getTime();
        // Long division truncates toward zero, so a negative difference yields negative parts; -2
        // h gives "-2", which already has two characters and so gets no padding.
        long elapsedDays = different / DAY_TO_MILLISECOND;
        different = different % DAY_TO_MILLISECOND;
        long elapsedHours = different / (1000*3600);
        different = different % (1000*3600);
        long elapsedMinutes = different / (1000*60);
        different = different % (1000*60);
        long elapsedSeconds = different / 1000;
        // Only a single-character value gets a leading zero; 12 stays "12".
        String hrs = (String.valueOf(elapsedHours).length()==1)? "0"+elapsedHours: String.valueOf(elapsedHours);
        String min = (String.valueOf(elapsedMinutes).length()==1)? "0"+elapsedMinutes: String.valueOf(elapsedMinutes);
        return String.format("%s", hrs);
    }

    public static Date getDate(TextView tv){
        return getDate(tv,DateFormat);
    }
    /**
     * Unparsable text returns the current moment rather than null. `tv` must be non-null, because
     * only `ParseException` is caught.
     */
    public static Date getDate(TextView tv, SimpleDateFormat format){
        Date date = null;
        try {
            date = format.parse(tv.getText().toString());
        } catch (ParseException e) {
            date = new Date();
        }
        return date;
    }
    public static Date getTime(TextView tv){
        return getTime(tv,TimeFormat);
    }
    /**
     * With the default 12-hour format, "09:30 AM" parses to 09:30 on the epoch day. Combine it
     * with a real date through `mergeDateTime`.
     */
    public static Date getTime(TextView tv, SimpleDateFormat format){
        Date time = null;
        try {
            time = format.parse(tv.getText().toString());
        } catch (ParseException e) {
            time = new Date();
        }
        return time;
    }

    /**
     * Whole minutes are kept and leftover seconds dropped. Days get a prefix with no space before
     * the word, then HH:mm follows. Example: 90,061,000 ms is 1501 min, which is 1 day plus 61
     * min, giving "1Day 01:01".
     */
    public static String getDurationString(int durationInMillis){
        String duration = "";
        int totalMinutes = durationInMillis/1000/60;
        int totalDays = totalMinutes / DAY_TO_MIN;
        if(totalDays>0){
            duration += "" + totalDays + (totalDays==1?"Day":"Days")+" ";
        }
        // After removing whole days, the hours are below 24, so the two-digit format never needs
        // more digits here.
        totalMinutes %= DAY_TO_MIN;
        int totalHours = totalMinutes / 60;
        totalMinutes %= 60;

        duration+= TwoDigitsFormat.format(totalHours) +":"+TwoDigitsFormat.format(totalMinutes);

        return  duration;
    }

    /**
     * Integer instance with a minimum of two digits, so 7 prints as "07" and 12 as "12".
     */
    private static NumberFormat numberFormat() {
        NumberFormat numberFormat = NumberFormat.getIntegerInstance();
        numberFormat.setMinimumIntegerDigits(2);
        return numberFormat;
    }

    /**
     * The result starts from `date`, so year, month, day and milliseconds come from it. Hour and
     * minute come from `time`, and seconds are zeroed or taken from `time`. Example: day D at
     * 00:00:00.250 merged with 09:30:15 and resetSecond false gives D at 09:30:15.250.
     */
    public static Date mergeDateTime(Date date, Date time, boolean resetSecond){
        Calendar mergeCal = Calendar.getInstance();
        Calendar dateCal = Calendar.getInstance();
        Calendar timeCal = Calendar.getInstance();

        dateCal.setTime(date);
        timeCal.setTime(time);

        // Starting from the date's instant keeps its calendar day; only the time fields set below
        // are replaced.
        mergeCal.setTime(dateCal.getTime());

        mergeCal.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
        mergeCal.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));

        if(resetSecond) {
            mergeCal.set(Calendar.SECOND, 0);
        }else{
            mergeCal.set(Calendar.SECOND, timeCal.get(Calendar.SECOND));
        }

        return mergeCal.getTime();
    }
    /**
     * Chooses the pattern by length: more than 20 characters uses the millisecond form (23
     * characters), 11–20 uses the seconds form (19), and 10 or fewer uses the date-only form. Null
     * or blank text returns null. `SimpleDateFormat.parse` ignores trailing text, so a
     * 20-character value ending in Z goes to the seconds form and is read in the default zone.
     */
    public static Date getISODate(String text) throws ParseException{
        if(StringUtil.isNullOrWhitespace(text)) return null;
        if(text.length()>20) {
            return ISO_FORMAT.parse(text);
        }
        else if(text.length()>10) {
            return ISO_FORMAT_TYPE_2.parse(text);
        }
        else{
            return ISO_FORMAT_TYPE_3.parse(text);
        }
    }

    /**
     * Midnight of the current day in the default time zone.
     */
    public static Date getTodayDate(){
        Date today =  new Date();
        return getDatePart(today);
    }

    public static Date getDatePart(Date _date) {
        Calendar date = Calendar.getInstance();
        date.setTime(_date);
        date = getDatePart(date);
        return date.getTime();
    }
    /**
     * Mutates and returns the same `Calendar` it was given; the `Date` overload passes in a fresh
     * instance so the caller's value is untouched.
     */
    public static Calendar getDatePart(Calendar date) {
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        return date;
    }

    /**
     * Keeps each element's first occurrence in the original order, comparing with `equals` through
     * `contains`; [a, b, a, c] becomes [a, b, c]. The input list is not modified, and each lookup
     * scans the result list.
     */
    public static <T> List<T> removeDuplicates(List<T> list){
        List<T> removedList = new ArrayList<>();
        for (T t: list) {
            if(!removedList.contains(t)){
                removedList.add(t);
            }
        }
        return removedList;
    }

    /**
     * Compares the calendar day in the default time zone, ignoring time; 00:05 and 23:55 on the
     * same day match.
     */
    public static boolean isSameDate(Date date1, Date date2){
        Calendar dateCal = Calendar.getInstance();
        Calendar otherCal = Calendar.getInstance();
        dateCal.setTime(date1);
        otherCal.setTime(date2);
        return dateCal.get(Calendar.DAY_OF_MONTH)==otherCal.get(Calendar.DAY_OF_MONTH)
                && dateCal.get(Calendar.MONTH)==otherCal.get(Calendar.MONTH)
                && dateCal.get(Calendar.YEAR)==otherCal.get(Calendar.YEAR);
    }

    /**
     * Today's midnight shifted by whole days; -1 gives yesterday at 00:00. `add` on `DATE` carries
     * across month and year ends.
     */
    public static Date getTodayDate(int dayDifference){
        Calendar todayCal = Calendar.getInstance();
        todayCal.setTime(getTodayDate());
        todayCal.add(Calendar.DATE, dayDifference);
        return todayCal.getTime();
    }
    /**
     * With keepMillis false the result is truncated to the start of the current minute; with true
     * it is the current instant.
     */
    public static Date getNow(boolean keepMillis){
        Calendar todayCal = Calendar.getInstance();
        if(!keepMillis){
            todayCal.set(Calendar.SECOND,0);
            todayCal.set(Calendar.MILLISECOND,0);
        }
        return todayCal.getTime();
    }

    public static void showMonthDatePicker(Context context, final Date date, final DatePickerDialog.OnDateSetListener listener){
        showMonthDatePicker(context, 1990, 2050, date, listener);
    }
    /**
     * A null date seeds the pickers with now. On OK the listener receives the 0-based month, the
     * year, day 0 and a null view. Inflating the layout happens outside the try block, so a
     * failure there propagates to the caller.
     */
    public static void showMonthDatePicker(Context context, int yearFrom, int yearTo, final Date date, final DatePickerDialog.OnDateSetListener listener){
        View monthYearPicker = LayoutInflater.from(context).inflate(R.layout.month_year_picker_layout, null, false);
        final NumberPicker month = (NumberPicker) monthYearPicker.findViewById(R.id.month_picker);
        final NumberPicker year = (NumberPicker) monthYearPicker.findViewById(R.id.year_picker);
        month.setMinValue(1);
        month.setMaxValue(12);
        // Displayed labels are indexed by value minus the minimum, so value 1 shows "Jan" and 12
        // shows "Dec".
        month.setDisplayedValues(new String[]{"Jan","Feb","Mar","Apr","May","June","July","Aug","Sep","Oct","Nov","Dec"});
        year.setMinValue(yearFrom);
        year.setMaxValue(yearTo);

        try {
            AlertDialog.Builder picker = new AlertDialog.Builder(context);
            picker.setTitle("Pick Month and Year");
            picker.setView(monthYearPicker);
            Calendar calendar = Calendar.getInstance();
            if(date!=null) {
                calendar.setTime(date);
            }
            month.setValue((calendar.get(Calendar.MONTH)+1));
            year.setValue(calendar.get(Calendar.YEAR));
            picker.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Converts back to the 0-based `Calendar` month; "Mar" (3) arrives as 2.
                    int m = month.getValue() - 1;
                    int y = year.getValue();
                    if(listener!=null){
                        listener.onDateSet(null,y, m, 0);
                    }
                }
            });
            // A null click listener just dismisses the dialog.
            picker.setNegativeButton("Cancel", null);
            picker.show();
        }catch(Exception e){
            CrystalLog.e(TAG, "PickMonthYearDialog Fail",e);
        }
    }


    /**
     * Midnight of the next day minus one millisecond gives the last instant of the given day,
     * 23:59:59.999, in the default zone.
     */
    public static Date getDayEndTime(Date date) {
        Calendar returnDate = Calendar.getInstance();
        returnDate.setTime(getDatePart(date));
        returnDate.add(Calendar.DATE, 1);
        returnDate.add(Calendar.MILLISECOND, -1);
        return returnDate.getTime();
    }

    /**
     * Hours are not wrapped at 24: 125 gives "02:05" and 1500 gives "25:00". Padding adds a single
     * zero only to one-character parts.
     */
    public static String formatHoursAndMinutes(int totalMinutes) {
        String padding = "0";

        String minutes = Integer.toString(totalMinutes % 60);
        minutes = minutes.length() == 1 ? padding + minutes : minutes;

        String hours = Integer.toString((totalMinutes / 60));
        hours = hours.length() == 1 ? padding + hours : hours;

        return hours + ":" + minutes;
    }
    /**
     * Acts both as an input filter for each keystroke and as a watcher that reformats the whole
     * text afterwards. Both roles share the `self` flag, so the same instance must be attached for
     * both.
     */
    public static class MonthYearKeyListener extends NumberKeyListener implements TextWatcher{
        /**
         * Digits plus the slash that separates month from year.
         */
        public static final char[] ACCEPTABLE = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '/'};
        /**
         * True while `afterTextChanged` rewrites the text; it makes `filter` skip its rules and
         * stops the watcher from reacting to its own edit.
         */
        private boolean self = false;
        @Override
        protected char[] getAcceptedChars(){
            return ACCEPTABLE;
        }

        @Override
        public int getInputType(){
            return InputType.TYPE_CLASS_NUMBER;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend){
            CharSequence filtered = super.filter(source, start, end, dest, dstart, dend);
            if (! self && dstart == dest.length()){
                // `super.filter` returns null when every character was already accepted, so the
                // raw source is used for the checks below.
                if (filtered == null)
                    filtered = source;

                // Typing "3" into an empty field is dropped, because no month starts with 3.
                if (dstart == 0 && dest.length() == 0 && filtered.length() == 1){
                    if ( ! filtered.toString().equals("0") && ! filtered.toString().equals("1"))
                        return "";
                    return null;
                } else if (dstart == 1 && dest.length() == 1 && source.length() == 1){
                    if (! (dest.toString().equals("1") && filtered.toString().matches("[0-2]"))){
                        if (! (dest.toString().equals("0") && filtered.toString().matches("[1-9]")))
                            return "";
                    }
                    return null;
                } else if (filtered.toString().contains("/") && dest.length() >= 3){
                    return "";
                } else if (dest.length() == 2 || dest.length() == 3){
                    filtered = filtered.toString().replace("/","");
                    return filtered.toString().substring(0, Math.min(4, filtered.length()));
                } else if (dest.length() == 7 || ! dest.toString().contains("/") && dest.length() == 6){
                    return "";
                }

                // Returning null instead of an equal copy keeps the original source and any spans
                // it carries.
                if (filtered.equals(source))
                    filtered = null;
            }
            return filtered;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // `s.replace` below fires this watcher again; the flag ends that nested call at once.
            if (self) return;
            self = true;
            String newText = format(s.toString());
            s.replace(0, s.length(), newText, 0, newText.length());
            self = false;
        }

        /**
         * Removes slashes, keeps the first six digits, and inserts a slash after two month digits
         * when more follow: "122024" becomes "12/2024", while "1" and "12" stay as they are.
         */
        private String format(String text){
            text = text.replaceAll("/", "");
            text = text.substring(0,Math.min(6,text.length()));
            StringBuilder builder = new StringBuilder();
            String month = text.substring(0,Math.min(2,text.length()));
            builder.append(month);
            if(month.length()==2 && text.length()>2) {
                builder.append("/").append(text.substring(2,Math.min(6,text.length())));
            }
            return builder.toString();
        }
    }

    /**
     * Epoch milliseconds of 23:59:59.999 on the given day in the default zone, built by setting
     * the fields directly.
     */
    public static long dateEndOfDay(Date date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);

        return calendar.getTime().getTime();
    }

    /**
     * Epoch milliseconds of 00:00:00.000 on the given day; the same fields are cleared as in
     * `getDatePart`, but a long is returned.
     */
    public static long dateStartOfDay(Date date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime().getTime();
    }
}
