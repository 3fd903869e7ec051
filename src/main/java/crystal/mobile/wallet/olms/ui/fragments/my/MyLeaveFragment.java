/*
 * Shows a month calendar of leave requests, either the signed-in user's own or, when the fragment
 * arguments carry an employee id, that subordinate's. Each calendar page change asks
 * LeaveRequestService for a 42-day range, and the service reports back through onSuccess or
 * onError. onSuccess spreads each request over every day it covers and stores the per-day lists in
 * the calendar view's cache. The draw callbacks and the date-click dialog then read that cache.
 * The refresh action runs a ManualSync with a single task, and the field progressDialog is shared
 * by refresh and page loads.
 */
package crystal.mobile.wallet.olms.ui.fragments.my;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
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
import crystal.mobile.wallet.olms.beans.ApiLeaveType;
import crystal.mobile.wallet.olms.beans.ApiMyLeave;
import crystal.mobile.wallet.olms.beans.ApiSubLeave;
import crystal.mobile.wallet.olms.beans.ILeaveRequest;
import crystal.mobile.wallet.olms.beans.LeaveDayTypeEnum;
import crystal.mobile.wallet.olms.beans.RequestStatusEnum;
import crystal.mobile.wallet.olms.services.LeaveRequestService;
import crystal.mobile.wallet.util.DummyFragment;
import crystal.mobile.wallet.util.Helper;
import crystal.mobile.wallet.util.LegendAdapter;
import crystal.mobile.wallet.util.LegendAdapter.LegendItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyLeaveFragment extends DummyFragment implements OnDayListener,
        OnCalendarDrawListener, CalendarView.OnPageChangeListener, RequestListener<List<ILeaveRequest>> {
    public static final String TAG = "MyLeaveFragment";

    /**
     * Argument keys written by createForEmployee and read back in onCreate.
     */
    private static final String EMPLOYEE = "EmployeeName";
    private static final String ID = "LeaveId";

    protected CalendarView calendarView;
    protected ProgressDialog progressDialog;

    protected LeaveRequestService service;

    protected TextPaint mTextPaint;
    protected Rect textRect;
    /**
     * Pixels per density-independent pixel, used to scale the 5dp text margin in onPostDraw.
     */
    protected float oneDP;


    protected Drawable backgroundPresent;
    protected Drawable backgroundRed, backgroundGreen, backgroundYellow;
    private Drawable backgroundBlue;
    protected Drawable background;

    /**
     * Stays -1 unless arguments supply an id; -1 selects the user's own leave in refresh, onResume
     * and onPageChange.
     */
    private int employeeId = -1;
    public String empName;
    public TextView textEmployee;

    public TextView textLastSync;

    /**
     * Set false just before a range request and true by either callback, so onPageChange can tell
     * whether the service already answered during the call.
     */
    protected boolean requestCompleted;

    /**
     * Arguments are read here, before any view exists, so employeeId and empName are settled by
     * the time onCreateView and onResume use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        service = new LeaveRequestService(getActivity());
        getEmployeeId();
        getEmployeeName();
        setHasOptionsMenu(true);
    }

    /**
     * Leaves empName null when there are no arguments or no name key, which hides the employee
     * label and picks the own-leave last-sync date.
     */
    public void getEmployeeName() {
        if (getArguments() != null) {
            if (getArguments().containsKey(EMPLOYEE)) {
                empName = getArguments().getString(EMPLOYEE);
            }
        }
    }

    public void getEmployeeId() {
        if (getArguments() != null) {
            if (getArguments().containsKey(ID)) {
                employeeId = getArguments().getInt(ID);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_refresh, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_refresh) {
            onRefreshClicked();
        }
        if (id == R.id.action_help) {
            showLegends();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One sync task is chosen by employeeId: the user's own leave requests or the subordinate
     * leave data. Both callbacks close and null the shared dialog before doing anything else, so a
     * later page load can open a fresh one.
     */
    private void onRefreshClicked() {
        ManualSync sync = new ManualSync(getActivity()) {
            @Override protected void syncFailed() {
                if (progressDialog != null) progressDialog.dismiss();
                progressDialog = null;
                showToast(getString(R.string.unable_to_refresh));
            }

            @Override protected void syncCompleted() {
                if (progressDialog != null) progressDialog.dismiss();
                progressDialog = null;
                if (calendarView != null) {
                    // Clears the calendar's per-day cache after a successful sync.
                    calendarView.clearCache();
                }
                fillLastSync();
            }
        };
        List<SyncTask> tasks = new ArrayList<>();
        Context appCtx = getActivity().getApplicationContext();
        if (employeeId == -1)
            tasks.add(service.getMyLeaveRequestSyncHelper().getSyncTask(appCtx, sync,false));
        else
            tasks.add(service.getSubordinateLeaveSyncHelper().getSyncTask(appCtx, sync,false));
        // Avoids stacking a second dialog when one is already visible, for example if a page load
        // opened it.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.refreshing), true, true);
        }
        sync.start(tasks);
    }

    private void showToast(String msg) {
        FragmentActivity activity = getActivity();
        // getActivity is null once the fragment is detached, which can happen before a sync
        // callback arrives, so the toast is skipped then.
        if (activity != null) Util.showToast(activity, msg, Toast.LENGTH_SHORT);
    }

    /**
     * Registers this fragment as the calendar's day, draw and page listener, so all later calendar
     * callbacks land in this class. The status drawables are loaded here once and reused for every
     * cell.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.calendar_sync_layout, container, false);
        calendarView = (CalendarView) view.findViewById(R.id.calendarView);
        calendarView.setOnDayListener(this);
        calendarView.setOnDrawListener(this);
        calendarView.setShowEventCount(false);
        calendarView.setOnPageChangeListener(this);

        backgroundGreen = getResources().getDrawable(R.drawable.leavereq_cell_greenbgrnd);
        backgroundYellow = getResources().getDrawable(R.drawable.leavereq_cell_yellowbgrnd);
        backgroundBlue = getResources().getDrawable(R.drawable.leavereq_cell_bluebgrnd);
        backgroundRed = getResources().getDrawable(R.drawable.leavereq_cell_redbgrnd);
        backgroundPresent = getResources().getDrawable(R.drawable.attendance_cell_present);


        mTextPaint = new TextPaint();

        textRect = new Rect();
        oneDP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        showTextLastSync(view);
        textEmployee = (TextView) view.findViewById(R.id.textEmployee);
        // A null empName (own-leave mode) hides the employee label entirely.
        if (empName == null)
            textEmployee.setVisibility(View.GONE);
        else {
            textEmployee.setVisibility(View.VISIBLE);
            textEmployee.setText(empName);
        }
        return view;
    }

    public void showTextLastSync(View view) {
        textLastSync = (TextView) view.findViewById(R.id.textLastSync);
    }

    @Override public void onResume() {
        super.onResume();
        fillLastSync();
        // Refresh automatically when the last sync is older than one hour.
        if (DateTimeHelper.isManualRefreshRequired(employeeId == -1 ? service.getMyLeaveRequestLastSync() : service.getSubLeaveLastSync(), 3600000L)) {
            if (NetworkHelper.isNetworkAvailable(getActivity())) onRefreshClicked();
        }
    }

    /**
     * Chooses which last-sync date to show by empName rather than employeeId; a null date shows
     * the not-yet-synced text.
     */
    private void fillLastSync() {
        if (textLastSync == null) return;
        if (empName == null) {
            Date requestLastSync = service.getMyLeaveRequestLastSync();
            if (requestLastSync == null) textLastSync.setText(R.string.not_yet_synced);
            else textLastSync.setText(Helper.formatLastSync(getActivity(), requestLastSync));
        } else {
            Date subLeaveLastSync = service.getSubLeaveLastSync();
            if (subLeaveLastSync == null) textLastSync.setText(R.string.not_yet_synced);
            else
                textLastSync.setText(Helper.formatLastSync(getActivity(), subLeaveLastSync));
        }
    }

    /**
     * Builds three colour-and-label entries and hands them to LegendAdapter to display.
     */
    public void showLegends() {
        LegendItem approved = new LegendItem(
                 Color.parseColor("#FF049E25"),
                getString(R.string.approved_label));
        LegendItem pForward = new LegendItem(
                 Color.parseColor("#FFEEF204"),
                getString(R.string.pending_forward));
        LegendItem rejCancel = new LegendItem(
                Color.parseColor("#FFF83A3A"),
                getString(R.string.rejected_cancel));
        LegendAdapter legendAdapter = new LegendAdapter();
        legendAdapter.showLegend(getActivity(), approved, pForward, rejCancel);
    }


    /**
     * Always paints the present-day background first, then looks up the day's cached requests. It
     * returns false when there are none and true otherwise, even when the status matches none of
     * the four labels and no text is drawn.
     */
    @Override public boolean onPreDraw(Canvas canvas, Drawable Background, Date date) {

        showBackground(canvas, Background, backgroundPresent);
        ArrayList<ILeaveRequest> list = (ArrayList<ILeaveRequest>) calendarView.getCache(date);
        if (list == null || list.size() <= 0) {
            return false;
        }

        // When several requests cover one day, the last one added in onSuccess decides the label.
        ILeaveRequest request = getLastRecord(list);
        RequestStatusEnum status = request.getLeaveStatus();
        if (status.toString().equalsIgnoreCase("Approved"))
            drawText(getActivity(), canvas, Background, textRect, "Approved", getResources().getColor(R.color.green));
        else if (status.toString().equalsIgnoreCase("Pending"))
            drawText(getActivity(), canvas, Background, textRect, "Pending", getResources().getColor(R.color.yellow));
        else if (status.toString().equalsIgnoreCase("Forwarded"))
            drawText(getActivity(), canvas, Background, textRect, "Forwarded", getResources().getColor(R.color.orange));
        else if (status.toString().equalsIgnoreCase("Rejected"))
            drawText(getActivity(), canvas, Background, textRect, "Rejected", getResources().getColor(R.color.red));

        return true;
    }

    /**
     * Precondition: the list is non-empty; callers check the size first, since an empty list would
     * throw.
     */
    public ILeaveRequest getLastRecord(ArrayList<ILeaveRequest> list) {
        return list.get(list.size() - 1);
    }

    /**
     * The same drawable is reused for every cell, so its state and bounds are copied from the
     * cell's own background on each call before drawing.
     */
    public void showBackground(Canvas canvas, Drawable Background, Drawable backgroundPresent) {
        // Draw background for the cell.
        backgroundPresent.setState(Background.getState());
        backgroundPresent.setBounds(Background.getBounds());
        backgroundPresent.draw(canvas);
    }

    @Override
    public void onDraw(Canvas canvas, Drawable Background, Date date) {
    }

    /**
     * Draws the upper-cased short name of the leave type in the cell's top-right corner. With
     * oneDP of 2, the margin is 10 px, so text 30 px wide starts 40 px left of the right edge, and
     * its baseline sits 10 px plus the text height below the top.
     */
    @Override
    public void onPostDraw(Canvas canvas, Drawable Background, Date date) {
        ArrayList<ILeaveRequest> list = (ArrayList<ILeaveRequest>) calendarView.getCache(date);
        if (list == null || list.size() <= 0) {
            return;
        }
        final int margin = (int) (5 * oneDP);
        String leaveCode = "";
        ILeaveRequest request = getLastRecord(list);
        // A request without a leave type keeps leaveCode empty, so nothing is drawn.
        if (request.getLeaveType() != null) {
            leaveCode = request.getLeaveType().getShortName().toUpperCase();
        }


        Rect bounds = Background.getBounds();
        mTextPaint.setTextSize(getResources().getDimension(R.dimen.calendar_text_size));
        if (!getLastRecord(list).getLeaveStatus().isIntermediate()) {
            mTextPaint.setColor(getResources().getColor(R.color.colorPrimaryDark));
        } else
            mTextPaint.setColor(getResources().getColor(R.color.colorPrimaryDark));

        if (leaveCode.length() > 0) {
            // textRect is a shared scratch rectangle, refilled with the measured size of the code
            // each time.
            mTextPaint.getTextBounds(leaveCode, 0, leaveCode.length(), textRect);
            canvas.drawText(leaveCode, bounds.right - margin - textRect.width(),
                    bounds.top + margin + textRect.height(), mTextPaint);
        }
    }

    /**
     * Fixed returns: date text is not custom-drawn and no event count or state is reported; event
     * counts are already turned off in onCreateView.
     */
    @Override
    public boolean onDrawDate(Canvas canvas, Drawable background, Date date, TextPaint paint, int cellWidth, int cellHeight) {
        return false;
    }

    @Override
    public int getEventCount(Date date) {
        return -1;
    }

    @Override
    public CalendarView.State getEventState(Date date) {
        return CalendarView.State.NO_EVENT;
    }

    /**
     * Lists every request cached for the tapped day in a dialog titled with the date. Rows are
     * disabled by the adapter and the listener is null, so tapping a row does nothing. Failures
     * while building or showing the dialog are logged rather than thrown.
     */
    @Override
    public void onDateClicked(Date date) {

        ArrayList<ILeaveRequest> list = (ArrayList<ILeaveRequest>) calendarView.getCache(date);
        if (list == null || list.size() <= 0) return;
        try {
            Adapter adapter = new Adapter(list);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setAdapter(adapter, null);
            builder.setTitle(DateTimeHelper.MMM_DD_YYYY.format(date));
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setCancelable(true);
            builder.show();
        }catch (Exception e){
            CrystalLog.e(TAG,"Alert Dialog failed",e);
        }
    }

    /**
     * The passed calendar is changed in place. The end date is that calendar moved forward 42 days
     * and back one second, so a page calendar at 1 March 00:00:00 gives 11 April 23:59:59. The
     * start date comes from the bean's getFromDate instead.
     */
    @Override public void onPageChange(Calendar calendar) {
        if (employeeId == -1) {
            Date startDate = ApiMyLeave.getFromDate(calendar);
            calendar.add(Calendar.DATE, 42);
            calendar.add(Calendar.SECOND, -1);
            Date endDate = calendar.getTime();
            requestCompleted = false;
            if (service.getMyLeaveDataInRange(startDate, endDate, this)) {
                // If the service already called onSuccess or onError during this call, the dialog
                // is not opened, because nothing would be left to dismiss it.
                if (requestCompleted) return;
                if (progressDialog == null || !progressDialog.isShowing()) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        progressDialog = ProgressDialog.show(activity, null, getString(R.string.loading), true, true);
                        progressDialog.setCanceledOnTouchOutside(true);
                    }
                }
            }
        } else {
            // Same flow as the own-leave branch, but with the subordinate bean's start date and
            // the employee id passed to the service.
            Date startDate = ApiSubLeave.getFromDate(calendar);
            calendar.add(Calendar.DATE, 42);
            calendar.add(Calendar.SECOND, -1);
            Date endDate = calendar.getTime();
            requestCompleted = false;
            if (service.getSubordinateLeaveDataInRange(employeeId, startDate, endDate, this)) {
                if (requestCompleted) return;
                if (progressDialog == null || !progressDialog.isShowing()) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        progressDialog = ProgressDialog.show(activity, null, getString(R.string.loading), true, true);
                        progressDialog.setCanceledOnTouchOutside(true);
                    }
                }
            }
        }
    }

    /**
     * Builds a map from each day's epoch milliseconds to the requests covering it, then copies
     * every entry into the calendar cache and redraws. A request from 3 May to 5 May at the same
     * time of day yields keys for 3, 4 and 5 May. Requests sharing a day are appended in output
     * order.
     */
    @Override public void onSuccess(String reqName, List<ILeaveRequest> output) {
        requestCompleted = true;
        if (progressDialog != null) progressDialog.dismiss();
        progressDialog = null;
        Map<Long, List<ILeaveRequest>> cache;
        cache = new HashMap<>();
        Calendar calendar = Calendar.getInstance();
        for (ILeaveRequest request : output) {
            calendar.setTime(request.getFromDate());
            // Steps one calendar day at a time from the start date and stops once the cursor
            // passes the end date. A request whose end is before its start adds no days.
            while (true) {
                if (calendar.getTime().after(request.getToDate())) break;
                final Date date = calendar.getTime();
                List<ILeaveRequest> list = cache.get(date.getTime());
                if (list == null) {
                    list = new ArrayList<>();
                    cache.put(date.getTime(), list);
                }
                list.add(request);
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        for (Map.Entry<Long, List<ILeaveRequest>> entry : cache.entrySet()) {
            Date date = new Date(entry.getKey());
            calendarView.putCache(date, entry.getValue());
        }
        calendarView.invalidate();
    }

    /**
     * Marks the request finished so a still-running onPageChange will not open a loading dialog,
     * then shows the service's message.
     */
    @Override public void onError(String message, int errorCode) {
        requestCompleted = true;
        if (progressDialog != null) progressDialog.dismiss();
        progressDialog = null;
        DialogHelper.showDialog(getActivity(), null, message);
    }

    public static MyLeaveFragment create() {
        return new MyLeaveFragment();
    }

    /**
     * Stores the subordinate's name and id under the keys that onCreate reads, which switches the
     * new fragment into subordinate mode.
     */
    public static MyLeaveFragment createForEmployee(ApiMySubordinate subordinate) {
        MyLeaveFragment fragment = new MyLeaveFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EMPLOYEE, subordinate.getAssociateName());
        bundle.putInt(ID, subordinate.getEmployeeId());
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Backs the day dialog's list, with one row per leave request showing its type, dates with day
     * types, leave days, status, and optional remarks and reject reason.
     */
    public class Adapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<ILeaveRequest> lvRequests;

        public Adapter(List<ILeaveRequest> lvRequests) {
            this.lvRequests = lvRequests;
            inflater = LayoutInflater.from(MyLeaveFragment.this.getActivity());
        }

        @Override public int getCount() {
            return lvRequests.size();
        }

        @Override public Object getItem(int position) {
            return lvRequests.get(position);
        }

        @Override public long getItemId(int position) {
            return position;
        }

        /**
         * Every row is disabled, so the list is read-only.
         */
        @Override public boolean isEnabled(int position) {
            return false;
        }

        /**
         * Reuses convertView when given, and finds child views through ViewHolderMap. Every field
         * is set on each call, including the visibility of both optional sections, so a recycled
         * row never keeps another request's values.
         */
        @Override public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.my_leave_list_item, parent, false);
            }
            ILeaveRequest request = lvRequests.get(position);
            ApiLeaveType leave = request.getLeaveType();

            ViewHolderMap vh = ViewHolderMap.getViewHolder(convertView);

            // A request without a leave type shows the unknown string instead.
            if(leave == null){
                vh.getTextView(R.id.text_LeaveType).setText(getString(R.string.unkown));
            } else {
                vh.getTextView(R.id.text_LeaveType).setText(leave.getDescription());
            }

            LeaveDayTypeEnum fromDayTypeEnum =
                    LeaveDayTypeEnum.getLeaveDayType(request.getFromDayType());
            // The day type is wrapped in an italic tag and rendered with Html.fromHtml, so it
            // appears in italics after the formatted date.
            String datefrom = DateTimeHelper.MMM_DD_YYYY.format(request.getFromDate()) + "<i>" + " (" +
                    fromDayTypeEnum.toString() + ")</i>";
            vh.getTextView(R.id.text_FromDate).setText(Html.fromHtml(datefrom));

            LeaveDayTypeEnum toDayTypeEnum =
                    LeaveDayTypeEnum.getLeaveDayType(request.getToDayType());

            String dateTo = DateTimeHelper.MMM_DD_YYYY.format(request.getToDate()) + "<i>" + " (" +
                    toDayTypeEnum.toString() + ")</i>";
            vh.getTextView(R.id.text_ToDate).setText(Html.fromHtml(dateTo));
            vh.getTextView(R.id.text_LeaveDays).setText(request.getLeaveDays() + "");
            vh.getTextView(R.id.text_Status).setText(request.getLeaveStatus().toString().trim());

            // The remarks section is shown only when a reason is present, and the reject-reason
            // section below follows the same rule.
            if (StringUtil.isNullOrEmpty(request.getReason())) {
                vh.getView(R.id.layoutRemarks).setVisibility(View.GONE);
            } else {
                vh.getView(R.id.layoutRemarks).setVisibility(View.VISIBLE);
                vh.getTextView(R.id.textRemarks).setText(request.getReason());
            }

            if (StringUtil.isNullOrEmpty(request.getRejectReason())) {
                vh.getView(R.id.layoutRejectReason).setVisibility(View.GONE);
            } else {
                vh.getView(R.id.layoutRejectReason).setVisibility(View.VISIBLE);
                vh.getTextView(R.id.textRejectReason).setText(request.getRejectReason());
            }
            return convertView;
        }
    }
}
