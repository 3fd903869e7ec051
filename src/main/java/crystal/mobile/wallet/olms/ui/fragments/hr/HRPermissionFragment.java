/*
 * Shows one employee's permission requests on a paged calendar. Each calendar page change requests
 * the entries for that page from PermissionService, with this fragment as the listener, and shows
 * a progress dialog. On success the entries are grouped by day and stored in the calendar's
 * per-date cache. The draw callbacks then read that cache for each date and paint a background, a
 * status label and the times of the day's last entry. Tapping a date opens a dialog that lists
 * every entry for that day through the inner Adapter.
 */
package crystal.mobile.wallet.olms.ui.fragments.hr;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import crystal.mobile.wallet.olms.beans.ApiMyAggregateData;
import crystal.mobile.wallet.olms.beans.ApiMyPermission;
import crystal.mobile.wallet.olms.beans.IPermissionOnDuty;
import crystal.mobile.wallet.olms.beans.RequestStatusEnum;
import crystal.mobile.wallet.olms.services.PermissionService;
import crystal.mobile.wallet.util.DummyFragment;
import crystal.mobile.wallet.util.LegendAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HRPermissionFragment extends DummyFragment implements OnDayListener, OnCalendarDrawListener, CalendarView.OnPageChangeListener, RequestListener<List<IPermissionOnDuty>> {
	public final static ApiMyPermission NULL_PERMISSION = new ApiMyPermission();
	public static final String TAG = HRPermissionFragment.class.getSimpleName();
	/**
	 * Bundle key for the employee id. createForEmployee writes it and onCreate reads it back.
	 */
	private static final String ID = "mypermission";
	/**
	 * Bundle key for the employee's display name. When it is absent, onCreateView hides the name
	 * label.
	 */
	private static final String EMPLOYEE = "EmployeeName";
	protected PermissionService service;
	protected ProgressDialog progressDialog;
	protected CalendarView calendarView;
	public TextView textLastSync;
	protected Drawable backgroundPresent;
	protected Drawable background;
	protected Drawable backgroundGreen;
	protected Drawable backgroundRed;
	protected Drawable backgroundYellow;
	private Drawable backgroundBlue;
	private TextPaint mTextPaint;
	private Rect textRect;
	private float oneDP;
	/**
	 * Set to false just before each request and to true by onSuccess and onError. onPageChange
	 * checks it right after the request call, so a request that completes synchronously never
	 * leaves a progress dialog open.
	 */
	protected boolean requestCompleted = false;
    /**
     * Stays -1 only until onCreate runs. If the argument is missing, Bundle.getInt returns 0
     * instead.
     */
    private int employeeId=-1;
	public String empName;
	private TextView textEmployee;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		service = new PermissionService(getActivity());
		// Needs non-null arguments, so the fragment must be created through createForEmployee or
		// given an equivalent Bundle.
		employeeId = getArguments().getInt(ID);
		empName=getArguments().getString(EMPLOYEE);

		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_refresh, menu);
		// Drops the refresh action from the shared menu resource and keeps its other items.
		// onOptionsItemSelected handles action_help.
		menu.removeItem(R.id.action_refresh);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.action_help) {
			showLegends();
		}
		return super.onOptionsItemSelected(item);
	}

	public void showLegends(){
		// Each legend entry pairs a fixed ARGB colour with a label. These colours are separate
		// from the R.color values used in onPreDraw, so changing one set does not update the
		// other.
		LegendAdapter.LegendItem itemApproved = new LegendAdapter.LegendItem(0xFF049E25, getString(R.string.approved_label));
		LegendAdapter.LegendItem itemPendingorForwarded = new LegendAdapter.LegendItem(0xFFEEF204, getString(R.string.pending_forward));
		LegendAdapter.LegendItem itemRejectedorCancelled = new LegendAdapter.LegendItem(0xFFF83A3A, getString(R.string.rejected_cancel));

		new LegendAdapter().showLegend(getActivity(), itemApproved, itemPendingorForwarded,itemRejectedorCancelled);
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.calendar_sync_layout, container, false);
		calendarView = (CalendarView) view.findViewById(R.id.calendarView);
		// This fragment receives day taps, per-cell drawing and page changes. The page-change
		// callback is what starts data loading.
		calendarView.setOnDayListener(this);
		calendarView.setOnDrawListener(this);
		calendarView.setShowEventCount(false);
		calendarView.setOnPageChangeListener(this);
		// The drawables are loaded once per view and shared by every cell. showBackground
		// overwrites their state and bounds on each draw.
		backgroundGreen = getResources().getDrawable(R.drawable.leavereq_cell_greenbgrnd);
		backgroundYellow = getResources().getDrawable(R.drawable.leavereq_cell_yellowbgrnd);
		backgroundBlue = getResources().getDrawable(R.drawable.leavereq_cell_bluebgrnd);
		backgroundRed = getResources().getDrawable(R.drawable.leavereq_cell_redbgrnd);
		backgroundPresent = getResources().getDrawable(R.drawable.attendance_cell_present);
		mTextPaint = new TextPaint();
		textRect = new Rect();
		// Pixels per dp. For example, at a density of 2.0 the 5 dp padding in onPostDraw becomes
		// 10 px.
		oneDP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

		showTextLastSync(view);

		textEmployee=(TextView) view.findViewById(R.id.textEmployee);
		// A null name means the Bundle had no EmployeeName entry, so the label is removed from the
		// layout.
		if(empName==null){
			textEmployee.setVisibility(View.GONE);
		}
		else{
			textEmployee.setVisibility(View.VISIBLE);
			textEmployee.setText(empName);
		}
		return view;
	}

    /**
     * Looks up the last-sync label, keeps it in textLastSync and hides it, so this view shows no
     * sync time.
     */
    public void showTextLastSync(View view){
		textLastSync = (TextView) view.findViewById(R.id.textLastSync);
		textLastSync.setVisibility(View.GONE);
	}

	@Override
	public boolean onPreDraw(Canvas canvas, Drawable dayBackground, Date date) {
		// backgroundPresent is painted for every date, including dates with nothing cached, before
		// the cache is checked.
		showBackground(canvas, dayBackground, backgroundPresent);
		// The cast holds because onSuccess only stores ArrayList instances.
		ArrayList<IPermissionOnDuty> record = (ArrayList<IPermissionOnDuty>) calendarView.getCache(date);
		if(record == null) {
			return false;
		} else {
			// The list is never empty here, because onSuccess creates a day's list only when it
			// adds that list's first entry.
			IPermissionOnDuty lastData = getLastrecord(record);
			if(record != null){
				// If the entry has no entry date, no label is drawn and the method returns false.
				if(lastData.getEntryDate() != null){
					RequestStatusEnum status = lastData.getRequestStatus();
					// Matching uses the enum's toString, ignoring case. A status outside these
					// four draws no label but still returns true.
					if(status.toString().equalsIgnoreCase("Approved")){
						drawText(getActivity(), canvas, dayBackground, textRect, "Approved", getResources().getColor(R.color.green));
					} else if(status.toString().equalsIgnoreCase("Pending")){
						drawText(getActivity(), canvas, dayBackground, textRect, "Pending", getResources().getColor(R.color.yellow));
					}else if(status.toString().equalsIgnoreCase("Forwarded")){
						drawText(getActivity(), canvas, dayBackground, textRect, "Forwarded", getResources().getColor(R.color.orange));
					}else if(status.toString().equalsIgnoreCase("Rejected")){
						drawText(getActivity(), canvas, dayBackground, textRect, "Rejected", getResources().getColor(R.color.red));
					}
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the most recently added entry for the day, which follows the order of the service
	 * response. An empty list would throw IndexOutOfBoundsException.
	 */
	public IPermissionOnDuty getLastrecord(ArrayList<IPermissionOnDuty> record) {
		return record.get(record.size() -1);
	}

	/**
	 * Copying the cell drawable's state and bounds makes the status drawable fill exactly that
	 * cell and follow its current state.
	 */
	public void showBackground(Canvas canvas, Drawable dayBackground, Drawable status) {
		status.setState(dayBackground.getState());
		status.setBounds(dayBackground.getBounds());
		status.draw(canvas);
	}

	@Override
	@Deprecated
	public CalendarView.State getEventState(Date date) {
		return CalendarView.State.NO_EVENT;
	}

	@Override
	public int getEventCount(Date date) {
		// Returns -1 for every date. Counts are not displayed anyway, because onCreateView calls
		// setShowEventCount(false).
		return -1;
	}

	@Override
	public boolean onDrawDate(Canvas canvas, Drawable dayBackground, Date date, TextPaint datePaint, int x, int y) {
		return false;
	}

	@Override
	public void onPostDraw(Canvas canvas, Drawable dayBackground, Date date) {
		ArrayList<IPermissionOnDuty> record = (ArrayList<IPermissionOnDuty>) calendarView.getCache(date);
		if(record != null && record.size() > 0){
			IPermissionOnDuty data = getLastrecord(record);
			// Padding of 5 dp, truncated to whole pixels.
			int padding = (int)(oneDP * 5);

			String startTime = "";
			String endTime = "";

			// Both times must be present. If either is null, the strings stay empty and neither
			// time is drawn.
			if(data.getFromTime() != null && data.getToTime() != null){
				startTime = DateTimeHelper.HH_MM_12_HOURS.format(data.getFromTime()).toUpperCase();
				endTime = DateTimeHelper.HH_MM_12_HOURS.format(data.getToTime()).toUpperCase();
			}
			Rect bounds = dayBackground.getBounds();
			mTextPaint.setTextSize(getResources().getDimension(R.dimen.calendar_text_size));
			// Non-intermediate statuses get white text and intermediate ones get black.
			if(!data.getRequestStatus().isIntermediate()){
				mTextPaint.setColor(Color.WHITE);
			}else{
				mTextPaint.setColor(Color.BLACK);
			}
			if(startTime.length() > 0){
				// textRect is reused for measuring. The start time is right-aligned near the top:
				// with right=200, top=100, padding=10, width=40, height=12 it is drawn at x=150
				// with its baseline at y=122.
				mTextPaint.getTextBounds(startTime, 0, startTime.length(), textRect);
				canvas.drawText(startTime, bounds.right - padding - textRect.width(), bounds.top + padding + textRect.height(), mTextPaint);
			}
			if(endTime.length() > 0){
				mTextPaint.getTextBounds(endTime, 0, endTime.length(), textRect);
				// The end time is right-aligned with the same inset, and its baseline sits padding
				// pixels above the cell's bottom edge.
				canvas.drawText(endTime, bounds.right - padding - textRect.width(), bounds.bottom - padding, mTextPaint);
			}

		}
	}

	@Override
	public void onDraw(Canvas canvas, Drawable dayBackground, Date date) {
	}

	@Override
	public void onDateClicked(final Date date) {
		ArrayList<IPermissionOnDuty> item = (ArrayList<IPermissionOnDuty>) calendarView.getCache(date); 
		// A dialog opens only for dates that have a non-empty cached list. Other dates ignore
		// taps.
		if(item != null && item.size() > 0){
			try {
				Adapter adapter=new Adapter(item);
						
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());	
				builder.setTitle(DateTimeHelper.MMM_DD_YYYY.format(date));
				// The rows have no click listener; the dialog is only for viewing.
				builder.setAdapter(adapter, null);
				builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setCancelable(true);
				builder.show();
			} catch (Exception e) {
				// Any failure while building or showing the dialog is logged and otherwise
				// ignored.
				CrystalLog.e(TAG, "Alert Dialog failed", e);
			}
		}
	}
	
	/**
	 * Binds each of a day's entries to a list row. Because it calls getActivity() and
	 * getResources(), it must be used while the fragment is attached.
	 */
	public class Adapter extends BaseAdapter {
		private ArrayList<IPermissionOnDuty> permission;
		private LayoutInflater inflater;
		
		public Adapter(ArrayList<IPermissionOnDuty> item) {
			this.permission = item;
			inflater = LayoutInflater.from(getActivity());
		}
		@Override
		public int getCount() {
			return permission.size();
		}
		@Override
		public Object getItem(int position) {
			return permission.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			IPermissionOnDuty item = permission.get(position);
			if(convertView == null){
				convertView = inflater.inflate(R.layout.permission_list_item, parent, false);
			}
			ViewHolderMap map = ViewHolderMap.getViewHolder(convertView);
			
			map.getTextView(R.id.textonPrmStartTime).setText(item.getFromTime() == null ? "" : DateTimeHelper.HH_MM_12_HOURS.format(item.getFromTime()).toUpperCase());
			map.getTextView(R.id.textPrmEndTime).setText(item.getToTime() == null ? "" : DateTimeHelper.HH_MM_12_HOURS.format(item.getToTime()).toUpperCase());
			map.getTextView(R.id.textStatus).setText(item.getRequestStatus().toString());
			map.getTextView(R.id.textHours).setText(item.getHours());	
			map.getView(R.id.layoutRemarks).setVisibility(View.GONE);
			// The remarks row shows getRejectReason() and the reject-reason row shows getReason().
			// Each row is hidden when its string is null or empty.
			if(!StringUtil.isNullOrEmpty(item.getRejectReason())){
				map.getTextView(R.id.textRemarks).setText(item.getRejectReason());	
				map.getView(R.id.layoutRemarks).setVisibility(View.VISIBLE);
			}else{
				map.getView(R.id.layoutRemarks).setVisibility(View.GONE);
			}
			if(!StringUtil.isNullOrEmpty(item.getReason())){
				map.getTextView(R.id.textRejectReason).setText(item.getReason());	
				map.getView(R.id.layoutRejectReason).setVisibility(View.VISIBLE);
			}else{
				map.getView(R.id.layoutRejectReason).setVisibility(View.GONE);
			}

			// Both branches set a colour because recycled rows keep their old background. Even
			// positions get even_list_color.
			if (position % 2 == 0) {
				convertView.setBackgroundColor(getResources().getColor(R.color.even_list_color));
			} else {
				convertView.setBackgroundColor(getResources().getColor(R.color.odd_list_color));
			}
			return convertView;
		}
	}
	

	@Override
	public void onPageChange(Calendar start) {
		// start.add changes the caller's Calendar in place. The request range runs from
		// getFromDate(start) to 41 days after the page start.
		Date fromDate = ApiMyAggregateData.getFromDate(start);
        start.add(Calendar.DATE, 41);
        Date toDate = start.getTime();
		requestCompleted = false;
		service.getHRPermissionDataInRange(employeeId, fromDate, toDate, this);
		// A new dialog is shown only if none is showing and the request has not already finished.
		// If the user cancels it, the request still completes and fills the cache.
		if((progressDialog == null || !progressDialog.isShowing()) && !requestCompleted) {
			final FragmentActivity activity = getActivity();
			if(activity != null)
				progressDialog = ProgressDialog.show(activity, null, getString(R.string.loading), true, true);
		}
        if(progressDialog != null)
		progressDialog.setCanceledOnTouchOutside(true);

	}

	@Override
	public void onSuccess(String message, List<IPermissionOnDuty> data) {
		requestCompleted = true;
		if(progressDialog != null)
			progressDialog.dismiss();
		// Clearing the reference lets the next page change create a new dialog.
		progressDialog = null;

		// group the entries by day before caching them in the calendar
		HashMap<Long, List<IPermissionOnDuty>> cacheMap = new HashMap<Long, List<IPermissionOnDuty>>();
		for(IPermissionOnDuty item : data) {
			// Entries are keyed by the millisecond value of getDatePart(entryDate). For example,
			// three entries where two share a date produce two lists, one of size 2 and one of
			// size 1, each in arrival order.
			Date date = DateTimeHelper.getDatePart(item.getEntryDate());
			List<IPermissionOnDuty> dayWise = cacheMap.get(date.getTime());
			if(dayWise == null) {
				dayWise = new ArrayList<IPermissionOnDuty>();
				cacheMap.put(date.getTime(),dayWise);
			}
			dayWise.add(item);
		}
		for(Map.Entry<Long, List<IPermissionOnDuty>> e : cacheMap.entrySet()) {
			Date key = new Date(e.getKey());
			List<IPermissionOnDuty> value = e.getValue();
			calendarView.putCache(key, value);
		}
		// Redraws the calendar so the cells pick up the new cache entries.
		calendarView.invalidate();
	}

	@Override
	public void onError(String message, int errorCode) {
		requestCompleted = true;
		if(progressDialog != null)
			progressDialog.dismiss();
		progressDialog = null;
		// The error dialog is skipped if the fragment is no longer attached to an activity.
		if(getActivity() == null) return;
		DialogHelper.showDialog(getActivity(), null, message);
	}
	
	public static HRPermissionFragment createForEmployee(ApiEmployeeInfo employee) {
		HRPermissionFragment ret = new HRPermissionFragment();
		Bundle arg = new Bundle();
		arg.putString(EMPLOYEE, employee.getAssociateName());
		// getEmployeeId() is unboxed by putInt, so a null id would throw here. HRReportFragment
		// checks for null before calling this.
		arg.putInt(ID, employee.getEmployeeId());
		ret.setArguments(arg);
		return ret;
	}
}
