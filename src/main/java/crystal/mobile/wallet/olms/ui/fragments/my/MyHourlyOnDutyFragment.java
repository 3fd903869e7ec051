/*
 * Shows a month calendar of hourly on-duty requests, either for the current user or, when the
 * arguments carry an employee id, for that subordinate. Each page change asks OnDutyService for a
 * 42-day range, and onSuccess groups the records by entry date into the calendar cache. onPreDraw
 * and onPostDraw read that cache to paint each cell's status and from/to times, and a date click
 * lists the day's records in a dialog through the inner Adapter. A manual or automatic refresh
 * runs a ManualSync that clears the cache when it completes. One progressDialog is shared by
 * refreshes and page loads, and requestCompleted lets a page load skip its loading dialog if the
 * callback already ran during the request call.
 */
package crystal.mobile.wallet.olms.ui.fragments.my;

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
import crystal.mobile.wallet.olms.beans.ApiMyPermission;
import crystal.mobile.wallet.olms.beans.IPermissionOnDuty;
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

public class MyHourlyOnDutyFragment extends DummyFragment implements OnDayListener, OnCalendarDrawListener,


        CalendarView.OnPageChangeListener, RequestListener<List<IPermissionOnDuty>> {
    public static final String TAG = MyHourlyOnDutyFragment.class.getSimpleName();
    /**
     * Source of per-date cached record lists; every drawing and click callback reads from it.
     */
    protected CalendarView calendarView;
    public TextView textLastSync;
    /**
     * Shared by refresh and page loads; each completion path dismisses it and sets it to null, so
     * the next load creates a fresh one.
     */
    protected ProgressDialog progressDialog;
    protected OnDutyService service;
    /**
     * Null when the fragment shows the user's own data, which hides the employee label and picks
     * the user's own last-sync time.
     */
    public String empName;
    protected Drawable backgroundGreen;
    protected Drawable backgroundYellow;
    private Drawable backgroundBlue;
    protected Drawable backgroundRed;
    /**
     * Drawn under every calendar cell in onPreDraw, whether or not the date has data.
     */
    protected Drawable backgroundPresent;
    private TextPaint mTextPaint;
    /**
     * Reused for every text measurement to avoid allocating during drawing.
     */
    private Rect textRect;
    /**
     * Pixels per dp for this display, used to scale the 5 dp cell padding.
     */
    private float oneDP;
    /**
     * Bundle key for the employee id, which onCreate also requires before it reads the name.
     */
    private static final String ID = "Onduty";
    private static final String EMPLOYEE = "EmployeeName";
    private TextView textEmployee;
    /**
     * Set by onSuccess and onError so onPageChange can tell whether the response already arrived
     * while the request call was still running.
     */
    protected boolean requestCompleted = false;
    /**
     * -1 means the current user; any other value selects the subordinate services.
     */
    private int employeeId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        service = new OnDutyService(getActivity());
        // The id is read only when its key is present; otherwise employeeId stays -1.
        if (getArguments() != null) {
            if (getArguments().containsKey(ID)) {
                employeeId = getArguments().getInt(ID);
            }
        }
        // The name is read only when the id key exists, so a bundle holding a name without an id
        // leaves empName null.
        if (getArguments() != null) {
            if (getArguments().containsKey(ID)) {
                empName = getArguments().getString(EMPLOYEE);
            }
        }
        // Required for onCreateOptionsMenu to be called and the refresh menu to appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_refresh, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both ids are checked independently, and super is called in every case.
        if (item.getItemId() == R.id.action_refresh)
            onRefershClicked();
        if (item.getItemId() == R.id.action_help)
            showLegends();
        return super.onOptionsItemSelected(item);
    }

    public void showLegends() {
        // Colours are passed as ARGB ints; showLegend receives the three items in this order.
        LegendAdapter.LegendItem approved = new LegendAdapter.LegendItem(0xFF049E25,
                getString(R.string.approved_label));
        LegendAdapter.LegendItem pending = new LegendAdapter.LegendItem(0xFFEEF204,
                getString(R.string.pending_forward));
        LegendAdapter.LegendItem rejected = new LegendAdapter.LegendItem(0xFFF83A3A,
                getString(R.string.rejected_cancel));


        new LegendAdapter().showLegend(getActivity(),
                approved,pending,rejected);
    }

    private void onRefershClicked() {
        // Sync tasks get the application context, while ManualSync and the dialog use the
        // activity.
        Context context = getActivity().getApplicationContext();
        ManualSync manualSync = new ManualSync(getActivity()) {

            @Override
            protected void syncFailed() {
                // Clearing the field on failure lets the next refresh or page load show a new
                // dialog.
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
                // Drops the cached day lists so that cells stop showing data from before the sync.
                if (calendarView != null)
                    calendarView.clearCache();
                fillLastSync();
            }
        };
        List<SyncTask> syncTasks = new ArrayList<>();
        // The sync helper is chosen by employeeId, matching the data source used in onPageChange.
        if (employeeId == -1)
            syncTasks.add(service.getHourlyOnDutySyncHelper().getSyncTask(context, manualSync, false));
        else
            syncTasks.add(service.getSubordinateHourlyODSyncHelper().getSyncTask(context, manualSync, false));
        // Reuses a dialog that is already showing instead of stacking a second one; the last two
        // arguments make it indeterminate and cancelable.
        if (progressDialog == null || !progressDialog.isShowing())
            progressDialog = ProgressDialog.show(getActivity(),
                    null,
                    getString(R.string.refreshing),
                    true,
                    true);
        manualSync.start(syncTasks);
    }

    private void showToast(String text) {
        FragmentActivity activity = getActivity();
        // getActivity is null once the fragment is detached, so late sync callbacks skip the
        // toast.
        if (activity == null)
            return;
        Util.showToast(activity, text, Toast.LENGTH_SHORT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.calendar_sync_layout,
                container, false);

        calendarView = (CalendarView) view.findViewById(R.id.calendarView);


        calendarView.setOnDayListener(this);
        calendarView.setOnDrawListener(this);
        // Event counts are hidden; getEventCount returns -1 for every date.
        calendarView.setShowEventCount(false);
        calendarView.setOnPageChangeListener(this);

        backgroundGreen = getResources().getDrawable(R.drawable.leavereq_cell_greenbgrnd);
        backgroundYellow = getResources().getDrawable(R.drawable.leavereq_cell_yellowbgrnd);
        backgroundBlue = getResources().getDrawable(R.drawable.leavereq_cell_bluebgrnd);
        backgroundRed = getResources().getDrawable(R.drawable.leavereq_cell_redbgrnd);
        backgroundPresent = getResources().getDrawable(R.drawable.attendance_cell_present);

        mTextPaint = new TextPaint();
        textRect = new Rect();
        // Converts 1 dp to pixels; at a density of 3.0 this gives 3.0, so the 5 dp padding becomes
        // 15 px.
        oneDP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics());

        // fillLastSync returns early until this assigns textLastSync.
        showTextLastSync(view);
        textEmployee = (TextView) view.findViewById(R.id.textEmployee);
        // The label is shown only when a name arrived in the arguments.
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

    @Override
    public void onResume() {
        super.onResume();

        // Runs first so the label is current even when no refresh follows.
        fillLastSync();

        // refresh automatically when the last sync is older than one hour
        if (DateTimeHelper.isManualRefreshRequired(
                employeeId == -1 ? service.getHourlyOnDutyLastSync() : service.getSubordinateHourlyODLastSync(),
                3600000L) &&
                NetworkHelper.isNetworkAvailable(getActivity())) {
            // This needs both a stale sync time and a network; otherwise the user must refresh
            // from the menu.
            onRefershClicked();
        }
    }

    private void fillLastSync() {
        // Guards calls made before onCreateView has bound the label.
        if (textLastSync == null)
            return;

        // The sync time shown is picked by empName, not employeeId; a null name shows the user's
        // own time.
        if (empName == null) {
            Date lastSync = service.getHourlyOnDutyLastSync();
            if (lastSync == null)
                textLastSync.setText(R.string.not_yet_synced);
            else
                textLastSync.setText(Helper.formatLastSync(getActivity(), lastSync));
        } else {
            Date lastSync = service.getSubordinateHourlyODLastSync();
            if (lastSync == null)
                textLastSync.setText(R.string.not_yet_synced);
            else
                textLastSync.setText(Helper.formatLastSync(getActivity(), lastSync));
        }
    }


    @Override
    public boolean onPreDraw(Canvas canvas, Drawable bgDrawable, Date date) {



        // Copies the cell's state and bounds into backgroundPresent, then labels the last record's
        // status: Approved, Pending, Forwarded and Rejected are matched case-insensitively, each
        // in its own colour. Returns true when the date has records, even for a status that draws
        // no text.
        showBackground(canvas, bgDrawable,backgroundPresent);

        // Lists stored by onSuccess always hold at least one record, so getLastRecord has an
        // element to return.
        ArrayList<IPermissionOnDuty> data = (ArrayList<IPermissionOnDuty>) calendarView.getCache(date);
        if (data == null)
            return false;

        IPermissionOnDuty lastRecord = getLastRecord(data);

        if (data.size() > 0) {

            RequestStatusEnum requestStatus = lastRecord.getRequestStatus();

            if (requestStatus.toString().equalsIgnoreCase("Approved"))
            {
                drawText(getActivity(), canvas, bgDrawable, textRect, "Approved", getResources().getColor(R.color.green));
            }

            else if (requestStatus.toString().equalsIgnoreCase("Pending")) {
                drawText(getActivity(), canvas, bgDrawable, textRect, "Pending", getResources().getColor(R.color.yellow));
            }

            else if (requestStatus.toString().equalsIgnoreCase("Forwarded")) {
                drawText(getActivity(), canvas, bgDrawable, textRect, "Forwarded", getResources().getColor(R.color.orange));
            }

            else if (requestStatus.toString().equalsIgnoreCase("Rejected")) {
                drawText(getActivity(), canvas, bgDrawable, textRect, "Rejected", getResources().getColor(R.color.red));
            }


            return true;
        }

        return false;
    }

    /**
     * Returns the record added last for that day, which is the last one for that date in the
     * service response order.
     */
    public IPermissionOnDuty getLastRecord(ArrayList<IPermissionOnDuty> list) {
        return list.get(list.size() - 1);
    }

    /**
     * Matching the cell's drawable state and bounds makes the overlay follow pressed or selected
     * states and the cell size.
     */
    public void showBackground(Canvas canvas, Drawable bgDrawable, Drawable backgroundDrawable) {
        backgroundDrawable.setState(bgDrawable.getState());
        backgroundDrawable.setBounds(bgDrawable.getBounds());
        backgroundDrawable.draw(canvas);
    }

    @Override
    public void onPostDraw(Canvas canvas, Drawable bgDrawable, Date date) {
        // Draws the last record's from time at the top right of the cell and its to time at the
        // bottom right.
        ArrayList<IPermissionOnDuty> data = (ArrayList<IPermissionOnDuty>) calendarView.getCache(date);

        if(data!=null&&data.size()>0) {
            int padding = (int) (5 * oneDP);
            // draw the data.
            IPermissionOnDuty lastRecord = getLastRecord(data);
            Date inTime = lastRecord.getFromTime();

            String td_in = "";
            String td_out = "";

            // Each side is formatted as 12-hour time in upper case; a null time leaves its side
            // empty and undrawn.
            if(inTime!=null||lastRecord.getToTime()!= null){
                td_in = lastRecord.getFromTime() == null ? "" : DateTimeHelper.HH_MM_12_HOURS.format(lastRecord.getFromTime()).toUpperCase();
                td_out = lastRecord.getToTime() == null ? "" : DateTimeHelper.HH_MM_12_HOURS.format(lastRecord.getToTime()).toUpperCase();
            }

            Rect bounds = bgDrawable.getBounds();
            mTextPaint.setTextSize(getResources().getDimension(R.dimen.calendar_text_size));

            if (lastRecord.getRequestStatus().isIntermediate())
                mTextPaint.setColor(getResources().getColor(
                        R.color.colorPrimaryDark));
            else
                mTextPaint.setColor(getResources().getColor(
                        R.color.colorPrimaryDark));

            if (td_in.length() > 0) {
                // Right-aligns the text: with right 300, padding 15 and width 60, x is 225; its
                // baseline sits padding plus text height below the top.
                mTextPaint.getTextBounds(td_in, 0, td_in.length(), textRect);
                canvas.drawText(td_in, bounds.right - padding - textRect.width(),
                        bounds.top + padding + textRect.height(), mTextPaint);
            }

            if (td_out.length() > 0) {
                mTextPaint.getTextBounds(td_out, 0, td_out.length(), textRect);
                // The baseline is placed padding above the bottom edge, so the two times never
                // share a line.
                canvas.drawText(td_out, bounds.right - padding - textRect.width(),
                        bounds.bottom - padding, mTextPaint);
            }

        }

    }

    @Override
    public void onDraw(Canvas canvas, Drawable bgDrawable, Date date) {

    }

    @Override
    public boolean onDrawDate(Canvas canvas, Drawable bgDrawable, Date date, TextPaint textPaint, int textWidth, int textHeight) {
        return false;
    }

    @Deprecated
    @Override
    public CalendarView.State getEventState(Date date) {

        // Every date reports NO_EVENT; the cell appearance comes only from the draw callbacks.
        return CalendarView.State.NO_EVENT;
    }


    @Override
    public void onDateClicked(Date date) {
        // Opens a dialog only for dates that have cached records, listing all of them with the
        // formatted date as its title.
        ArrayList<IPermissionOnDuty> data = (ArrayList<IPermissionOnDuty>) calendarView.getCache(date);
        if (data == null)
            return;
        if (data.size() > 0) {
            try {
                Adapter adapter = new Adapter(data);
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());
                builder.setTitle(DateTimeHelper.MMM_DD_YYYY.format(date));
                // A null listener means tapping a row does nothing; only OK or cancelling closes
                // the dialog.
                builder.setAdapter(adapter, null);
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(true);
                builder.show();
                return;
            } catch (Exception e) {
                CrystalLog.e(TAG, "Alert Dialog failed",
                        e);
            }
        }

    }

    @Override
    public int getEventCount(Date date) {

        return -1;
    }

    @Override
    public void onPageChange(Calendar calendar) {


        // The passed calendar is modified in place: the end is its time plus 42 days minus one
        // second, so 1 Mar 00:00:00 gives an end of 11 Apr 23:59:59.
        Date fromDate = ApiMyPermission.getFromDate(calendar);

        // the calendar grid shows 42 days
        calendar.add(Calendar.DATE, 42);
        calendar.add(Calendar.SECOND, -1);

        Date todate = calendar.getTime();
        // Reset before each request; if the callback fires during the call, the checks below skip
        // the loading dialog.
        requestCompleted = false;
        if (employeeId == -1) {
            boolean requestSent = service.getHourlyOnDutyDataInRange(
                    fromDate,
                    todate,
                    2,
                    this);

            // No request sent means no callback is expected, so no dialog is shown.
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
        } else {
            // The subordinate path follows the same flow, passing employeeId to the service.
            boolean requestSent = service.getSubordinateHourlyODDataInRange(
                    employeeId,
                    fromDate,
                    todate,
                    this);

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

    }

    @Override
    public void onSuccess(String requestTag, List<IPermissionOnDuty> data) {
        // Dismisses whichever shared dialog is showing, whether it came from a refresh or a page
        // load.
        requestCompleted = true;
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = null;

        // group the data.
        Map<Long, List<IPermissionOnDuty>> map = new HashMap<Long, List<IPermissionOnDuty>>();
        for (IPermissionOnDuty r : data) {
            // Records are keyed by the millis of their entry date's date part, so two records on
            // one day share a list in response order.
            Date date = DateTimeHelper.getDatePart(r.getEntryDate());
            List<IPermissionOnDuty> list = map.get(date.getTime());

            if (list == null) {
                list = new ArrayList<IPermissionOnDuty>();
                map.put(date.getTime(), list);
            }

            list.add(r);
        }

        // add it to the calendar view.
        for (Map.Entry<Long, List<IPermissionOnDuty>> entry : map.entrySet()) {
            // Only days that have records are written; cache entries for other days are left
            // untouched.
            calendarView.putCache(new Date(entry.getKey()),
                    entry.getValue());
        }

        // Triggers a redraw so the draw callbacks read the new cache entries.
        calendarView.invalidate();
    }

    @Override
    public void onError(String message, int errorCode) {
        requestCompleted = true;
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = null;
        // The service message is shown in a dialog, and the cache is unchanged.
        DialogHelper.showDialog(getActivity(), null,
                message);
    }

    public static MyHourlyOnDutyFragment create() {
        // With no arguments, the fragment shows the current user's own data.
        return new MyHourlyOnDutyFragment();
    }

    public static MyHourlyOnDutyFragment createForEmployee(ApiMySubordinate subordinate) {
        MyHourlyOnDutyFragment result = new MyHourlyOnDutyFragment();
        Bundle bundle = new Bundle();
        // Writes the keys that onCreate reads; the id key must be present for the name to be used.
        bundle.putString(EMPLOYEE, subordinate.getAssociateName());
        bundle.putInt(ID, subordinate.getEmployeeId());
        result.setArguments(bundle);
        return result;
    }

        /**
         * Supplies one row per record for the date dialog built in onDateClicked.
         */
        public class Adapter extends BaseAdapter {
        private ArrayList<IPermissionOnDuty> onDutys;
        private LayoutInflater inflater;

        public Adapter(ArrayList<IPermissionOnDuty> onDutys) {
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

            // The list position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; ViewHolderMap caches the child view lookups per row.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.hourly_onduty_list_item, parent, false);

            IPermissionOnDuty permissionHourlyOD = onDutys.get(position);

            ViewHolderMap viewHolderMap = ViewHolderMap
                    .getViewHolder(convertView);
            // Times use the same 12-hour upper-case format as the calendar cells and are blank
            // when null.
            viewHolderMap.getTextView(R.id.textonDtyStartTime).setText(permissionHourlyOD.getFromTime() == null ? "" : DateTimeHelper.HH_MM_12_HOURS.format(permissionHourlyOD.getFromTime()).toUpperCase());
            viewHolderMap.getTextView(R.id.textonDtyEndTime).setText(permissionHourlyOD.getToTime() == null ? "" : DateTimeHelper.HH_MM_12_HOURS.format(permissionHourlyOD.getToTime()).toUpperCase());
            viewHolderMap.getTextView(R.id.textStatus).setText(permissionHourlyOD.getRequestStatus().toString());
            viewHolderMap.getTextView(R.id.textHours).setText(permissionHourlyOD.getHours());
            // Both branches set visibility because a recycled row keeps the previous record's
            // state.
            if (!StringUtil.isNullOrEmpty(permissionHourlyOD.getReason())) {
                viewHolderMap.getTextView(R.id.textRemarks).setText(permissionHourlyOD.getReason());
                viewHolderMap.getView(R.id.layoutRemarks).setVisibility(View.VISIBLE);

            } else
                viewHolderMap.getView(R.id.layoutRemarks).setVisibility(View.GONE);
            if (!StringUtil.isNullOrEmpty(permissionHourlyOD.getRejectReason())) {
                viewHolderMap.getTextView(R.id.textRejectReason).setText(permissionHourlyOD.getRejectReason());
                viewHolderMap.getView(R.id.layoutRejectReason).setVisibility(View.VISIBLE);
            } else
                viewHolderMap.getView(R.id.layoutRejectReason).setVisibility(View.GONE);
            return convertView;
        }

    }



}
