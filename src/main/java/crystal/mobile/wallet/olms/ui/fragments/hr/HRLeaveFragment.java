/*
 * Shows one employee's leave requests on a month calendar. Each day is coloured by the status of
 * its leave, and tapping a day lists that day's requests in a dialog. Each page change asks
 * LeaveRequestService for a date range, and onSuccess spreads every returned request over each day
 * from its start date to its end date. Those per-day lists are stored in the CalendarView cache,
 * and the draw callbacks read the cache cell by cell: onPreDraw paints the background and a status
 * label, and onPostDraw adds the leave type's short name. The employee id and name arrive as
 * fragment arguments, normally set by createForEmployee.
 */
package crystal.mobile.wallet.olms.ui.fragments.hr;

import android.app.ProgressDialog;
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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.DialogHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.core.util.ViewHolderMap;
import crystal.mobile.wallet.core.views.CalendarView;
import crystal.mobile.wallet.core.views.OnCalendarDrawListener;
import crystal.mobile.wallet.core.views.OnDayListener;
import crystal.mobile.wallet.models.ApiEmployeeInfo;
import crystal.mobile.wallet.olms.beans.ApiLeaveType;
import crystal.mobile.wallet.olms.beans.ApiMyAggregateData;
import crystal.mobile.wallet.olms.beans.ILeaveRequest;
import crystal.mobile.wallet.olms.beans.LeaveDayTypeEnum;
import crystal.mobile.wallet.olms.beans.RequestStatusEnum;
import crystal.mobile.wallet.olms.services.LeaveRequestService;
import crystal.mobile.wallet.util.DummyFragment;
import crystal.mobile.wallet.util.LegendAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HRLeaveFragment extends DummyFragment implements OnDayListener,
		OnCalendarDrawListener, CalendarView.OnPageChangeListener, RequestListener<List<ILeaveRequest>> {
	public static final String TAG = HRLeaveFragment.class.getSimpleName();

	/**
	 * Argument keys that createForEmployee writes and onCreate reads back, so the two must stay in
	 * step.
	 */
	private static final String EMPLOYEE = "EmployeeName";
	private static final String ID = "LeaveId";
	protected CalendarView calendarView;
	protected ProgressDialog progressDialog;
	protected Drawable backgroundGreen;
	protected Drawable backgroundRed;
	protected Drawable backgroundYellow;
	protected Drawable backgroundBlue;
	public TextView textLastSync;
	public TextView textEmployee;
	protected LeaveRequestService service;
	/**
	 * Set to false just before each request and to true by onSuccess or onError, so onPageChange
	 * can tell whether the service already answered before it returned.
	 */
	protected boolean requestCompleted;
	/**
	 * Stays -1 when no id argument was supplied, and that value is then sent as the employee id in
	 * every range request.
	 */
	private int employeeId = -1;
	public String empName;
	protected TextPaint mTextPaint;
	protected Rect textRect;
	/**
	 * Pixels per density-independent pixel on this screen, used to scale the 5dp text margin; with
	 * a density of 2 it is 2.0, which gives a 10 pixel margin.
	 */
	protected float oneDP;
	protected Drawable backgroundPresent;
	protected Drawable background;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		service = new LeaveRequestService(getActivity());
		// Missing argument keys leave the field defaults in place, -1 for the id and null for the
		// name.
		getEmployeeId();
		getEmployeeName();
		setHasOptionsMenu(true);
	}

	/**
	 * Stores the name into empName rather than returning it; absent arguments leave empName null,
	 * which later hides the employee label.
	 */
	public void getEmployeeName() {
		if (getArguments() != null && getArguments().containsKey(EMPLOYEE)) {
			empName = getArguments().getString(EMPLOYEE);
		}
	}

	/**
	 * getInt is called only when the key exists, so employeeId otherwise keeps -1.
	 */
	public void getEmployeeId() {
		if (getArguments() != null && getArguments().containsKey(ID)) {
			employeeId = getArguments().getInt(ID);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The shared refresh menu is reused with its refresh item removed, leaving the help item,
		// which opens the colour legend.
		inflater.inflate(R.menu.menu_refresh, menu);
		menu.removeItem(R.id.action_refresh);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_help) {
			showLegends();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.calendar_sync_layout, container,
				false);
		calendarView = view.findViewById(R.id.calendarView);
		calendarView.setOnDayListener(this);
		calendarView.setOnDrawListener(this);
		// Days show leave through the draw callbacks instead of an event count.
		calendarView.setShowEventCount(false);
		calendarView.setOnPageChangeListener(this);
		// Cell drawables are loaded once here rather than on every cell draw.
		backgroundGreen = getResources().getDrawable(
				R.drawable.leavereq_cell_greenbgrnd);
		backgroundYellow = getResources().getDrawable(
				R.drawable.leavereq_cell_yellowbgrnd);
		backgroundBlue = getResources().getDrawable(
				R.drawable.leavereq_cell_bluebgrnd);
		backgroundRed = getResources().getDrawable(
				R.drawable.leavereq_cell_redbgrnd);
		backgroundPresent = getResources().getDrawable(R.drawable.attendance_cell_present);
		// The paint and rect are reused for every cell in onPostDraw, so nothing is allocated
		// while drawing.
		this.mTextPaint = new TextPaint();
		textRect = new Rect();
		oneDP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f,
				getResources().getDisplayMetrics());
		textLastSync = view.findViewById(R.id.textLastSync);
		textLastSync.setVisibility(View.GONE);
		textEmployee = view.findViewById(R.id.textEmployee);
		// The name label appears only when an employee name was passed in.
		if (empName == null) {
			textEmployee.setVisibility(View.GONE);
		} else {
			textEmployee.setVisibility(View.VISIBLE);
			textEmployee.setText(empName);
		}
		return view;
	}

	public void showLegends(){
		// Each legend entry pairs a fixed opaque colour with a status label, and pending and
		// forwarded share one entry.
		LegendAdapter.LegendItem approved = new LegendAdapter.LegendItem(0xFF049E25,getString(R.string.approved_label));
		LegendAdapter.LegendItem pending = new LegendAdapter.LegendItem(0xFFEEF204, getString(R.string.pending_forward));
		LegendAdapter.LegendItem rejected = new LegendAdapter.LegendItem(0xFFF83A3A, getString(R.string.rejected_cancel));
		LegendAdapter legendAdapter = new LegendAdapter();
		legendAdapter.showLegend(getActivity(), approved, pending, rejected);
	}

	/*
	 * (non-Javadoc)
	 * @see crystal.mobile.wallet.core.views.OnCalendarDrawListener#
	 * onPreDraw(android.graphics.Canvas, android.graphics.drawable.Drawable,
	 * java.util.Date)
	 */
	@Override
	public boolean onPreDraw(Canvas canvas, Drawable cellBackground, Date date) {
		// The present background is painted on every cell, with or without leave, before any leave
		// label is added.
		showBackground(canvas, cellBackground, backgroundPresent);
		ArrayList<ILeaveRequest> leaveList = (ArrayList<ILeaveRequest>) calendarView.getCache(date);
		if (leaveList != null&& leaveList.size() >0){
			// When several requests cover the same day, only the last one decides the label, which
			// is the last covering request in the service's response order.
			RequestStatusEnum leaveStatus = getLastRecord(leaveList).getLeaveStatus();
			// The status is matched on its text, ignoring case; any other status gets no label but
			// the method still returns true.
			if(leaveStatus.toString().equalsIgnoreCase("Approved")){
				drawText(getActivity(), canvas, cellBackground,textRect,"Approved",  getResources().getColor(R.color.green));
			}else if(leaveStatus.toString().equalsIgnoreCase("Pending")){
				drawText(getActivity(), canvas, cellBackground,textRect,"Pending",  getResources().getColor(R.color.yellow));
			}else if(leaveStatus.toString().equalsIgnoreCase("Forwarded")){
				drawText(getActivity(), canvas, cellBackground,textRect,"Forwarded",  getResources().getColor(R.color.orange));
			}else if(leaveStatus.toString().equalsIgnoreCase("Rejected")){
				drawText(getActivity(), canvas, cellBackground,textRect,"Rejected",  getResources().getColor(R.color.red));
			}
			return true;
		}
		return false;
	}

	public ILeaveRequest getLastRecord(ArrayList<ILeaveRequest> leaveRequestList){
		// Callers check that the list is non-empty first, because an empty list would throw
		// IndexOutOfBoundsException.
		return leaveRequestList.get(leaveRequestList.size() - 1);
	}
	public void showBackground(Canvas canvas, Drawable cellBackground,
							   Drawable requiredDrawable) {
		// Copying the state and bounds makes the drawable take the cell's current state and fill
		// exactly its rectangle.
		requiredDrawable.setState(cellBackground.getState());
		requiredDrawable.setBounds(cellBackground.getBounds());
		requiredDrawable.draw(canvas);
	}

	/*
	 * (non-Javadoc)
	 * @see crystal.mobile.wallet.core.views.OnCalendarDrawListener#onPostDraw(
	 * android.graphics.Canvas, android.graphics.drawable.Drawable,
	 * java.util.Date)
	 */
	@Override
	public void onPostDraw(Canvas canvas, Drawable cellBackground, Date date) {
		ArrayList<ILeaveRequest> leaveList = (ArrayList<ILeaveRequest>) calendarView
				.getCache(date);
		if (leaveList != null && leaveList.size() > 0) {
			int margin = (int) (5 * oneDP);
			// As in onPreDraw, the last request for the day supplies the leave type; a null type
			// leaves shortName empty, so nothing is drawn.
			ApiLeaveType leaveType = getLastRecord( leaveList).getLeaveType(getActivity());
			String shortName = "";
			if (leaveType != null) {
				shortName = leaveType.getShortName().toUpperCase();
			}
			Rect bounds = cellBackground.getBounds();
			mTextPaint.setTextSize(getResources().getDimension(
					R.dimen.calendar_text_size));
			if(!getLastRecord( leaveList).getLeaveStatus().isIntermediate()){
				mTextPaint.setColor(getResources().getColor(R.color.colorPrimaryDark));
			} else {
				mTextPaint.setColor(getResources().getColor(R.color.colorPrimaryDark));
			}
			if (shortName.length() > 0) {
				mTextPaint.getTextBounds(shortName, 0, shortName.length(), textRect);
				// The text is right-aligned inside the margin: x = right − margin − width and
				// baseline y = top + margin + height. For a cell with right 200 and top 50, a
				// margin of 10 and text 30 by 12, it is drawn at x=160, y=72.
				canvas.drawText(shortName, bounds.right - margin - textRect.width(), bounds.top + margin + textRect.height(), mTextPaint);
			}
		}
	}

	@Override
	public CalendarView.State getEventState(Date date) {
		// NO_EVENT for every date, since leave is shown only through the draw callbacks.
		return CalendarView.State.NO_EVENT;
	}

	/*
	 * (non-Javadoc)
	 * @see crystal.mobile.wallet.core.views.OnDayListener#onDateClicked(java.
	 * util.Date)
	 */
	@Override
	public void onDateClicked(Date date) {
		// Tapping a day with no cached leave does nothing.
		ArrayList<ILeaveRequest> leaveList = (ArrayList<ILeaveRequest>) calendarView
				.getCache(date);
		if (leaveList != null && leaveList.size() > 0) {
			try {
				// The adapter's rows are disabled, so the builder is given a null click listener.
				Adapter adapter = new Adapter(leaveList);
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setAdapter(adapter, null);
				String titleDate = DateTimeHelper.MMM_DD_YYYY.format(date);
				builder.setTitle(titleDate);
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
			} catch (Exception e) {
				CrystalLog.e(TAG, "Alert Dialog failed", e);
			}
		}
	}

	@Override
	public void onPageChange(Calendar calendar) {
		// The end date is the passed calendar moved 41 days forward, and this changes the caller's
		// Calendar object in place.
		Date startDate = ApiMyAggregateData.getFromDate(calendar);
		calendar.add(Calendar.DAY_OF_MONTH, 41);
		Date endDate = calendar.getTime();
		requestCompleted = false;
		// If the service calls back before returning, requestCompleted is already true and no
		// progress dialog is shown.
		service.getHRLeaveDataInRange(employeeId, startDate, endDate, this);
		if ((progressDialog == null || !progressDialog.isShowing()) && !requestCompleted) {
			FragmentActivity activity = getActivity();
			if (activity != null) {
				// Shown as indeterminate and cancelable, and only while the fragment is attached
				// to an activity.
				progressDialog = ProgressDialog.show(activity, null, getString(R.string.loading), true, true);
			}
		}
		if (progressDialog != null) {
			// Nothing in this class cancels the request when the dialog is dismissed.
			progressDialog.setCanceledOnTouchOutside(true);
		}

	}

	@Override
	public void onSuccess(String requestName, List<ILeaveRequest> requestObject) {
		requestCompleted = true;
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// Cleared so that the next page change creates a fresh dialog.
		progressDialog = null;
		 HashMap<Long, List<ILeaveRequest>> leaveMap = new HashMap<Long, List<ILeaveRequest>>();

		 // Register each request on every day from its start to its end date
		 Calendar calendar = Calendar.getInstance();
		 // A request from the 3rd to the 5th is added under three keys, one day apart, each
		 // keeping the start date's time of day; a to-date before the from-date adds nothing.
		 for (ILeaveRequest leaveRequest : requestObject) {
			 calendar.setTime(leaveRequest.getFromDate());
			 while(true){
				 // The to-date is inclusive, because the loop stops only once the day is strictly
				 // after it.
				 if(calendar.getTime().after(leaveRequest.getToDate())){
					 break;
				 }
				 Date activityDate = calendar.getTime();
				 // Keys are millisecond instants, so overlapping requests land in one list only
				 // when their stepped days fall on the same instant, and they are appended in
				 // response order.
				 List<ILeaveRequest> list = leaveMap.get(activityDate.getTime());
				 if (list == null) {
					 list = new ArrayList<>();
					 leaveMap.put(activityDate.getTime(), list);
				 }
				 list.add(leaveRequest);
				 calendar.add(Calendar.DAY_OF_MONTH, 1);
			 }
		 }

		 for (Map.Entry<Long, List<ILeaveRequest>> entry : leaveMap.entrySet()) {
			 // This only adds entries; nothing here removes days that are absent from this
			 // response.
			 calendarView.putCache(new Date(entry.getKey()), entry.getValue());
		 }
		 calendarView.invalidate();
	}

	@Override
	public void onError(String errorMessage, int requestCode) {
		// Marks completion as onSuccess does, so an error reported before the service returns also
		// suppresses the progress dialog.
		requestCompleted = true;
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		DialogHelper.showDialog(getActivity(), null, errorMessage);
	}

	/**
	 * Stores the associate name and employee id under the keys that onCreate reads.
	 */
	public static HRLeaveFragment createForEmployee(ApiEmployeeInfo employee) {
		HRLeaveFragment fragment = new HRLeaveFragment();
		Bundle bundle = new Bundle();
		bundle.putString(EMPLOYEE, employee.getAssociateName());
		bundle.putInt(ID, employee.getEmployeeId());
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public int getEventCount(Date date) {
		return -1;
	}

	@Override
	public void onDraw(Canvas canvas, Drawable cellBackground, Date date) {
	}

	@Override
	public boolean onDrawDate(Canvas canvas, Drawable cellBackground, Date date,
			TextPaint paint, int x, int y) {
		// Does no custom date drawing for any cell.
		return false;
	}


	/**
	 * Read-only adapter for the tapped day's dialog, holding the same list object that the cache
	 * holds.
	 */
	public class Adapter  extends BaseAdapter{

		private List<ILeaveRequest> lvRequests;
		private LayoutInflater inflater;

		public Adapter(List<ILeaveRequest> lvRequests) {
			this.lvRequests = lvRequests;
			this.inflater = LayoutInflater.from(getActivity());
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
			// Every row is disabled, so taps in the dialog list do nothing.
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// convertView is recycled, and every field below, visibility included, is set on each
			// call so a reused row never shows stale remarks.
			if (view == null) {
				view = inflater.inflate(R.layout.my_leave_list_item, parent, false);
			}
			ILeaveRequest leaveRequest = lvRequests.get(position);
			ApiLeaveType leaveTypeName = leaveRequest.getLeaveType(getActivity());
			ViewHolderMap viewHolder = ViewHolderMap.getViewHolder(view);
			if (leaveTypeName == null){
				viewHolder.getTextView(R.id.text_LeaveType).setText(getString(R.string.unkown));
			} else {
				viewHolder.getTextView(R.id.text_LeaveType).setText(leaveTypeName.getDescription());
			}
			LeaveDayTypeEnum fromDayType =LeaveDayTypeEnum.getLeaveDayType(leaveRequest.getFromDayType());
			// The day type is appended in italics through HTML after the formatted date.
			String fromDate = DateTimeHelper.MMM_DD_YYYY.format(leaveRequest.getFromDate()) + "<i> " +
					"(" + fromDayType.toString() + ")</i>";
			viewHolder.getTextView(R.id.text_FromDate).setText(Html.fromHtml(fromDate));
			LeaveDayTypeEnum toDayType =LeaveDayTypeEnum.getLeaveDayType(leaveRequest.getToDayType());

			String toDate = DateTimeHelper.MMM_DD_YYYY.format(leaveRequest.getToDate()) + "<i> " +
					"(" + toDayType.toString() + ")</i>";
			viewHolder.getTextView(R.id.text_ToDate).setText(Html.fromHtml(toDate));
			viewHolder.getTextView(R.id.text_LeaveDays).setText(String.valueOf(leaveRequest.getLeaveDays()));
			viewHolder.getTextView(R.id.text_Status).setText(leaveRequest.getLeaveStatus().toString().trim());
			// The remark and rejection sections are hidden when their text is null or empty.
			if(StringUtil.isNullOrEmpty(leaveRequest.getReason())){
				viewHolder.getView(R.id.layoutRemarks).setVisibility(View.GONE);
			}else{
				viewHolder.getView(R.id.layoutRemarks).setVisibility(View.VISIBLE);
				viewHolder.getTextView(R.id.textRemarks).setText(leaveRequest.getReason());
			}
			if(StringUtil.isNullOrEmpty(leaveRequest.getRejectReason())){
				viewHolder.getView(R.id.layoutRejectReason).setVisibility(View.GONE);
			}else{
				viewHolder.getView(R.id.layoutRejectReason).setVisibility(View.VISIBLE);
				viewHolder.getTextView(R.id.textRejectReason).setText(leaveRequest.getRejectReason());
			}
			// Rows alternate colours, with even positions (0, 2, …) getting the even colour.
			if(position%2==0){
				view.setBackgroundColor(getResources().getColor(R.color.even_list_color));
			}else{
				view.setBackgroundColor(getResources().getColor(R.color.odd_list_color));
			}
			return view;
		}
	}

}
