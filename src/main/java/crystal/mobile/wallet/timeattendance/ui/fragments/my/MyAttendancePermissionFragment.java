/*
 * Shows a month calendar of attendance permission requests, either for the user or for one
 * subordinate, depending on whether an associate id was passed in the arguments. Each page change
 * asks the request service for entries over a 42-day window. onSuccess groups the returned entries
 * by day into the calendar view's cache, which the draw callbacks and the date-click dialog then
 * read. Sync runs through ManualSync, either from the refresh menu item or on resume when the last
 * sync is over an hour old, and clears that cache when it completes. Sync and page loads share one
 * progressDialog field, and every completion path dismisses it and sets it to null.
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

import androidx.annotation.Nullable;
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

/**
 * The fragment is its own day, draw, page and request listener, so calendar callbacks and service
 * results all act on this instance's fields.
 */
public class MyAttendancePermissionFragment extends DummyFragment implements OnDayListener,
        OnCalendarDrawListener,
        CalendarView.OnPageChangeListener,
        RequestListener<List<IEventEntry>> {
    /**
     * Both factories set CATEGORYID, but only createForEmployee sets EMPLOYEE and ID.
     */
    private static final String CATEGORYID = "CategoryId";
    private static final String EMPLOYEE = "EmployeeName";
    private static final String ID = "AssociateId";
    public static final String TAG = "MyAttendancePermissionFragment";
    protected AttendanceRequestService service;
    protected CalendarView calendarView;
    protected ProgressDialog progressDialog;
    /**
     * Set to false before each range request and to true in onSuccess and onError, so onPageChange
     * can tell that the listener already ran during the service call and skip the loading dialog.
     */
    protected boolean requestCompleted = false;
    protected Drawable backgroundPresent;
    /**
     * Stays null when no category argument exists, and is passed as it is to both range queries.
     */
    private List<String> eventTypes;
    public String empName;
    private TextView textEmployee;
    protected AttendanceEventService eventService;
    public TextView textLastSync;
    /**
     * -1 selects the user's own requests; any other value selects the subordinate sync helper and
     * the subordinate range query for that associate.
     */
    private int associateId = -1;

    /**
     * No EMPLOYEE or ID key is stored, so associateId stays -1 and empName stays null, which hides
     * the employee label.
     */
    public static MyAttendancePermissionFragment create(String eventCatId) {
        MyAttendancePermissionFragment fragment = new MyAttendancePermissionFragment();
        Bundle bundle = new Bundle();
        bundle.putString(CATEGORYID, eventCatId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Stores the subordinate's name and id, which makes the fragment show that name and use the
     * subordinate sync helper and query.
     */
    public static MyAttendancePermissionFragment createForEmployee(ApiMySubordinate subordinate, String eventCatId) {
        MyAttendancePermissionFragment fragment = new MyAttendancePermissionFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EMPLOYEE, subordinate.getAssociateName());
        bundle.putInt(ID, subordinate.getAssociateId());
        bundle.putString(CATEGORYID, eventCatId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both services are created before getEventTypes runs, because it reads eventService.
        this.service = new AttendanceRequestService(getActivity());
        this.eventService = new AttendanceEventService(getActivity());

        getEventTypes();
        getEmployeeName();
        getAssociateId();

        // Without this call, onCreateOptionsMenu is never invoked and neither the refresh item nor
        // the help item appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_refresh, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The two checks are independent, and the super call runs for every item, so its result is
        // returned even after refresh or help was handled.
        if (item.getItemId() == R.id.action_refresh) {
            onRefershClicked();
        }
        if (item.getItemId() == R.id.action_help) {
            showLegends();
        }
        return super.onOptionsItemSelected(item);
    }

    private void getEventTypes() {
        if (getArguments() != null && getArguments().containsKey(CATEGORYID))
            eventTypes = eventService.getEventIds(getArguments().getString(CATEGORYID));
    }

    public void getEmployeeName() {
        if (getArguments() != null && getArguments().containsKey(EMPLOYEE))
            empName = getArguments().getString(EMPLOYEE);
    }

    public void getAssociateId() {
        if (getArguments() != null && getArguments().containsKey(ID))
            associateId = getArguments().getInt(ID);
    }

    public void showLegends() {
        // Each legend row pairs a fixed RGB swatch with a status label; the status colours drawn
        // on calendar cells come from EventRequestStatusEnum instead.
        LegendAdapter.LegendItem approved = new LegendAdapter.LegendItem(Color.rgb(4, 158, 37), getString(R.string.approved_label));
        LegendAdapter.LegendItem pending = new LegendAdapter.LegendItem(Color.rgb(238, 242, 4), getString(R.string.pending_forward));
        LegendAdapter.LegendItem reject = new LegendAdapter.LegendItem(Color.rgb(248, 58, 58), getString(R.string.rejected_cancel));
        new LegendAdapter().showLegend(getActivity(), approved, pending, reject);
    }

    private void onRefershClicked() {
        // The sync task gets the application context, while ManualSync and the progress dialog use
        // the activity.
        Context context = getActivity().getApplicationContext();
        ManualSync sync = new ManualSync(getActivity()) {
            @Override
            protected void syncFailed() {
                // Both sync callbacks reset progressDialog to null, so the next refresh or page
                // load creates a new dialog instead of keeping a dismissed one.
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
                if (calendarView != null) {
                    // Clearing the cached day lists after a successful sync discards entries
                    // loaded before the sync.
                    calendarView.clearCache();
                }
                fillLastSync();
            }
        };
        List<SyncTask> tasks = new ArrayList<>();
        // The mode decides which helper builds the single sync task.
        if(associateId == -1) {
            tasks.add(service.getMyRequestSyncHelper().getSyncTask(context, sync, false));
        } else {
            tasks.add(service.getSubEntrySyncHelper().getSyncTask(context, sync, false));
        }

        // If a page load already shows a dialog, that dialog is reused rather than stacking a
        // second one; the final true makes a new one cancelable.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.refreshing), true, true);
        }
        sync.start(tasks);

    }

    /**
     * Sync callbacks can arrive after the fragment is detached, when getActivity() returns null;
     * the toast is then skipped.
     */
    private void showToast(String text) {
        FragmentActivity activity = getActivity();
        if (activity != null)
            Util.showToast(activity, text, Toast.LENGTH_SHORT);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.calendar_sync_layout, container, false);

        this.calendarView = (CalendarView) view.findViewById(R.id.calendarView);
        this.calendarView.setOnDayListener(this);
        this.calendarView.setOnDrawListener(this);
        // Per-day counts are switched off; status text and times are drawn by onPreDraw and
        // onPostDraw instead.
        calendarView.setShowEventCount(false);
        this.calendarView.setOnPageChangeListener(this);

        // onPreDraw draws this drawable under every day cell.
        this.backgroundPresent = getResources().getDrawable(R.drawable.attendance_cell_present);


        // The paint, the measuring rect and the size of 1dp in pixels are built once per view and
        // reused by every onPreDraw and onPostDraw call, so drawing allocates none of them.
        mTextPaint = new TextPaint();
        textRect = new Rect();
        oneDP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                1.0f, this.getResources().getDisplayMetrics());

        showTextLastSync(view);
        textEmployee = (TextView) view.findViewById(R.id.textEmployee);
        // Only createForEmployee sets empName, so the label is hidden for the user's own calendar.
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
        if (DateTimeHelper.isManualRefreshRequired(associateId == -1 ? service.getMyRequestLastSync() : service.getSubEntryLastSync(), 3600000L)
                && NetworkHelper.isNetworkAvailable(getActivity())) {
            // This refresh also requires a network connection, so an offline resume only updates
            // the last-sync text.
            onRefershClicked();
        }
    }

    /**
     * Returns before onCreateView has run. It picks the date source by empName rather than by
     * associateId; both values are set only by createForEmployee.
     */
    private void fillLastSync() {
        if (textLastSync == null)
            return;
        if (empName == null) {
            Date date = service.getMyRequestLastSync();
            if (date == null)
                textLastSync.setText(R.string.not_yet_synced);
            else
                textLastSync.setText(Helper.formatLastSync(getActivity(), date));
        } else {
            Date date = service.getSubEntryLastSync();
            if (date == null)
                textLastSync.setText(R.string.not_yet_synced);
            else
                textLastSync.setText(Helper.formatLastSync(getActivity(), date));
        }
    }

    @Override
    public boolean onPreDraw(Canvas canvas, Drawable background, Date date) {
        // The present background is drawn even for days without entries; the method returns true
        // only when a status text was drawn over it.
        boolean isDrawn = false;
        showBackground(canvas, background, backgroundPresent);
        ArrayList<IEventEntry> arrayList = (ArrayList<IEventEntry>) calendarView.getCache(date);
        if (arrayList == null)
            return false;
        // Only the day's first entry decides the status label; the other entries appear only in
        // the date dialog.
        IEventEntry iEventEntry = getFirstRecord(arrayList);
        if (iEventEntry.getEntryDate() != null) {
            isDrawn = true;
            iEventEntry.getStatusName();
            // Maps the numeric status to its enum, whose text and colour resource are used for the
            // label.
            EventRequestStatusEnum statusEnum = EventRequestStatusEnum.getStatus(iEventEntry.getStatus());
            drawText(getActivity(), canvas, background, textRect, statusEnum.getToString(), getResources().getColor(statusEnum.getColor()));
        }
        return isDrawn;
    }

    /**
     * Returns the newest-added entry of the list and throws IndexOutOfBoundsException on an empty
     * list.
     */
    public IEventEntry getLastrecord(ArrayList<IEventEntry> entries) {
        return entries.get(entries.size() - 1);
    }

    public IEventEntry getFirstRecord(ArrayList<IEventEntry> entries) {
        return entries.get(0);
    }

    public void showBackground(Canvas canvas, Drawable background, Drawable present) {
        // Copying state and bounds from the cell background makes the overlay follow the cell's
        // pressed or selected state and its size.
        present.setState(background.getState());
        present.setBounds(background.getBounds());
        present.draw(canvas);
    }

    private TextPaint mTextPaint;
    private float oneDP;
    private Rect textRect;

    @Override
    public void onPostDraw(Canvas canvas, Drawable background, Date date) {
        ArrayList<IEventEntry> arrayList = (ArrayList<IEventEntry>) calendarView.getCache(date);
        if (arrayList != null && arrayList.size() > 0) {
            IEventEntry iEventEntry = getFirstRecord(arrayList);
            // Five dp in pixels; for example, with 1dp = 2.0px the padding is 10px.
            int textPadding = (int) (5 * oneDP);
            String startTime = "";
            String endTime = "";
            // Times are shown only when both ends exist; otherwise both strings stay empty and
            // neither is drawn.
            if (iEventEntry.getFromDateTime() != null && iEventEntry.getToDateTime() != null) {
                startTime = DateTimeHelper.HH_MM_12_HOURS.format(iEventEntry.getFromDateTime()).toUpperCase();
                endTime = DateTimeHelper.HH_MM_12_HOURS.format(iEventEntry.getToDateTime()).toUpperCase();
            }

            Rect rect = background.getBounds();

            // The text size is read from the dimension resource on every draw.
            mTextPaint.setTextSize(getResources().getDimension(R.dimen.calendar_text_size));
            if (!iEventEntry.getStatusName().equals("Pending")) {
                mTextPaint.setColor(getResources().getColor(R.color.colorPrimaryDark));
            } else {
                mTextPaint.setColor(getResources().getColor(R.color.colorPrimaryDark));
            }

            if (startTime.length() > 0) {
                mTextPaint.getTextBounds(startTime, 0, startTime.length(), textRect);
                // The start time is right-aligned at the top: x = right − padding − width and
                // baseline = top + padding + height, so right 200, padding 10, width 60, top 0 and
                // height 20 give x 130 and baseline 30.
                canvas.drawText(startTime, (rect.right - textPadding - textRect.width()),
                        rect.top + textPadding + textRect.height(), mTextPaint);
            }

            if (endTime.length() > 0) {
                mTextPaint.getTextBounds(endTime, 0, endTime.length(), textRect);
                // The end time uses the same right alignment, with its baseline one padding above
                // the bottom edge; for example, a bottom of 200 with padding 10 gives 190.
                canvas.drawText(endTime, (rect.right - textPadding - textRect.width()),
                        (rect.bottom - textPadding), mTextPaint);
            }
        }
    }

    @Override
    @Deprecated
    public CalendarView.State getEventState(Date date) {
        // Returns NO_EVENT for every date; cell appearance comes from the draw callbacks instead.
        return CalendarView.State.NO_EVENT;
    }

    /**
     * No-op; all drawing happens in onPreDraw and onPostDraw.
     */
    @Override
    public void onDraw(Canvas canvas, Drawable background, Date date) {

    }

    @Override
    public boolean onDrawDate(Canvas canvas, Drawable background, Date date, TextPaint paint, int x, int y) {
        return false;
    }

    @Override
    public int getEventCount(Date date) {
        // Returns -1 for every date; counts are not shown because setShowEventCount(false) is set
        // in onCreateView.
        return -1;
    }

    @Override
    public void onDateClicked(Date date) {
        ArrayList<IEventEntry> arrayList = (ArrayList<IEventEntry>) calendarView.getCache(date);
        // Days with no cached entries, or with an empty list, open no dialog.
        if (arrayList != null && arrayList.size() > 0)
            try {
                Adapter adapter = new Adapter(arrayList);
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setTitle(DateTimeHelper.MMM_DD_YYYY.format(date));
                // The null listener means tapping a row does nothing; the list is for display
                // only.
                alert.setAdapter(adapter, null);
                alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                alert.setCancelable(true);
                alert.show();
            } catch (Exception ex) {
                // Any failure while building or showing the dialog is logged and not rethrown.
                CrystalLog.e(TAG, "Alert Dialog failed", ex);
            }
    }

    /**
     * Lists every entry of one day in the date dialog. As a non-static inner class, it uses the
     * fragment's activity for its inflater.
     */
    public class Adapter extends BaseAdapter {
        private ArrayList<IEventEntry> permission;
        private LayoutInflater inflater;

        public Adapter(ArrayList<IEventEntry> permission) {
            this.permission = permission;
            this.inflater = LayoutInflater.from(getActivity());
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
            // The position serves as the id, so ids are not stable across data changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IEventEntry entry = permission.get(position);
            View view = convertView;
            // Recycled rows are reused, so each branch below sets or hides every field to keep a
            // row from showing an earlier entry's values.
            if (view == null) {
                view = inflater.inflate(R.layout.permission_list_item, parent, false);
            }
            ViewHolderMap viewHolderMap = ViewHolderMap.getViewHolder(view);
            viewHolderMap.getTextView(R.id.textonPrmStartTime).setText(entry.getFromDateTime() != null ? DateTimeHelper.HH_MM_12_HOURS.format(entry.getFromDateTime()).toUpperCase() : "");
            viewHolderMap.getTextView(R.id.textPrmEndTime).setText(entry.getToDateTime() != null ? DateTimeHelper.HH_MM_12_HOURS.format(entry.getToDateTime()).toUpperCase() : "");
            viewHolderMap.getTextView(R.id.textStatus).setText(entry.getStatusName());
            // A zero duration clears the hours text.
            if (entry.getMinutes() != 0) {
                viewHolderMap.getTextView(R.id.textHours).setText(DateTimeHelper.formatHoursAndMinutes(entry.getMinutes()));
            } else {
                viewHolderMap.getTextView(R.id.textHours).setText("");
            }
            if (!StringUtil.isNullOrEmpty(entry.getReason())) {
                viewHolderMap.getTextView(R.id.textRemarks).setText(entry.getReason());
                viewHolderMap.getView(R.id.layoutRemarks).setVisibility(View.VISIBLE);
            } else {
                viewHolderMap.getView(R.id.layoutRemarks).setVisibility(View.GONE);
            }
            // The trimmed entry mode fills the applied-by row, which is hidden when the mode is
            // null.
            if (entry.getEntryMode() != null) {
                viewHolderMap.getView(R.id.appliedByLayout).setVisibility(View.VISIBLE);
                viewHolderMap.getTextView(R.id.applied_by).setText(entry.getEntryMode().trim());
            } else {
                viewHolderMap.getView(R.id.appliedByLayout).setVisibility(View.GONE);
            }

            // if rejection reason for the event is available
            if (!StringUtil.isNullOrEmpty(entry.getCancelRemarks())) {
                viewHolderMap.getTextView(R.id.textRejectReason).setText(entry.getCancelRemarks());
                viewHolderMap.getView(R.id.layoutRejectReason).setVisibility(View.VISIBLE);
            } else {
                viewHolderMap.getView(R.id.layoutRejectReason).setVisibility(View.GONE);
            }

            return view;
        }
    }

    @Override
    public void onPageChange(Calendar date) {

        // Both branches follow the same steps and differ only in the service query and the
        // last-sync date they pass.
        if (associateId == -1) {
            Date startDate = ApiMyAttendanceEventEntry.getFromDate(date);
            // The passed Calendar is changed in place. The end is that calendar plus 42 days minus
            // one second, so 1 March 00:00:00 gives 11 April 23:59:59.
            date.add(Calendar.DAY_OF_MONTH, 42);
            date.add(Calendar.SECOND, -1);
            Date endDate = date.getTime();
            // Reset before the query; if the listener runs before the query returns,
            // requestCompleted is true and the check below skips the dialog.
            requestCompleted = false;
            // The loading dialog is considered only when the query returns true.
            if (service.getMyDataInRange(eventTypes, startDate, endDate, service.getMyRequestLastSync(), this)) {
                if (requestCompleted)
                    return;
                if (progressDialog == null) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        progressDialog = ProgressDialog.show(activity, null, getString(R.string.loading), true, true);
                        // The user can dismiss the dialog by touching outside it; a later result
                        // still fills the cache, and onSuccess then finds progressDialog null.
                        progressDialog.setCanceledOnTouchOutside(true);
                    }
                }
            }
        } else {
            Date startDate = ApiMyAttendanceEventEntry.getFromDate(date);
            date.add(Calendar.DAY_OF_MONTH, 42);
            date.add(Calendar.SECOND, -1);
            Date endDate = date.getTime();
            requestCompleted = false;
            // The same flow as above, but for the selected associate's entries.
            if (service.getSubordinateDataInRange(eventTypes, associateId, startDate, endDate, service.getSubEntryLastSync(), this)) {
                if (requestCompleted)
                    return;
                if (progressDialog == null) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        progressDialog = ProgressDialog.show(activity, null, getString(R.string.loading), true, true);
                        progressDialog.setCanceledOnTouchOutside(true);
                    }
                }
            }
        }
    }

    @Override
    public void onSuccess(String code, List<IEventEntry> eventEntries) {
        // Marks completion so that onPageChange, if still inside the service call, skips showing a
        // loading dialog.
        requestCompleted = true;
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = null;


        // Entries are keyed by the milliseconds of DateTimeHelper.getDatePart of their entry date,
        // so entries with equal date parts share one list in input order.
        HashMap<Long, List<IEventEntry>> map = new HashMap<>();
        for (IEventEntry entry : eventEntries) {
            Date key = DateTimeHelper.getDatePart(entry.getEntryDate());
            List<IEventEntry> list = map.get(key.getTime());
            if (list == null) {
                list = new ArrayList<>();
                map.put(key.getTime(), list);
            }
            list.add(entry);
        }

        for (Map.Entry<Long, List<IEventEntry>> entry : map.entrySet()) {
            // Only days present in this result are written; cache entries for other days are left
            // untouched.
            calendarView.putCache(new Date(entry.getKey()), entry.getValue());
        }
        // Requests a redraw so the draw callbacks read the new cache.
        calendarView.invalidate();
    }

    @Override
    public void onError(String message, int code) {
        requestCompleted = true;
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = null;
        // The dialog is dismissed before the activity check, so it is closed even when the
        // fragment is detached; the error message needs an attached activity.
        if (getActivity() == null)
            return;
        DialogHelper.showDialog(getActivity(), null, message);
    }
}
