/*
 * Shows one employee's attendance punches on a month calendar. Each page change asks
 * AttendanceTimeLogService for that employee's logs over a date span. onSuccess sorts the logs,
 * groups them by day and stores each day's list in the calendar cache. The draw callbacks read
 * that cache to highlight days and print punch counts, and a date click reads it to list that
 * day's punches in a dialog. A progress dialog covers each request and is closed by onSuccess or
 * onError. onCreate reads its arguments without a null check, so build the fragment through
 * createForEmployee.
 */
package crystal.mobile.wallet.timeattendance.ui.fragments.hr;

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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.DialogHelper;
import crystal.mobile.wallet.core.util.MapHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.core.util.ViewHolderMap;
import crystal.mobile.wallet.core.views.CalendarView;
import crystal.mobile.wallet.core.views.OnCalendarDrawListener;
import crystal.mobile.wallet.core.views.OnDayListener;
import crystal.mobile.wallet.models.ApiEmployeeInfo;
import crystal.mobile.wallet.timeattendance.beans.ApiMyTimeAttendanceData;
import crystal.mobile.wallet.timeattendance.beans.IAttendanceTimeLog;
import crystal.mobile.wallet.timeattendance.service.AttendanceTimeLogService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HRAttendanceTimeLogFragment extends Fragment implements OnDayListener, OnCalendarDrawListener, CalendarView.OnPageChangeListener, RequestListener<List<IAttendanceTimeLog>> {
    public static final String TAG = "HRAttendanceTimeLogFragment";
    private static final String ID = "Id";
    private static final String EMPLOYEE = "EmployeeName";
    /**
     * Pixels per density-independent pixel, used to scale the count margin in onPostDraw.
     */
    private float oneDP;
    /**
     * Painted under every day that has cached logs, in place of the calendar's own cell
     * background.
     */
    private Drawable background;
    private TextPaint mTextPaint;

    private ProgressDialog progressDialog;
    private TextView textLastSync;
    private CalendarView calendarView;

    /**
     * Reused to measure the count text, so drawing a cell allocates no new Rect.
     */
    private Rect textRect;
    private TextView textEmployee;
    /**
     * Overwritten in onCreate, and Bundle.getInt yields 0 rather than -1 when the key is absent.
     */
    private int employeeId = -1;
    private String empName;
    /**
     * Cleared before each request and set by onSuccess or onError. It is checked right after the
     * request call, so a callback that arrives before that call returns stops the progress dialog
     * from opening.
     */
    private boolean requestCompleted = false;

    AttendanceTimeLogService service;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        service = new AttendanceTimeLogService(getActivity());

        // Keys must match those written by createForEmployee.
        this.employeeId = getArguments().getInt(ID);
        this.empName = getArguments().getString(EMPLOYEE);

        // Without this call the fragment's onCreateOptionsMenu is never invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.calendar_sync_layout, container, false);
        calendarView = (CalendarView) view.findViewById(R.id.calendarView);
        calendarView.setOnDayListener(this);
        calendarView.setOnDrawListener(this);
        calendarView.setShowEventCount(false);
        // Paging drives data loading through onPageChange.
        calendarView.setOnPageChangeListener(this);

        background = getResources().getDrawable(R.drawable.event_date_white);
        mTextPaint = new TextPaint();
        textRect = new Rect();

        // A density of 2.0 gives oneDP = 2.0, so the 5dp count margin becomes 10 pixels.
        oneDP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                1, getResources().getDisplayMetrics());

        showTextLastSync(view);

        textEmployee = (TextView) view.findViewById(R.id.textEmployee);
        // The name is null when the EMPLOYEE key is absent or the associate name was null; the
        // label is then hidden.
        if (empName == null)
            textEmployee.setVisibility(View.GONE);
        else {
            textEmployee.setVisibility(View.VISIBLE);
            textEmployee.setText(empName);
        }

        return view;
    }

    /**
     * Keeps a reference to the last-sync label and always hides it, since this screen shows no
     * sync time.
     */
    private void showTextLastSync(View view) {
        textLastSync = (TextView) view.findViewById(R.id.textLastSync);
        textLastSync.setVisibility(View.GONE);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Reuses the shared refresh menu but hides help and drops refresh, because this screen
        // reloads only by paging.
        inflater.inflate(R.menu.menu_refresh, menu);
        menu.findItem(R.id.action_help).setVisible(false);
        menu.removeItem(R.id.action_refresh);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPreDraw(Canvas canvas, Drawable drawable, Date date) {
        @SuppressWarnings("unchecked")
        ArrayList<IAttendanceTimeLog> attendanceTimeLogs = (ArrayList<IAttendanceTimeLog>) calendarView.getCache(date);

        if (attendanceTimeLogs != null && attendanceTimeLogs.size() > 0) {
            // Copying state and bounds lets the highlight follow the cell's pressed or selected
            // state and size.
            background.setState(drawable.getState());
            background.setBounds(drawable.getBounds());
            background.draw(canvas);
            return true;
        }

        return false;
    }

    @Override
    public void onPostDraw(Canvas canvas, Drawable drawable, Date date) {
        @SuppressWarnings("unchecked")
        ArrayList<IAttendanceTimeLog> attendanceTimeLogs = (ArrayList<IAttendanceTimeLog>) calendarView.getCache(date);
        if (attendanceTimeLogs != null && attendanceTimeLogs.size() > 0) {
            // Inset of the count from the cell's top-right corner, 5dp.
            int margin = (int) (5 * oneDP);

            String eventCount = "";
            IAttendanceTimeLog event = attendanceTimeLogs.get(0);
            // The count is drawn only when the first, earliest log has a time; otherwise
            // eventCount stays empty and nothing is drawn.
            if (event.getInOutDateTime() != null) {
                eventCount = String.valueOf(attendanceTimeLogs.size());
            }

            Rect bounds = drawable.getBounds();
            mTextPaint.setTextSize(getResources().getDimension(R.dimen.calendar_text_size));
            mTextPaint.setColor(getResources().getColor(R.color.black));

            if (eventCount.length() > 0) {
                mTextPaint.getTextBounds(eventCount, 0,
                        eventCount.length(), textRect);

                // x ends the text one margin from the right edge, and y is a baseline, so the
                // height is added. With right 200, top 100, margin 10 and a 12x16 text box,
                // drawing starts at (178, 126).
                canvas.drawText(eventCount, bounds.right - margin
                        - textRect.width(), bounds.top + margin + textRect.height(),
                        mTextPaint);
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas, Drawable drawable, Date date) {
    }

    @Override
    public boolean onDrawDate(Canvas canvas, Drawable drawable, Date date,
            TextPaint paint, int x, int y) {
        return false;
    }

    @Deprecated
    @Override
    public CalendarView.State getEventState(Date date) {
        return null;
    }

    @Override
    public int getEventCount(Date date) {
        // Returns -1 for every date; counts are painted from the cache in onPostDraw instead.
        return -1;
    }

    @Override
    public void onDateClicked(Date date) {
        @SuppressWarnings("unchecked")
        ArrayList<IAttendanceTimeLog> attendanceLog = (ArrayList<IAttendanceTimeLog>) calendarView.getCache(date);
        if (attendanceLog != null && attendanceLog.size() > 0) {
            TimeLogAdapter eventLogAdapter = new TimeLogAdapter(getActivity(), attendanceLog);
            try {
                AlertDialog.Builder dialog = new AlertDialog.Builder(
                        getActivity());
                dialog.setTitle(DateTimeHelper.MMM_DD_YYYY.format(date));
                dialog.setAdapter(eventLogAdapter, null);
                dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                dialog.setCancelable(true);
                dialog.show();
            } catch (Exception e) {
                CrystalLog.e(TAG, "Alert Dialog failed", e);
            }
        }
    }

    /**
     * Binds one day's punches into two row layouts: a time-only row, and a geo-punch row with
     * type, address, remarks and a location button. The adapter is also the button's click
     * listener. getView stores each row position on the button, and onClick reads it back.
     */
    private class TimeLogAdapter extends BaseAdapter implements View.OnClickListener {

        List<IAttendanceTimeLog> timeLog = new ArrayList<IAttendanceTimeLog>();
        Context context;
        private LayoutInflater inflater;
        public static final int ITEM_NORMAL = 0;
        public static final int ITEM_GEOPUNCH = 1;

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
        public IAttendanceTimeLog getItem(int position) {
            // Positions at or past the end return null rather than throwing.
            if (position >= getCount())
                return null;
            return timeLog.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types make the list recycle a convertView only into a row of the same
            // layout. getView relies on this when it binds a reused view without checking its
            // layout.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            IAttendanceTimeLog logEntry = getItem(position);
            return (logEntry.getIsGeo() ? ITEM_GEOPUNCH : ITEM_NORMAL);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            // A layout is inflated only when no recycled view is handed in.
            if (convertView == null) {
                switch (type) {
                    case ITEM_NORMAL:
                        convertView = inflater.inflate(R.layout.my_timelog_list_item, parent, false);
                        break;

                    case ITEM_GEOPUNCH:
                        convertView = inflater.inflate(R.layout.virtual_punch_item, parent, false);
                        break;
                }
            }

            IAttendanceTimeLog logEntry = timeLog.get(position);

            switch (type) {
                case ITEM_NORMAL: {
                    ViewHolderMap holder = ViewHolderMap.getViewHolder(convertView);
                    holder.getTextView(R.id.text_timeLog).setText(DateTimeHelper.HH_MM_12_HOURS.format(logEntry.getInOutDateTime()).toUpperCase());
                }
                break;
                case ITEM_GEOPUNCH: {
                    ViewHolderMap holder = ViewHolderMap.getViewHolder(convertView);
                    holder.getTextView(R.id.text_timeLog).setText(DateTimeHelper.HH_MM_12_HOURS.format(logEntry.getInOutDateTime()).toUpperCase());
                    // An InOut value of 1 reads as Punch In; any other value reads as Punch Out.
                    holder.getTextView(R.id.textPunchType).setText(logEntry.getInOut() == 1 ? "Punch In" : "Punch Out");
                    // A null or empty address shows as Unknown.
                    holder.getTextView(R.id.textPunchAddress).setText(logEntry.getAddress() == null || logEntry.getAddress().length() == 0 ? "Unknown" : logEntry.getAddress());

                    // Visibility is set on both branches because a recycled row may keep the
                    // previous row's remarks state.
                    if (!StringUtil.isNullOrEmpty(logEntry.getRemark())) {
                        SpannableStringBuilder sb = new SpannableStringBuilder();
                        sb.append(Html.fromHtml("<b>" + "Remarks:" + "</b>"));
                        sb.append(" " + logEntry.getRemark());
                        holder.getTextView(R.id.textRemarks).setText(sb);
                        holder.getTextView(R.id.textRemarks).setVisibility(View.VISIBLE);
                    } else
                        holder.getTextView(R.id.textRemarks).setVisibility(View.GONE);

                    // Latitude, longitude and accuracy all equal to zero count as no location, so
                    // the map button is hidden.
                    if(logEntry.getLatitude() == 0 && logEntry.getLongitude() == 0 && logEntry.getAccuracy() == 0)
                        holder.getView(R.id.buttonLocation).setVisibility(View.GONE);
                    else
                        holder.getView(R.id.buttonLocation).setVisibility(View.VISIBLE);

                    // The position is stored again on every bind because recycled rows move to new
                    // positions.
                    Util.setPositionForView(holder.getView(R.id.buttonLocation), position);
                    holder.getView(R.id.buttonLocation).setOnClickListener(this);
                }
                break;
            }

            // Rows alternate colours by position: 0, 2, 4 get the even colour and 1, 3, 5 the odd
            // one.
            if (position % 2 == 0) {
                convertView.setBackgroundColor(context.getResources().getColor(R.color.even_list_color));
            } else {
                convertView.setBackgroundColor(context.getResources().getColor(R.color.odd_list_color));
            }

            return convertView;
        }

        @Override
        public void onClick(View view) {
            // Reads the position stored in getView; only a non-negative value opens the map.
            int position = Util.getPositionFromView(view);

            if (position >= 0) {
                IAttendanceTimeLog logEntry = timeLog.get(position);
                Intent intent = MapHelper.showLocationIntent(logEntry.getLatitude(), logEntry.getLongitude(), DateTimeHelper.TimeFormat.format(logEntry.getInOutDateTime()));
                // Any exception from starting the map activity is ignored, so the click then does
                // nothing.
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onPageChange(Calendar date) {
        if (date.getTime().after(DateTimeHelper.getTodayDate()))
            return;

        Date sdate = ApiMyTimeAttendanceData.getFromDate(date);
        date.add(Calendar.DATE, 41);
        Date edate = date.getTime();
        requestCompleted = false;
        service.getHRTimeLogDataFromServer(employeeId, sdate, edate, this);

        // No dialog opens if one is already showing or the request has already completed.
        if ((this.progressDialog == null || !this.progressDialog.isShowing()) && !requestCompleted) {
            FragmentActivity activity = getActivity();
            if (activity != null)
                this.progressDialog = ProgressDialog.show(
                        activity, null,
                        getString(R.string.loading),
                        true, true);
        }

        // Also applies to a dialog left over from an earlier page that is still showing.
        if (this.progressDialog != null)
            this.progressDialog.setCanceledOnTouchOutside(true);
    }

    @Override
    public void onSuccess(String message, List<IAttendanceTimeLog> response) {
        requestCompleted = true;

        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = null;

        HashMap<Long, List<IAttendanceTimeLog>> logEvents = new HashMap<Long, List<IAttendanceTimeLog>>();

        // Sorts the service's list in place by punch time.
        Collections.sort(response, new Comparator<IAttendanceTimeLog>() {
            @Override
            public int compare(IAttendanceTimeLog log1, IAttendanceTimeLog log2) {
                return log1.getInOutDateTime().compareTo(log2.getInOutDateTime());
            }
        });

        for (IAttendanceTimeLog log : response) {
            // Grouping keys on the millisecond value of the date part, so a 09:02 and an 18:15
            // punch on one day land in a single two-item list.
            Date date = DateTimeHelper.getDatePart(log.getInOutDateTime());
            List<IAttendanceTimeLog> logValues = logEvents.get(date.getTime());
            if (logValues == null) {
                logValues = new ArrayList<IAttendanceTimeLog>();
                logEvents.put(date.getTime(), logValues);
            }
            logValues.add(log);
        }

        Iterator<Map.Entry<Long, List<IAttendanceTimeLog>>> iter = logEvents.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Long, List<IAttendanceTimeLog>> entry = iter.next();
            Long time = entry.getKey();
            List<IAttendanceTimeLog> values = entry.getValue();
            calendarView.putCache(new Date(time), values);
        }

        // Forces a redraw so the draw callbacks read the new cache entries.
        calendarView.invalidate();
    }

    @Override
    public void onError(String message, int errorCode) {
        requestCompleted = true;

        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = null;

        DialogHelper.showDialog(getActivity(), null, message);
    }

    /**
     * Packs the associate name and id under the keys onCreate reads.
     */
    public static HRAttendanceTimeLogFragment createForEmployee(ApiEmployeeInfo subInfoData) {
        HRAttendanceTimeLogFragment fragment = new HRAttendanceTimeLogFragment();
        Bundle args = new Bundle();
        args.putString(EMPLOYEE, subInfoData.getAssociateName());
        args.putInt(ID, subInfoData.getAssociateId());
        fragment.setArguments(args);

        return fragment;
    }
}
