/*
 * Loads one day's attendance records and lists their early-coming periods in an AlertDialog.
 * showDialog resets the request flags, calls the subclass's loadData with the same date as start
 * and end, and waits for the RequestListener; success shows the list and failure shows the message
 * through DialogHelper. A progress indicator on the calling fragment covers the wait and, if
 * cancelled, makes the callback drop its result. The three nested subclasses differ only in which
 * service query loadData uses and whose data it asks for.
 */
package crystal.mobile.wallet.timeattendance.ui.fragments.base;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.DialogHelper;
import crystal.mobile.wallet.core.util.ViewHolderMap;
import crystal.mobile.wallet.timeattendance.beans.ITimeAttendance;
import crystal.mobile.wallet.timeattendance.service.AttendanceDataService;

import java.util.Date;
import java.util.List;

/**
 * Extends ContextWrapper so getString, getResources and the dialog builders can use the wrapped
 * context directly.
 */
public abstract class AttendanceEarlyComingDialog extends ContextWrapper {
	
	public static final String TAG = "AttendanceEarlyComingDialog"; 
	
	protected AttendanceDataService service;
	Date date ;
	
	private boolean showProgress;
	
	public AttendanceEarlyComingDialog(Context context,Date date) {
		super(context);
		this.date = date;
		service = new AttendanceDataService(context);
	}

	private boolean requestCompleted = false;
	private boolean requestCancelled;
	public void showDialog(final AbstractAttendanceDataFragment fragment) {
		// Reset on every call so a cancel or completion from an earlier showing does not suppress this one.
		this.requestCancelled =  false;
		this.requestCompleted = false;
		
		// The return value of loadData is kept as showProgress; progress is shown below only if it
		// is true and the callback has not already run.
		this.showProgress = loadData(date, date, new RequestListener<List<ITimeAttendance>>() {

			@Override
			public void onSuccess(String message,List<ITimeAttendance> result) {
				requestCompleted = true;
				// Progress is hidden before the cancel check, so it is dismissed on every outcome.
				boolean hideProgress = fragment.hideProgress();
				if (requestCancelled) {
					return;
				}
				
				// The result is shown when no progress was expected or hideProgress reports true;
				// a cancelled progress dialog suppresses both.
				if (!showProgress || hideProgress)
					showEarlyComingLogs(date, result);
			}

			@Override
			public void onError(String message, int statusCode) {
				requestCompleted = true;
				boolean hideProgress = fragment.hideProgress();
				if (requestCancelled) {
					return;
				}
				if (!showProgress || hideProgress)
					DialogHelper.showDialog(getBaseContext(), null, message);
			}
		});
		
		if (showProgress && ! requestCompleted) {
			// Cancelling progress does not stop the request; it only sets the flag the callback
			// checks.
			fragment.showProgress(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					requestCancelled = true;
				}
			});
		}
	}
	
	protected abstract boolean loadData(Date startDate, Date endDate, RequestListener<List<ITimeAttendance>> callback);

	protected void showEarlyComingLogs(Date date, List<ITimeAttendance> ecRequests) {
		// A null or empty list shows nothing, so a day without early-coming records gives no
		// feedback.
		if (ecRequests != null && ecRequests.size() > 0) {
			try {
				Adapter adapter = new Adapter(this, ecRequests);
				AlertDialog.Builder taskDialog = new AlertDialog.Builder(this);
				// No click listener, and isEnabled returns false, so rows are display-only and OK
				// is the only action.
				taskDialog.setAdapter(adapter, null);
				taskDialog.setTitle(DateTimeHelper.MMM_DD_YYYY.format(date));
				taskDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				taskDialog.setCancelable(true);
				taskDialog.show();
			} catch (Exception e) {
				CrystalLog.e(TAG, "Alert Dialog failed", e);
			}
		}
	}
	
	/**
	 * Lists early-coming periods, one row per record, reusing recycled row views.
	 */
	public class Adapter extends BaseAdapter {

		private List<ITimeAttendance> ecRequests;
		
		private LayoutInflater inflater;

		public Adapter(Context context, List<ITimeAttendance> ecRequests) {
			this.ecRequests = ecRequests;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}
		
		
		
		@Override
		public int getCount() {
			return ecRequests.size();
		}

		@Override
		public Object getItem(int position) {
			return ecRequests.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.my_timelog_list_item, parent, false);
			}
			final ITimeAttendance item = ecRequests.get(position);
			ViewHolderMap holder = ViewHolderMap.getViewHolder(convertView);
			// Each row reads as start - end in 12-hour form, upper-cased.
			String timeStr =  DateTimeHelper.HH_MM_12_HOURS.format(item.getEarlyComingStart()).toUpperCase() 
					+ " - " +DateTimeHelper.HH_MM_12_HOURS.format(item.getEarlyComingEnd()).toUpperCase(); 
			holder.getTextView(R.id.text_timeLog).setText(timeStr);
			
			// Rows alternate colours: positions 0, 2 and 4 take the even colour, 1 and 3 the odd
			// one.
			if (position % 2 == 0) {
				convertView.setBackgroundColor(getResources().getColor(R.color.even_list_color));
			} else {
				convertView.setBackgroundColor(getResources().getColor(R.color.odd_list_color));
			}
			return convertView;
		}
	}
	
	public static class MyEarlyComingDialog extends AttendanceEarlyComingDialog {

		public MyEarlyComingDialog(FragmentActivity context, Date date) {
			super(context, date);
		}

		@Override
		protected boolean loadData(Date startDate, Date endDate,RequestListener<List<ITimeAttendance>> callback) {
			// Both bounds come from startDate, widened to the start and end of that day;
			// showDialog passes the same date for both, so endDate is not needed.
			Date endTime = DateTimeHelper.getDayEndTime(startDate);
			Date startTime = DateTimeHelper.getDatePart(startDate);
			return service.getMyDataInRange(startTime, endTime ,callback);
		}
	}

	public static class EmployeeEarlyComingDialog extends AttendanceEarlyComingDialog {
		
		private int employeeId;

		public EmployeeEarlyComingDialog(Context context, int employeeId, Date date) {
			super(context, date);
			this.employeeId = employeeId;
		}

		@Override
		protected boolean loadData(Date startDate, Date endDate,RequestListener<List<ITimeAttendance>> callback) {
			Date endTime = DateTimeHelper.getDayEndTime(startDate);
			Date startTime = DateTimeHelper.getDatePart(startDate);
			// Same one-day window as MyEarlyComingDialog, asked of the service for employeeId as a
			// subordinate.
			return service.getSubordinateDataInRange(employeeId, startTime, endTime, callback);
		}
	}
	
	public static class HREmployeeEarlyComingDialog extends AttendanceEarlyComingDialog {
		
		private int employeeId;

		public HREmployeeEarlyComingDialog(Context context, int employeeId, Date date) {
			super(context,date);
			this.employeeId = employeeId;
		}

		@Override
		protected boolean loadData(Date startDate, Date endDate,RequestListener<List<ITimeAttendance>> callback) {
			// The end is taken from endDate here; because showDialog passes equal dates, the
			// window is still one whole day.
			Date endTime = DateTimeHelper.getDayEndTime(endDate);
			Date startTime = DateTimeHelper.getDatePart(startDate);
			return service.getHRDataInRange(employeeId, startTime, endTime, callback);
		}
	}

	
}
