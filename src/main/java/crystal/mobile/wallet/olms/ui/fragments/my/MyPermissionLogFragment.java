/*
 * Shows permission records on a month calendar, either for the signed-in user or, when built by
 * createForEmployee, for one subordinate picked by employeeId. Each calendar page change asks
 * PermissionService for a 42-day range, and onSuccess groups the returned records by day into the
 * CalendarView cache. The draw callbacks read that cache to paint a status label and the from/to
 * times of each day's last record, and tapping a day lists all of its records in a dialog through
 * the inner Adapter. A refresh menu item, or an hour-old sync seen in onResume, runs a ManualSync
 * that clears the cache and updates the last-sync label. requestCompleted and progressDialog are
 * shared between the code that starts a request and its callbacks.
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
import crystal.mobile.wallet.olms.beans.ApiMyPermission;
import crystal.mobile.wallet.olms.beans.ApiSubPermission;
import crystal.mobile.wallet.olms.beans.IPermissionOnDuty;
import crystal.mobile.wallet.olms.beans.RequestStatusEnum;
import crystal.mobile.wallet.olms.services.PermissionService;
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
 * Acts as its own calendar day, draw and page listener and as the result listener for the range
 * requests it starts.
 */
public class MyPermissionLogFragment extends DummyFragment implements OnDayListener, OnCalendarDrawListener,
        CalendarView.OnPageChangeListener, RequestListener<List<IPermissionOnDuty>> {

    public final static String TAG = MyPermissionLogFragment.class.getSimpleName();

    /**
     * Argument key for the subordinate's employee id; when it is absent employeeId stays -1 and
     * the fragment shows the user's own records.
     */
    private final static String ID = "mypermission";
    private final static String EMPLOYEE = "EmployeeName";
    public final static ApiMyPermission NULL_PERMISSION = new ApiMyPermission();

    protected Drawable background;

    protected Drawable backgroundGreen;
    protected Drawable backgroundRed;
    protected Drawable backgroundYellow;
    private Drawable backgroundBlue;
    /**
     * The cell backgrounds are loaded in onCreateView; backgroundPresent is painted under every
     * cell by onPreDraw.
     */
    protected Drawable backgroundPresent;

    protected CalendarView calendarView;
    protected PermissionService service;

    /**
     * Set to false just before a range request and to true by onSuccess or onError, so
     * onPageChange can tell whether the callback already ran during the service call and skip the
     * loading dialog.
     */
    protected boolean requestCompleted = false;
    /**
     * Shared by refresh and page loads; every path that dismisses it also sets it to null so the
     * next request can show a new one.
     */
    protected ProgressDialog progressDialog;
    public TextView textLastSync;
    private TextView textEmployee;

    /**
     * Reused by every cell draw; textRect is also handed to drawText in onPreDraw.
     */
    private TextPaint mTextPaint;
    private Rect textRect;
    /**
     * Pixels per density-independent pixel, e.g. 3.0 on a 480 dpi screen, which makes the 5dp
     * padding in onPostDraw 15 px.
     */
    private float oneDP;
    /**
     * -1 selects the user's own sync helper, last-sync date and data call; any other value selects
     * the subordinate ones.
     */
    private int employeeId = -1;
    /**
     * Null in the user's own view; it also decides which last-sync date fillLastSync shows.
     */
    public String empName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        service = new PermissionService(getActivity());
        // createForEmployee sets both keys together, while create() sets no arguments, so the
        // defaults hold.
        if (getArguments() != null) {
            if (getArguments().containsKey(ID)) {
                employeeId = getArguments().getInt(ID);
            }
        }
        if (getArguments() != null) {
            if (getArguments().containsKey(EMPLOYEE)) {
                empName = getArguments().getString(EMPLOYEE);
            }
        }
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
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
     * The legend colours are given here as RGB literals, not as the colour resources that
     * onPreDraw uses for the labels.
     */
    public void showLegends() {
        LegendAdapter.LegendItem approved = new LegendAdapter.LegendItem(Color.rgb(4, 158, 37), getString(R.string.approved_label));
        LegendAdapter.LegendItem pending = new LegendAdapter.LegendItem(Color.rgb(238, 242, 4), getString(R.string.pending_forward));
        LegendAdapter.LegendItem rejected = new LegendAdapter.LegendItem(Color.rgb(248, 58, 58), getString(R.string.rejected_cancel));
        LegendAdapter adapter = new LegendAdapter();
        adapter.showLegend(getActivity(), approved, pending, rejected);
    }

    private void onRefershClicked() { // Refreshes the permission data through a manual sync
        final Context context = getActivity().getApplicationContext();
        // On failure the callbacks dismiss the dialog and show a toast; on success they dismiss
        // it, drop the cached days and refresh the last-sync text.
        final ManualSync manualSync = new ManualSync(getActivity()) {
            @Override
            protected void syncFailed() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Cleared so that a later refresh or page load creates a new dialog.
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
        List<SyncTask> tasks = new ArrayList<>();
        // Only one task is queued, chosen by employeeId in the same way as onResume and
        // onPageChange.
        if(employeeId == -1) {
            tasks.add(service.getMyPermissionSyncHelper().getSyncTask(context, manualSync, false));
        } else {
            tasks.add(service.getSubordinatePODSyncHelper().getSyncTask(context, manualSync, false));
        }
        // A dialog that is already showing, for example one from a page load, is kept instead of
        // stacking a second one.
        if (progressDialog == null || !progressDialog.isShowing()) {
            // The two true flags make the dialog indeterminate and cancelable by the user.
            progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.refreshing), true, true);
        }
        manualSync.start(tasks);
    }


    /**
     * getActivity() is null once the fragment is detached, and sync callbacks can arrive after
     * that, so the toast is skipped.
     */
    private void showToast(String message) {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            Util.showToast(fragmentActivity, message, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.calendar_sync_layout, container, false);

        // The calendar calls back into this fragment for day taps, cell drawing and page changes.
        calendarView = (CalendarView) v.findViewById(R.id.calendarView);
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

        // Converts 1 dp to pixels for the current display.
        oneDP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

        showTextLastSync(v);

        textEmployee = (TextView) v.findViewById(R.id.textEmployee);

        // The employee label appears only in the subordinate view, where empName came from the
        // arguments.
        if(empName == null) {
            textEmployee.setVisibility(View.GONE);
        } else {
            textEmployee.setVisibility(View.VISIBLE);
            textEmployee.setText(empName);
        }

        return v;
    }

    /**
     * Only binds the view; its text is set by fillLastSync.
     */
    public void showTextLastSync(View v) {
        textLastSync = (TextView) v.findViewById(R.id.textLastSync);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Updates the label first, so the stored time shows even when no refresh follows.
        fillLastSync();

        Date lastSync = employeeId == -1 ? service.getMyPermissionLastSync() : service.getSubordinatePODLastSync();
        // 3600000 ms is one hour; an automatic refresh runs only when the last sync passes that
        // check and a network is available.
        if (DateTimeHelper.isManualRefreshRequired(lastSync, 3600000L) && NetworkHelper.isNetworkAvailable(getActivity())) {
            onRefershClicked();
        }
    }

    private void fillLastSync() {
        // Returns quietly if the label has not been bound yet.
        if (textLastSync == null) return;
        if(empName == null) {
            Date lastSync = service.getMyPermissionLastSync();
            if (lastSync == null) {
                textLastSync.setText(R.string.not_yet_synced);
            } else {
                textLastSync.setText(Helper.formatLastSync(getActivity(), lastSync));
            }
        } else {

            Date lastSync = service.getSubordinatePODLastSync();
            if (lastSync == null) {
                textLastSync.setText(R.string.not_yet_synced);
            } else {
                textLastSync.setText(Helper.formatLastSync(getActivity(), lastSync));
            }
        }

    }

    /**
     * Left empty; all painting happens in onPreDraw and onPostDraw.
     */
    @Override
    public void onDraw(Canvas canvas, Drawable cell, Date date) {
    }

    /**
     * Always reports no event and a count of -1; event counts are also turned off in onCreateView.
     */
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
    public boolean onPreDraw(Canvas canvas, final Drawable cell, Date date) {
        showBackground(canvas, cell, backgroundPresent);

        // The lists put by onSuccess are ArrayLists, so the cast holds for them.
        ArrayList<IPermissionOnDuty> list = (ArrayList<IPermissionOnDuty>) calendarView.getCache(date);
        // onSuccess stores only lists that hold at least one record, so taking the last element is
        // safe for those days.
        if (list == null) return false;
        IPermissionOnDuty item = getLastrecord(list);
        if (item.getEntryDate() != null) {
            RequestStatusEnum status = item.getRequestStatus();
            String sts = "";
            // The status is matched by its toString() text, ignoring case: Approved is green,
            // Pending yellow, Forwarded orange and Rejected red. Any other status draws no label
            // but still returns true.
            if (status.toString().equalsIgnoreCase("Approved")) {
                sts = "Approved";
                drawText(getActivity(), canvas, cell, textRect, sts, getResources().getColor(R.color.green));
            } else if (status.toString().equalsIgnoreCase("Pending")) {
                sts = "Pending";
                drawText(getActivity(), canvas, cell, textRect, sts, getResources().getColor(R.color.yellow));
            } else if (status.toString().equalsIgnoreCase("Forwarded")) {
                sts = "Forwarded";
                drawText(getActivity(), canvas, cell, textRect, sts, getResources().getColor(R.color.orange));
            } else if (status.toString().equalsIgnoreCase("Rejected")) {
                sts = "Rejected";
                drawText(getActivity(), canvas, cell, textRect, sts, getResources().getColor(R.color.red));
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the record added last for the day, which follows the order of the server response;
     * it throws on an empty list.
     */
    public IPermissionOnDuty getLastrecord(ArrayList<IPermissionOnDuty> records) {
        return records.get(records.size() - 1);
    }

    /**
     * Copies the cell's state and bounds so the background follows the cell's drawable state and
     * fills exactly that cell.
     */
    public void showBackground(Canvas canvas, Drawable cell, Drawable background) {
        background.setState(cell.getState());
        background.setBounds(cell.getBounds());
        background.draw(canvas);
    }

    @Override
    public boolean onDrawDate(Canvas canvas, Drawable cell, Date date, TextPaint paint, int x, int y) {
        return false;
    }

    /**
     * Draws the last record's start time in the top-right corner and its end time in the
     * bottom-right corner, each inset by 5 dp.
     */
    @Override
    public void onPostDraw(Canvas canvas, Drawable cell, Date date) {
        ArrayList<IPermissionOnDuty> list = (ArrayList<IPermissionOnDuty>) calendarView.getCache(date);
        if (list == null || list.size() <= 0) return;
        IPermissionOnDuty item = getLastrecord(list);

        int padding = (int) (oneDP * 5);
        String start = "", end = "";
        // Both times must be present; if either is null both strings stay empty and nothing is
        // drawn.
        if (item.getFromTime() != null && item.getToTime() != null) {
            start = DateTimeHelper.HH_MM_12_HOURS.format(item.getFromTime()).toUpperCase();
            end = DateTimeHelper.HH_MM_12_HOURS.format(item.getToTime()).toUpperCase();
        }

        Rect bound = cell.getBounds();

        mTextPaint.setTextSize(getResources().getDimension(R.dimen.calendar_text_size));
        if (!item.getRequestStatus().isIntermediate()) {
            mTextPaint.setColor(getResources().getColor(R.color.colorPrimaryDark));
        } else {
            mTextPaint.setColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        if (start.length() > 0) {
            mTextPaint.getTextBounds(start, 0, start.length(), textRect);
            // The text is right-aligned by subtracting its width, and the baseline sits one text
            // height below the padded top edge, e.g. top 100, padding 10 and height 24 give a
            // baseline of 134.
            canvas.drawText(start,
                    bound.right - padding - textRect.width(),
                    bound.top + padding + textRect.height(),
                    mTextPaint);
        }
        if (end.length() > 0) {
            mTextPaint.getTextBounds(end, 0, end.length(), textRect);
            // The end time's baseline sits one padding above the cell's bottom edge.
            canvas.drawText(end,
                    bound.right - padding - textRect.width(),
                    bound.bottom - padding,
                    mTextPaint);
        }
    }

    /**
     * Days without cached records open nothing; otherwise every record of the day is listed under
     * a title showing the formatted date.
     */
    @Override
    public void onDateClicked(Date date) {
        ArrayList<IPermissionOnDuty> list = (ArrayList<IPermissionOnDuty>) calendarView.getCache(date);
        if (list == null || list.size() <= 0) {
            return;
        }
        // Any exception while building or showing the dialog is logged rather than passed on.
        try {
            Adapter adapter = new Adapter(list);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(DateTimeHelper.MMM_DD_YYYY.format(date));
            builder.setAdapter(adapter, null);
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

    /**
     * The end of the range is 42 days after the calendar's own time, minus one second: a calendar
     * at 00:00 on March 1 gives April 11, 23:59:59. The passed Calendar is changed in place by the
     * add calls.
     */
    @Override
    public void onPageChange(Calendar calendar) {

        if(employeeId == -1) {
            Date fromDate = ApiMyPermission.getFromDate(calendar);
            calendar.add(Calendar.DATE, 42);
            calendar.add(Calendar.SECOND, -1);
            Date toDate = calendar.getTime();
            // Reset before the call, because the service may deliver the result before it returns.
            requestCompleted = false;
            // The loading dialog is shown only when the call returns true and no callback has
            // already marked the request complete.
            if (service.getMyDataInRange(fromDate, toDate, 1, this)) {
                if (requestCompleted) {
                    return;
                }
                if (progressDialog == null || !progressDialog.isShowing()) {
                    FragmentActivity a = getActivity();
                    if (a != null) {
                        progressDialog = ProgressDialog.show(a, null, getString(R.string.loading), true, true);
                        // A tap outside only closes the dialog; this code does not cancel the
                        // request.
                        progressDialog.setCanceledOnTouchOutside(true);
                    }
                }
            }
        } else {
            // Same flow as the branch above, but the start date comes from ApiSubPermission and
            // the request is made for employeeId.
            Date fromDate = ApiSubPermission.getFromDate(calendar);
            calendar.add(Calendar.DATE, 42);
            calendar.add(Calendar.SECOND, -1);
            Date toDate = calendar.getTime();
            requestCompleted = false;
            if (service.getSubordinatePODDataInRange(employeeId, fromDate, toDate, this)) {
                if (requestCompleted) {
                    return;
                }
                if (progressDialog == null || !progressDialog.isShowing()) {
                    FragmentActivity a = getActivity();
                    if (a != null) {
                        progressDialog = ProgressDialog.show(a, null, getString(R.string.loading), true, true);
                        progressDialog.setCanceledOnTouchOutside(true);
                    }
                }
            }
        }
    }


    @Override
    public void onSuccess(String requestId, List<IPermissionOnDuty> data) {

        // Set first, so that a result delivered during onPageChange stops that method from opening
        // a dialog afterwards.
        requestCompleted = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;

        // Records are grouped under the millisecond value of their entry date's day part, so a
        // 09:00 and a 14:00 record on the same day share one key, and the list keeps response
        // order. No putCache call is made for days that have no records in the response.
        Map<Long, List<IPermissionOnDuty>> map = new HashMap<>();

        for (IPermissionOnDuty item : data) {
            Date date = DateTimeHelper.getDatePart(item.getEntryDate());
            List<IPermissionOnDuty> list = map.get(date.getTime());
            if (list == null) {
                list = new ArrayList<>();
                map.put(date.getTime(), list);
            }
            list.add(item);
        }

        for (Map.Entry<Long, List<IPermissionOnDuty>> entry : map.entrySet()) {
            calendarView.putCache(new Date(entry.getKey()), entry.getValue());
        }

        // Redraws the calendar so the draw callbacks read the new cache entries.
        calendarView.invalidate();
    }

    @Override
    public void onError(String message, int errorCode) {
        requestCompleted = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        progressDialog = null;
        // The error dialog is shown only while the fragment is attached to an activity.
        if (getActivity() == null) return;
        DialogHelper.showDialog(getActivity(), null, message);
    }

    /**
     * Without arguments the fragment shows the user's own records (employeeId -1, empName null).
     */
    public static MyPermissionLogFragment create() {
        MyPermissionLogFragment fragment = new MyPermissionLogFragment();

        return fragment;
    }

    /**
     * Stores the subordinate's name and id; together they switch the fragment to the subordinate
     * sync, data and label paths.
     */
    public static MyPermissionLogFragment createForEmployee(ApiMySubordinate subordinate) {
        MyPermissionLogFragment fragment = new MyPermissionLogFragment();
        Bundle b = new Bundle();
        b.putString(EMPLOYEE, subordinate.getAssociateName());
        b.putInt(ID, subordinate.getEmployeeId());
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Supplies the rows of the day dialog; as an inner class it reaches getActivity() of the
     * fragment.
     */
    public class Adapter extends BaseAdapter {

        private ArrayList<IPermissionOnDuty> permission;
        private LayoutInflater inflater;

        public Adapter(ArrayList<IPermissionOnDuty> records) {
            permission = records;
            // The inflater is taken from the activity when the adapter is built in onDateClicked,
            // while the fragment is attached.
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return permission.size();
        }

        @Override
        public Object getItem(int i) {
            return permission.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            IPermissionOnDuty child = permission.get(i);
            // A recycled row is reused, and a new one is inflated only when none is passed in.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.permission_list_item, viewGroup, false);
            }

            ViewHolderMap holder = ViewHolderMap.getViewHolder(convertView);
            final TextView input = holder.getTextView(R.id.textonPrmStartTime);
            // A missing time shows as an empty string rather than a formatted value.
            input.setText(child.getFromTime() == null ? "" : DateTimeHelper.HH_MM_12_HOURS.format(child.getFromTime()).toUpperCase());

            final TextView output = holder.getTextView(R.id.textPrmEndTime);
            output.setText(child.getToTime() == null ? "" : DateTimeHelper.HH_MM_12_HOURS.format(child.getToTime()).toUpperCase());

            final TextView result = holder.getTextView(R.id.textStatus);
            result.setText(child.getRequestStatus().toString());

            final TextView hours = holder.getTextView(R.id.textHours);
            hours.setText(child.getHours());

            // Each optional section is set visible or gone on every call, because a recycled row
            // may still carry the visibility from a previous record.
            if (!StringUtil.isNullOrEmpty(child.getReason())) {
                final TextView textRemarks = holder.getTextView(R.id.textRemarks);
                textRemarks.setText(child.getReason());
                View layoutRemarks = holder.getView(R.id.layoutRemarks);
                layoutRemarks.setVisibility(View.VISIBLE);
            } else {
                View layoutRemarks = holder.getView(R.id.layoutRemarks);
                layoutRemarks.setVisibility(View.GONE);
            }

            if (!StringUtil.isNullOrEmpty(child.getRejectReason())) {
                final TextView textRejectReason = holder.getTextView(R.id.textRejectReason);
                textRejectReason.setText(child.getRejectReason());
                holder.getView(R.id.layoutRejectReason).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.layoutRejectReason).setVisibility(View.GONE);
            }
            return convertView;
        }
    }


}
