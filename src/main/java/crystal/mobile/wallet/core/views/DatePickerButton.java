/*
 * Shows a date as read-only text that opens a date picker when tapped, and reports chosen or set
 * dates to a single listener. The constructor turns off keyboard input and wires the click, which
 * passes the stored min and max dates to DateTimeHelper.showDatePicker. setDate and setDateTime
 * write formatted text and notify the listener, while getDate parses the text back. The text is
 * the only stored date, so getDate returns whatever DateTimeHelper.DateFormat can recover from it.
 */
package crystal.mobile.wallet.core.views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import crystal.mobile.wallet.core.R;
import crystal.mobile.wallet.core.util.DateTimeHelper;

import java.util.Calendar;
import java.util.Date;

public class DatePickerButton extends EditText {

    /**
     * Bounds handed to the picker on each click; they stay null until setMinDate or setMaxDate is
     * called, and are passed on as they are.
     */
    Date MinDate = null;
    Date MaxDate = null;
    private OnDateChangedListener onDateChangedListener;

    public DatePickerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Setup is skipped in the layout editor preview, so there the view is a plain EditText.
        if (!this.isInEditMode()) {
            this.setClickable(true);
            this.setTextSize(14);
            this.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_calendar_drawable, 0);
            // With no focus in touch mode and no key listener, the keyboard cannot edit the text,
            // and taps reach the click listener instead.
            this.setFocusableInTouchMode(false);
            this.setKeyListener(null);
            this.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DateTimeHelper.showDatePicker(getContext(), DatePickerButton.this, MinDate, MaxDate, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            // Starts from the current instant, so the reported date keeps the
                            // present time of day; only day, month and year come from the picker.
                            // The listener is told, but the text is not changed here.
                            Calendar c = Calendar.getInstance();
                            c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            c.set(Calendar.MONTH, month);
                            c.set(Calendar.YEAR, year);
                            if (onDateChangedListener != null)
                                onDateChangedListener.onDateChanged(c.getTime());
                        }
                    });
                }
            });
        }
    }

    public void setMinDate(Date date) {
        MinDate = date;
    }

    public void setMaxDate(Date date) {
        MaxDate = date;
    }

    /**
     * Truncates to midnight before formatting. It then updates the text and notifies only when the
     * formatted text differs from the current text, so setting the same day twice fires the
     * listener once.
     */
    public void setDate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        Date d = c.getTime();
        String strDate = DateTimeHelper.DateFormat.format(d);
        if (!strDate.equals(this.getText().toString())) {
            this.setText(strDate);
            if (this.onDateChangedListener != null)
                this.onDateChangedListener.onDateChanged(d);
        }
    }

    /**
     * Like setDate but keeps the time of day. Because the check compares formatted text, if the
     * format omits the time, a change of time alone neither changes the text nor notifies.
     */
    public void setDateTime(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        Date d = c.getTime();
        String strDate = DateTimeHelper.DateFormat.format(d);
        if (!strDate.equals(this.getText().toString())) {
            this.setText(strDate);
            if (this.onDateChangedListener != null)
                this.onDateChangedListener.onDateChanged(c.getTime());
        }
    }

    /**
     * Any parse failure, such as text that does not match the format, yields null rather than an
     * exception.
     */
    public Date getDate() {
        try {
            return DateTimeHelper.DateFormat.parse(this.getText().toString());
        } catch (Exception ex) {
            return null;
        }
    }

    public OnDateChangedListener getOnDateChangedListener() {
        return onDateChangedListener;
    }

    public void setOnDateChangedListener(OnDateChangedListener onDateChangedListener) {
        this.onDateChangedListener = onDateChangedListener;
    }

    public interface OnDateChangedListener {
        void onDateChanged(Date date);
    }
}
