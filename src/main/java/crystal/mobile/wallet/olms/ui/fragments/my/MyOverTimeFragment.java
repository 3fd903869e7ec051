/*
 * Shows a calendar of overtime entries, either the user's own or those of one subordinate whose id
 * and name come from the fragment arguments. Each calendar page change asks OverTimeService for
 * the days on that page. Results come back through onSuccess and are cached on the calendar by
 * entry date. onPreDraw and onPostDraw then paint a background and an hours label on those days,
 * and tapping one opens a dialog with its start and end times. onResume and the refresh menu run a
 * ManualSync, which clears the cache and updates the last-sync label. Page loading and sync share
 * one progressDialog: each path shows it only when none is showing, and nulls it when it finishes.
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
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.core.views.CalendarView;
import crystal.mobile.wallet.core.views.OnCalendarDrawListener;
import crystal.mobile.wallet.core.views.OnDayListener;
import crystal.mobile.wallet.core.web.NetworkHelper;
import crystal.mobile.wallet.olms.beans.IOverTime;
import crystal.mobile.wallet.olms.beans.MyOverTime;
import crystal.mobile.wallet.olms.services.OverTimeService;
import crystal.mobile.wallet.util.Helper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MyOverTimeFragment extends Fragment implements
        OnDayListener,
        OnCalendarDrawListener,
        CalendarView.OnPageChangeListener,
        RequestListener<List<IOverTime>> {


    public static final String TAG = "MyOverTimeFragment";
    /**
     * Argument keys, written by createForEmployee and read back in onCreate.
     */
    private static final String ID = "Id";
    private static final String EMPLOYEE = "EmployeeName";
    /**
     * A negative id makes onPageChange call getMyDataInRange; any other id is passed to
     * getDataInRange for that employee.
     */
    private int employeeId = -1;
    /**
     * When null, the employee label is hidden in onCreateView.
     */
    private String empName;
    private ProgressDialog progressDialog;
    private OverTimeService service;

    private CalendarView calendarView;
    private Drawable background;
    private TextPaint mTextPaint;
    private Rect textRect;
    /**
     * Pixels per dp, used to scale the 5 dp label padding in onPostDraw.
     */
    private float oneDP;

    private TextView textEmployee;
    private TextView textLastSync;

    public MyOverTimeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The service must exist before onResume and onPageChange, which both use it.
        service = new OverTimeService(getActivity());

        if (getArguments() != null) {
            if (getArguments().containsKey(ID)) {
                employeeId = getArguments().getInt(ID);
            }

            if (getArguments().containsKey(EMPLOYEE)) {
                empName = getArguments().getString(EMPLOYEE);
            }
        }

        // Needed so onCreateOptionsMenu is called and the refresh item appears.
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.calendar_sync_layout, container, false);

        calendarView = (CalendarView) v.findViewById(R.id.calendarView);
        calendarView.setOnDayListener(this);
        calendarView.setOnDrawListener(this);
        // Event counts are off, which matches getEventCount returning -1.
        calendarView.setShowEventCount(false);
        calendarView.setOnPageChangeListener(this);

        // One drawable is reused for every highlighted cell; onPreDraw copies each cell's state
        // and bounds onto it before drawing.
        background = this.getResources().getDrawable(R.drawable.event_selector);

        mTextPaint = new TextPaint();
        textRect = new Rect();

        // On a screen with 2 pixels per dp, oneDP is 2, so the padding in onPostDraw becomes 10
        // px.
        oneDP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                1f, getResources().getDisplayMetrics());

        // This only looks up the label; fillLastSync writes to it later, so it must run before
        // onResume.
        showTextLastSync(v);

        textEmployee = (TextView) v.findViewById(R.id.textEmployee);
        if (empName == null) {
            textEmployee.setVisibility(View.GONE);
        } else {
            textEmployee.setVisibility(View.VISIBLE);
            textEmployee.setText(empName);
        }

        return v;
    }

    public void showTextLastSync(View view) {
        textLastSync = (TextView) view.findViewById(R.id.textLastSync);
    }

    @Override
    public void onResume() {
        super.onResume();
        Date time = service.getLastSync();
        fillLastSync();
        // 3600000 ms is one hour; a sync starts only if the helper reports a refresh is due for
        // that age and the network is available.
        if (DateTimeHelper.isManualRefreshRequired(time, 3600000L)
                && NetworkHelper.isNetworkAvailable(getActivity())) {
            onRefreshClicked();
        }
    }


    @Override
    public boolean onPreDraw(Canvas canvas, Drawable view, Date time) {
        // The cache holds whatever onSuccess stored with putCache, keyed by entry date; days with
        // no entry return null.
        IOverTime iOverTime = (IOverTime) calendarView.getCache(time);
        // Returns true only for days with a dated entry; the selector is given the cell's state,
        // so pressed or selected states still show.
        if (iOverTime != null && iOverTime.getEntryDate() != null) {
            background.setState(view.getState());
            background.setBounds(view.getBounds());
            background.draw(canvas);
            return true;
        }
        return false;
    }


    @Override
    public void onPostDraw(Canvas canvas, Drawable view, Date time) {
        IOverTime iOverTime = (IOverTime) calendarView.getCache(time);
        if (iOverTime != null && iOverTime.getEntryDate() != null) {
            int padding = (int) (5 * oneDP);
            // A null hours value gives empty text, and the length check below then skips drawing.
            String text = iOverTime.getHours() != null ? DateTimeHelper.HH_MM_24_HOURS
                    .format(iOverTime.getHours()) : "";
            Rect bounds = view.getBounds();
            mTextPaint.setTextSize(getResources().getDimension(
                    R.dimen.calendar_text_size));
            mTextPaint.setColor(getResources().getColor(R.color.black));
            if (text.length() > 0) {
                mTextPaint.getTextBounds(text, 0, text.length(), textRect);
                // The label sits in the top-right corner: with right 200, padding 10 and text
                // width 40, x is 150; with top 100 and text height 20, the baseline is 130.
                canvas.drawText(text, bounds.right - padding
                        - textRect.width(), bounds.top + padding
                        + textRect.height(), mTextPaint);
            }
        }

    }


    @Override
    public void onDateClicked(Date date) {
        // Only days with a cached entry open a dialog; other taps do nothing.
        IOverTime iOverTime = (IOverTime) calendarView.getCache(date);
        if (iOverTime != null) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(DateTimeHelper.MMM_DD_YYYY.format(date));
                View popView = LayoutInflater.from(getActivity()).inflate(R.layout.my_overtime_popup, null, false);
                TextView tvStartTime = (TextView) popView.findViewById(R.id.textOvrTmeStartTime);
                TextView tvEndTime = (TextView) popView.findViewById(R.id.textOvrTmeEndTime);

                // Start and end times use the 12-hour pattern, upper-cased.
                tvStartTime.setText(DateTimeHelper.HH_MM_12_HOURS.format(iOverTime.getStartDateTime()).toUpperCase());
                tvEndTime.setText(DateTimeHelper.HH_MM_12_HOURS.format(iOverTime.getEndDateTime()).toUpperCase());

                builder.setView(popView);
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.setCancelable(true);
                builder.show();

            } catch (Exception e) {
                // Any failure while building or showing the dialog is logged instead of thrown.
                CrystalLog.e(TAG, "Alert Dialog failed", e);
            }
        }
    }


    @Override
    public int getEventCount(Date date) {
        // ability to show what ever no# of balls we want or leave this out
        return -1;
    }


    @Deprecated
    @Override
    public CalendarView.State getEventState(Date date) {
        return null;
    }


    @Override
    public void onDraw(Canvas canvas, Drawable view, Date date) {
    }


    @Override
    public boolean onDrawDate(Canvas canvas, Drawable view, Date date,
                              TextPaint textPaint, int event, int week) {
        // have it draw the date in it's default way
        return false;
    }


    @Override
    public void onPageChange(Calendar calendar) {
        // request the 42 days shown on the calendar page, pages after today are skipped
        if (calendar.getTime().after(DateTimeHelper.getTodayDate())) {
            return;
        }
        // With the page calendar at March 1 00:00:00, to becomes April 11 23:59:59: 42 days are
        // added, then one second is taken off.
        Date from = MyOverTime.getFromDate(calendar);
        calendar.add(Calendar.DAY_OF_MONTH, 42);
        calendar.add(Calendar.SECOND, -1);
        Date to = calendar.getTime();

        boolean requestSent = false;
        // Reset before the request so the check below can tell whether onSuccess or onError
        // already ran before the call returned; if so, no dialog is shown.
        requestCompleted = false;
        if (employeeId < 0) {
            requestSent = service.getMyDataInRange(from, to, this);
        } else {
            requestSent = service.getDataInRange(employeeId, from, to, this);
        }

        // When no request was sent, no callback will close a dialog, so none is opened.
        if (requestSent) {
            if (requestCompleted) {
                return;
            }

            if (progressDialog == null || !progressDialog.isShowing()) {
                // the fragment may be detached from its activity
                FragmentActivity a = getActivity();
                if (a != null) {
                    progressDialog = ProgressDialog.show(a, null, getString(R.string.loading), true, true);
                    progressDialog.setCanceledOnTouchOutside(true);
                }
            }
        }
    }

    /**
     * Set true by onSuccess and onError, and cleared by onPageChange before each request.
     */
    private boolean requestCompleted;


    @Override
    public void onSuccess(String transactionName, List<IOverTime> results) {
        // Marks the request done so onPageChange does not show a dialog after the callback has
        // already run.
        requestCompleted = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        progressDialog = null;

        // Each result is stored under its entry date; if two share a date, the later one replaces
        // the earlier.
        for (IOverTime t : results) {
            calendarView.putCache(t.getEntryDate(), t);
        }
        // Redraws the cells so the draw callbacks pick up the new cache entries.
        calendarView.invalidate();

    }


    @Override
    public void onError(String transactionName, int errorCode) {
        requestCompleted = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        progressDialog = null;

        // The transaction name is shown as the dialog text.
        DialogHelper.showDialog(getActivity(), null, transactionName);
    }


    /**
     * Called from onResume and from the refresh menu item; getActivity must be non-null here,
     * because its application context is read at once.
     */
    private void onRefreshClicked() {
        // refresh all
        final Context c = getActivity()
                .getApplicationContext();
        // These callbacks touch fragment fields, so they close the shared dialog and refresh the
        // calendar and the label.
        ManualSync sync = new ManualSync(c) {

            @Override
            protected void syncCompleted() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                progressDialog = null;

                if (calendarView != null) {
                    // Drops every cached entry, so entries from before the sync are no longer
                    // drawn.
                    calendarView.clearCache();
                }
                fillLastSync();
            }

            @Override
            protected void syncFailed() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
                showToast(getString(R.string.unable_to_refresh));

            }
        };


        // The sync runs a single task, taken from the service's sync helper.
        List<SyncTask> taskList = new ArrayList<>();
        taskList.add(service
                .getSyncHelper().getSyncTask(c,
                        sync));

        // A dialog already shown by onPageChange is reused rather than stacked.
        if (progressDialog == null || !progressDialog.isShowing()) {
            // a dialog needs an activity window, not the application context
            FragmentActivity a = getActivity();
            if (a != null) {
                progressDialog = ProgressDialog.show(a, null,
                        getString(R.string.refreshing), true, true);
            }
        }
        // Started after the dialog is set up, so syncCompleted and syncFailed can close it.
        sync.start(taskList);
    }


    private void showToast(String text) {
        // The activity is null once the fragment is detached, for example when a sync callback
        // arrives late.
        FragmentActivity a = getActivity();
        if (a != null) {
            Util.showToast(a, text, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Needs textLastSync from onCreateView; until the first sync finishes, it shows the not-synced
     * text.
     */
    private void fillLastSync() {
        Date date = service.getLastSync();
        if (date == null) {
            textLastSync.setText(R.string.not_yet_synced);
        } else {
            textLastSync.setText(Helper.formatLastSync(getActivity(), date));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_refresh, menu);
        MenuItem item = menu.findItem(R.id.action_help);
        // The shared refresh menu also has a help item, which this screen hides.
        item.setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_refresh) {
            onRefreshClicked();
        }

        // After starting a refresh, the item still goes to the superclass, which decides the
        // return value.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Without arguments, employeeId stays -1, so the user's own overtime is shown.
     */
    public static MyOverTimeFragment create() {
        return new MyOverTimeFragment();
    }


    /**
     * Stores the subordinate's name and id, which onCreate reads back to show that employee's
     * data.
     */
    public static MyOverTimeFragment createForEmployee(ApiMySubordinate subordinate) {
        MyOverTimeFragment fragment = new MyOverTimeFragment();
        Bundle b = new Bundle();
        b.putString(EMPLOYEE, subordinate.getAssociateName());
        b.putInt(ID, subordinate.getEmployeeId());
        fragment.setArguments(b);
        return fragment;
    }


}
