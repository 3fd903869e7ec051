/*
 * Shows punch time logs on a month calendar, either for the current user or, when built by
 * createForEmployee, for the employee whose id is in the arguments. Each page change requests a
 * 42-day range from AttendanceTimeLogService with this fragment as listener; onSuccess groups the
 * logs by day and puts each day's list into the calendar cache. The draw callbacks read that cache
 * to shade days with logs and print their count, and a day tap opens a dialog listing that day's
 * punches. A refresh, from the menu or on resume when data is stale, syncs through ManualSync and
 * then clears the calendar cache.
 */
package crystal.mobile.wallet.timeattendance.ui.fragments.my;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.util.Log;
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.ApiMySubordinate;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.sync.ManualSync;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.DialogHelper;
import crystal.mobile.wallet.core.util.MapHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.core.util.ViewHolderMap;
import crystal.mobile.wallet.core.views.CalendarView;
import crystal.mobile.wallet.core.views.OnCalendarDrawListener;
import crystal.mobile.wallet.core.views.OnDayListener;
import crystal.mobile.wallet.core.web.NetworkHelper;
import crystal.mobile.wallet.timeattendance.beans.ApiMyTimeAttendanceData;
import crystal.mobile.wallet.timeattendance.beans.IAttendanceTimeLog;
import crystal.mobile.wallet.timeattendance.service.AttendanceTimeLogService;
import crystal.mobile.wallet.util.Helper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAttendanceTimeLogFragment extends Fragment implements OnDayListener, OnCalendarDrawListener, CalendarView.OnPageChangeListener, RequestListener<List<IAttendanceTimeLog>> {

    public static MyAttendanceTimeLogFragment create(){return new MyAttendanceTimeLogFragment();}

    /**
     * Stores the employee's name and id in the arguments; onCreate reads them back, and a positive
     * id switches loading to that employee.
     */
    public static MyAttendanceTimeLogFragment createForEmployee(ApiMySubordinate employeeData) {
        MyAttendanceTimeLogFragment fragment = new MyAttendanceTimeLogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EMPLOYEE, employeeData.getAssociateName());
        bundle.putInt(ID, employeeData.getAssociateId());
        fragment.setArguments(bundle);
        return fragment;

    }

    public final static String TAG = "MyAttendanceTimeLogFragment";
    private CalendarView calendarView;

    private AttendanceTimeLogService timeLogService;
    private Drawable background;
    private Rect textRect;
    /**
     * One density-independent pixel in pixels, used to scale the count's inset in onPostDraw.
     */
    private float oneDP;

    private TextView textLastSync;
    private TextPaint mTextPaint;
    private static final String EMPLOYEE = "EmployeeName";
    private static final String ID = "Id";
    /**
     * Stays -1 for the user's own view; onPageChange treats any value of 0 or less as the user's
     * own data.
     */
    private int associateId = -1;
    private TextView textEmployee;
    private String empName;
    private ProgressDialog progressDialog;
    /**
     * Set by onSuccess and onError and cleared before each request, so onPageChange can tell
     * whether the service answered during the call, before a progress dialog would open.
     */
    private boolean requestCompleted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        timeLogService = new AttendanceTimeLogService(getActivity());
        // Each key is checked on its own, so a bundle may carry a name without an id or the
        // reverse.
        if (getArguments() != null && getArguments().containsKey(ID)) {
            associateId = getArguments().getInt(ID);
        }
        if (getArguments() != null && getArguments().containsKey(EMPLOYEE)) {
            empName = getArguments().getString(EMPLOYEE);
        }

        // Required for onCreateOptionsMenu to be called and the refresh action to appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.calendar_sync_layout, container, false);
        calendarView = view.findViewById(R.id.calendarView);
        calendarView.setOnDayListener(this);
        calendarView.setOnDrawListener(this);
        // The log count is drawn in onPostDraw instead, and getEventCount returns -1.
        calendarView.setShowEventCount(false);
        calendarView.setOnPageChangeListener(this);
        // One drawable is shared by every day with logs; onPreDraw copies the cell's state and
        // bounds onto it before each draw.
        background = getResources().getDrawable(R.drawable.attendance_cell_present);

        mTextPaint = new TextPaint();
        textRect = new Rect();
        oneDP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        textEmployee = view.findViewById(R.id.textEmployee);
        // The employee label only shows when a name was passed through createForEmployee.
        if (empName == null) {
            textEmployee.setVisibility(View.GONE);
        } else {
            textEmployee.setVisibility(View.VISIBLE);
            textEmployee.setText(empName);
        }
        showTextLastSync(view);
        return view;
    }

    private void showTextLastSync(View view) {
        this.textLastSync = view.findViewById(R.id.textLastSync);
    }

    /**
     * Must run after onCreateView, because it writes to textLastSync.
     */
    private void fillLastSync() {
        Date date = timeLogService.getLastSync();
        if (date == null) {
            textLastSync.setText(R.string.not_yet_synced);
        } else {
            textLastSync.setText(Helper.formatLastSync(getActivity(), date));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The label is refreshed before the staleness check, so it shows the stored sync time even
        // when no refresh follows.
        fillLastSync();
        // refresh automatically when the last sync is older than one hour
        if (DateTimeHelper.isManualRefreshRequired(timeLogService.getLastSync(), 3600000L) && NetworkHelper.isNetworkAvailable(getActivity()))
            onRefreshClicked();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_refresh, menu);
        MenuItem help = menu.findItem(R.id.action_help);
        // The shared refresh menu also holds a help item, which is hidden here.
        help.setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            onRefreshClicked();
        }
        return super.onOptionsItemSelected(item);
    }

    private void onRefreshClicked() {
        // The application context goes to the sync task, while ManualSync and the progress dialog
        // use the activity.
        Context context = getActivity().getApplicationContext();
        ManualSync manualSync = new ManualSync(getActivity()) {
            @Override
            protected void syncCompleted() {
                // Both callbacks dismiss the dialog and null it, so the next refresh or page load
                // can open a fresh one.
                if (progressDialog != null)
                    progressDialog.dismiss();
                progressDialog = null;
                if (calendarView != null) {
                    // Clearing the cache drops every day's logs, so shading and counts vanish
                    // until onSuccess fills the cache again.
                    calendarView.clearCache();
                }
                fillLastSync();
            }

            @Override
            protected void syncFailed() {
                if (progressDialog != null)
                    progressDialog.dismiss();
                progressDialog = null;
                fillLastSync();
                showToast(getString(R.string.unable_to_refresh));
            }
        };

        List<SyncTask> tasks = new ArrayList<>();
        tasks.add(timeLogService.getSyncHelper().getSyncTask(context, manualSync));
        // When a dialog is already showing, e.g. from a page load, no second one is opened.
        if (progressDialog == null || !progressDialog.isShowing())
            progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.refreshing), true, true);
        manualSync.start(tasks);
    }

    private void showToast(String text) {
        FragmentActivity activity = getActivity();
        // When the fragment is detached getActivity returns null and the toast is skipped.
        if (activity != null) {
            Util.showToast(activity, text, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public int getEventCount(Date day) {
        // Returns -1 and leaves counting to onPostDraw.
        return -1;
    }

    @Deprecated
    @Override
    public CalendarView.State getEventState(Date day) {
        return null;
    }

    @Override
    public boolean onDrawDate(Canvas canvas, Drawable bgDrawable, Date day, TextPaint textPaint, int left, int top) {
        return false;
    }

    @Override
    public boolean onPreDraw(Canvas canvas, Drawable bgDrawable, Date day) {
        // A non-null cached list exists only for days onSuccess grouped at least one log under;
        // the shared background takes the cell's state and bounds and is drawn over it.
        List<IAttendanceTimeLog> logs = (List<IAttendanceTimeLog>) calendarView.getCache(day);
        if (logs != null) {
            background.setState(bgDrawable.getState());
            background.setBounds(bgDrawable.getBounds());
            background.draw(canvas);
            return true;
        }
        return false;
    }

    @Override
    public void onDraw(Canvas canvas, Drawable bgDrawable, Date day) {

    }

    @Override
    public void onPostDraw(Canvas canvas, Drawable bgDrawable, Date day) {
        List<IAttendanceTimeLog> logs = (List<IAttendanceTimeLog>) calendarView.getCache(day);
        if (logs == null) {
            return;
        }
        // Example: at density 2, shift is 10 px, so a day with 3 logs draws "3" with its right
        // edge 10 px in from the cell's right and its baseline at top plus 10 plus the text
        // height.
        int shift = (int) (5 * oneDP);
        int size = logs.size();
        String text = "";
        // An empty list gives no text, and nothing is drawn.
        if (size > 0)
            text += size;
        Rect drawableRect = bgDrawable.getBounds();

        // Size and colour are set on each draw because the paint is shared by every cell.
        mTextPaint.setTextSize(getResources().getDimension(R.dimen.calendar_text_size));
        mTextPaint.setColor(getResources().getColor(R.color.colorPrimaryDark));
        if (text.length() > 0) {
            mTextPaint.getTextBounds(text, 0, text.length(), textRect);
            canvas.drawText(text, drawableRect.right - shift - textRect.width(), drawableRect.top + shift + textRect.height(), mTextPaint);
        }
    }

    @Override
    public void onDateClicked(Date day) {
        List<IAttendanceTimeLog> logs = (List<IAttendanceTimeLog>) calendarView.getCache(day);
        // Days with no cached logs ignore the tap.
        if (logs != null && logs.size() > 0) {
            TimeLogAdapter adapter = new TimeLogAdapter(getActivity(), logs);
            // Any exception from building or showing the dialog is logged and the tap is dropped.
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(DateTimeHelper.MMM_DD_YYYY.format(day));
                // With a null listener a row tap does nothing; only the map button in geo rows
                // reacts, through the adapter's onClick.
                builder.setAdapter(adapter, null);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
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

    /**
     * Lists one day's punches: plain rows show the time, while geo punches also show in or out,
     * address, remarks and a map button.
     */
    private class TimeLogAdapter extends BaseAdapter implements View.OnClickListener {
        public static final int ITEM_NORMAL = 0;
        public static final int ITEM_GEOPUNCH = 1;
        /**
         * Values of getInOut: 0 is shown as punch in, and any other value as punch out.
         */
        private static final int IN_OUT_PUNCH_IN = 0;
        private static final int IN_OUT_PUNCH_OUT = 1;
        private List<IAttendanceTimeLog> timeLog;
        private LayoutInflater inflater;
        private Context context;

        public TimeLogAdapter(Context context, List<IAttendanceTimeLog> timeLog) {
            this.context = context;
            this.timeLog = timeLog;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return timeLog.size();
        }

        @Override
        public IAttendanceTimeLog getItem(int i) {
            // Positions at or past the end return null instead of throwing.
            if (i >= getCount())
                return null;

            return timeLog.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getItemViewType(int position) {
            IAttendanceTimeLog item = getItem(position);
            // Row type follows getIsGeo: false gives the plain layout, true the geo layout.
            if (item.getIsGeo() == false)
                return ITEM_NORMAL;
            else
                return ITEM_GEOPUNCH;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call and the view passed in is not reused, so rows of
            // the two types never share a layout.
            int viewType = getItemViewType(position);
            if (viewType == ITEM_NORMAL) {
                view = inflater.inflate(R.layout.my_timelog_list_item, viewGroup, false);
            } else {
                view = inflater.inflate(R.layout.virtual_punch_item, viewGroup, false);
            }
            IAttendanceTimeLog data = timeLog.get(position);
            if (viewType == ITEM_NORMAL) {
                ViewHolderMap holder = ViewHolderMap.getViewHolder(view);
                holder.getTextView(R.id.text_timeLog).setText(DateTimeHelper.HH_MM_12_HOURS.format(data.getInOutDateTime()).toUpperCase());
            } else {
                ViewHolderMap holder = ViewHolderMap.getViewHolder(view);
                holder.getTextView(R.id.text_timeLog).setText(DateTimeHelper.HH_MM_12_HOURS.format(data.getInOutDateTime()).toUpperCase());
                // E.g. getInOut 0 shows "Punch In", 1 shows "Punch Out".
                holder.getTextView(R.id.textPunchType).setText(data.getInOut() == IN_OUT_PUNCH_IN ? "Punch In" : "Punch Out");
                // A null or empty address shows as "Unknown".
                holder.getTextView(R.id.textPunchAddress).setText(data.getAddress() != null && data.getAddress().length() != 0 ? data.getAddress() : "Unknown");
                if (!StringUtil.isNullOrEmpty(data.getRemark())) {
                    String remarkLabel = "<b>Remarks:</b>";
                    SpannableStringBuilder s = new SpannableStringBuilder();
                    // The label is bold through HTML, and the remark itself is appended as plain
                    // text.
                    s.append(Html.fromHtml(remarkLabel));
                    s.append(" " + data.getRemark());
                    holder.getTextView(R.id.textRemarks).setText(s);
                } else {
                    // A null or empty remark hides the remarks line.
                    holder.getTextView(R.id.textRemarks).setVisibility(View.GONE);
                }
                // Latitude, longitude and accuracy all zero count as no location, and the map
                // button is hidden.
                if (data.getLatitude() == 0 && data.getLongitude() == 0 && data.getAccuracy() == 0) {
                    holder.getView(R.id.buttonLocation).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.buttonLocation).setVisibility(View.VISIBLE);
                }
                // The row position is stored on the button so onClick can find the log it belongs
                // to.
                Util.setPositionForView(holder.getView(R.id.buttonLocation), position);
                holder.getView(R.id.buttonLocation).setOnClickListener(this);
            }

            // Rows alternate colours by position: even positions get the even colour, odd ones the
            // odd colour.
            if (position % 2 == 0)
                view.setBackgroundColor(context.getResources().getColor(R.color.even_list_color));
            else
                view.setBackgroundColor(context.getResources().getColor(R.color.odd_list_color));
            return view;
        }

        @Override
        public void onClick(View view) {
            int position = Util.getPositionFromView(view);
            // A negative position means none was stored on the view, so the click is ignored.
            if (position < 0) {
                return;
            }
            IAttendanceTimeLog data = timeLog.get(position);
            Intent intent = MapHelper.showLocationIntent(data.getLatitude(), data.getLongitude(), DateTimeHelper.TimeFormat.format(data.getInOutDateTime()));
            // A failure to start the map activity, such as no app able to handle the intent, is
            // ignored.
            try {
                context.startActivity(intent);
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public void onPageChange(Calendar calendar) {
        Date currentDate = DateTimeHelper.getTodayDate();
        Date date = calendar.getTime();
        // Pages whose calendar date is after today send no request.
        if (date.after(currentDate)) {
            return;
        }

        Date startDate = ApiMyTimeAttendanceData.getFromDate(calendar);
        // The passed Calendar itself is moved: the end is 42 days after its date minus one second,
        // e.g. a calendar at 00:00:00 gives 23:59:59 on the 41st day after it.
        calendar.add(Calendar.DAY_OF_MONTH, 42);
        calendar.add(Calendar.SECOND, -1);
        Date endDate = calendar.getTime();
        // Cleared before the call so a callback that arrives during the call can be detected
        // below.
        requestCompleted = false;
        Log.e("Date--",startDate+"--"+endDate);
        // An id of 0 or less loads the user's own logs; a positive id loads that employee's logs.
        if (associateId <= 0) {
            // On a true return the progress dialog opens only when no callback has already
            // arrived.
            if (timeLogService.getMyDataInRange(startDate, endDate, this)) {
                if (requestCompleted)
                    return;
                if (progressDialog == null || !progressDialog.isShowing()) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        progressDialog = ProgressDialog.show(activity, null, getString(R.string.loading), true, true);
                        progressDialog.setCanceledOnTouchOutside(true);
                    }
                }
            }
        } else {
            if (timeLogService.getDataInRange(associateId, startDate, endDate, this)) {
                if (requestCompleted)
                    return;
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

    @Override
    public void onSuccess(String requestId, List<IAttendanceTimeLog> result) {
        requestCompleted = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        // Logs are grouped by their date part in epoch millis; e.g. punches at 09:00 and 18:00 on
        // one day share a key and become one two-item list.
        Map<Long, List<IAttendanceTimeLog>> map = new HashMap<>();
        for (IAttendanceTimeLog l : result) {
            Date d = DateTimeHelper.getDatePart(l.getInOutDateTime());
            List<IAttendanceTimeLog> times = map.get(d.getTime());
            if (times == null) {
                times = new ArrayList<>();
                map.put(d.getTime(), times);
            }
            times.add(l);
        }
        for (Map.Entry<Long, List<IAttendanceTimeLog>> entry : map.entrySet()) {
            // Only days present in the result are written, so days without logs keep whatever the
            // cache already held for them.
            calendarView.putCache(new Date(entry.getKey()), entry.getValue());
        }
        // Triggers a redraw so onPreDraw and onPostDraw read the new cache.
        calendarView.invalidate();
    }

    @Override
    public void onError(String requestId, int errorType) {
        requestCompleted = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        // The request id is shown as the dialog's message.
        DialogHelper.showDialog(getActivity(), null, requestId);
    }
}
