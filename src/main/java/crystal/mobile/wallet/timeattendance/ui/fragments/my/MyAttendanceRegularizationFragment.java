/*
 * Shows one person's attendance regularization records on a month calendar: the user's own by
 * default, or a subordinate's when built with createForEmployee. Page changes ask
 * AttendanceRegularizationService for records in the visible range, and onSuccess groups them by
 * day into the CalendarView cache. The draw callbacks read that cache to paint each day's status
 * and validation group, and a tap lists that day's records in a dialog through the inner Adapter.
 * Manual or hourly automatic refresh runs a ManualSync task and then clears the cache. A single
 * progressDialog field is shared by refreshes, page loads and the request callbacks.
 */
package crystal.mobile.wallet.timeattendance.ui.fragments.my;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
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
import crystal.mobile.wallet.timeattendance.beans.ApiMyAttendanceEventEntry;
import crystal.mobile.wallet.timeattendance.beans.EventRequestStatusEnum;
import crystal.mobile.wallet.timeattendance.beans.regularization.IRegularization;
import crystal.mobile.wallet.timeattendance.service.AttendanceDataService;
import crystal.mobile.wallet.timeattendance.service.AttendanceEventService;
import crystal.mobile.wallet.timeattendance.service.AttendanceRegularizationService;
import crystal.mobile.wallet.util.DummyFragment;
import crystal.mobile.wallet.util.Helper;
import crystal.mobile.wallet.util.LegendAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Show current person's Attendance Regularization
 */
public class MyAttendanceRegularizationFragment extends DummyFragment implements OnDayListener, OnCalendarDrawListener,
        CalendarView.OnPageChangeListener, RequestListener<List<IRegularization>> {
    public static final String TAG = MyAttendanceRegularizationFragment.class.getSimpleName();
    /**
     * Paint reused by onPostDraw for the validation group text; created in FillCalender, so
     * drawing relies on onCreateView having run first.
     */
    protected TextPaint mTextPaint;
    protected Drawable backgroundPresent;
    protected CalendarView calendarView;
    protected ProgressDialog progressDialog;
    protected AttendanceEventService eventService;
    protected Drawable backgroundGreen;
    private Drawable backgroundBlue;
    protected AttendanceRegularizationService service;
    /**
     * Pixel size of one density-independent pixel, used to scale the text margin to the screen
     * density.
     */
    protected float oneDP;
    private List<String> eventTypes;
    /**
     * Scratch rectangle that receives measured text bounds; onPostDraw reuses it on every draw
     * instead of allocating a new one.
     */
    protected Rect textRect;
    public String empName;
    private static final String EMPLOYEE = "EmployeeName";
    private static final String CATEGORYID = "CategoryId";
    private static final String ID = "AssociateId";
    /**
     * Stays -1 unless an AssociateId argument was supplied; -1 selects the user's own data for
     * sync, auto-refresh and page loading.
     */
    private int associateId = -1;
    public TextView textEmployee;
    public TextView textLastSync;

    /**
     * Builds the fragment with no arguments, so associateId stays -1 and empName stays null, which
     * puts it in own-data mode.
     */
    public static MyAttendanceRegularizationFragment create() {
        return new MyAttendanceRegularizationFragment();
    }

    /**
     * Stores the subordinate's name, id and category as arguments; onCreate reads them back, so
     * the values survive the framework recreating the fragment.
     */
    public static MyAttendanceRegularizationFragment createForEmployee(ApiMySubordinate person, String categoryId) {
        MyAttendanceRegularizationFragment fragment = new MyAttendanceRegularizationFragment();
        Bundle arguments = new Bundle();
        arguments.putString(EMPLOYEE, person.getAssociateName());
        arguments.putInt(ID, person.getAssociateId());
        arguments.putString(CATEGORYID, categoryId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both services are built before the argument readers run; onResume, onPageChange and
        // fillLastSync all rely on service being set.
        service = new AttendanceRegularizationService(getActivity());
        eventService = new AttendanceEventService(getActivity());
        getEmployeeId();
        getEmployeeName();
        setHasOptionsMenu(true);
    }

    /**
     * Fills eventTypes with the event ids for the category argument; when no category was passed,
     * eventTypes is left as it is.
     */
    public void getEventTypes() {
        if (getArguments() != null && getArguments().containsKey(CATEGORYID)) {
            eventTypes = eventService.getEventIds(getArguments().getString(CATEGORYID));
        }
    }

    public void getEmployeeName() {
        if (getArguments() != null && getArguments().containsKey(EMPLOYEE)) {
            empName = getArguments().getString(EMPLOYEE);
        }
    }

    public void getEmployeeId() {
        if (getArguments() != null && getArguments().containsKey(ID)) {
            associateId = getArguments().getInt(ID);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_refresh, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each menu id is checked on its own, and the item is always passed on to the superclass
        // afterwards.
        if (item.getItemId() == R.id.action_refresh) {
            onRefreshClicked();
        }
        if (item.getItemId() == R.id.action_help) {
            showLegends();
        }
        return super.onOptionsItemSelected(item);
    }

    private void onRefreshClicked() {
        // The application context is handed to the sync helper, while the dialog and ManualSync
        // use the activity.
        Context context = getActivity().getApplicationContext();
        // Both callbacks dismiss the dialog and clear the field, so the next refresh or page load
        // can open a new one.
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


                // Clearing the calendar's cached day records after a successful sync keeps records
                // fetched before the sync from being drawn.
                if (calendarView != null) {
                    calendarView.clearCache();
                }

                fillLastSync();
            }
        };

        List<SyncTask> listSyncTask = new ArrayList<SyncTask>();
        // Own data is synced through the "my" sync helper; a subordinate's through the approval
        // helper.
        if (associateId == -1) {
            listSyncTask.add(service.getMySyncHelper().getSyncTask(context, manualSync, false));

        } else {
            listSyncTask.add(service.getApprovalSyncHelper().getSyncTask(context, manualSync, false));
        }
        // A dialog is opened only when none is showing, so a refresh started while a page load is
        // running reuses the existing one.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.refreshing), true, true);
        }
        manualSync.start(listSyncTask);
    }

    private void showToast(String message) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Util.showToast(activity, message, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.calendar_sync_layout, container, false);

        // The calendar listeners are attached and the paint, rect and oneDP are prepared here,
        // before the calendar can call back to draw.
        showCalendar(view);
        FillCalender();
        showTextLastSync(view);
        // The employee label is shown only when a name argument was given, which happens only in
        // subordinate mode.
        if (empName == null) {
            textEmployee = view.findViewById(R.id.textEmployee);
            textEmployee.setVisibility(view.GONE);
        } else {
            textEmployee = view.findViewById(R.id.textEmployee);
            textEmployee.setVisibility(view.VISIBLE);
            textEmployee.setText(String.valueOf(empName));
        }

        return view;
    }

    private void showCalendar(View view) {
        calendarView = (CalendarView) view.findViewById(R.id.calendarView);
        calendarView.setOnDayListener(this);
        calendarView.setOnDrawListener(this);
        calendarView.setShowEventCount(false);
        calendarView.setOnPageChangeListener(this);
    }

    private void FillCalender() {
        backgroundPresent = getResources().getDrawable(R.drawable.attendance_cell_present);

        mTextPaint = new TextPaint();

        textRect = new Rect();

        // Converts 1 dp to pixels; for example, on a screen with density 2.0 this gives 2.0.
        oneDP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
    }


    public void showTextLastSync(View view) {
        textLastSync = (TextView) view.findViewById(R.id.textLastSync);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The label is updated first; the one-hour check then uses the same own-or-subordinate
        // timestamp as the refresh.
        fillLastSync();
        // refresh data from server at most once an hour
        Date lastSync = associateId == -1 ? service.getMyLastSync() : service.getSubordinateLastSync();
        // 3600000 ms is one hour.
        boolean check = DateTimeHelper.isManualRefreshRequired(lastSync, 3600000L);
        // A refresh starts only when the last sync is old enough and a network is available.
        if (check && NetworkHelper.isNetworkAvailable(getActivity())) {
            onRefreshClicked();
        }
    }

    private void fillLastSync() {
        // Returns quietly when called before onCreateView has bound the label, for example from a
        // sync that finishes early.
        if (textLastSync == null) return;

        // Chooses the timestamp by whether an employee name was passed; a null date shows the "not
        // yet synced" text instead of a formatted time.
        if (empName == null) {
            Date lastSync = service.getMyLastSync();
            if (lastSync == null) {
                textLastSync.setText(R.string.not_yet_synced);
            } else {
                CharSequence textSync = Helper.formatLastSync(getActivity(), lastSync);
                textLastSync.setText(textSync);
            }
        } else {
            Date lastSync = service.getSubordinateLastSync();
            if (lastSync == null) {
                textLastSync.setText(R.string.not_yet_synced);
            } else {
                CharSequence textSync = Helper.formatLastSync(getActivity(), lastSync);
                textLastSync.setText(textSync);
            }
        }

    }

    public void showLegends() {
        // Each legend entry pairs an opaque ARGB colour value with a label for approved, pending
        // or forwarded, and rejected or cancelled requests.
        LegendAdapter.LegendItem approved = new LegendAdapter.LegendItem(0xFF049E25, getString(R.string.approved_label));
        LegendAdapter.LegendItem pending = new LegendAdapter.LegendItem(0xFFEEF204, getString(R.string.pending_forward));
        LegendAdapter.LegendItem others = new LegendAdapter.LegendItem(0xFFF83A3A, getString(R.string.rejected_cancel));
        LegendAdapter legend = new LegendAdapter();
        legend.showLegend(getActivity(), approved, pending, others);
    }

    @Override
    public void onDraw(Canvas canvas, Drawable background, Date date) {

    }

    @Override
    public boolean onPreDraw(Canvas canvas, Drawable background, Date date) {
        // The present-day drawable is painted for every cell, before the cache is checked.
        showBackground(canvas, background, backgroundPresent);

        // The cache holds the per-day lists that onSuccess stored, cast back to the list type it
        // used.
        @SuppressWarnings("unchecked") ArrayList<IRegularization> record = (ArrayList<IRegularization>) calendarView.getCache(date);


        // Days with no cached records return false after only the background is drawn; otherwise
        // the first record's status label is drawn in its status colour and true is returned.
        if (record != null && record.size() > 0) {
            IRegularization firstRecord = getFirstRecord(record);
            EventRequestStatusEnum status = EventRequestStatusEnum.getStatus((firstRecord.getStatus()));
            drawText(getActivity(), canvas, background, textRect, status.getToString(), getResources().getColor(status.getColor()));

        } else {
            return false;
        }
        return true;
    }

    /**
     * Returns the newest element of a non-empty list; an empty list makes the index -1.
     */
    public IRegularization getLastRecord(ArrayList<IRegularization> record) {
        int recordIndex = record.size() - 1;
        return record.get(recordIndex);
    }

    /**
     * The first record of a day decides both the status text in onPreDraw and the group name in
     * onPostDraw; records keep the order they had in the response.
     */
    public IRegularization getFirstRecord(ArrayList<IRegularization> record) {
        return record.get(0);
    }

    public void showBackground(Canvas canvas, Drawable background, Drawable showDrawable) {
        // Copying state and bounds from the cell's own background makes the overlay match the
        // cell's size and pressed or selected look.
        showDrawable.setState(background.getState());
        showDrawable.setBounds(background.getBounds());
        showDrawable.draw(canvas);
    }

    @Override
    public void onPostDraw(Canvas canvas, Drawable background, Date date) {
        @SuppressWarnings("unchecked")
        ArrayList<IRegularization> record = (ArrayList<IRegularization>) calendarView.getCache(date);
        if (record != null && record.size() > 0) {
            // The margin is truncated to whole pixels; with oneDP 2.625 it becomes 13 rather than
            // 13.125.
            int margin = (int) (5 * oneDP);

            IRegularization firstRecord = getFirstRecord(record);
            String txt = "";
            // A null group name leaves txt empty, and nothing is drawn for it.
            if (firstRecord.getValidationGroupName() != null) {
                txt = firstRecord.getValidationGroupName();
            }

            Rect rect = background.getBounds();

            mTextPaint.setTextSize(getResources().getDimension(R.dimen.calendar_text_size));

            if (!"Pending".equals(getFirstRecord(record).getStatusName())) {
                mTextPaint.setColor(getResources().getColor(R.color.colorPrimaryDark));
            } else {
                mTextPaint.setColor(getResources().getColor(R.color.colorPrimaryDark));
            }

            if (txt.length() > 0) {
                mTextPaint.getTextBounds(txt, 0, txt.length(), textRect);
                // The group name is placed in the cell's top-right corner. With margin 10, cell
                // right 200, top 0, and text 60 wide and 20 high, x is 130 and y is 30, which is
                // the text baseline.
                float x = rect.right - margin - textRect.width();
                float y = rect.top + margin + textRect.height();
                canvas.drawText(txt, x, y, mTextPaint);
            }
        }
    }

    @Override
    public boolean onDrawDate(Canvas canvas, Drawable background, Date date, TextPaint textPaint, int x, int y) {
        // Returning false here and NO_EVENT and -1 below leaves date text, event state and event
        // count to the calendar; this fragment draws day content only through onPreDraw and
        // onPostDraw.
        return false;
    }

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
        @SuppressWarnings("unchecked")
        ArrayList<IRegularization> record = (ArrayList<IRegularization>) calendarView.getCache(date);
        // Days without cached records do nothing on tap.
        if (record != null && record.size() > 0) {
            try {
                // The adapter shows every record of the tapped day, not only the first one that
                // the calendar cell draws.
                Adapter adapter = new Adapter(getActivity(), record);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setAdapter(adapter, null);
                builder.setTitle(DateTimeHelper.MMM_DD_YYYY.format(date));
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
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
    public void onPageChange(Calendar pageCalendar) {
        // Page data is fetched only in own-data mode; in subordinate mode nothing is requested
        // here.
        if (associateId == -1) {
            Date fromDate = ApiMyAttendanceEventEntry.getFromDate(pageCalendar);
            // The range end is computed on pageCalendar itself, so the method changes the caller's
            // Calendar: 42 days are added and one second is taken off. If pageCalendar holds
            // midnight of day 0, toDate is 23:59:59 of day 41.
            pageCalendar.add(Calendar.DATE, 42);
            pageCalendar.add(Calendar.SECOND, -1);
            Date toDate = pageCalendar.getTime();
            // Cleared before the request so that a listener call made during getMyDataInRange can
            // be detected just afterwards.
            requestCompleted = false;
            // fetch
            if (service.getMyDataInRange(fromDate, toDate, service.getMyLastSync(), this)) {
                // When the listener has already run before the call returned, no loading dialog is
                // opened, so none is left showing with no callback to dismiss it.
                if (requestCompleted) return;
                // request is still running
                if (progressDialog == null) {
                    // show progress_loading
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
     * Set true by onSuccess and onError; onPageChange reads it right after starting a request.
     */
    protected boolean requestCompleted;

    @Override
    public void onSuccess(String method, List<IRegularization> response) {
        // show data in calendar
        requestCompleted = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;

        // Groups records by the millisecond value of each entry's date part. Two entries whose
        // dates share one date part, say 09:00 and 17:00 of the same day, go into one list under
        // one key.
        Map<Long, List<IRegularization>> map = new HashMap<Long, List<IRegularization>>();
        for (IRegularization event : response) {
            Date date = DateTimeHelper.getDatePart(event.getEntryDate());
            List<IRegularization> list = map.get(date.getTime());
            if (list == null) {
                list = new ArrayList<IRegularization>();
                map.put(date.getTime(), list);
            }
            list.add(event);
        }

        Set<Map.Entry<Long, List<IRegularization>>> entrySet = map.entrySet();
        for (Map.Entry<Long, List<IRegularization>> entry : entrySet) {
            Date date = new Date(entry.getKey());
            // Each day's list replaces the cache entry for that date; invalidate then redraws the
            // calendar so the draw callbacks pick up the new data.
            calendarView.putCache(date, entry.getValue());
        }
        calendarView.invalidate();
    }

    @Override
    public void onError(String method, int code) {
        requestCompleted = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        // The failing method name is shown as the dialog message; the numeric code is not used.
        DialogHelper.showDialog(getActivity(), null, method);
    }

    /**
     * Turns one day's records into rows for the date dialog; it is built only from onDateClicked
     * with a non-empty list.
     */
    public class Adapter extends BaseAdapter {
        private Context context;
        private List<IRegularization> regularizations;
        private LayoutInflater inflater;

        public Adapter(Context context, List<IRegularization> regularizations) {
            this.regularizations = regularizations;
            this.context = context;
            // The inflater comes from the fragment's activity, not from the context argument; the
            // context is kept for the data service lookup in getView.
            inflater = LayoutInflater.from(getActivity());

        }

        @Override
        public int getCount() {
            return regularizations.size();
        }

        @Override
        public Object getItem(int position) {
            return regularizations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // No row is enabled, so the list in the dialog is for reading only and rows are not
            // clickable.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Recycled views are reused, so each section below sets both its visible and its gone
            // state so that a row does not keep the previous record's layout.
            if (convertView == null) {
                view = inflater.inflate(R.layout.my_regularize_list_item, parent, false);
            }

            IRegularization regularization = regularizations.get(position);

            ViewHolderMap holder = ViewHolderMap.getViewHolder(view);

            //Setting the validationGroup
            if (!StringUtil.isNullOrEmpty(regularization.getValidationGroupId())) {
                AttendanceDataService attendanceDataService = new AttendanceDataService(context);
                String groupName = attendanceDataService.getValidationGrouping(regularization.getValidationGroupId()).getGroupingName();
                holder.getView(R.id.layoutValidation).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.text_validationGroup).setText(groupName);
            } else if (!StringUtil.isNullOrEmpty(regularization.getValidationGroupName())) {
                holder.getView(R.id.layoutValidation).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.text_validationGroup).setText(regularization.getValidationGroupName());
            } else {
                holder.getView(R.id.layoutValidation).setVisibility(View.GONE);
            }

            //Setting the regularization method
            if (regularization.getRegularizationMethod().equalsIgnoreCase("0fe83af2-8a3d-4a32-93c9-525890cf5843")) {
                holder.getTextView(R.id.text_regularization).setText("Apply Event");
            } else if (regularization.getRegularizationMethod().equalsIgnoreCase("5e12cbba-454e-4aa1-8111-cdaf2f8cecaa")) {
                holder.getTextView(R.id.text_regularization).setText(regularization.getShiftName());

            } else if (regularization.getRegularizationMethod().equalsIgnoreCase("753c7afa-c873-4a1d-a175-0abf7eef5371")) {
                holder.getTextView(R.id.text_regularization).setText("As per rule");
            } else if (regularization.getRegularizationMethod().equalsIgnoreCase("ba13aad8-1f71-472d-8624-858bb58f19af")) {
                holder.getTextView(R.id.text_regularization).setText("No correction");
            }

            if (!StringUtil.isNullOrEmpty(regularization.getEventTypeName())) {
                holder.getView(R.id.eventLayout).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.text_event).setText(regularization.getEventTypeName());
            } else {
                holder.getView(R.id.eventLayout).setVisibility(View.GONE);
            }

            if (!StringUtil.isNullOrEmpty(regularization.getShiftName())) {
                holder.getView(R.id.shiftLayout).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.text_shift).setText(regularization.getShiftName());
            } else {
                holder.getView(R.id.shiftLayout).setVisibility(View.GONE);
            }

            if (!StringUtil.isNullOrEmpty(regularization.getDayTypeName())) {
                holder.getView(R.id.layoutDayType).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.text_dayType).setText(regularization.getDayTypeName());
            } else {
                holder.getView(R.id.layoutDayType).setVisibility(View.GONE);

            }

            // Hours are shown only for a non-null, non-zero minute count.
            if (regularization.getMins() != null && regularization.getMins() != 0) {
                holder.getView(R.id.layoutHours).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.textHours).setText(DateTimeHelper.formatHoursAndMinutes(regularization.getMins()));
            } else {
                holder.getView(R.id.layoutHours).setVisibility(View.GONE);
            }

            // A non-empty regularization name overwrites the text chosen from the method id above;
            // an empty one hides the whole row.
            if (!StringUtil.isNullOrEmpty(regularization.getRegularizationName())) {
                holder.getView(R.id.layoutRegularization).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.text_regularization).setText(regularization.getRegularizationName());
            } else {
                holder.getView(R.id.layoutRegularization).setVisibility(View.GONE);
            }

            if (!StringUtil.isNullOrEmpty(regularization.getEventTypeName())) {
                holder.getTextView(R.id.text_event).setText(regularization.getEventTypeName());
            }

            //Setting Day Type
            if (!StringUtil.isNullOrEmpty(regularization.getDayTypeName())) {
                holder.getView(R.id.layoutDayType).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.text_dayType).setText(regularization.getDayTypeName());
            } else {
                holder.getView(R.id.layoutDayType).setVisibility(View.GONE);
            }

            //Setting Days
            if (regularization.getDays() != null && regularization.getDays() != 0) {
                holder.getView(R.id.layoutDays).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.textDays).setText(String.valueOf(regularization.getDays()));
            } else {
                holder.getView(R.id.layoutDays).setVisibility(View.GONE);
            }
            //Setting Entry By
            if (!StringUtil.isNullOrEmpty(regularization.getEntryBy())) {
                holder.getView(R.id.layoutEntryBy).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.text_entryBy).setText(regularization.getEntryBy());
            } else {
                holder.get(R.id.layoutEntryBy).setVisibility(View.GONE);
            }

            //Setting regularization status
            if (!StringUtil.isNullOrEmpty(regularization.getStatusName())) {
                holder.getView(R.id.layoutStatus).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.text_Status).setText(regularization.getStatusName());
            } else {
                holder.getView(R.id.layoutStatus).setVisibility(View.GONE);
            }

            //Setting regularization remarks
            if (StringUtil.isNullOrEmpty(regularization.getRemarks())) {
                holder.getView(R.id.layoutRemarks).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.layoutRemarks).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.textRemarks).setText(regularization.getRemarks());
            }

            return view;
        }
    }
}
