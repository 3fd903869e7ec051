/*
 * Loads one person's on-duty requests for a single date through OnDutyService and lists them in an
 * AlertDialog titled with that date. showDialog clears its flags and hands a listener to the
 * subclass's loadData. If loadData returns true and the listener has not yet run, it asks the
 * calling fragment for a cancellable progress indicator. When the request completes, the listener
 * calls hideProgress and ignores the result if the indicator was cancelled. Otherwise it shows the
 * list through showOndutyLogs or the error text in a message dialog. The inner Adapter builds one
 * row per record; the nested subclasses differ in employee scope and service call.
 */
package crystal.mobile.wallet.olms.ui.fragments.base;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.text.Html;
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
import crystal.mobile.wallet.olms.beans.IDatewiseOnDuty;
import crystal.mobile.wallet.olms.beans.LeaveDayTypeEnum;
import crystal.mobile.wallet.olms.services.OnDutyService;

import java.util.Date;
import java.util.List;

/**
 * Extends ContextWrapper so that this object can act as the Context for the dialog builder, the
 * adapter's inflater and getString.
 */
public abstract class AbstractDatewiseOnDutyDialog extends ContextWrapper {

	public static final String TAG = "AbstractDatewiseOnDutyDialog";
	//----------------------------------Data Members and Constructor-------------------------------------------------->

	private boolean requestCompleted = false;
	/**
	 * The day whose records are requested; it is also formatted as the dialog title.
	 */
	Date date;
	/**
	 * Built from the base context in the constructor; only the subclasses' loadData calls it.
	 */
	protected OnDutyService service;
	/**
	 * Set only by the progress indicator's cancel listener; once true, the result of the current
	 * request is dropped.
	 */
	private boolean requestCancelled;
	/**
	 * Holds loadData's return value; the listener reads it only when it runs, to decide whether
	 * the result still depends on hideProgress.
	 */
	private boolean showProgress;

	public AbstractDatewiseOnDutyDialog(Context base, Date date) {
		super(base);
		this.date = date;
		service = new OnDutyService(base);
	}

	//----------------------------------Dialog Methods----------------------------------------------------------->


	public void showDialog(final AbstractAggregateDataFragment fragment){
		// Both flags are reset so a repeated showDialog call on the same instance does not inherit
		// the previous request's state.
		requestCancelled = false;
		requestCompleted = false;
		// loadData gets the same date as start and end; each subclass here builds its range from
		// start alone.
		showProgress = loadData(date, date, new RequestListener<List<IDatewiseOnDuty>>() {
			@Override
			public void onSuccess(String response, final List<IDatewiseOnDuty> responseData) {
				requestCompleted = true;
				// hideProgress runs on every completion, cancelled or not, and its result is kept
				// for the check below.
				boolean hide = fragment.hideProgress();
				if (requestCancelled) {
					return;
				}
				// With showProgress false the list is shown at once; with it true the list appears
				// only when hideProgress returned true.
				if(!showProgress || hide){
					showOndutyLogs(date, responseData);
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
					// The message dialog is built on the base context, not this wrapper, and has
					// no title.
					DialogHelper.showDialog(getBaseContext(), null, message);
				}
			}
		});

		// A listener that already ran inside loadData set requestCompleted and called
		// hideProgress, so no indicator is opened after that point.
		if(showProgress && !requestCompleted) {
			fragment.showProgress(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					// Cancelling only sets the flag; nothing here stops the service call, and its
					// later result is discarded by the listener checks.
					requestCancelled = true;
				}
			});
		}
	}

	/**
	 * Starts the fetch and reports through requestListener; a true return makes showDialog ask the
	 * fragment for a progress indicator.
	 */
	protected abstract boolean loadData(Date start, Date end, RequestListener<List<IDatewiseOnDuty>> requestListener);

	protected void showOndutyLogs(Date date, List<IDatewiseOnDuty> responseData) {

		// A null or empty list opens no dialog, so a day without records shows nothing.
		if (responseData != null && responseData.size() > 0) {
			try {
				Adapter adapter = new Adapter(this, responseData);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(DateTimeHelper.MMM_DD_YYYY.format(date));
				// A null listener leaves taps on rows without any action; only OK, back or an
				// outside touch closes the dialog.
				builder.setAdapter(adapter, null);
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
		private List<IDatewiseOnDuty> onDutys;

		public Adapter(Context context, List<IDatewiseOnDuty> onDutys) {
			this.onDutys = onDutys;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return onDutys.size();
		}

		@Override
		public Object getItem(int position) {
			return onDutys.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are list positions, so they are not stable if the list changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused as it is, so every field below must be set again on each
			// call.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.datewise_onduty_list_item, parent, false);
			}
			IDatewiseOnDuty onDuty = onDutys.get(position);
			ViewHolderMap viewHolder = ViewHolderMap.getViewHolder(convertView);
			//View holder data
			LeaveDayTypeEnum fromDayType = LeaveDayTypeEnum.getLeaveDayType(onDuty.getFromDayType());
			// The day type is appended inside an HTML i tag, which Html.fromHtml turns into italic
			// text for the TextView.
			String fromDate = DateTimeHelper.MMM_DD_YYYY.format(onDuty.getFromDate())+ "<i> ("+fromDayType.toString()+")</i>" ;
			viewHolder.getTextView(R.id.text_FromDate).setText(Html.fromHtml(fromDate));
			LeaveDayTypeEnum toDayType = LeaveDayTypeEnum.getLeaveDayType(onDuty.getToDayType());
			String toDate = DateTimeHelper.MMM_DD_YYYY.format(onDuty.getToDate())+ "<i> ("+toDayType.toString()+")</i>" ;
			viewHolder.getTextView(R.id.text_ToDate).setText(Html.fromHtml(toDate));
			viewHolder.getTextView(R.id.text_Status).setText(onDuty.getRequestStatus().toString());
			viewHolder.getTextView(R.id.text_LeaveDays).setText(onDuty.getODDays().toString());
			// Both branches set visibility because a recycled row may still be showing the remarks
			// of an earlier record.
			if (!StringUtil.isNullOrEmpty(onDuty.getReason())) {
				viewHolder.getTextView(R.id.textRemarks).setText(onDuty.getReason());
				viewHolder.getView(R.id.layoutRemarks).setVisibility(View.VISIBLE);
			} else {
				viewHolder.getView(R.id.layoutRemarks).setVisibility(View.GONE);
			}
			// Same pattern as the remarks: the reject-reason block is shown only when a reason is
			// present, otherwise it is hidden.
			if (!StringUtil.isNullOrEmpty(onDuty.getRejectReason())) {
				viewHolder.getTextView(R.id.textRejectReason).setText(onDuty.getRejectReason());
				viewHolder.getView(R.id.layoutRejectReason).setVisibility(View.VISIBLE);
			} else {
				viewHolder.getView(R.id.layoutRejectReason).setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * Dialog to show a subordinate's on-duty requests for a day
	 */
	public static class EmployeeDatewiseOnDutyDialog extends AbstractDatewiseOnDutyDialog {

		private int employeeId;

		public EmployeeDatewiseOnDutyDialog(Context context, int employeeId, Date date) {
			super(context, date);
			this.employeeId = employeeId;
		}

		@Override
		protected boolean loadData(Date start, Date end, RequestListener<List<IDatewiseOnDuty>> requestListener){
			// The range covers only the day of start: fromDate is getDatePart(start) and toDate is
			// getDayEndTime(start).
			Date fromDate = start;
			Date toDate = DateTimeHelper.getDayEndTime(start);
			fromDate = DateTimeHelper.getDatePart(fromDate);
			return service.getSubordinateDatewiseODDataInRange(employeeId, fromDate, toDate, requestListener);
		}
	}

	/**
	 * Dialog to show the current user's on-duty requests for a day
	 */
	public static class MyDatwiseOnDutyDialog extends AbstractDatewiseOnDutyDialog{

		public MyDatwiseOnDutyDialog(FragmentActivity context, Date date) {
			super(context, date);
		}

		@Override
		protected boolean loadData(Date start, Date end, RequestListener<List<IDatewiseOnDuty>> requestListener){
			// Same one-day range as the subordinate dialog, but queried for the current user.
			Date fromDate = start;
			Date toDate = DateTimeHelper.getDayEndTime(start);
			fromDate = DateTimeHelper.getDatePart(fromDate);
			return service.getDateWiseDataInRange(fromDate, toDate, 2, requestListener);
		}

	}

	/**
	 * Dialog to show an employee's on-duty requests for a day, as seen by HR
	 */
	public static class HREmployeeDatewiseOnDutyDialog extends AbstractDatewiseOnDutyDialog {

		private int employeeId;

		public HREmployeeDatewiseOnDutyDialog(Context context, int employeeId, Date date) {
			super(context, date);
			this.employeeId = employeeId;
		}

		@Override
		protected boolean loadData(Date start, Date end, RequestListener<List<IDatewiseOnDuty>> requestListener){
			// The HR query uses the same one-day range built from start.
			Date fromDate = start;
			Date toDate = DateTimeHelper.getDayEndTime(start);
			fromDate = DateTimeHelper.getDatePart(fromDate);
			return service.getHRDatewiseODDataInRange(employeeId, fromDate, toDate, requestListener);
		}
	}
}
