/*
 * Shows leave and event requests on a month calendar, either for the signed-in user or, when built
 * with createForEmployee, for one subordinate (associateId not -1). onCreate reads the arguments,
 * and onCreateView registers this fragment as the calendar's day, draw and page listener. Each
 * page change requests a 42-day range, and onSuccess spreads every returned entry over each day it
 * covers in the calendar cache. The draw callbacks and the day-click dialog read only that cache.
 * A refresh, from the menu or automatically on resume, runs a ManualSync for the matching sync
 * helper, then clears the cache and updates the last-sync label.
 */
package crystal.mobile.wallet.timeattendance.ui.fragments.my;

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
import crystal.mobile.wallet.timeattendance.beans.ApiAttendanceEventType;
import crystal.mobile.wallet.timeattendance.beans.ApiMyAttendanceEventEntry;
import crystal.mobile.wallet.timeattendance.beans.ApiSubApprovalEventEntry;
import crystal.mobile.wallet.timeattendance.beans.DayTypeEnum;
import crystal.mobile.wallet.timeattendance.beans.EventRequestStatusEnum;
import crystal.mobile.wallet.timeattendance.beans.IEventEntry;
import crystal.mobile.wallet.timeattendance.service.AttendanceEventService;
import crystal.mobile.wallet.timeattendance.service.AttendanceRequestService;
import crystal.mobile.wallet.util.DummyFragment;
import crystal.mobile.wallet.util.Helper;
import crystal.mobile.wallet.util.LegendAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAttendanceLeaveFragment extends DummyFragment implements OnDayListener, OnCalendarDrawListener,
        CalendarView.OnPageChangeListener, RequestListener<List<IEventEntry>> {

    /**
     * Log tag used when the day dialog fails to open.
     */
    public static final String TAG = "MyAttendanceLeaveFragment";

    /**
     * One dialog is shared by refreshes and page loads; it is set to null after dismissal so the
     * next operation can show its own.
     */
    protected ProgressDialog progressDialog;

    protected CalendarView calendarView;

    protected AttendanceRequestService service;

    protected AttendanceEventService eventService;

    protected Drawable backgroundPresent, backgroundGreen;

    private Drawable backgroundBlue;

    /**
     * Set to false just before a page request and to true in onSuccess or onError. If the listener
     * already ran inside the request call, no loading dialog is shown.
     */
    protected boolean requestCompleted;

    protected TextPaint mTextPaint;

    protected Rect textRect;

    public TextView textEmployee;

    private static final String EMPLOYEE = "EmployeeName";

    private static final String ID = "AssociateId";

    private static final String CATEGORYID = "CategoryId";

    public String empName;

    private List<String> eventTypes;

    /**
     * -1 means the user's own requests; any other value selects the subordinate branch for
     * requests and syncs.
     */
    private int associateId = -1;

    public TextView textLastSync;

    /**
     * Pixels per density-independent pixel; for example, a density of 2 gives 2.0, so onPostDraw's
     * 5dp inset becomes 10 px.
     */
    protected float oneDP;

    /**
     * Sets only a category, so associateId stays -1 and empName null, and the fragment shows the
     * user's own requests.
     */
    public static MyAttendanceLeaveFragment create(String categoryId) {
        MyAttendanceLeaveFragment myAttendanceLeave = new MyAttendanceLeaveFragment();
        Bundle b = new Bundle();
        b.putString(CATEGORYID, categoryId);
        myAttendanceLeave.setArguments(b);
        return myAttendanceLeave;
    }

    public static MyAttendanceLeaveFragment createForEmployee(ApiMySubordinate subordinate, String categoryId) {
        MyAttendanceLeaveFragment myAttendanceLeave = new MyAttendanceLeaveFragment();
        Bundle b = new Bundle();
        b.putString(EMPLOYEE, subordinate.getAssociateName());
        b.putInt(ID, subordinate.getAssociateId());
        b.putString(CATEGORYID, categoryId);
        myAttendanceLeave.setArguments(b);
        return myAttendanceLeave;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        service = new AttendanceRequestService(getActivity());
        eventService = new AttendanceEventService(getActivity());
        // eventService has to be created first because getEventTypes calls it. The arguments are
        // read here so that empName is set before onCreateView decides whether to show the
        // employee label.
        getEventTypes();
        getEmployeeId();
        getEmployeeName();
        setHasOptionsMenu(true);
    }

    public void getEventTypes() {
        if (getArguments() != null) {
            if (getArguments().containsKey(CATEGORYID)) {

                String categoryId = getArguments().getString(CATEGORYID);
                // Without a category argument, eventTypes stays null, and that null is passed to
                // the range requests in onPageChange.
                eventTypes = eventService.getEventIds(categoryId);
            }
        }
    }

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
                associateId = getArguments().getInt(ID);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_refresh, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            onRefreshClicked();
        }
        if (item.getItemId() == R.id.action_help) {
            showLegends();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The sync helper is chosen by associateId. Each callback dismisses the progress dialog and
     * clears the field so a later refresh or page load can open a new one.
     */
    private void onRefreshClicked() {
        Context appContext = getActivity().getApplicationContext();
        ManualSync manualSync = new ManualSync(getActivity()) {

            @Override
            protected void syncFailed() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
                showToast(getString(R.string.unable_to_refresh));
            }

            @Override
            protected void syncCompleted() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
                if (calendarView != null) {
                    // Dropping cached days makes the calendar stop drawing entries loaded before
                    // the sync.
                    calendarView.clearCache();
                }
                fillLastSync();
            }
        };
        List<SyncTask> syncTask = new ArrayList<SyncTask>();
        if (associateId == -1) {
            syncTask.add(service.getMyRequestSyncHelper().getSyncTask(appContext, manualSync, false));
        } else {
            syncTask.add(service.getSubEntrySyncHelper().getSyncTask(appContext, manualSync, false));
        }
        // An already open dialog is reused instead of being stacked. It is indeterminate and
        // cancelable.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.refreshing), true, true);
        }
        manualSync.start(syncTask);
    }

    private void showToast(String msg) {
        FragmentActivity activity = getActivity();
        // getActivity returns null once the fragment is detached, which can happen when a sync
        // finishes late; the toast is skipped in that case.
        if (activity != null) {
            Util.showToast(activity, msg, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.calendar_sync_layout, container, false);
        calendarView = (CalendarView) view.findViewById(R.id.calendarView);
        calendarView.setOnDayListener(this);
        calendarView.setOnDrawListener(this);
        calendarView.setShowEventCount(false);
        calendarView.setOnPageChangeListener(this);
        backgroundPresent = getResources().getDrawable(
                R.drawable.attendance_cell_present);

        mTextPaint = new TextPaint();
        textRect = new Rect();
        // Converts 1 dp to pixels for the current screen.
        oneDP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics());
        showTextLastSync(view);
        textEmployee = (TextView) view.findViewById(R.id.textEmployee);
        // The employee name label appears only when the fragment was built for a subordinate.
        if (empName == null) {
            textEmployee.setVisibility(View.GONE);
        } else {
            textEmployee.setVisibility(View.VISIBLE);
            textEmployee.setText(empName);
        }
        return view;
    }

    public void showTextLastSync(View view) {
        textLastSync = (TextView) view.findViewById(R.id.textLastSync);
    }

    @Override
    public void onResume() {
        super.onResume();
        fillLastSync();
        // refresh automatically when the last sync is older than one hour
        if (DateTimeHelper.isManualRefreshRequired(associateId == -1 ? service.getMyRequestLastSync() : service.getSubEntryLastSync(), 3600000L)) {
            // The automatic refresh also requires network access; otherwise the cached data and
            // the last-sync label stay as they are.
            if (NetworkHelper.isNetworkAvailable(getActivity())) {
                onRefreshClicked();
            }
        }
    }

    private void fillLastSync() {
        // textLastSync is assigned only in onCreateView, so a sync that completes before the view
        // exists updates nothing.
        if (textLastSync == null) {
            return;
        }
        // This method picks own or subordinate sync times by empName, whereas refresh and paging
        // decide by associateId; createForEmployee sets both.
        if (empName == null) {
            Date lastSync = service.getMyRequestLastSync();
            if (lastSync == null) {
                textLastSync.setText(R.string.not_yet_synced);
            }
            else {
                textLastSync.setText(Helper.formatLastSync(getActivity(), lastSync));
            }
        }
        else {
            Date lastSync = service.getSubEntryLastSync();
            if (lastSync == null) {
                textLastSync.setText(R.string.not_yet_synced);
            }
            else {
                textLastSync.setText(Helper.formatLastSync(getActivity(), lastSync));
            }
        }
    }

    /**
     * Builds the help dialog with three colour-to-status entries.
     */
    public void showLegends() {
        LegendAdapter.LegendItem legend1 = new LegendAdapter.LegendItem(0xFF049E25,
                getString(R.string.approved_label));
        LegendAdapter.LegendItem legend2 = new LegendAdapter.LegendItem(0xFFEEF204,
                getString(R.string.pending_forward));
        LegendAdapter.LegendItem legend3 = new LegendAdapter.LegendItem(0xFFF83A3A,
                getString(R.string.rejected_cancel));
        new LegendAdapter().showLegend(getActivity(), legend1, legend2, legend3);
    }

    /**
     * Paints the base background on every cell. When the date has cached entries, it also draws
     * the first entry's status label in that status's colour and returns true; otherwise it
     * returns false.
     */
    @Override
    public boolean onPreDraw(Canvas canvas, Drawable cell, Date date) {
        showBackground(canvas, cell, backgroundPresent);
        ArrayList<IEventEntry> event = calendarView.getCache(date);
        if (event != null) {
            if (event.size() > 0) {
                String statusName = getFirstRecord(event).getStatusName();
                EventRequestStatusEnum statusEnum = EventRequestStatusEnum.getStatus(getFirstRecord(event).getStatus());
                drawText(getActivity(), canvas, cell, textRect,
                        statusEnum.getToString(),
                        getResources().getColor(statusEnum.getColor()));
                return true;

            }
        }
        return false;
    }

    /**
     * Requires a non-empty list; an empty list gives index -1 and throws.
     */
    public IEventEntry getLastRecord(ArrayList<IEventEntry> event) {

        return event.get(event.size() - 1);
    }

    /**
     * Requires a non-empty list; the callers check size first.
     */
    public IEventEntry getFirstRecord(ArrayList<IEventEntry> event) {

        return event.get(0);
    }

    /**
     * Copies the cell's state and bounds so the background matches the cell's pressed or selected
     * look and covers exactly its area.
     */
    public void showBackground(Canvas canvas, Drawable cell, Drawable bg) {
        bg.setState(cell.getState());

        bg.setBounds(cell.getBounds());
        bg.draw(canvas);
    }

    /**
     * Draws the first entry's event-type short name in the cell's top-right corner. For example,
     * with right 200, top 100, a 10 px inset and text 30 px wide and 12 px tall, x is 160 and the
     * baseline y is 122.
     */
    @Override
    public void onPostDraw(Canvas canvas, Drawable cell, Date date) {

        ArrayList<IEventEntry> event = calendarView.getCache(date);
        if (event != null) {

            if (event.size() > 0) {
                int p = (int) (oneDP * 5);
                String shortName = "";

                IEventEntry entry = getFirstRecord(event);

                // shortName stays empty when the entry has no type id or the type is not found,
                // and then nothing is drawn.
                if (entry.getEventTypeId() != null) {
                    ApiAttendanceEventType eventType = eventService.getAttendanceEventType(
                            entry.getEventTypeId());
                    if (eventType != null) {
                        shortName = eventType.getShortName();
                    }
                }

                Rect cellBounds = cell.getBounds();
                mTextPaint.setTextSize(getResources().getDimension(
                        R.dimen.calendar_text_size));
                if (!getFirstRecord(event).getStatusName().equals("Pending")) {
                    mTextPaint.setColor(getResources().getColor(R.color.colorPrimaryDark));
                } else {
                    mTextPaint.setColor(getResources().getColor(R.color.colorPrimaryDark));
                }
                if (shortName.length() > 0) {

                    mTextPaint.getTextBounds(shortName, 0, shortName.length(),
                            textRect);
                    canvas.drawText(shortName,
                            cellBounds.right - p - textRect.width(),
                            cellBounds.top + p + textRect.height(), mTextPaint);
                }

            }
        }
    }

    /**
     * Every date reports NO_EVENT, so the calendar's own event markers are unused; this fragment
     * draws everything in onPreDraw and onPostDraw.
     */
    @Override
    public CalendarView.State getEventState(Date date) {
        return CalendarView.State.NO_EVENT;
    }

    /**
     * Days missing from the cache, or with an empty list, open nothing. Otherwise the day's
     * entries are listed in a dialog titled with that date.
     */
    @Override
    public void onDateClicked(Date selectedDate) {

        ArrayList<IEventEntry> dayDetail = calendarView.getCache(selectedDate);
        if (dayDetail == null) {

            return;
        }
        if (dayDetail.size() > 0) {
            try {
                Adapter adapter = new Adapter(dayDetail);

                AlertDialog.Builder alertBox = new AlertDialog.Builder(getActivity());
                // The null click listener, together with Adapter.isEnabled returning false, makes
                // the rows display-only.
                alertBox.setAdapter(adapter, null);
                alertBox.setTitle(DateTimeHelper.MMM_DD_YYYY
                        .format(selectedDate));
                alertBox.setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertBox.setCancelable(true);

                alertBox.show();
            } catch (Exception e) {
                CrystalLog.e(TAG, "Alert Dialog failed", e);
            }

        }
    }

    /**
     * Computes the page range and loads it for the user or the subordinate. The Calendar passed in
     * is advanced in place: 42 days minus one second from its current time, so a page starting at
     * midnight ends at 23:59:59 on day 41.
     */
    @Override
    public void onPageChange(Calendar calendar) {
        if (associateId == -1) {
            Date calendarPageStartDate = ApiMyAttendanceEventEntry
                    .getFromDate(calendar);
            calendar.add(Calendar.DAY_OF_MONTH, 42);
            calendar.add(Calendar.SECOND, -1);
            Date calendarPageEndDate = calendar.getTime();
            requestCompleted = false;
            // The loading dialog appears only when the service reports a request in progress and
            // no callback has arrived yet.
            if (service.getMyDataInRange(eventTypes, calendarPageStartDate, calendarPageEndDate, service.getMyRequestLastSync(), this)) {
                if (requestCompleted) {
                    return;
                }
                if (progressDialog == null) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        progressDialog = ProgressDialog.show(activity, null,
                                getString(R.string.loading), true, true);
                        progressDialog.setCanceledOnTouchOutside(true);
                    }
                }
            }
        }
        else {
            Date calendarPageStartDate = ApiSubApprovalEventEntry
                    .getFromDate(calendar);
            calendar.add(Calendar.DAY_OF_MONTH, 42);
            calendar.add(Calendar.SECOND, -1);
            Date calendarPageEndDate = calendar.getTime();
            requestCompleted = false;
            // The subordinate branch adds associateId and uses the subordinate entry sync time.
            if (service.getSubordinateDataInRange(eventTypes, associateId, calendarPageStartDate,
                    calendarPageEndDate, service.getSubEntryLastSync(), this)) {
                if (requestCompleted) {
                    return;
                }
                if (progressDialog == null) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        progressDialog = ProgressDialog.show(activity, null,
                                getString(R.string.loading), true, true);
                        progressDialog.setCanceledOnTouchOutside(true);
                    }
                }
            }
        }
    }

    /**
     * Builds a map from each day's epoch milliseconds to its entries, stepping one day at a time
     * from fromDate while the date is not after toDate. For example, an entry spanning the 3rd at
     * 00:00 to the 5th at 00:00 lands on the 3rd, 4th and 5th. An entry whose toDate is before
     * fromDate is placed on no day.
     */
    @Override
    public void onSuccess(String tag, List<IEventEntry> response) {

        requestCompleted = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        Map<Long, List<IEventEntry>> dateMapList = new HashMap<Long, List<IEventEntry>>();
        Calendar c = Calendar.getInstance();
        // One Calendar is reused across entries; setTime resets it at the start of each entry.
        for (IEventEntry bean : response) {
            c.setTime(bean.getFromDate());
            while (true) {
                Date current = c.getTime();
                if (!current.after(bean.getToDate())) {
                    // Entries overlapping one day stay in response order, and the first one
                    // decides that day's status text and short name.
                    List<IEventEntry> eventList = dateMapList.get(current.getTime());
                    if (eventList == null) {
                        eventList = new ArrayList<IEventEntry>();
                        dateMapList.put(current.getTime(), eventList);
                    }
                    eventList.add(bean);
                    c.add(Calendar.DAY_OF_MONTH, 1);
                } else {
                    break;
                }
            }
        }
        for (Map.Entry<Long, List<IEventEntry>> entry : dateMapList
                .entrySet()) {
            // Only days found in the response are written to the cache. invalidate then redraws
            // the calendar with the new data.
            calendarView.putCache(new Date(entry.getKey()), entry.getValue());
        }
        calendarView.invalidate();
    }

    @Override
    public void onError(String tag, int requestIdOrErrorCode) {
        requestCompleted = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        // The tag, not the numeric code, becomes the dialog message.
        DialogHelper.showDialog(getActivity(), null, tag);
    }

    @Override
    public void onDraw(Canvas canvas, Drawable cell, Date date) {
    }

    @Override
    public boolean onDrawDate(Canvas canvas, Drawable cell, Date date,
            TextPaint textPaint, int x, int y) {
        return false;
    }

    @Override
    public int getEventCount(Date date) {
        // -1 is returned for every date, together with setShowEventCount(false) in onCreateView.
        return -1;
    }

    /**
     * Rows for one day's entries, backed by the list it is given.
     */
    public class Adapter extends BaseAdapter {
        private List<IEventEntry> lvRequests;
        private LayoutInflater inflater;

        public Adapter(List<IEventEntry> apiWorkflowRequests) {
            super();
            this.lvRequests = apiWorkflowRequests;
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
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            // Recycled rows are reused; ViewHolderMap looks up their child views.
            if (view == null) {
                view = inflater.inflate(R.layout.my_leave_list_item, parent,
                        false);
            }

            IEventEntry bean = lvRequests.get(position);
            String eventTypeId = bean.getEventTypeId();
            ApiAttendanceEventType eventType = eventService
                    .getAttendanceEventType(eventTypeId);

            ViewHolderMap viewHolderMap = ViewHolderMap.getViewHolder(view);

            // Update the requests list view
            if (eventType == null) {
                viewHolderMap.getTextView(R.id.text_LeaveType).setText(
                        MyAttendanceLeaveFragment.this.getString(R.string.unkown));
            } else {
                viewHolderMap.getTextView(R.id.text_LeaveType).setText(
                        eventType.getShortName());
            }
            DayTypeEnum fromDayType = DayTypeEnum.getDayType(bean.getFromDayType());
            // Html.fromHtml renders the day type in italics after the formatted date.
            String dateStr = DateTimeHelper.MMM_DD_YYYY.format(bean
                    .getFromDate()) + "<i> (" + fromDayType.toString() + ")</i>";
            viewHolderMap.getTextView(R.id.text_FromDate)
                    .setText(Html.fromHtml(dateStr));
            DayTypeEnum toDayType = DayTypeEnum.getDayType(bean.getToDayType());
            dateStr = DateTimeHelper.MMM_DD_YYYY.format(bean.getToDate())
                    + "<i> (" + toDayType.toString() + ")</i>";
            viewHolderMap.getTextView(R.id.text_ToDate).setText(
                    Html.fromHtml(dateStr));
            viewHolderMap.getTextView(R.id.text_LeaveDays).setText(
                    String.valueOf(bean.getDays()));
            viewHolderMap.getTextView(R.id.text_Status).setText(bean.getStatusName().trim());
            // The applied-by row is shown only when an entry mode is present.
            if (bean.getEntryMode() != null) {
                viewHolderMap.getView(R.id.appliedByLayout).setVisibility(View.VISIBLE);
                viewHolderMap.getTextView(R.id.applied_by).setText(bean.getEntryMode().trim());
            } else {
                viewHolderMap.getView(R.id.appliedByLayout).setVisibility(View.GONE);
            }
            // The remarks and cancel-remarks rows are hidden when their text is null or empty, so
            // recycled rows do not keep old values.
            if (StringUtil.isNullOrEmpty(bean.getReason())) {
                viewHolderMap.getView(R.id.layoutRemarks).setVisibility(View.GONE);
            } else {
                viewHolderMap.getView(R.id.layoutRemarks).setVisibility(View.VISIBLE);
                viewHolderMap.getTextView(R.id.textRemarks).setText(bean.getReason());
            }

            if (StringUtil.isNullOrEmpty(bean.getCancelRemarks())) {
                viewHolderMap.getView(R.id.layoutRejectReason).setVisibility(View.GONE);
            } else {
                viewHolderMap.getView(R.id.layoutRejectReason).setVisibility(View.VISIBLE);
                viewHolderMap.getTextView(R.id.textRejectReason).setText(bean.getCancelRemarks());
            }

            return view;
        }

        /**
         * Returning false for every position makes the rows non-selectable.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    }
}
