/*
 * Loads regularization records for one date through DeviationService and lists them in an
 * AlertDialog with a fixed title from R.string.show_regularization. showDialog clears its flags
 * and passes a listener to the subclass's loadData. It opens a cancellable progress indicator on
 * the fragment only when loadData returns true and the listener has not already completed. On
 * completion the listener calls hideProgress and ignores a cancelled request. It then shows the
 * list through showDeviationLogs or the error text in a message dialog. The inner Adapter fills
 * one read-only row per record, and the nested subclasses pick the employee scope and service
 * method.
 */
package crystal.mobile.wallet.olms.ui.fragments.base;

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
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.core.util.ViewHolderMap;
import crystal.mobile.wallet.olms.beans.IRegularizationData;
import crystal.mobile.wallet.olms.beans.LeaveDayTypeEnum;
import crystal.mobile.wallet.olms.beans.RequestStatusEnum;
import crystal.mobile.wallet.olms.services.DeviationService;

import java.util.Date;
import java.util.List;

/**
 * Extends ContextWrapper so this object is the Context used for the dialog builder, the adapter's
 * inflater and getString.
 */
public abstract class AbstractDayDeviationDialog extends ContextWrapper {

	public static final String TAG = "AbstractDayDeviationDialog";
	//----------------------------------Data Members and Constructor-------------------------------------------------->

	private boolean requestCompleted = false;
	/**
	 * The requested day; unlike the other day dialogs it is not used in the title.
	 */
	Date date;
	protected DeviationService service;
	/**
	 * Set only by the progress cancel listener; once true, the listener drops the pending result.
	 */
	private boolean requestCancelled;
	/**
	 * The listener reads this when it runs, so it only sees loadData's return value if it runs
	 * after loadData has returned.
	 */
	private boolean showProgress;

	public AbstractDayDeviationDialog(Context context, Date date) {
		super(context);
		this.date = date;
		service = new DeviationService(context);
	}

	public void showDialog(final AbstractAggregateDataFragment fragment) {
		// Resetting both flags keeps a repeated call on the same instance independent of the
		// previous request.
		requestCancelled = false;
		requestCompleted = false;
		showProgress = false;
		// showProgress is assigned after loadData returns. If the listener runs before that, it
		// sees false and shows the list immediately.
		showProgress = loadData(date, date, new RequestListener<List<IRegularizationData>>() {
			@Override
			public void onSuccess(String response, final List<IRegularizationData> responseData) {
				requestCompleted = true;
				// hideProgress is called on every completion, even a cancelled one, before the
				// cancel check.
				boolean hide = fragment.hideProgress();
				if (requestCancelled) {
					return;
				}
				// The list is shown at once when no progress was requested; otherwise it is shown
				// only if hideProgress returned true.
				if(!showProgress || hide){
					showDeviationLogs(date, responseData);
				}
			}

			@Override
			public void onError(final String message, int errorCode) {
				requestCompleted = true;
				boolean hide = fragment.hideProgress();
				if (requestCancelled) {
					return;
				}
				if (!showProgress || hide) {
					// Failures appear as a plain message on the base context with no title.
					DialogHelper.showDialog(getBaseContext(), null, message);
				}
			}
		});

		// If the listener already ran during loadData, requestCompleted is true and no indicator
		// is opened after hideProgress was already called.
		if(showProgress && !requestCompleted) {
			fragment.showProgress(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					// Only the flag is set; the service call is not stopped, and its later result
					// is ignored by the listener.
					requestCancelled = true;
				}
			});
		}
	}

	/**
	 * Starts the fetch for the range and reports through requestListener; returning true makes
	 * showDialog request a progress indicator.
	 */
	protected abstract boolean loadData(Date start, Date end, RequestListener<List<IRegularizationData>> requestListener);


	protected void showDeviationLogs(Date date, List<IRegularizationData> responseData) {

		// Null or empty data opens no dialog at all.
		if (responseData != null && responseData.size() > 0) {
			try {
				Adapter adapter = new Adapter(this, responseData);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// With a null listener, tapping a row has no effect; the rows are also disabled by
				// the adapter.
				builder.setAdapter(adapter, null);
				builder.setTitle(getString(R.string.show_regularization));
				builder.setPositiveButton(getString(R.string.ok), new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
						dialog.dismiss();
					}
				});
				builder.setCancelable(true);
				builder.show();
			} catch (Exception e) {
				CrystalLog.e(TAG, "Alert Dialog failed", e);
			}

		}
	}

	//----------------------------------Adapter------------------------------------------------------------>

	public class Adapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<IRegularizationData> lvRequests;

		public Adapter(Context context, List<IRegularizationData> lvRequests) {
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
			// Positions double as ids, so ids shift if the list changes.
			return position;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused, so each field below is written on every call, including
			// the empty cases.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.my_deviation_list_item, parent, false);
			}
			IRegularizationData lr = lvRequests.get(position);
			ViewHolderMap viewHolder = ViewHolderMap.getViewHolder(convertView);
			//View holder data
			if (lr.getDate() != null)
				viewHolder.getTextView(R.id.text_date).setText(DateTimeHelper.MMM_DD_YYYY.format(lr.getDate()));
			else
				viewHolder.getTextView(R.id.text_date).setText("");
			// Missing values are cleared to an empty string so a recycled row never keeps the
			// previous record's text.
			if (!StringUtil.isNullOrEmpty(lr.getDayStatusName())){
				viewHolder.getTextView(R.id.text_day_status).setText(lr.getDayStatusName());
			} else {
				viewHolder.getTextView(R.id.text_day_status).setText("");
			}
			if (!StringUtil.isNullOrEmpty(lr.getTakenAs())) {
				// The takenAs code is shown through LeaveDayTypeEnum's getToString rather than as
				// the raw string.
				LeaveDayTypeEnum leaveDayType = LeaveDayTypeEnum.getLeaveDayType(lr.getTakenAs());
				viewHolder.getTextView(R.id.text_taken_as).setText(leaveDayType.getToString());
			} else {
				viewHolder.getTextView(R.id.text_taken_as).setText("");
			}
			if (!StringUtil.isNullOrEmpty(lr.getReason()))
				viewHolder.getTextView(R.id.text_reason).setText(lr.getReason());
			else
				viewHolder.getTextView(R.id.text_reason).setText("");
			if (!StringUtil.isNullOrEmpty(lr.getStatus())) {
				// The status code is mapped through RequestStatusEnum.getLeaveStatus and displayed
				// via getToString.
				RequestStatusEnum leaveStatus = RequestStatusEnum.getLeaveStatus(lr.getStatus());
				viewHolder.getTextView(R.id.text_req_status).setText(leaveStatus.getToString());
			} else {
				viewHolder.getTextView(R.id.text_req_status).setText("");
			}
			// The reject-reason container is hidden in the else branch because recycled rows may
			// still have it visible.
			if (!StringUtil.isNullOrEmpty(lr.getRejectReason())) {
				viewHolder.getTextView(R.id.text_rej_reason).setText(lr.getRejectReason());
				viewHolder.getView(R.id.rej_reason_container).setVisibility(View.VISIBLE);
			} else {
				View rejReasonContainer = viewHolder.getView(R.id.rej_reason_container);
				rejReasonContainer.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public boolean isEnabled(int position) {
			// Every row reports itself disabled, so the list treats none of them as clickable.
			return false;
		}
	}

	/**
	 * Dialog to show a subordinate's regularization requests for a day
	 */
	public static class EmployeeDeviationDialog extends AbstractDayDeviationDialog {

		private int employeeId;

		public EmployeeDeviationDialog(Context context, int employeeId, Date date) {
			super(context, date);
			this.employeeId = employeeId;
		}

		@Override
		protected boolean loadData(Date start, Date end, RequestListener<List<IRegularizationData>> requestListener){
			Date fromDate = start;
			// The query spans start's day: from getDatePart(start) to getDayEndTime(start).
			Date toDate = DateTimeHelper.getDayEndTime(start);
			fromDate = DateTimeHelper.getDatePart(fromDate);
			return service.getSubordinateDeviationDataInRange(employeeId, fromDate, toDate, requestListener);
		}
	}
	/**
	 * Dialog to show an employee's regularization requests in a range, as seen by HR
	 */
	public static class HREmployeeDeviationDialog extends AbstractDayDeviationDialog {

		private int employeeId;

		public HREmployeeDeviationDialog(Context context, int employeeId, Date date) {
			super(context, date);
			this.employeeId = employeeId;
		}

		@Override
		protected boolean loadData(Date start, Date end, RequestListener<List<IRegularizationData>> requestListener){
			Date fromDate = start;
			// The end of the range comes from end here; showDialog passes the same date as start
			// and end, so it still covers one day.
			Date toDate = DateTimeHelper.getDayEndTime(end);
			fromDate = DateTimeHelper.getDatePart(fromDate);
			return service.getHRDeviationDataInRange(employeeId, fromDate, toDate, requestListener);
		}
	}

	/**
	 * Dialog to show the current user's regularization requests for a day
	 */
	public static class MyDayDeviationDialog extends AbstractDayDeviationDialog {

		public MyDayDeviationDialog(FragmentActivity context, Date date) {
			super(context, date);
		}

		@Override
		protected boolean loadData(Date start, Date end, RequestListener<List<IRegularizationData>> requestListener){
			Date fromDate = start;
			// Same one-day range, queried for the current user without an employee id.
			Date toDate = DateTimeHelper.getDayEndTime(start);
			fromDate = DateTimeHelper.getDatePart(fromDate);
			return service.getMyDeviationDataInRange(fromDate, toDate, requestListener);
		}

	}
}
