/*
 * Loads aggregate time records for one date through AggregateDataService and lists each late start
 * and end pair in an AlertDialog titled with that date. showDialog clears its flags and passes a
 * listener to the subclass's loadData. It asks the fragment for a cancellable progress indicator
 * only when loadData returns true and the request has not already completed. The listener calls
 * hideProgress, drops a cancelled result, and otherwise shows the list through showLateLogs or the
 * error message. The inner Adapter renders rows with alternating colours, and the nested
 * subclasses choose the employee scope and service call.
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
import crystal.mobile.wallet.core.util.ViewHolderMap;
import crystal.mobile.wallet.olms.beans.IAggregateData;
import crystal.mobile.wallet.olms.services.AggregateDataService;

import java.util.Date;
import java.util.List;

/**
 * Extends ContextWrapper so this object serves as the Context for the dialog, the inflater,
 * getString and getResources.
 */
public abstract class AbstractDayLateDialog extends ContextWrapper {

	public static final String TAG = "AbstractDayLateDialog";
	//----------------------------------Data Members and Constructor-------------------------------------------------->

	private boolean requestCompleted = false;
	Date date;
	protected AggregateDataService service;
	/**
	 * Set only when the progress indicator is cancelled; the listener then discards the result.
	 */
	private boolean requestCancelled;
	/**
	 * Read by the listener when it runs; it holds loadData's return value only once loadData has
	 * returned.
	 */
	private boolean showProgress;

	public AbstractDayLateDialog(Context base, Date date) {
		super(base);
		this.date = date;
		service = new AggregateDataService(base);
	}

	//----------------------------------Dialog Methods----------------------------------------------------------->


	public void showDialog(final AbstractAggregateDataFragment fragment){
		// The flags are reset so that each call starts with a fresh request state.
		requestCancelled = false;
		requestCompleted = false;
		showProgress = loadData(date, date, new RequestListener<List<IAggregateData>>() {
			@Override
			public void onSuccess(String response, final List<IAggregateData> responseData) {
				requestCompleted = true;
				// hideProgress is invoked for every completion before the cancel check, and its
				// result is kept.
				boolean hide = fragment.hideProgress();
				if (requestCancelled) {
					return;
				}
				// The list is shown immediately when no progress was requested, or otherwise only
				// if hideProgress returned true.
				if(!showProgress || hide) {
					showLateLogs(date, responseData);
				}
			}

			@Override
			public void onError(final String message, int errorCode) {
				requestCompleted = true;
				boolean hide = fragment.hideProgress();
				if (requestCancelled) {
					return;
				}
				if(!showProgress || hide) {
					DialogHelper.showDialog(getBaseContext(), null, message);
				}
			}
		});
		// Skipped when the listener already completed inside loadData, so no indicator opens after
		// hideProgress was called.
		if(showProgress && !requestCompleted) {
			fragment.showProgress(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					// Only marks the request; the fetch is not stopped and its result is ignored
					// on arrival.
					requestCancelled = true;
				}
			});
		}
	}

	/**
	 * Starts the fetch and reports through requestListener; true means showDialog should show a
	 * progress indicator.
	 */
	protected abstract boolean loadData(Date start, Date end, RequestListener<List<IAggregateData>> requestListener);

	protected void showLateLogs(Date date, List<IAggregateData> responseData) {

		// An empty or null list produces no dialog.
		if (responseData != null && responseData.size() > 0) {
			try {
				Adapter adapter = new Adapter(this, responseData);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setAdapter(adapter, null);
				builder.setTitle(DateTimeHelper.MMM_DD_YYYY.format(date));
				builder.setPositiveButton(getString(R.string.ok), new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
						dialog.dismiss();
					}
				});
				builder.setCancelable(true);
				builder.show();
			} catch (Exception e) {
				// Exceptions while building or showing the dialog are logged and swallowed.
				CrystalLog.e(TAG, "Alert Dialog failed", e);
			}

		}
	}

	//----------------------------------Adapter------------------------------------------------------------>

	public class Adapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<IAggregateData> lvRequests;

		public Adapter(Context context, List<IAggregateData> lvRequests) {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views are reused, so the text and background are set on every call.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.my_timelog_list_item, parent, false);
			}
			IAggregateData aggregate = lvRequests.get(position);
			ViewHolderMap viewHolder = ViewHolderMap.getViewHolder(convertView);
			//View holder data
			if (aggregate.getLateStart() != null && aggregate.getLateEnd() != null){
				String value = DateTimeHelper.HH_MM_12_HOURS.format(aggregate.getLateStart()).toUpperCase();
				value+= " - ";
				value+= (DateTimeHelper.HH_MM_12_HOURS.format(aggregate.getLateEnd())).toUpperCase();
				viewHolder.getTextView(R.id.text_timeLog).setText(value);
			} else {
				viewHolder.getTextView(R.id.text_timeLog).setText("");
			}
			//show alternate color
			if (position % 2 == 0) {
				convertView.setBackgroundColor(getResources().getColor(R.color.even_list_color));
			} else
				convertView.setBackgroundColor(getResources().getColor(R.color.odd_list_color));
			return convertView;
		}

		@Override
		public boolean isEnabled(int position) {
			// All rows report disabled, so none of them can be clicked.
			return false;
		}
	}

	/**
	 * Dialog to show a subordinate's late periods for a day
	 */
	public static class EmployeeLateDialog extends AbstractDayLateDialog {

		private int employeeId;

		public EmployeeLateDialog(Context context, int employeeId, Date date) {
			super(context, date);
			this.employeeId = employeeId;
		}

		@Override
		protected boolean loadData(Date start, Date end, RequestListener<List<IAggregateData>> requestListener){
			// Range is one day: getDatePart(start) to getDayEndTime(start).
			Date fromDate = start;
			Date toDate = DateTimeHelper.getDayEndTime(start);
			fromDate = DateTimeHelper.getDatePart(fromDate);
			return service.getSubordinateDataInRange(employeeId, fromDate, toDate, requestListener);
		}
	}
	/**
	 * Dialog to show an employee's late periods in a range, as seen by HR
	 */
	public static class HREmployeeLateDialog extends AbstractDayLateDialog {

		private int employeeId;

		public HREmployeeLateDialog(Context context, int employeeId, Date date) {
			super(context, date);
			this.employeeId = employeeId;
		}

		@Override
		protected boolean loadData(Date start, Date end, RequestListener<List<IAggregateData>> requestListener){
			Date fromDate = start;
			// toDate is taken from end, which showDialog sets to the same date as start.
			Date toDate = DateTimeHelper.getDayEndTime(end);
			fromDate = DateTimeHelper.getDatePart(fromDate);
			return service.getHRDataInRange(employeeId, fromDate, toDate, requestListener);
		}
	}

	/**
	 * Dialog to show the current user's late periods for a day
	 */
	public static class MyDayLateDialog extends AbstractDayLateDialog{

		public MyDayLateDialog(FragmentActivity context, Date date) {
			super(context, date);
		}

		@Override
		protected boolean loadData(Date start, Date end, RequestListener<List<IAggregateData>> requestListener){
			Date fromDate = start;
			Date toDate = DateTimeHelper.getDayEndTime(start);
			fromDate = DateTimeHelper.getDatePart(fromDate);
			return service.getMyDataInRange(fromDate, toDate, requestListener);
		}

	}
}
