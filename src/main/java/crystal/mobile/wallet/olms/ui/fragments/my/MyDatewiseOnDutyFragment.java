/*
 * Shows on-duty requests on a month calendar, either for the signed-in user or for a subordinate
 * when the arguments carry an employee id and name. Each page change asks OnDutyService for a
 * 42-day range, and onSuccess spreads each record over every day from its from-date to its to-date
 * in the CalendarView cache. onPreDraw, onPostDraw and onDateClicked read those per-day lists back
 * to paint status, day type and a detail dialog. A manual refresh, from the menu or from onResume
 * when a refresh is due, syncs the data, clears that cache and updates the last-sync label, while
 * one shared progress dialog field covers whichever request is running.
 */
package crystal.mobile.wallet.olms.ui.fragments.my;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.ApiMySubordinate;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.sync.ManualSync;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.DialogHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.core.util.ViewHolderMap;
import crystal.mobile.wallet.core.views.CalendarView;
import crystal.mobile.wallet.core.views.OnCalendarDrawListener;
import crystal.mobile.wallet.core.views.OnDayListener;
import crystal.mobile.wallet.core.web.NetworkHelper;
import crystal.mobile.wallet.olms.beans.ApiMyDateWiseOD;
import crystal.mobile.wallet.olms.beans.IDatewiseOnDuty;
import crystal.mobile.wallet.olms.beans.LeaveDayTypeEnum;
import crystal.mobile.wallet.olms.beans.RequestStatusEnum;
import crystal.mobile.wallet.olms.services.OnDutyService;
import crystal.mobile.wallet.util.DummyFragment;
import crystal.mobile.wallet.util.Helper;
import crystal.mobile.wallet.util.LegendAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyDatewiseOnDutyFragment extends DummyFragment implements
		OnDayListener, OnCalendarDrawListener,
		CalendarView.OnPageChangeListener,
		RequestListener<List<IDatewiseOnDuty>> {

	public static final String TAG = "MyDatewiseOnDutyFragment";
	/**
	 * Bundle key under which createForEmployee stores the subordinate's employee id as an int.
	 */
	private static final String ID = "Onduty";
	/**
	 * Bundle key for the subordinate's display name.
	 */
	private static final String EMPLOYEE = "EmployeeName";
	public String empName;
	protected ProgressDialog progressDialog;
	public TextView textLastSync;
	protected CalendarView calendarView;
	protected OnDutyService service;
	/**
	 * Set false just before a range request and true by onSuccess or onError, so onPageChange can
	 * skip the loading dialog when the callback already ran before the request call returned.
	 */
	protected boolean requestCompleted = false;

	protected Drawable backgroundPresent;
	protected Drawable backgroundRed, backgroundYellow, backgroundGreen,
			backgroundBlue;

	private Rect textRect;
	private TextPaint mTextPaint;
	private float oneDP;
	/**
	 * -1 means the user's own data; any other value routes refresh and range loading to the
	 * subordinate methods of the service.
	 */
	private int employeeId = -1;
	private TextView textEmployee;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		service = new OnDutyService(getActivity());
		// The id selects which service methods run, while empName decides whether the employee
		// label is shown and which last-sync date is displayed; createForEmployee always sets both
		// keys together.
		if (getArguments() != null && getArguments().containsKey(ID)) {
			employeeId = getArguments().getInt(ID);
		}
		// The name is read only when the id key is present, so a bundle with a name but no id
		// leaves empName null.
		if (getArguments() != null && getArguments().containsKey(ID)) {
			empName = getArguments().getString(EMPLOYEE);
		}
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_refresh, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Refresh and help are checked independently, and both still fall through to the
		// superclass handler.
		if (id == R.id.action_refresh) {
			onRefershClicked();
		}
		if(id==R.id.action_help) {
			showLegends();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Legend colours are opaque ARGB values, one per status group drawn on the calendar.
	 */
	public void showLegends() {
		LegendAdapter.LegendItem green = new LegendAdapter.LegendItem(
				0xFF049E25, getString(R.string.approved_label));
		LegendAdapter.LegendItem yellow = new LegendAdapter.LegendItem(
				0xFFEEF204, getString(R.string.pending_forward));
		LegendAdapter.LegendItem red = new LegendAdapter.LegendItem(
				0xFFF83A3A, getString(R.string.rejected_cancel));
		LegendAdapter legendAdapter = new LegendAdapter();
		legendAdapter.showLegend(getActivity(), green, yellow, red);
	}

	/**
	 * The anonymous ManualSync's callbacks dismiss the shared dialog and clear the field, so a
	 * later refresh or page load creates a fresh dialog; a completed sync also drops cached day
	 * lists so stale records are not drawn.
	 */
	private void onRefershClicked() {
		Context context = getActivity().getApplicationContext();
		ManualSync ms = new ManualSync(getActivity()) {
			@Override
			protected void syncFailed() {
				if (progressDialog != null)
					progressDialog.dismiss();
				progressDialog = null;
				showToast(getString(R.string.unable_to_refresh));
			}

			@Override
			protected void syncCompleted() {
				if (progressDialog != null)
					progressDialog.dismiss();
				progressDialog = null;
				if (calendarView != null)
					calendarView.clearCache();
				fillLastSync();
			}
		};
		List<SyncTask> syncTasks = new ArrayList<>();
		// The own-data or subordinate sync helper is chosen by employeeId, matching the choice
		// made in onPageChange.
		if (employeeId == -1)
			syncTasks.add(service.getDatewiseOnDutySyncHelper()
					.getSyncTask(context, ms, false));
		else
			syncTasks.add(service.getSubordinateDatewiseODSyncHelper()
					.getSyncTask(context, ms, false));
		// A dialog that is already showing is reused rather than stacked.
		if (progressDialog == null || !progressDialog.isShowing())
			progressDialog = ProgressDialog.show(getActivity(), null,
					getString(R.string.refreshing), true, true);
		ms.start(syncTasks);
	}

	/**
	 * getActivity can be null once the fragment is detached, for example when a sync callback
	 * arrives late, so the toast is skipped then.
	 */
	private void showToast(String msg) {
		FragmentActivity activity = getActivity();
		if (activity != null)
			Util.showToast(activity, msg, Toast.LENGTH_SHORT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.calendar_sync_layout,
				container, false);
		calendarView = (CalendarView) rootView.findViewById(R.id.calendarView);
		// The fragment is the calendar's day, draw and page listener, so all cell painting and
		// data loading below are driven by these registrations.
		calendarView.setOnDayListener(this);
		calendarView.setOnDrawListener(this);
		calendarView.setShowEventCount(false);
		calendarView.setOnPageChangeListener(this);

		backgroundGreen = getResources().getDrawable(
				R.drawable.leavereq_cell_greenbgrnd);
		backgroundYellow = getResources().getDrawable(
				R.drawable.leavereq_cell_yellowbgrnd);
		backgroundBlue = getResources().getDrawable(
				R.drawable.leavereq_cell_bluebgrnd);
		backgroundRed = getResources().getDrawable(
				R.drawable.leavereq_cell_redbgrnd);
		backgroundPresent = getResources().getDrawable(
				R.drawable.attendance_cell_present);
		mTextPaint = new TextPaint();
		textRect = new Rect();
		// Pixels per dp on this screen, used to scale the label margin in onPostDraw.
		oneDP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				getResources().getDisplayMetrics());
		showTextLastSync(rootView);
		textEmployee = (TextView) rootView.findViewById(R.id.textEmployee);
		// With no name, the view is for the user's own requests, so the employee label is hidden.
		if (empName == null)
			textEmployee.setVisibility(View.GONE);

		else {
			textEmployee.setVisibility(View.VISIBLE);
			textEmployee.setText(empName);
		}
		return rootView;
	}

	public void showTextLastSync(View rootView) {
		textLastSync = (TextView) rootView.findViewById(R.id.textLastSync);
	}

	public void onResume() {
		super.onResume();
		fillLastSync();
		// A refresh is started only when the relevant last-sync date is judged stale against a
		// one-hour window (3600000 ms) and the network is available.
		if (DateTimeHelper.isManualRefreshRequired(
				employeeId == -1 ? service.getDatewiseOnDutyLastSync()
						: service.getSubordinateDatewiseODLastSync(), 3600000L)) {
			if (NetworkHelper.isNetworkAvailable(getActivity()))
				onRefershClicked();
		}
	}

	/**
	 * Returns early when called before onCreateView has set the label; otherwise a null last-sync
	 * date shows the not-yet-synced text.
	 */
	private void fillLastSync() {
		Date lastSync;
		if (textLastSync == null)
			return;
		if (empName == null) {
			lastSync = service.getDatewiseOnDutyLastSync();
			if (lastSync == null)
				textLastSync.setText(R.string.not_yet_synced);
			else
				textLastSync.setText(Helper
						.formatLastSync(getActivity(), lastSync));
		} else {
			lastSync = service.getSubordinateDatewiseODLastSync();
			if (lastSync == null)
				textLastSync.setText(R.string.not_yet_synced);
			else
				textLastSync.setText(Helper
						.formatLastSync(getActivity(), lastSync));
		}
	}

	@Override
	public void onDraw(Canvas canvas, Drawable drawableNormal, Date date) {

	}

	/**
	 * Every cell first gets the present background; when the cache has records for the date, the
	 * last record's status is drawn as coloured text. It returns true only when that list is
	 * non-empty, and a status matching none of the four names draws no text but still returns
	 * true.
	 */
	@Override
	public boolean onPreDraw(Canvas canvas, Drawable defaultBackground,
			Date date) {

		showBackground(canvas, defaultBackground, backgroundPresent);

		ArrayList<IDatewiseOnDuty> leaves = (ArrayList<IDatewiseOnDuty>) calendarView
				.getCache(date);

		if (leaves == null)
			return false;
		else {
			IDatewiseOnDuty record = getLastRecord(leaves);
			if (leaves.size() > 0) {
				RequestStatusEnum status = record.getRequestStatus();

				// Statuses are matched by their string form, ignoring case.
				if (status.toString().equalsIgnoreCase("Approved"))
					drawText(getActivity(), canvas, defaultBackground,
							textRect, "Approved",
							getResources().getColor(R.color.green));
				else if (status.toString().equalsIgnoreCase("Pending"))
					drawText(getActivity(), canvas, defaultBackground,
							textRect, "Pending",
							getResources().getColor(R.color.yellow));
				else if (status.toString().equalsIgnoreCase("Forwarded"))
					drawText(getActivity(), canvas, defaultBackground,
							textRect, "Forwarded",
							getResources().getColor(R.color.orange));
				else if (status.toString().equalsIgnoreCase("Rejected"))
					drawText(getActivity(), canvas, defaultBackground,
							textRect, "Rejected",
							getResources().getColor(R.color.red));
				return true;
			}
		}
		return false;
	}

	/**
	 * Requires a non-empty list; the last entry is the record added last for that day in
	 * onSuccess, i.e. the latest one in the response order.
	 */
	public IDatewiseOnDuty getLastRecord(ArrayList<IDatewiseOnDuty> leaves) {
		return leaves.get(leaves.size() - 1);
	}

	/**
	 * Copying the default drawable's state and bounds makes the replacement background fill
	 * exactly the same cell.
	 */
	public void showBackground(Canvas canvas, Drawable defaultBackground,
			Drawable background) {
		background.setState(defaultBackground.getState());
		background.setBounds(defaultBackground.getBounds());
		background.draw(canvas);
	}

	@Override
	public boolean onDrawDate(Canvas canvas, Drawable background, Date date,
			TextPaint textPaint, int posX, int posY) {
		return false;
	}

	/**
	 * Labels a day with its on-duty day type in the top-right corner: the from-date uses the
	 * record's from-day type, the to-date its to-day type, and days in between are full days. For
	 * a record from day 3 to day 5, day 3 uses the from type, day 5 the to type and day 4
	 * FULL_DAY; on a one-day record the from-date check wins.
	 */
	@Override
	public void onPostDraw(Canvas canvas, Drawable drawableNormal, Date date) {
		// Five dp converted to whole pixels for the corner margin.
		int margin = (int) (5 * oneDP);
		ArrayList<IDatewiseOnDuty> leaves = (ArrayList<IDatewiseOnDuty>) calendarView
				.getCache(date);
		if (leaves != null && leaves.size() > 0) {

			String text;
			LeaveDayTypeEnum dayType;

			IDatewiseOnDuty leave = getLastRecord(leaves);

			if (leave.getFromDate().equals(date))
				dayType = LeaveDayTypeEnum.getLeaveDayType(leave
						.getFromDayType());
			else if (leave.getToDate().equals(date))
				dayType = LeaveDayTypeEnum.getLeaveDayType(leave.getToDayType());

			else
				dayType = LeaveDayTypeEnum.FULL_DAY;
			Rect bounds = drawableNormal.getBounds();
			float textSize = getResources().getDimension(
					R.dimen.calendar_text_size);
			mTextPaint.setTextSize(textSize);
			if (!leave.getRequestStatus().isIntermediate())
				mTextPaint.setColor(getResources().getColor(
						R.color.colorPrimaryDark));
			else
				mTextPaint.setColor(getResources().getColor(R.color.colorPrimaryDark));

			// A day-type code that maps to no enum value leaves the cell without a label.
			if (dayType != null) {
				text = dayType.toString();
				mTextPaint.getTextBounds(text, 0, text.length(), textRect);
				// Right-aligns the text inside the margin and puts its baseline one text height
				// below the top margin; with right 200, top 0, margin 10, width 40 and height 12,
				// it draws at x 150, y 22.
				canvas.drawText(text, bounds.right - margin
						- textRect.width(), bounds.top + margin
						+ textRect.height(), mTextPaint);
			}
		}

	}

	@Override
	@Deprecated
	public CalendarView.State getEventState(Date date) {
		return CalendarView.State.NO_EVENT;
	}

	@Override
	public int getEventCount(Date date) {
		return -1;
	}

	@Override
	public void onDateClicked(Date date) {
		// Opens a dialog titled with the clicked date that lists every record cached for that day
		// through Adapter; a failure while building the dialog is logged rather than thrown.
		ArrayList<IDatewiseOnDuty> leaves = (ArrayList<IDatewiseOnDuty>) calendarView
				.getCache(date);
		if (leaves != null && leaves.size() > 0)
			try {
				Adapter a = new Adapter(leaves);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle(DateTimeHelper.MMM_DD_YYYY.format(date));
				builder.setAdapter(a, null);
				builder.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.setCancelable(true);
				builder.show();
			} catch (Exception ex) {
				CrystalLog.e(TAG, "Alert Dialog failed", ex);
			}
	}

	@Override
	public void onPageChange(Calendar calendar) {
		// The range starts at the date ApiMyDateWiseOD derives from the page calendar and ends one
		// second before 42 days (six weeks) after the calendar's own time; the passed Calendar is
		// moved in place.
		Date fromDate = ApiMyDateWiseOD.getFromDate(calendar);
		calendar.add(Calendar.DATE, 42);
		calendar.add(Calendar.SECOND, -1);
		Date toDate = calendar.getTime();
		requestCompleted = false;

		boolean requestSent;

		if (employeeId == -1)
			requestSent = service.getDateWiseDataInRange(fromDate, toDate, 2,
					this);
		else
			requestSent = service.getSubordinateDatewiseODDataInRange(
					employeeId, fromDate, toDate, this);
		// No dialog appears when no request was sent, or when the result already arrived during
		// the call.
		if (requestSent) {
			if (requestCompleted)
				return;
			if (progressDialog == null || !progressDialog.isShowing()) {
				FragmentActivity activity = getActivity();
				if (activity != null) {
					progressDialog = ProgressDialog.show(activity, null,
							getString(R.string.loading), true, true);
					progressDialog.setCanceledOnTouchOutside(true);
				}
			}
		}
	}

	/**
	 * Groups records by day in epoch milliseconds: a record from day 3 to day 5 is added to the
	 * lists for days 3, 4 and 5. Overlapping records share a day's list in response order, and the
	 * loop stops once the stepped date passes the to-date.
	 */
	@Override
	public void onSuccess(String requestId, List<IDatewiseOnDuty> records) {
		requestCompleted = true;
		if (progressDialog != null)
			progressDialog.dismiss();
		progressDialog = null;

		HashMap<Long, List<IDatewiseOnDuty>> hash = new HashMap<>();
		Calendar calendar = Calendar.getInstance();

		for (IDatewiseOnDuty r : records) {
			calendar.setTime(r.getFromDate());
			while (!calendar.getTime().after(r.getToDate())) {
				Date date = calendar.getTime();
				List<IDatewiseOnDuty> list = hash.get(date.getTime());
				if (list == null) {
					list = new ArrayList<IDatewiseOnDuty>();
					hash.put(date.getTime(), list);
				}
				list.add(r);
				calendar.add(Calendar.DATE, 1);
			}
		}

		for (Map.Entry<Long, List<IDatewiseOnDuty>> obj : hash.entrySet())
			calendarView.putCache(new Date(obj.getKey()), obj.getValue());
		// Forces the calendar to repaint so the new cache entries are drawn.
		calendarView.invalidate();
	}

	@Override
	public void onError(String requestId, int responseId) {
		// Marks the request finished so a pending onPageChange does not open a loading dialog
		// afterwards.
		requestCompleted = true;
		if (progressDialog != null)
			progressDialog.dismiss();
		progressDialog = null;
		DialogHelper.showDialog(getActivity(), null, requestId);
	}

	/**
	 * Supplies one row per record for the date dialog, showing from and to dates with their day
	 * types in italics, status, on-duty days, and remark sections only when present.
	 */
	public class Adapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<IDatewiseOnDuty> onDutys;

		public Adapter(ArrayList<IDatewiseOnDuty> onDutys) {
			this.onDutys = onDutys;
			inflater = LayoutInflater.from(getActivity());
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when no recycled view is supplied.
			if (convertView == null)
				convertView = inflater.inflate(R.layout.datewise_onduty_list_item,
						parent, false);

			IDatewiseOnDuty o = onDutys.get(position);
			ViewHolderMap holder = ViewHolderMap.getViewHolder(convertView);

			LeaveDayTypeEnum type = LeaveDayTypeEnum.getLeaveDayType(o
					.getFromDayType());

			String str = DateTimeHelper.MMM_DD_YYYY.format(o.getFromDate())
					+ "<i> " + "(" + type.toString() + ")" + "</i>";

			holder.getTextView(R.id.text_FromDate).setText(Html.fromHtml(str));

			type = LeaveDayTypeEnum.getLeaveDayType(o.getToDayType());

			str = DateTimeHelper.MMM_DD_YYYY.format(o.getToDate()) + "<i> "
					+ "(" + type.toString() + ")" + "</i>";
			holder.getTextView(R.id.text_ToDate).setText(Html.fromHtml(str));

			holder.getTextView(R.id.text_Status).setText(
					o.getRequestStatus().toString());
			holder.getTextView(R.id.text_LeaveDays).setText(
					o.getODDays().toString());

			// Both branches set visibility because a recycled row may still show a previous
			// record's remarks.
			if (!(StringUtil.isNullOrEmpty(o.getReason()))) {
				holder.getTextView(R.id.textRemarks).setText(o.getReason());
				holder.getView(R.id.layoutRemarks).setVisibility(View.VISIBLE);
			} else
				holder.getView(R.id.layoutRemarks).setVisibility(View.GONE);

			// Same show-or-hide handling for the rejection reason, for the same reason.
			if (!(StringUtil.isNullOrEmpty(o.getRejectReason()))) {
				holder.getTextView(R.id.textRejectReason).setText(
						o.getRejectReason());
				holder.getView(R.id.layoutRejectReason).setVisibility(
						View.VISIBLE);
			} else
				holder.getView(R.id.layoutRejectReason).setVisibility(View.GONE);

			return convertView;
		}
	}

	public static MyDatewiseOnDutyFragment create() {
		return new MyDatewiseOnDutyFragment();
	}

	/**
	 * Both the name and the id must be present for the fragment to show and load the subordinate's
	 * data rather than the user's own.
	 */
	public static MyDatewiseOnDutyFragment createForEmployee(
			ApiMySubordinate mySubordinate) {

		MyDatewiseOnDutyFragment frag = new MyDatewiseOnDutyFragment();
		Bundle bundle = new Bundle();
		bundle.putString(EMPLOYEE, mySubordinate.getAssociateName());
		bundle.putInt(ID, mySubordinate.getEmployeeId());
		frag.setArguments(bundle);
		return frag;
	}

}
