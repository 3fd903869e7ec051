/*
 * Fetches one day's attendance records through AttendanceDataService and shows each record's
 * late-start to late-end span in a read-only list dialog. showDialog resets its request flags and
 * calls the subclass's loadData with a listener. It then shows the fragment's progress indicator
 * only if loadData asked for one and no callback has completed yet. The listener hides that
 * indicator and drops the result if the user cancelled. Otherwise it builds the list dialog
 * through showLateLogs and the inner Adapter, or shows the error message. The three nested
 * subclasses differ in which service query they issue for the day.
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
 * Extends ContextWrapper so it can build dialogs, inflate row views and read strings and resources
 * from the context it was created with.
 */
public abstract class AttendanceLateDialog extends ContextWrapper {

	Date date;
	protected AttendanceDataService service;
	public static final String TAG = AttendanceLateDialog.class.getSimpleName();
	/**
	 * Set by the progress indicator's cancel listener; once true, a later result or error is
	 * dropped without showing any dialog.
	 */
	private boolean requestCancelled;
	/**
	 * Set by either callback, so showDialog can tell that the result already arrived during
	 * loadData and skip showing progress.
	 */
	private boolean requestCompleted = false;
	private boolean showProgress;
    Context context;

	public AttendanceLateDialog(Context context, Date date) {
		super(context);
		this.date = date;
        this.context= context;
		service = new AttendanceDataService(context);

	}

	/**
	 * The flags are reset at the start, so each call begins a fresh request cycle with no state
	 * from an earlier one.
	 */
	public void showDialog(final AbstractAttendanceDataFragment fragment) {
		requestCancelled = false;
		requestCompleted = false;
		showProgress = false;
		// loadData returns true when the result will arrive later and a progress indicator should
		// be shown. showProgress is assigned only after loadData returns. If the listener fires
		// during the call, it sees the value reset above, which is false.
		showProgress = loadData(date, date,
				new RequestListener<List<ITimeAttendance>>() {

					@Override
					public void onSuccess(String sessionId,
                                          List<ITimeAttendance> timeLogEntryList) {
						requestCompleted = true;
						// hideProgress runs before the cancel check, so the indicator is removed
						// in every case; its return value tells whether an indicator was still on
						// screen.
						boolean isProgressDisplayed = fragment.hideProgress();

						if (requestCancelled)
							return;

						// Results are shown when loadData did not ask for progress, or when the
						// indicator was still displayed and so had not been dismissed first.
						if (!showProgress || isProgressDisplayed) {
							showLateLogs(date, timeLogEntryList);
						}
					}

					@Override
					public void onError(String message, int errorCode) {
						requestCompleted = true;
						boolean isProgressDisplayed = fragment.hideProgress();

						if (requestCancelled)
							return;

						if (!showProgress || isProgressDisplayed) {
							// Errors appear in a plain message dialog with no title.
							DialogHelper.showDialog(getBaseContext(), null, message);
						}
					}

				});

		// Skipping this when requestCompleted is already true avoids showing an indicator that no
		// callback would hide afterwards.
		if (showProgress && !requestCompleted) {
			fragment.showProgress(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					requestCancelled = true;
				}
			});


		}
	}

	protected void showLateLogs(Date date,
                                List<ITimeAttendance> timeLogEntryList) {
		// A null or empty list produces no dialog at all.
		if (timeLogEntryList != null && timeLogEntryList.size() > 0) {
			try {
				Adapter adapter = new Adapter(this, timeLogEntryList);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// A null click listener, together with Adapter.isEnabled returning false, keeps
				// the rows display-only.
				builder.setAdapter(adapter, null);

				builder.setTitle(DateTimeHelper.MMM_DD_YYYY.format(date));
				builder.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								dialog.dismiss();
							}

						});

				builder.setCancelable(true);
				builder.show();

			} catch (Exception e) {

				// Any failure while building or showing the dialog is only logged, so the caller
				// gets no signal.
				CrystalLog.e(TAG, "Alert Dialog failed", e);

			}

		}


	}

	public class Adapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<ITimeAttendance> lvRequests;

		public Adapter(Context context,   List<ITimeAttendance> lvRequests) {
			this.lvRequests = lvRequests;
			inflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount() {
			return lvRequests.size();
		}

		@Override
		public Object getItem(int position) {
			return lvRequests.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, and a view is inflated only when the list supplies none.
			if (convertView == null)
				convertView = inflater.inflate(R.layout.my_timelog_list_item, parent, false);
            ITimeAttendance row = lvRequests.get(position);

			ViewHolderMap holder = ViewHolderMap.getViewHolder(convertView);

			 String taLogText = DateTimeHelper.HH_MM_12_HOURS.format(row.getLateStart())
					.toUpperCase()
					+ " - "
                     + DateTimeHelper.HH_MM_12_HOURS.format(row.getLateEnd())
					.toUpperCase();
			holder.getTextView(R.id.text_timeLog).setText(taLogText);
			// Alternates row colours: positions 0, 2 and 4 get the even colour, and 1, 3 and 5 get
			// the odd one.
			if(position%2==0){
				convertView.setBackgroundColor(getResources().getColor(R.color.even_list_color));
			}else{
				convertView.setBackgroundColor(getResources().getColor(R.color.odd_list_color));
			}
			return convertView;
		}

	}
	protected abstract boolean loadData(Date fromDate, Date toDate,
                                        RequestListener<List<ITimeAttendance>> requestListener);

	public static class MyDayLateDialog extends AttendanceLateDialog {

		public MyDayLateDialog(FragmentActivity context, Date date) {
			super(context, date);
		}

		@Override
		protected boolean loadData(Date fromDate, Date toDate,
                                   RequestListener<List<ITimeAttendance>> requestListener) {
			// The incoming toDate is ignored. The end bound is derived from fromDate, and fromDate
			// is reduced to its date part, so both bounds come from the same day.
			toDate = DateTimeHelper.getDayEndTime(fromDate);
			fromDate = DateTimeHelper.getDatePart(fromDate);
			return service.getMyDataInRange(fromDate, toDate, requestListener);
		}
	}
	public static class EmployeeLateDialog extends AttendanceLateDialog {
		private int employeeId;

		public EmployeeLateDialog(Context context, int employeeId, Date date) {
			super(context, date);
			this.employeeId = employeeId;
		}

		@Override
		protected boolean loadData(Date fromDate, Date toDate,
                                   RequestListener<List<ITimeAttendance>> requestListener) {
			toDate = DateTimeHelper.getDayEndTime(fromDate);
			fromDate = DateTimeHelper.getDatePart(fromDate);
			return service.getSubordinateDataInRange(employeeId, fromDate, toDate,
					requestListener);
		}
	}


	public static class HREmployeeLateDialog extends AttendanceLateDialog {
		private int employeeId;

		public HREmployeeLateDialog(Context context, int employeeId, Date date) {
			super(context, date);
			this.employeeId = employeeId;
		}

		@Override
		protected boolean loadData(Date fromDate, Date toDate,
                                   RequestListener<List<ITimeAttendance>> requestListener) {
			// The end bound comes from toDate here, but showDialog passes the same date for both
			// arguments, so the range equals the other subclasses'.
			toDate = DateTimeHelper.getDayEndTime(toDate);
			fromDate = DateTimeHelper.getDatePart(fromDate);
			return service.getHRDataInRange(employeeId, fromDate, toDate,
					requestListener);
		}
	}

}
