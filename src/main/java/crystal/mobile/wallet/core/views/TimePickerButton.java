/*
 * A read-only text field that works as a time button. Tapping it opens a time picker through
 * DateTimeHelper and passes the chosen hour and minute, as a Date, to the registered
 * OnTimeChangedListener. setTime keeps only the time of day, writes it with
 * DateTimeHelper.TimeFormat, and notifies the listener only when the shown text changes. getTime
 * parses the text back and returns null when parsing fails.
 */
package crystal.mobile.wallet.core.views;

import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;

import crystal.mobile.wallet.core.R;
import crystal.mobile.wallet.core.util.DateTimeHelper;

import java.util.Calendar;
import java.util.Date;

public class TimePickerButton extends EditText  {
	public TimePickerButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Setup is skipped in the layout editor, so the preview does not need the clock drawable
		// or the click handling.
		if(!isInEditMode())
		{
			setClickable(true);
			setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clock, 0);
			setTextSize(14);
			this.setFocusableInTouchMode(false);
			// Removing the key listener and touch focus stops typing, so the text changes only
			// through code.
			this.setKeyListener(null);
			setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
			    	DateTimeHelper.showTimePicker(getContext(),TimePickerButton.this, new TimePickerDialog.OnTimeSetListener() {
						@Override
				                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				            		Calendar c2 = Calendar.getInstance();
				            		// The calendar starts from Date(0), so only hour and minute
				            		// carry the picked value, and seconds and milliseconds stay at
				            		// the epoch's zero.
				            		c2.setTime(new Date(0));
				            				
				                    // store the values selected into a Calendar instance
				            		c2.set(Calendar.HOUR_OF_DAY, hourOfDay);
				            		c2.set(Calendar.MINUTE, minute);
		
				            		if(onTimeChangedListener!=null)
				            		{
				            			onTimeChangedListener.onTimeChanged(c2.getTime());
				            		}		
					            }
						});
			    }
			});
		}
	}
	
	private OnTimeChangedListener onTimeChangedListener;

	public void setTime(Date d)
	{
        // Only the time of day survives: the date is pinned to 1 January 1970 and seconds and
        // milliseconds are cleared. For example, 5 May 14:35:20 becomes 1 Jan 1970 14:35:00, so
        // two calls within the same minute give the same text.
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.MONTH, Calendar.JANUARY);
        cal.set(Calendar.YEAR, 1970);
        cal.set(Calendar.MILLISECOND,0);
        cal.set(Calendar.SECOND,0);
        
        d = cal.getTime();
        
		String s=DateTimeHelper.TimeFormat.format(d);

		// If the text is unchanged, setText is skipped and the listener stays silent.
		if(!s.equals(getText().toString()))
		{
			setText(s);
			
			if(onTimeChangedListener!=null)
			{
				onTimeChangedListener.onTimeChanged(d);
			}
		}
	}
	
	public Date getTime()
	{
		try
		{
			// Empty or malformed text ends in the catch and gives null.
			return DateTimeHelper.TimeFormat.parse(getText().toString());
		}
		catch(Exception ex)
		{
			
		}
		
		return null;
	}

	public OnTimeChangedListener getOnTimeChangedListener() {
		return onTimeChangedListener;
	}

	public void setOnTimeChangedListener(OnTimeChangedListener onTimeChangedListener) {
		this.onTimeChangedListener = onTimeChangedListener;
	}

	public interface OnTimeChangedListener
	{
		public void onTimeChanged(Date d);
	}
}
