/*
 * Displays a paged calendar of attendance event entries for one associate, marking each cell with
 * its entry's status and with either its day portion or its hours. The factory stores the
 * associate name, id and a category id as arguments, and onCreate reads them and turns the
 * category into a list of event type ids. Each calendar page change asks AttendanceRequestService
 * for the visible range. onSuccess keeps only entries of those event types, groups them by day and
 * stores them in the CalendarView cache. The draw callbacks and the date click dialog then read
 * that per-day cache, using the first entry of each day for the cell.
 */
package crystal.mobile.wallet.timeattendance.ui.fragments.hr;

import android.app.ProgressDialog;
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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.DialogHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.core.util.ViewHolderMap;
import crystal.mobile.wallet.core.views.CalendarView;
import crystal.mobile.wallet.core.views.OnCalendarDrawListener;
import crystal.mobile.wallet.core.views.OnDayListener;
import crystal.mobile.wallet.models.ApiEmployeeInfo;
import crystal.mobile.wallet.timeattendance.beans.ApiAttendanceEventType;
import crystal.mobile.wallet.timeattendance.beans.ApiSubApprovalEventEntry;
import crystal.mobile.wallet.timeattendance.beans.DayTypeEnum;
import crystal.mobile.wallet.timeattendance.beans.IEventEntry;
import crystal.mobile.wallet.timeattendance.service.AttendanceEventService;
import crystal.mobile.wallet.timeattendance.service.AttendanceRequestService;
import crystal.mobile.wallet.util.DummyFragment;
import crystal.mobile.wallet.util.LegendAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own day, draw, page change and request listener, so each range request's results
 * come straight back to onSuccess and from there into the calendar cache that the draw callbacks
 * read.
 */
public class HRAttendanceOnDutyFragment extends DummyFragment
        implements OnDayListener, OnCalendarDrawListener, CalendarView.OnPageChangeListener,
        RequestListener<List<IEventEntry>> {
    public static final String TAG = HRAttendanceOnDutyFragment.class.getSimpleName();
    private static final String EMPLOYEE = "EmployeeName";
    private static final String ID = "AssociateId";
    private static final String CATEGORYID = "CategoryId";
    public TextView textEmployee;
    public String empName;
    protected CalendarView calendarView;
    protected TextPaint mTextPaint;
    protected Rect textRect;
    protected float oneDP;
    protected AttendanceRequestService service;
    protected AttendanceEventService eventService;
    /**
     * Set false just before each range request and true by onSuccess or onError, so onPageChange
     * can skip the progress dialog when the listener already ran during the request call.
     */
    protected boolean requestCompleted;
    protected ProgressDialog progressDialog;
    protected Drawable backgroundPresent;
    protected Drawable backgroundGreen;
    private Drawable backgroundBlue;
    /**
     * Stays -1 when the arguments carry no associate id, and that value is then passed to the
     * range request unchanged.
     */
    private int associateId = -1;
    public TextView textLastSync;
    /**
     * Event type ids for the category argument; onSuccess keeps only entries whose type id matches
     * one of these, ignoring case.
     */
    private List<String> eventTypes;

    @SuppressWarnings("SameParameterValue")
    public static HRAttendanceOnDutyFragment createForEmployee(ApiEmployeeInfo employeeInfo, String categoryId) {
        HRAttendanceOnDutyFragment fragment = new HRAttendanceOnDutyFragment();
        Bundle args = new Bundle();
        args.putString(EMPLOYEE, employeeInfo.getAssociateName());
        args.putInt(ID, employeeInfo.getAssociateId());
        args.putString(CATEGORYID, categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both services are created before getEventTypes runs, because it calls eventService and
        // would fail while that field is still null.
        service = new AttendanceRequestService(getActivity());
        eventService = new AttendanceEventService(getActivity());
        getEventTypes();

        getAssociateId();
        getEmployeeName();
        setHasOptionsMenu(true);
    }

   /**
    * Leaves eventTypes null when no category id argument was given.
    */
   public void getEventTypes() {
        if (getArguments() != null && getArguments().containsKey(CATEGORYID)) {
            String categoryId = getArguments().getString(CATEGORYID);
            eventTypes = eventService.getEventIds(categoryId);
        }
    }

    public void getEmployeeName() {
        if (getArguments() != null && getArguments().containsKey(EMPLOYEE))
            empName = getArguments().getString(EMPLOYEE);
    }

    public void getAssociateId() {
        if (getArguments() != null && getArguments().containsKey(ID))
            associateId = getArguments().getInt(ID);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the shared refresh menu and then drops its refresh item; data here is loaded
        // only by page changes.
        inflater.inflate(R.menu.menu_refresh, menu);
        menu.removeItem(R.id.action_refresh);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_help:
                showLegends();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.calendar_sync_layout, container, false);

        // The fragment registers itself for day clicks, cell drawing and page changes, and turns
        // off the calendar's event count display.
        calendarView = (CalendarView) view.findViewById(R.id.calendarView);
        calendarView.setOnDayListener(this);
        calendarView.setOnDrawListener(this);
        calendarView.setShowEventCount(false);
        calendarView.setOnPageChangeListener(this);
        backgroundPresent = getResources().getDrawable(R.drawable.attendance_cell_present);
        mTextPaint = new TextPaint();
        textRect = new Rect();
        // Pixel size of one density-independent pixel, used to scale the 5dp cell padding in
        // onPostDraw.
        oneDP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                1, getResources().getDisplayMetrics());

        textLastSync = (TextView) view.findViewById(R.id.textLastSync);
        textLastSync.setVisibility(View.GONE);

        textEmployee = (TextView) view.findViewById(R.id.textEmployee);
        // The name label is shown only when an associate name argument was supplied.
        if (empName == null) {
            textEmployee.setVisibility(View.GONE);
        } else {
            textEmployee.setVisibility(View.VISIBLE);
            textEmployee.setText(empName);
        }
        return view;
    }


    /**
     * Builds three legend rows from the approved, pending and rejected resource labels and hands
     * them to LegendAdapter to show for the activity.
     */
    public void showLegends() {
        LegendAdapter.LegendItem itemApproved = new LegendAdapter. LegendItem(
                0xFF049E25,
                getString(R.string.approved_label));

        LegendAdapter.LegendItem itemPending = new LegendAdapter. LegendItem(
                0xFFEEF204,
                getString(R.string.pending_forward));

        LegendAdapter.LegendItem itemRejected = new LegendAdapter. LegendItem(
                0xFFF83A3A,
                getString(R.string.rejected_cancel));

        LegendAdapter legendAdapter = new LegendAdapter();
        legendAdapter.showLegend(getActivity(), itemApproved, itemPending, itemRejected);
    }

    @Override
    public boolean onPreDraw(Canvas canvas, Drawable dayHolder, Date date) {
        showBackground(canvas, dayHolder, backgroundPresent);

        @SuppressWarnings("unchecked")
        ArrayList<IEventEntry> cache = (ArrayList<IEventEntry>) calendarView.getCache(date);
        // A status other than the five listed draws no label but still returns true. Example:
        // "approved" in any letter case matches the first branch and draws "Approved".
        if (cache != null && cache.size() > 0) {
            String applicationStatus = getFirstRecord(cache).getStatusName();
            if (applicationStatus.equalsIgnoreCase("Approved")) {
                drawText(getActivity(), canvas, dayHolder, textRect, "Approved", getResources().getColor(R.color.green));
            } else if (applicationStatus.equalsIgnoreCase("Pending")) {
                drawText(getActivity(), canvas, dayHolder, textRect, "Pending", getResources().getColor(R.color.yellow));
            } else if (applicationStatus.equalsIgnoreCase("Forwarded")) {
                drawText(getActivity(), canvas, dayHolder, textRect, "Forwarded", getResources().getColor(R.color.orange));
            } else if (applicationStatus.equalsIgnoreCase("Cancelled")) {
                drawText(getActivity(), canvas, dayHolder, textRect, "Cancelled", getResources().getColor(R.color.red));
            } else if (applicationStatus.equalsIgnoreCase("Rejected")) {
                drawText(getActivity(), canvas, dayHolder, textRect, "Rejected", getResources().getColor(R.color.red));
            }

            return true;
        }

        return false;
    }

    /**
     * Every day-level decision uses element 0, so when several entries share a day, only the first
     * one added in onSuccess shapes the cell.
     */
    public IEventEntry getFirstRecord(ArrayList<IEventEntry> cache) {
        return cache.get(0);
    }

    public IEventEntry getLastRecord(ArrayList<IEventEntry> cache) {
        return cache.get(cache.size() - 1);
    }

    /**
     * Copying the cell's state and bounds makes the background follow the cell's current drawable
     * state and fill exactly the same rectangle.
     */
    public void showBackground(Canvas canvas, Drawable dayHolder, Drawable background) {
        background.setState(dayHolder.getState());
        background.setBounds(dayHolder.getBounds());
        background.draw(canvas);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onPostDraw(Canvas canvas, Drawable dayHolder, Date date) {
        @SuppressWarnings("unchecked")
        ArrayList<IEventEntry> cache = (ArrayList<IEventEntry>) calendarView.getCache(date);
        if (cache != null && cache.size() > 0) {
            int padding = (int) (oneDP * 5);
            IEventEntry event = getFirstRecord(cache);

            String textTimeStart = null;
            String textTimeEnd = null;
            DayTypeEnum dayType = null;

            // For a multi-day entry the first day shows the from-day type, the last day shows the
            // to-day type and the days between show FULL_DAY. Example: an entry from 3 to 5 May
            // draws its from type on 3 May, FULL_DAY on 4 May and its to type on 5 May. The Date
            // comparisons are exact, so a boundary date that differs in time of day falls through
            // to FULL_DAY.
            if (!event.getIsEventHourly()) {
                if (event.getFromDate().equals(date)) {
                    dayType = DayTypeEnum.getDayType(event.getFromDayType());
                } else if (event.getToDate().equals(date)) {
                    dayType = DayTypeEnum.getDayType(event.getToDayType());
                } else {
                    dayType = DayTypeEnum.FULL_DAY;
                }
            } else {
                // Hourly entries draw times only when both ends are present; otherwise this method
                // adds no text to the cell.
                if (event.getFromDateTime() != null && event.getToDateTime() != null) {
                    textTimeStart = DateTimeHelper.HH_MM_12_HOURS.format(event.getFromDateTime()).toUpperCase();
                    textTimeEnd = DateTimeHelper.HH_MM_12_HOURS.format(event.getToDateTime()).toUpperCase();
                }
            }

            Rect bounds = dayHolder.getBounds();

            mTextPaint.setTextSize(getResources().getDimension(R.dimen.calendar_text_size));

            if (!event.getStatusName().equals("Pending"))
                mTextPaint.setColor(getResources().getColor(R.color.colorPrimaryDark));
            else
                mTextPaint.setColor(getResources().getColor(R.color.colorPrimaryDark));

            if (dayType != null) {
                String dayString = dayType.toString();
                mTextPaint.getTextBounds(dayString, 0, dayString.length(), textRect);
                // The baseline sits one padding plus the text height below the top, so the text's
                // top edge lands at the inset, and x subtracts the measured width to right-align.
                // Day type and start time share this top-right spot; dayType is set only for
                // day-wise entries and the times only for hourly ones, so at most one of them is
                // drawn here.
                canvas.drawText(dayString, bounds.right - padding - textRect.width(),
                        bounds.top + padding + textRect.height(), mTextPaint);
            }

            if (textTimeStart != null && textTimeStart.length() > 0) {
                mTextPaint.getTextBounds(textTimeStart, 0, textTimeStart.length(), textRect);
                canvas.drawText(textTimeStart, bounds.right - padding - textRect.width(),
                        bounds.top + padding + textRect.height(), mTextPaint);
            }

            if (textTimeEnd != null && textTimeEnd.length() > 0) {
                mTextPaint.getTextBounds(textTimeEnd, 0, textTimeEnd.length(), textRect);
                // The end time's baseline sits at the bottom inset, so the start and end times
                // appear in the top and bottom right corners.
                canvas.drawText(textTimeEnd, bounds.right - padding - textRect.width(),
                        bounds.bottom - padding, mTextPaint);
            }
        }
    }

    @Override
    public int getEventCount(Date date) {
        return -1;
    }

    @Override
    public CalendarView.State getEventState(Date date) {
        return CalendarView.State.NO_EVENT;
    }

    @Override
    public void onDateClicked(Date date) {
        @SuppressWarnings("unchecked")
        ArrayList<IEventEntry> cache = (ArrayList<IEventEntry>) calendarView.getCache(date);
        if (cache != null && cache.size() > 0) {
            try {
                Adapter adapter = new Adapter(cache);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // A null click listener together with Adapter.isEnabled returning false makes the
                // rows display-only.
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
            } catch (Exception exp) {
                CrystalLog.e(TAG, "Alert Dialog failed", exp);
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas, Drawable day, Date date) {
        // no-op
    }

    @Override
    public boolean onDrawDate(Canvas canvas, Drawable day, Date date, TextPaint txtPaint, int x, int y) {
        return false;
    }

    @Override
    public void onPageChange(Calendar calendar) {
        Date startDate = ApiSubApprovalEventEntry.getFromDate(calendar);
        // range ends one second before 42 days after the start date
        calendar.add(Calendar.DATE, 42);
        calendar.add(Calendar.SECOND, -1);
        Date endDate = calendar.getTime();
        requestCompleted = false;
        service.getHRDataInRange(associateId, startDate, endDate,
                service.getSubordinateLastSync(), this);
        // A dialog opens only if none is showing and the request has not already completed; when
        // the listener ran synchronously, no later callback would dismiss it.
        if ((progressDialog == null || !progressDialog.isShowing()) && !requestCompleted) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                progressDialog = ProgressDialog.show(activity, null,
                        getString(R.string.loading), true, true);
                progressDialog.setCanceledOnTouchOutside(true);
            }
        }
    }

    @Override
    public void onSuccess(String requestName, List<IEventEntry> results) {
        requestCompleted = true;
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = null;
        HashMap<Long, List<IEventEntry>> cache = new HashMap<>();
        Calendar cal = Calendar.getInstance();
        // Type ids drive the outer loop, so each day's list holds all entries of the first
        // matching id before those of the next. That order decides which entry becomes the first
        // record used for drawing.
        for (String id : this.eventTypes)
            for (IEventEntry events : results) {
                if (id.equalsIgnoreCase(events.getEventTypeId())) {
                    if (events.getIsEventHourly()) {
                        if (id.equalsIgnoreCase(events.getEventTypeId())) {
                            // Hourly entries go only under the date part of their entry date, one
                            // key per entry.
                            Date entryDate = DateTimeHelper.getDatePart(events.getEntryDate());
                            List<IEventEntry> entryList = cache.get(entryDate.getTime());
                            if (entryList == null) {
                                entryList = new ArrayList<>();
                                cache.put(entryDate.getTime(), entryList);
                            }
                            entryList.add(events);
                        }
                    } else {
                        // Day-wise entries are added to every day from the from date to the to
                        // date inclusive, stepping one day at a time. Example: an entry from 3 May
                        // to 5 May is added under three keys.
                        if (events.getFromDate() != null) {
                            cal.setTime(events.getFromDate());
                        }

                        if (events.getToDate() != null) {
                            // The loop stops once cal passes the to date, so a to date earlier
                            // than the from date adds nothing.
                            while (!cal.getTime().after(events.getToDate())) {
                                Date date = cal.getTime();
                                List<IEventEntry> entryList = cache.get(date.getTime());
                                if (entryList == null) {
                                    entryList = new ArrayList<>();
                                    cache.put(date.getTime(), entryList);
                                }
                                entryList.add(events);

                                cal.add(Calendar.DATE, 1);
                            }
                        }
                    }
                }
            }
        // Keys are turned back into Date for putCache, and invalidate then makes the draw
        // callbacks read the new lists.
        for (Map.Entry<Long, List<IEventEntry>> entry : cache.entrySet())
            calendarView.putCache(new Date(entry.getKey()), entry.getValue());
        calendarView.invalidate();
    }

    @Override
    public void onError(String requestName, int errorCode) {
        requestCompleted = true;
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = null;
        DialogHelper.showDialog(getActivity(), null, requestName);
    }

    /**
     * Backs the date click dialog, with one row per entry of the clicked day, in cache order.
     */
    public class Adapter extends BaseAdapter {
        private List<IEventEntry> iEventEntries;
        private LayoutInflater inflater;

        public Adapter(List<IEventEntry> iEventList) {
            super();
            this.iEventEntries = iEventList;
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.datewise_onduty_list_item,parent,false);
            }

            IEventEntry iEventEntry = iEventEntries.get(position);

            // Rows are recycled, so each branch below sets both visibility and text for every view
            // it controls; leaving either out would show stale content from an earlier entry.
            ViewHolderMap v = ViewHolderMap.getViewHolder(convertView);

            String eventTypeName = null;
            String fromDate = null;
            String toDate = null;

            // The event type name is looked up for each row; when the lookup returns null, the row
            // shows the unknown label.
            ApiAttendanceEventType eventType = new AttendanceEventService(getActivity()).getAttendanceEventType(iEventEntry.getEventTypeId());



            if (eventType == null) {
                v.getTextView(R.id.text_OnDutyType).setText(getString(R.string.unkown));
            } else {
                eventTypeName = eventType.getEventName();
                v.getTextView(R.id.text_OnDutyType).setText(eventTypeName);
            }


            // Day-wise entries show the from and to dates, each followed by its day type in
            // italics through Html.fromHtml, plus the day count. Hourly entries show 12-hour start
            // and end times, blank when missing, and a duration from the minute count, blank when
            // zero.
            if (!iEventEntry.getIsEventHourly()) {
                v.getView(R.id.timeLayout).setVisibility(View.GONE);
                v.getView(R.id.dateLayout).setVisibility(View.VISIBLE);

                DayTypeEnum d = DayTypeEnum.getDayType(iEventEntry.getFromDayType());
                fromDate = DateTimeHelper.MMM_DD_YYYY.format(iEventEntry.getFromDate())
                                + "<i>" + " (" + d.toString() + ")</i>";
                v.getTextView(R.id.text_FromDate).setText((Html.fromHtml(fromDate)));

                d = DayTypeEnum.getDayType(iEventEntry.getToDayType());
                toDate = DateTimeHelper.MMM_DD_YYYY.format(iEventEntry.getToDate())
                                + "<i>" + " (" + d.toString() + ")</i>";
                v.getTextView(R.id.text_ToDate).setText((Html.fromHtml(toDate)));

                String leaveDays = String.valueOf(iEventEntry.getDays());
                v.getTextView(R.id.text_LeaveDays).setText(leaveDays);

            } else {
                String startTime;
                String endTime;
                String hours;

                v.getView(R.id.dateLayout).setVisibility(View.GONE);
                v.getView(R.id.timeLayout).setVisibility(View.VISIBLE);

                startTime = iEventEntry.getFromDateTime() != null
                        ? DateTimeHelper.HH_MM_12_HOURS.format(iEventEntry.getFromDateTime()) : "";
                v.getTextView(R.id.startTime).setText(startTime);
                endTime = iEventEntry.getToDateTime() != null
                        ? DateTimeHelper.HH_MM_12_HOURS.format(iEventEntry.getToDateTime()) : "";
                v.getTextView(R.id.endTime).setText(endTime);
                if (iEventEntry.getMinutes() != 0) {
                    hours = DateTimeHelper.formatHoursAndMinutes(iEventEntry.getMinutes());
                    v.getTextView(R.id.textHours).setText(hours);
                } else {
                    v.getTextView(R.id.textHours).setText("");
                }
            }

            String applicationStatus = iEventEntry.getStatusName();
            v.getTextView(R.id.text_Status).setText(applicationStatus);

            // The remarks and reject reason sections appear only when their text is non-empty.
            if(!StringUtil.isNullOrEmpty(iEventEntry.getReason()))
            {
                v.getTextView(R.id.textRemarks).setText(iEventEntry.getReason());
                v.getView(R.id.layoutRemarks).setVisibility(View.VISIBLE);
            } else {
                v.getView(R.id.layoutRemarks).setVisibility(View.GONE);
            }

            if(!StringUtil.isNullOrEmpty(iEventEntry.getCancelRemarks()))
            {
                v.getTextView(R.id.textRejectReason).setText(iEventEntry.getCancelRemarks());
                v.getView(R.id.layoutRejectReason).setVisibility(View.VISIBLE);
            } else {
                v.getView(R.id.layoutRejectReason).setVisibility(View.GONE);
            }

            return convertView;
        }
    }
}
