/*
 * Shows a paged month calendar of attendance event requests, either the user's own or a
 * subordinate's when an associate id is passed in the arguments. onCreate reads the arguments, and
 * onCreateView registers this fragment as the CalendarView's day, draw and page listener. Each
 * page change asks AttendanceRequestService for the visible range with this fragment as
 * RequestListener, and onSuccess files the returned entries per day into the calendar's cache and
 * redraws. The draw callbacks and the date-click dialog then read that cache. The refresh menu and
 * stale data on resume start a ManualSync, and sync and data loads share the one progressDialog
 * field.
 */
package crystal.mobile.wallet.timeattendance.ui.fragments.my;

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
import crystal.mobile.wallet.timeattendance.beans.ApiAttendanceEventType;
import crystal.mobile.wallet.timeattendance.beans.ApiMyAttendanceEventEntry;
import crystal.mobile.wallet.timeattendance.beans.DayTypeEnum;
import crystal.mobile.wallet.timeattendance.beans.EventRequestStatusEnum;
import crystal.mobile.wallet.timeattendance.beans.IEventEntry;
import crystal.mobile.wallet.timeattendance.service.AttendanceEventService;
import crystal.mobile.wallet.timeattendance.service.AttendanceRequestService;
import crystal.mobile.wallet.timeattendance.ui.fragments.base.AbstractAttendanceDataFragment;
import crystal.mobile.wallet.util.DummyFragment;
import crystal.mobile.wallet.util.Helper;
import crystal.mobile.wallet.util.LegendAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance serves as day, draw, page-change and request listener, so every callback reads the
 * same fields (calendarView cache, progressDialog, associateId).
 */
public class MyAttendanceGeneralFragment extends DummyFragment implements OnDayListener, OnCalendarDrawListener, CalendarView.OnPageChangeListener, RequestListener<List<IEventEntry>> {

    /**
     * Paint reused for every cell's corner labels in onPostDraw; it is created in onCreateView, so
     * drawing before that would hit null.
     */
    private TextPaint mTextPaint;
    private TextView textEmployee;


    /**
     * Null unless the fragment came from createForEmployee; it hides the employee label and picks
     * which last-sync time fillLastSync shows.
     */
    public String empName;

    public static final String TAG = MyAttendanceGeneralFragment.class.getSimpleName();
    protected CalendarView calendarView;
    /**
     * Shared by refresh and page loads; null means no dialog is showing, and each dismiss path
     * resets it to null so the next caller can create one.
     */
    protected ProgressDialog progressDialog;
    /**
     * Cleared just before a range request and set by onSuccess or onError; if the service answers
     * inside the call itself, onPageChange sees true and skips the loading dialog.
     */
    protected boolean requestCompleted = false;
    protected Drawable backgroundPresent;
    protected AttendanceRequestService service;
    /**
     * Pixels per density-independent pixel, used to scale the label padding.
     */
    private float oneDP;
    private static final String EMPLOYEE = "EmployeeName";
    private static final String CATEGORYID = "CategoryId";
    private static final String ID = "AssociateId";
    /**
     * Scratch rectangle that getTextBounds overwrites for each label, so its value is only valid
     * right after that call.
     */
    private Rect textRect;
    public TextView textLastSync;
    private Drawable backgroundBlue;
    /**
     * -1 selects the user's own requests and own sync helper; any other value is passed as the
     * subordinate's id.
     */
    private int associateId = -1;


    /**
     * Builds the own-calendar variant: with no name or id argument, empName stays null and
     * associateId stays -1.
     */
    public static MyAttendanceGeneralFragment create(String categoryId) {
        MyAttendanceGeneralFragment fragment = new MyAttendanceGeneralFragment();
        Bundle bundle = new Bundle();
        bundle.putString(CATEGORYID, categoryId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds the subordinate variant, storing the name for the header, the id for subordinate
     * queries and the category used to pick event types.
     */
    public static MyAttendanceGeneralFragment createForEmployee(ApiMySubordinate item, String category) {
        MyAttendanceGeneralFragment fragment = new MyAttendanceGeneralFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EMPLOYEE, item.getAssociateName());
        bundle.putInt(ID, item.getAssociateId());
        bundle.putString(CATEGORYID, category);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Event type ids for the category argument, passed as the filter to every range query; stays
     * null when no category argument exists.
     */
    private List<String> eventTypes;
    private AttendanceEventService eventService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        service = new AttendanceRequestService(getActivity());
        eventService = new AttendanceEventService(getActivity());
        getEventTypes();
        getEmployeeName();
        getEmployeeId();
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_refresh, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            onRefershClicked();
        }

        if (item.getItemId() == R.id.action_help) {
            showLegends();
        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * Builds three legend rows pairing fixed colours with the approved, pending/forward and
     * rejected/cancel labels.
     */
    public void showLegends() {
        LegendAdapter.LegendItem legendApproved = new LegendAdapter.LegendItem(Color.parseColor("#049E25"), getString(R.string.approved_label));
        LegendAdapter.LegendItem legendPending = new LegendAdapter.LegendItem(Color.parseColor("#EEF204"), getString(R.string.pending_forward));
        LegendAdapter.LegendItem legendReject = new LegendAdapter.LegendItem(Color.parseColor("#F83A3A"), getString(R.string.rejected_cancel));
        new LegendAdapter().showLegend(getActivity(), legendApproved, legendPending, legendReject);
    }

    /**
     * Builds a ManualSync whose callbacks close the dialog, adds the one sync task matching the
     * own or subordinate mode, shows a refreshing dialog and starts the sync.
     */
    private void onRefershClicked() {

        Context applicationContext = getActivity().getApplicationContext();

        final ManualSync manualSync = new ManualSync(getActivity()) {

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
                    calendarView.clearCache();
                }
                fillLastSync();
            }
        };

        List<SyncTask> syncTasks = new ArrayList<SyncTask>();
        // The same -1 test as onResume and onPageChange keeps the refresh, the staleness check and
        // the loaded data on one source.
        if (associateId == -1) {
            SyncTask reqSync = service.getMyRequestSyncHelper()
                    .getSyncTask(applicationContext, manualSync, false);
            syncTasks.add(reqSync);
        } else {
            SyncTask reqSync = service.getSubEntrySyncHelper()
                    .getSyncTask(applicationContext, manualSync, false);
            syncTasks.add(reqSync);
        }

        // An already visible dialog, such as a loading one, is kept and is then closed by the sync
        // callbacks.
        if (progressDialog == null) {
            progressDialog = ProgressDialog
                    .show(getActivity(), null, getString(R.string.refreshing), true, true);
        }
        manualSync.start(syncTasks);
    }

    /**
     * Fills eventTypes from the category argument; without it, eventTypes stays null.
     */
    private void getEventTypes() {
        if (getArguments() != null && getArguments().containsKey(CATEGORYID)) {
            eventTypes = eventService.getEventIds(getArguments().getString(CATEGORYID));
        }
    }

    /**
     * Returns nothing; it copies the employee-name argument into empName when present.
     */
    public void getEmployeeName() {
        if (getArguments() != null && getArguments().containsKey(EMPLOYEE)) {
            empName = getArguments().getString(EMPLOYEE);
        }
    }

    /**
     * Returns nothing; it copies the associate-id argument into associateId, which otherwise keeps
     * -1.
     */
    public void getEmployeeId() {
        if (getArguments() != null && getArguments().containsKey(ID)) {
            associateId = getArguments().getInt(ID);
        }
    }

    /**
     * getActivity is null while the fragment is not attached; the toast is skipped then.
     */
    private void showToast(String message) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Util.showToast(activity, message, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.calendar_sync_layout, container, false);

        calendarView = (CalendarView) view.findViewById(R.id.calendarView);
        calendarView.setOnDayListener(this);
        calendarView.setOnDrawListener(this);
        // Event counts are not shown, which matches getEventCount returning -1.
        calendarView.setShowEventCount(false);
        calendarView.setOnPageChangeListener(this);

        // Drawn under every cell by onPreDraw.
        backgroundPresent = getResources().getDrawable(R.drawable.attendance_cell_present);

        mTextPaint = new TextPaint();
        textRect = new Rect();

        // At a display density of 2.0, oneDP is 2 px, so onPostDraw's 5 dp padding becomes 10 px.
        oneDP = TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

        showTextLastSync(view);

        textEmployee = (TextView) view.findViewById(R.id.textEmployee);

        // The name header appears only for a subordinate's calendar.
        if (empName == null) {
            textEmployee.setVisibility(View.GONE);
        } else {
            textEmployee.setVisibility(View.VISIBLE);
            textEmployee.setText(empName);
        }
        return view;
    }

    /**
     * Only looks up the last-sync label; fillLastSync writes its text.
     */
    public void showTextLastSync(View view) {
        textLastSync = (TextView) view.findViewById(R.id.textLastSync);
    }

    @Override
    public void onResume() {
        super.onResume();
        fillLastSync();
        Date lastSync = associateId == -1 ? service.getMyRequestLastSync() : service.getSubEntryLastSync();
        // refresh automatically when the last sync is older than one hour
        if (DateTimeHelper.isManualRefreshRequired(lastSync, 3600000L) && NetworkHelper.isNetworkAvailable(getActivity())) {
            onRefershClicked();
        }
    }


    /**
     * Does nothing until onCreateView has found the label, and shows "not yet synced" when no sync
     * time is stored.
     */
    private void fillLastSync() {
        if (textLastSync == null) {
            return;
        }
        if (empName == null) {
            Date lastSyncedAt = service.getMyRequestLastSync();
            if (lastSyncedAt == null) {

                textLastSync.setText(R.string.not_yet_synced);
            } else {

                textLastSync.setText(Helper.formatLastSync(getActivity(), lastSyncedAt));
            }

        } else {
            Date subLastSync = service.getSubEntryLastSync();
            if (subLastSync == null) {

                textLastSync.setText(R.string.not_yet_synced);
            } else {
                textLastSync.setText(Helper.formatLastSync(getActivity(), subLastSync));
            }
        }

    }

    @Override
    public boolean onPreDraw(Canvas canvas, Drawable background, Date date) {

        showBackground(canvas, background, backgroundPresent);

        ArrayList<IEventEntry> cache = (ArrayList<IEventEntry>) calendarView.getCache(date);
        if (cache == null) {
            return false;
        }
        boolean alreadyDrawn = false;
        IEventEntry first = getFirstRecord(cache);
        if (cache.size() > 0) {
            String status = first.getStatusName();
            ApiAttendanceEventType eventType = new AttendanceEventService(getActivity())
                    .getAttendanceEventType(first.getEventTypeId());
            // The numeric status maps to an enum that supplies both the label text and the colour
            // resource.
            EventRequestStatusEnum statusEnum = EventRequestStatusEnum.getStatus(first.getStatus());
            drawText(getActivity(), canvas, background, textRect, statusEnum.getToString(), this.getResources().getColor(statusEnum.getColor()));
            alreadyDrawn = true;//if backgound already applied
        }
        return alreadyDrawn;
    }

    /**
     * Last entry of a day's list; an empty list makes ArrayList.get throw
     * IndexOutOfBoundsException.
     */
    public IEventEntry getLastRecord(ArrayList<IEventEntry> cache) {
        return cache.get(cache.size() - 1);
    }

    /**
     * Only the first entry of a day drives the status text and corner labels.
     */
    public IEventEntry getFirstRecord(ArrayList<IEventEntry> cache) {
        return cache.get(0);
    }

    /**
     * Copying state and bounds from the calendar's cell drawable makes the overlay match the
     * cell's rectangle and pressed or selected state.
     */
    public void showBackground(Canvas canvas, Drawable background, Drawable backgroundMy) {
        backgroundMy.setState(background.getState());
        backgroundMy.setBounds(background.getBounds());
        backgroundMy.draw(canvas);
    }

    @Override
    public void onDraw(Canvas canvas, Drawable background, Date date) {

    }

    @Override
    public void onPostDraw(Canvas canvas, Drawable background, Date date) {
        ArrayList<IEventEntry> cache = (ArrayList<IEventEntry>) calendarView.getCache(date);

        List<String> settings = AbstractAttendanceDataFragment.getCalendarSettings(getActivity());

        if (cache != null && cache.size() > 0) {
            // Padding is 5 dp in pixels, truncated to an int.
            int padding = (int) (oneDP * 5);

            IEventEntry first = getFirstRecord(cache);

            String firstDate = null;
            String lastDate = null;
            DayTypeEnum dayType = null;

            if (!first.getIsEventHourly()) {
                // Date-wise wins when both settings are present, so the day type and times are
                // never both set.
                if (settings.contains("event_DateWise")) {
                    // Date.equals needs an exact millisecond match. For an entry from day 3 to day
                    // 5, day 3 shows the from-day type, day 5 the to-day type and day 4 full day;
                    // a one-day entry shows the from-day type.
                    if (first.getFromDate().equals(date)) {
                         dayType = DayTypeEnum.getDayType(first.getFromDayType());
                    }
                    else if (first.getToDate().equals(date)){
                         dayType = DayTypeEnum.getDayType(first.getToDayType());
                    }
                    else {
                         dayType = DayTypeEnum.FULL_DAY;
                    }
                } else if (settings.contains("event_Hourly")) {
                    // Both times must exist; otherwise no time labels are drawn.
                    if (first.getFromDateTime() != null && first.getToDateTime() != null) {
                        firstDate = DateTimeHelper.HH_MM_12_HOURS.format(first.getFromDateTime());
                        lastDate = DateTimeHelper.HH_MM_12_HOURS.format(first.getToDateTime());
                        firstDate = firstDate.toUpperCase();
                        lastDate = lastDate.toUpperCase();
                    }
                }
            }

            // Top labels have their baseline at top + padding + text height so the text sits
            // inside the cell; bottom labels use bottom - padding.
            Rect bounds = background.getBounds();

            mTextPaint.setTextSize(getResources().getDimension(R.dimen.calendar_text_size));


            if (!first.getStatusName().equals("Pending")) {
                mTextPaint.setColor(getResources().getColor(R.color.colorPrimaryDark));
            } else {
                mTextPaint.setColor(getResources().getColor(R.color.colorPrimaryDark));
            }

            if (dayType != null) {
                String from = dayType.toString();
                mTextPaint.getTextBounds(from, 0, from.length(), textRect);

                canvas.drawText(from, bounds.right - padding - textRect.width(),
                        bounds.top + padding + textRect.height(), mTextPaint);
            }
            if (firstDate != null && firstDate.length() > 0) {
                mTextPaint.getTextBounds(firstDate, 0, firstDate.length(), textRect);

                canvas.drawText(firstDate, bounds.right - padding - textRect.width(),
                        (bounds.top + padding + textRect.height()), mTextPaint);
            }
            if (lastDate != null && lastDate.length() > 0) {
                mTextPaint.getTextBounds(lastDate, 0, lastDate.length(), textRect);
                canvas.drawText(lastDate, (bounds.right - padding - textRect.width()),
                        bounds.bottom - padding, mTextPaint);

            }
        }
    }

    @Override
    public boolean onDrawDate(Canvas canvas, Drawable background, Date date, TextPaint textPaint, int x, int y) {
        return false;
    }


    @Deprecated
    @Override
    public CalendarView.State getEventState(Date date) {
        return CalendarView.State.NO_EVENT;
    }

    @Override
    public int getEventCount(Date date) {
        return -1;
    }

    @Override
    public void onDateClicked(Date date) {

        ArrayList<IEventEntry> entityCache2 = (ArrayList<IEventEntry>) calendarView.getCache(date);
        if (entityCache2 == null || entityCache2.size() <= 0) {
            return;
        }
        try {
            Adapter adapter = new Adapter(entityCache2);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


            builder.setTitle(DateTimeHelper.MMM_DD_YYYY.format(date));

            // No item click listener is given, so rows only display details.
            builder.setAdapter(adapter, null);

            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setCancelable(true);
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            CrystalLog.e(TAG, "Alert Dialog failed", e);
        }

    }

    @Override
    public void onPageChange(Calendar calendar) {
        //calendar represents the first date in the visible part.
        Date fromDatePassed = ApiMyAttendanceEventEntry.getFromDate(calendar);

        //Cover the full six-week grid, including days from the neighbouring months,
        //ending one second before the next day.
        calendar.add(Calendar.DAY_OF_MONTH, 42);
        // The passed Calendar is moved here, so the start date must be read first. Starting at day
        // 1 00:00:00, adding 42 days gives day 43 00:00:00, and subtracting a second gives day 42
        // 23:59:59.
        calendar.add(Calendar.SECOND, -1);
        Date toDatePassed = calendar.getTime();

        // Reset before the call so a result that arrives during the call can be told apart from
        // one still pending.
        requestCompleted = false;
        if (associateId == -1) {
            // The loading dialog is considered only when the service reports that it made an API
            // call.
            boolean apiCallMade = service.getMyDataInRange(eventTypes, fromDatePassed, toDatePassed, service.getMyRequestLastSync(), this);
            if (apiCallMade) {
                // The result already came back during the call, so no dialog is needed.
                if (requestCompleted) {
                    return;
                }
                if (progressDialog == null) {
                    FragmentActivity activity = getActivity();
                    // Skipped when the fragment is detached, since the dialog needs an activity.
                    if (activity != null) {
                        progressDialog = ProgressDialog
                                .show(activity, null, getString(R.string.loading), true, true);
                        progressDialog.setCanceledOnTouchOutside(true);
                    }
                }
            }
        } else {
            // Same flow as above, but for the subordinate's entries and with the subordinate
            // last-sync time.
            boolean apiCallMade = service.getSubordinateDataInRange(eventTypes, associateId, fromDatePassed, toDatePassed, service.getSubEntryLastSync(), this);
            if (apiCallMade) {
                if (requestCompleted) {
                    return;
                }
                if (progressDialog == null) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        progressDialog = ProgressDialog
                                .show(activity, null, getString(R.string.loading), true, true);
                        progressDialog.setCanceledOnTouchOutside(true);
                    }
                }
            }
        }
    }

    @Override
    public void onSuccess(String requestTag, List<IEventEntry> result) {
        requestCompleted = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;

        Map<Long, List<IEventEntry>> eventMap = new HashMap<Long, List<IEventEntry>>();
        Calendar calendar = Calendar.getInstance();
        for (IEventEntry ae : result) {
            if (ae.getIsEventHourly()) {

                calendar.setTime(ae.getEntryDate());
                Date dateOnly = DateTimeHelper.getDatePart(ae.getEntryDate());
                List<IEventEntry> list = eventMap.get(dateOnly.getTime());
                if (list == null) {
                    list = new ArrayList<IEventEntry>();
                    eventMap.put(dateOnly.getTime(), list);
                }
                list.add(ae);
            } else {
                calendar.setTime(ae.getFromDate());
                // Keys start from fromDate's own timestamp plus whole days, with no truncation; a
                // fromDate after toDate adds no keys.
                while (!(calendar.getTime().after(ae.getToDate()))) {
                    Date dateOnly = calendar.getTime();
                    List<IEventEntry> list = eventMap.get(dateOnly.getTime());
                    if (list == null) {
                        list = new ArrayList<IEventEntry>();
                        eventMap.put(dateOnly.getTime(), list);
                    }
                    list.add(ae);
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                }
            }
        }

        // Only dates present in the result are written; invalidate then redraws, so the draw
        // callbacks read the new lists.
        for (Map.Entry<Long, List<IEventEntry>> entry : eventMap.entrySet()) {
            calendarView.putCache(new Date(entry.getKey()), entry.getValue());
        }
        calendarView.invalidate();
    }


    @Override
    public void onError(String requestTag, int message_type) {
        requestCompleted = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        DialogHelper.showDialog(getActivity(), null, requestTag);
    }


    /**
     * Rows for the date dialog, backed by the same list object held in the calendar cache for that
     * date.
     */
    public class Adapter extends BaseAdapter {
        private ArrayList<IEventEntry> iEventEntries;
        private LayoutInflater inflater;

        public Adapter(ArrayList<IEventEntry> dateCache) {


            this.iEventEntries = dateCache;
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return iEventEntries.size();
        }

        @Override
        public Object getItem(int position) {
            return iEventEntries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            if (view == null) {
                view = inflater.inflate(R.layout.datewise_onduty_list_item, parent, false);
            }

            IEventEntry result = iEventEntries.get(position);
            ViewHolderMap holderMap = ViewHolderMap.getViewHolder(view);

            // Event types not found by the service show the unknown label.
            ApiAttendanceEventType attendanceEventType = new AttendanceEventService(getActivity()).getAttendanceEventType(result.getEventTypeId());
            if (attendanceEventType == null) {
                holderMap.getTextView(R.id.text_OnDutyType)
                        .setText(getString(R.string.unkown));
            } else {
                holderMap.getTextView(R.id.text_OnDutyType)
                        .setText(attendanceEventType.getEventName());
            }

            if (!result.getIsEventHourly()) {
                holderMap.getView(R.id.timeLayout).setVisibility(View.GONE);
                holderMap.getView(R.id.dateLayout).setVisibility(View.VISIBLE);
                DayTypeEnum dayType = DayTypeEnum.getDayType(result.getFromDayType());
                // The date is followed by the day type in italics and parentheses, parsed by
                // Html.fromHtml into styled text.
                String fromDate = DateTimeHelper.MMM_DD_YYYY.format(result.getFromDate()) + "<i> (" + dayType.toString() + ")</i>";
                holderMap.getTextView(R.id.text_FromDate).setText(Html.fromHtml(fromDate));
                DayTypeEnum dayType1 = DayTypeEnum.getDayType(result.getToDayType());
                String toDate = DateTimeHelper.MMM_DD_YYYY.format(result.getToDate()) + "<i> (" + dayType1.toString() + ")</i>";
                holderMap.getTextView(R.id.text_ToDate).setText(Html.fromHtml(toDate));
                // The applied-by row appears only when an entry mode exists, with surrounding
                // whitespace trimmed.
                if (!(result.getEntryMode() == null)) {

                    holderMap.getView(R.id.appliedByLayout).setVisibility(View.VISIBLE);
                    holderMap.getTextView(R.id.applied_by).setText(result.getEntryMode().trim());
                } else {
                    holderMap.getView(R.id.appliedByLayout).setVisibility(View.GONE);
                }
                holderMap.getTextView(R.id.text_LeaveDays).setText(String.valueOf(result.getDays()));
            } else {
                holderMap.getView(R.id.dateLayout).setVisibility(View.GONE);
                holderMap.getView(R.id.timeLayout).setVisibility(View.VISIBLE);
                holderMap.getView(R.id.appliedByLayout).setVisibility(View.GONE);
                // A missing start or end time leaves that text empty rather than formatting null.
                String firstDate = result.getFromDateTime() != null ? DateTimeHelper.HH_MM_12_HOURS.format(result.getFromDateTime()) : "";
                holderMap.getTextView(R.id.startTime).setText(firstDate);
                String lastDate = result.getToDateTime() != null ? DateTimeHelper.HH_MM_12_HOURS.format(result.getToDateTime()) : "";
                holderMap.getTextView(R.id.endTime).setText(lastDate);

                // A zero minute count clears the hours text.
                if (result.getMinutes() != 0) {
                    holderMap.getTextView(R.id.textHours).setText(DateTimeHelper.formatHoursAndMinutes(result.getMinutes()));
                } else {
                    holderMap.getTextView(R.id.textHours).setText("");
                }
            }

            holderMap.getTextView(R.id.text_Status).setText(result.getStatusName());

            // Reason and cancel remarks sections are hidden when their text is null or empty.
            if (StringUtil.isNullOrEmpty(result.getReason())) {
                holderMap.getView(R.id.layoutRemarks).setVisibility(View.GONE);
            } else {
                holderMap.getTextView(R.id.textRemarks).setText(result.getReason());
                holderMap.getView(R.id.layoutRemarks).setVisibility(View.VISIBLE);
            }

            if (StringUtil.isNullOrEmpty(result.getCancelRemarks())) {
                holderMap.getView(R.id.layoutRejectReason).setVisibility(View.GONE);
            } else {
                holderMap.getTextView(R.id.textRejectReason).setText(result.getCancelRemarks());
                holderMap.getView(R.id.layoutRejectReason).setVisibility(View.VISIBLE);
            }
            return view;
        }
    }
}
