/*
 * A read-only text field that works as a date button. Tapping it opens a date picker through
 * DateTimeHelper, and the picked date goes to the registered OnDateChangedListener. setDate
 * truncates a date to midnight, writes it as text with DateTimeHelper.DateFormat, and notifies the
 * listener only when that text changes. getDate parses the text back. The listener field is the
 * only state shared by the click path and setDate.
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

public class TillDatePickerButton extends EditText  {
	public TillDatePickerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Setup is skipped in the layout editor, so the preview needs neither the drawable
		// resource nor the click handling.
		if(!isInEditMode())
		{
			setClickable(true);
			setTextSize(14);
			setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_calendar_drawable, 0);
			// With no key listener and no touch focus, the soft keyboard never opens, so the text
			// changes only through code.
			this.setFocusableInTouchMode(false);
			this.setKeyListener(null);
			setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
			    	DateTimeHelper.showTillDatePicker(getContext(),TillDatePickerButton.this, new DatePickerDialog.OnDateSetListener() {
						@Override
				                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
				                {
				            		// Only day, month and year are set from the picker. The picked
				            		// date is handed to the listener here, and this callback does
				            		// not write the field's text itself.
				            		Calendar c2 = Calendar.getInstance();
				            		DateTimeHelper.getDatePart(c2);
				            				
				                    // store the values selected into a Calendar instance
				            		c2.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				            		c2.set(Calendar.MONTH, monthOfYear);
				            		c2.set(Calendar.YEAR, year);
		
				            		if(onDateChangedListener!=null)
				            		{
				            			onDateChangedListener.onDateChanged(c2.getTime());
				            		}		
					            }
						});
			    }
			});
		}
	}
	
	private OnDateChangedListener onDateChangedListener;

	public void setDate(Date d)
	{
        // The time of day is cleared, so the same day picked at 09:00 and at 17:00 gives the same
        // text. For example, 3 Mar 15:20 becomes 3 Mar 00:00:00.000.
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND,0);
        cal.set(Calendar.MILLISECOND,0);
        d = cal.getTime();
        
		String s=DateTimeHelper.DateFormat.format(d);

		// If the text is unchanged, setText is skipped and the listener is not called, so repeated
		// calls with the same day do nothing visible.
		if(!s.equals(getText().toString()))
		{
			setText(s);
			
			if(onDateChangedListener!=null)
			{
				onDateChangedListener.onDateChanged(d);
			}
		}
	}
	
	public Date getDate()
	{
		try
		{
			// Empty or unparseable text falls into the catch and yields null.
			return DateTimeHelper.DateFormat.parse(getText().toString());
		}
		catch(Exception ex)
		{
			
		}
		
		return null;
	}

	public OnDateChangedListener getOnDateChangedListener() {
		return onDateChangedListener;
	}

	public void setOnDateChangedListener(OnDateChangedListener onDateChangedListener) {
		this.onDateChangedListener = onDateChangedListener;
	}

	public interface OnDateChangedListener
	{
		public void onDateChanged(Date d);
	}
	
}
