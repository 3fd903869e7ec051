/*
 * Shows one employee's leave requests on a paged calendar: each day with requests gets a coloured
 * status label and the leave type's short name in its corner, and tapping the day lists its
 * requests in a dialog. The factory stores name, associate id and category id as arguments, and
 * onCreate reads them and turns the category into the event type ids to show. Each page change
 * asks the request service for that employee's records in the visible range while a progress
 * dialog is shown. onSuccess spreads every matching request over the days it covers and puts the
 * lists in the calendar's cache, which the draw callbacks and the click dialog then read.
 * onCreateView must have set calendarView before page changes or responses arrive.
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
 * Acts as the calendar's day, draw and page listener and as the callback for the range request, so
 * all state flows through the calendar cache and the fields below.
 */
public class HRAttendanceLeaveFragment extends DummyFragment implements OnDayListener,
        OnCalendarDrawListener, CalendarView.OnPageChangeListener, RequestListener<List<IEventEntry>> {

    public static final String TAG = HRAttendanceLeaveFragment.class.getSimpleName();

    private static final String EMPLOYEE = "EmployeeName";
    private static final String ID = "AssociateId";
    private static final String CATEGORYID = "CategoryId";
    protected CalendarView calendarView;
    protected TextPaint mTextPaint;
    protected Drawable backgroundGreen;
    protected Drawable backgroundPresent;
    protected AttendanceRequestService service;
    protected float oneDP;
    public TextView textLastSync;
    private List<String> eventTypes;
    protected Rect textRect;
    protected ProgressDialog progressDialog;
    protected boolean requestCompleted;
    protected AttendanceEventService eventService;
    public String empName;
    public TextView textEmployee;
    /**
     * Stays -1 when the arguments carry no associate id, and that value is then passed to the
     * range request unchanged.
     */
    private int associateId=-1;


    /**
     * The literal keys here must match the EMPLOYEE, ID and CATEGORYID constants, because the
     * getters read the arguments back through those constants.
     */
    public static HRAttendanceLeaveFragment createForEmployee(ApiEmployeeInfo iEmployee,String categoryId) {
        HRAttendanceLeaveFragment fragment = new HRAttendanceLeaveFragment();
        Bundle bundle = new Bundle();
        bundle.putString("EmployeeName", iEmployee.getAssociateName());
        bundle.putInt("AssociateId", iEmployee.getAssociateId());
        bundle.putString("CategoryId", categoryId);
        fragment.setArguments(bundle);
        return fragment;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // eventService has to exist before getEventTypes runs, since that call asks it for the ids
        // that belong to the category.
        this.service = new AttendanceRequestService(getActivity());
        this.eventService = new AttendanceEventService(getActivity());
        getEventTypes();
        getAssociateId();
        getEmployeeName();
        setHasOptionsMenu(true);
    }


    /**
     * Leaves eventTypes unset when the category argument is absent; onSuccess filters responses
     * against this list, so it decides which requests ever reach the calendar.
     */
    public  void getEventTypes(){
        if( getArguments() != null && getArguments().containsKey(CATEGORYID) ){
            this.eventTypes=eventService.getEventIds(getArguments().getString(CATEGORYID));
        }
    }
    public  void getEmployeeName(){
        if( getArguments() != null && getArguments().containsKey(EMPLOYEE) ){
            empName=getArguments().getString(EMPLOYEE);
        }

    }
    public  void getAssociateId(){
        if( getArguments() != null && getArguments().containsKey(ID) ){
            associateId=getArguments().getInt(ID);
        }

    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Reuses the shared refresh menu but drops its refresh action, so the help action handled
        // below can still open the legend.
        inflater.inflate(R.menu.menu_refresh, menu);
        menu.removeItem(R.id.action_refresh);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_help) {
            showLegends();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.calendar_sync_layout, container, false);
        calendarView = (CalendarView) v.findViewById(R.id.calendarView);
        // The same instance handles day clicks, cell drawing and page changes, so the cache filled
        // in onSuccess is what every later callback reads.
        calendarView.setOnDayListener(this);
        calendarView.setOnDrawListener(this);
        calendarView.setShowEventCount(false);
        calendarView.setOnPageChangeListener(this);

        backgroundPresent = getResources().getDrawable(R.drawable.attendance_cell_present);

        mTextPaint = new TextPaint();
        textRect = new Rect();
        // oneDP is one density-independent pixel in screen pixels, and onPostDraw builds its
        // corner padding from it.
        oneDP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        textLastSync = (TextView) v.findViewById(R.id.textLastSync);
        textLastSync.setVisibility(View.GONE);
        textEmployee=(TextView) v.findViewById(R.id.textEmployee);
        // The name row is shown only when the factory supplied an employee name.
        if(empName==null){
            textEmployee.setVisibility(View.GONE);
        }
        else {
            textEmployee.setVisibility(View.VISIBLE);
            textEmployee.setText(empName);
        }

        return v;
    }

    public void showLegends() {
        // The legend has three rows, and the rejected/cancelled row covers both statuses that
        // onPreDraw paints red.
        final LegendAdapter.LegendItem approvedLegend = new LegendAdapter.LegendItem(0xff049e25, getString(R.string.approved_label));
        final LegendAdapter.LegendItem pendingForwardedLegend = new LegendAdapter.LegendItem(0xffeef204, getString(R.string.pending_forward));
        final LegendAdapter.LegendItem rejectCancelLegend = new LegendAdapter.LegendItem(0xfff83a3a,getString(R.string.rejected_cancel));
        LegendAdapter adapter = new LegendAdapter();
        adapter.showLegend(getActivity(), approvedLegend, pendingForwardedLegend,rejectCancelLegend);
    }

    @Override
    public boolean onPreDraw(Canvas canvas, Drawable drawable, Date dateTime) {
        boolean invalidateDay = false;
        showBackground(canvas, drawable, backgroundPresent);
        ArrayList<IEventEntry> entries=(ArrayList<IEventEntry>) calendarView.getCache(dateTime);
        if (entries != null && entries.size() > 0) {
            IEventEntry eventEntry = getFirstRecord(entries);

            String statusName=eventEntry.getStatusName();
            // Status names match without regard to case, so "approved" and "APPROVED" both draw
            // the green label.
            if(statusName.equalsIgnoreCase("Approved")){
                drawText(getActivity(), canvas, drawable, textRect, "Approved", getResources().getColor(R.color.green));
            }
            else if(statusName.equalsIgnoreCase("Pending")){
                drawText(getActivity(), canvas, drawable, textRect, "Pending", getResources().getColor(R.color.yellow));
            }
            else if(statusName.equalsIgnoreCase("Forwarded")){
                drawText(getActivity(), canvas, drawable, textRect, "Forwarded", getResources().getColor(R.color.orange));
            }
            else if(statusName.equalsIgnoreCase("Cancelled")){
                drawText(getActivity(), canvas, drawable, textRect, "Cancelled", getResources().getColor(R.color.red));
            }

            else if(statusName.equalsIgnoreCase("Rejected")){
                drawText(getActivity(), canvas, drawable, textRect, "Rejected", getResources().getColor(R.color.red));
            }

            invalidateDay = true;
        }
        return invalidateDay;
    }

    /**
     * Callers check that the list is not empty before calling, and the order of the list (set in
     * onSuccess) decides which request stands for the day.
     */
    public IEventEntry getFirstRecord(ArrayList<IEventEntry> entries) {
        return entries.get(0);
    }

    @Override
    public void onDraw(Canvas canvas, Drawable drawable, Date dateTime) {

    }

    /**
     * Copying the cell's state and bounds makes the background follow the cell's pressed or
     * selected look and fill exactly its area.
     */
    public void showBackground(Canvas canvas, Drawable drawable, Drawable background) {
        background.setState(drawable.getState());
        background.setBounds(drawable.getBounds());
        background.draw(canvas);
    }

    @Override
    public void onPostDraw(Canvas canvas, Drawable drawable, Date dateTime) {
        ArrayList<IEventEntry> entries = (ArrayList<IEventEntry>) calendarView.getCache(dateTime);
        if (entries != null && entries.size() > 0) {
            // padding holds 5 dp in whole pixels. For example, with a field value of 2.0 px it is
            // 10 px.
            int padding = (int) (this.oneDP * 5);
            IEventEntry eventEntry = getFirstRecord(entries);
            // A request with no event type id gives an empty code, and the length check below then
            // skips drawing in the corner.
            String code = eventEntry.getEventTypeId() != null ?
                   eventService.getAttendanceEventType(eventEntry.getEventTypeId()).getShortName() : "";
            Rect bounds = drawable.getBounds();
            mTextPaint.setTextSize(getResources().getDimension(R.dimen.calendar_text_size));
            if (!getFirstRecord(entries).getStatusName().equals("Pending"))
                mTextPaint.setColor(getResources().getColor(R.color.colorPrimaryDark));
            else
                mTextPaint.setColor(getResources().getColor(R.color.colorPrimaryDark));
            if (code.length() > 0) {
                mTextPaint.getTextBounds(code, 0, code.length(), textRect);
                // Puts the code in the top-right corner: with bounds right 200 and top 100,
                // padding 10 and text 30 by 12 px, the baseline starts at x 160, y 122.
                canvas.drawText(code,
                        bounds.right - padding - textRect.width(),
                        bounds.top + padding + textRect.height(), mTextPaint);
            }
        }
    }

    @Override
    public boolean onDrawDate(Canvas canvas, Drawable drawable, Date dateTime, TextPaint dateTextPaint, int x, int y) {
        return false;
    }

    @Override
    public CalendarView.State getEventState(Date dateTime) {
        return CalendarView.State.NO_EVENT;

    }

    @Override
    public int getEventCount(Date dateTime) {
        return -1;
    }

    @Override
    public void onDateClicked(Date dateTime) {
        // Does nothing on days with no cached requests; otherwise it opens a dialog that lists
        // every request on that day, not only the first one.
        ArrayList<IEventEntry> entries = (ArrayList<IEventEntry>) calendarView.getCache(dateTime);
        if (entries != null && entries.size() > 0) {
            try {
                Adapter adapter = new Adapter(entries);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                // A null click listener, together with the adapter's disabled rows, makes the list
                // read-only; only the OK button closes the dialog.
                dialogBuilder.setAdapter(adapter, null);
                dialogBuilder.setTitle(DateTimeHelper.MMM_DD_YYYY.format(dateTime));
                dialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialogBuilder.setCancelable(true);
                dialogBuilder.show();
            } catch (Exception e) {
                // Any failure while building or showing the dialog is logged and swallowed, so a
                // bad entry cannot crash the tap.
                CrystalLog.e(TAG, "Alert Dialog failed", e);
            }
        }
    }

    @Override
    public void onPageChange(Calendar calendar) {
        Date fromDate = ApiSubApprovalEventEntry.getFromDate(calendar);
        // Request the whole six-week page shown by the calendar
        calendar.add(Calendar.DATE, 42);
        // Subtracting one second makes the end the last moment of the 42nd day and not midnight of
        // the day after.
        calendar.add(Calendar.SECOND, -1);
        Date toDate = calendar.getTime();
        // The flag is cleared before the request, so if the service calls back at once, onSuccess
        // or onError sets it again and the check below shows no dialog that nobody would close.
        requestCompleted = false;
        service.getHRDataInRange(associateId,fromDate, toDate, service.getSubordinateLastSync(), this);
        if ((progressDialog == null || !progressDialog.isShowing()) && !requestCompleted) {
            FragmentActivity activity = getActivity();
            // A detached fragment has no activity, so the request still runs but no progress
            // dialog is shown.
            if (activity != null) {
                progressDialog = ProgressDialog.show(
                        activity,
                        null,
                        getString(R.string.loading),
                        true,
                        true);
                progressDialog.setCanceledOnTouchOutside(true);
            }
        }

    }

    @Override
    public void onSuccess(String requestId, List<IEventEntry> iEventEntries) {
        // The dialog is dismissed and the field cleared, so the next page change opens a new
        // dialog.
        requestCompleted = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        HashMap<Long, List<IEventEntry>> map = new HashMap<>();
        Calendar from = Calendar.getInstance();
        // The loops run over event types first and then over entries, so within a day, requests of
        // earlier types come first, and onPreDraw and onPostDraw draw from that first entry.
        for (String eventType : eventTypes) {
            for (IEventEntry entry : iEventEntries) {
                if (eventType.equalsIgnoreCase(entry.getEventTypeId())) {
                    if (entry.getFromDate() != null) {
                        from.setTime(entry.getFromDate());
                    }
                    if (entry.getToDate() != null) {
                        // Walks one day at a time up to and including the end date; a request from
                        // day 3 to day 5 of a month is added under the keys for days 3, 4 and 5.
                        // Requests without an end date are added to no day.
                        while (from.getTime().after(entry.getToDate()) == false) {
                            java.util.Date dateTime = from.getTime();
                            List<IEventEntry> iEventEntries1 = map.get(dateTime.getTime());
                            if (iEventEntries1 == null) {
                                iEventEntries1 = new ArrayList<IEventEntry>();
                                map.put(dateTime.getTime(), iEventEntries1);
                            }
                            iEventEntries1.add(entry);
                            from.add(Calendar.DATE, 1);
                        }
                    }
                }
            }

        }

        // Only days that have requests are written to the cache; nothing here removes entries that
        // were cached earlier.
        for (Map.Entry<Long, List<IEventEntry>> entry : map.entrySet()) {
            calendarView.putCache(new Date(entry.getKey()), entry.getValue());
        }
        // Forces a redraw so the draw callbacks pick up the new cache contents.
        calendarView.invalidate();

    }

    @Override
    public void onError(String errorMsg, int errorCode) {
        // Clears the loading state the same way as onSuccess, then shows the service's message in
        // a dialog.
        requestCompleted = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        DialogHelper.showDialog(getActivity(), null, errorMsg);
    }




    /**
     * Feeds the requests of one day into the click dialog, one row per request.
     */
    public class Adapter extends BaseAdapter {
        private List<IEventEntry> iEventEntries;
        private LayoutInflater  inflater;

        public Adapter( List<IEventEntry> iEventEntries) {
            this.iEventEntries=iEventEntries;
            this.inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row is disabled, so taps on the list do nothing.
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
            View row = convertView;
            // Rows are reused when the list offers a convertView, and ViewHolderMap keeps the
            // child lookups for each reused row.
            if (row == null) {
                row = inflater.inflate(R.layout.my_leave_list_item, parent, false);
            }
            IEventEntry entry = iEventEntries.get(position);
            String eventId = entry.getEventTypeId();
            //Getting Event Type info
            ApiAttendanceEventType eventType = eventService.getAttendanceEventType(eventId);
            ViewHolderMap holder = ViewHolderMap.getViewHolder(row);
            // A type id that the event service cannot resolve shows the unknown label in place of
            // a short name.
            if (eventType == null) {
                holder.getTextView(R.id.text_LeaveType).setText(getString(R.string.unkown));
            } else {
                holder.getTextView(R.id.text_LeaveType).setText(eventType.getShortName());
            }
            DayTypeEnum dayTypeEnum = DayTypeEnum.getDayType(entry.getFromDayType());
            // The HTML string puts the day type in italics after the date, and Html.fromHtml turns
            // that markup into styled text.
            String fromText = DateTimeHelper.MMM_DD_YYYY.format(entry.getFromDate()) + "<i> (" + dayTypeEnum.toString() + ")</i>";
            holder.getTextView(R.id.text_FromDate).setText(Html.fromHtml(fromText));
            dayTypeEnum = DayTypeEnum.getDayType(entry.getToDayType());
            String toText = DateTimeHelper.MMM_DD_YYYY.format(entry.getToDate()) + "<i> (" + dayTypeEnum.toString() + ")</i>";
            holder.getTextView(R.id.text_ToDate).setText(Html.fromHtml(toText));
            holder.getTextView(R.id.text_LeaveDays).setText(String.valueOf(entry.getDays()));
            holder.getTextView(R.id.text_Status).setText(entry.getStatusName().trim());
            // The remarks and rejection sections are hidden when their text is empty, so a reused
            // row never keeps text from an earlier request.
            if (StringUtil.isNullOrEmpty(entry.getReason())) {
                holder.getView(R.id.layoutRemarks).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.layoutRemarks).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.textRemarks).setText(entry.getReason());
            }
            if (StringUtil.isNullOrEmpty(entry.getCancelRemarks())) {
                holder.getView(R.id.layoutRejectReason).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.layoutRejectReason).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.textRejectReason).setText(entry.getCancelRemarks());
            }
            return row;
        }
    }
}
