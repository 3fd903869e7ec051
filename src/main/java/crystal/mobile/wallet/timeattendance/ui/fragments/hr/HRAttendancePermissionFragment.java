/*
 * Shows an employee's permission requests on a month calendar for HR staff, with each day cell
 * colored by the status of its first request and labelled with that request's start and end times.
 * The arguments set by createForEmployee are read in onCreate. Each page change in CalendarView
 * sends a ranged request through AttendanceRequestService and shows a progress dialog. onSuccess
 * then keeps only records whose event type belongs to the category, groups them by day into the
 * calendar cache, and redraws. onPreDraw, onPostDraw and onDateClicked all read back that per-day
 * cache, and the Adapter lists every entry of a clicked day.
 */
package crystal.mobile.wallet.timeattendance.ui.fragments.hr;

import android.app.ProgressDialog;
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
import crystal.mobile.wallet.timeattendance.beans.ApiSubApprovalEventEntry;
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
import java.util.Set;

public  class HRAttendancePermissionFragment extends DummyFragment implements
        OnDayListener, OnCalendarDrawListener, CalendarView.OnPageChangeListener, RequestListener<List<IEventEntry>>{

    public static final String TAG="HRAttendancePermissionFragment";
    /**
     * Stays -1 when the arguments carry no associate id, and that value is then sent with every
     * range request.
     */
    private int associateId=-1;
    private static final String EMPLOYEE="EmployeeName";
    private static final String CATEGORYID="CategoryId";
    private static final String ID="AssociateId";
    public String empName;
    /**
     * Event type ids of the chosen category. onSuccess uses them to filter the fetched records.
     */
    private List<String> eventTypes;
    protected CalendarView calendarView;
    protected float oneDP;
    protected TextPaint mTextPaint;
    protected Rect textRect;
    protected AttendanceRequestService service;
    protected AttendanceEventService eventService;
    protected ProgressDialog progressDialog;
    public TextView textLastSync, textEmployee ;
    protected boolean requestCompleted ;
    protected Drawable backgroundGreen ,  backgroundYellow , backgroundRed , backgroundPresent, background;
    private Drawable backgroundBlue;

    public HRAttendancePermissionFragment(){
    }

    /**
     * Puts the employee name, associate id and category id into the arguments bundle, so onCreate
     * can rebuild them when the fragment is recreated.
     */
    public static HRAttendancePermissionFragment createForEmployee(ApiEmployeeInfo employee, String catId){
        HRAttendancePermissionFragment permissionFragment = new HRAttendancePermissionFragment();
        Bundle args = new Bundle();
        args.putString(HRAttendancePermissionFragment.EMPLOYEE,employee.getAssociateName());
        args.putInt(HRAttendancePermissionFragment.ID,employee.getAssociateId());
        args.putString(HRAttendancePermissionFragment.CATEGORYID,catId);
        permissionFragment.setArguments(args);
    return permissionFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The services must be created before getEventTypes, because it asks eventService for the
        // category's ids.
        service = new AttendanceRequestService(getActivity());
        eventService = new AttendanceEventService(getActivity());
        getEventTypes();
        getAssociateId();
        getEmployeeName();
        setHasOptionsMenu(true);
    }


    /**
     * Fills eventTypes only when the arguments hold a category id; otherwise the field stays
     * unset.
     */
    public void getEventTypes(){
        if(getArguments()!=null){
            if(getArguments().containsKey(CATEGORYID)){
                this.eventTypes=eventService.getEventIds(getArguments().getString(CATEGORYID));
            }
        }
    }

    public void  getEmployeeName(){
        if(getArguments()!=null) {
            if (getArguments().containsKey(EMPLOYEE)) {
                this.empName = getArguments().getString(EMPLOYEE);
            }
        }
    }

    public void getAssociateId(){
        if(getArguments()!=null) {
            if (getArguments().containsKey(ID)) {
                this.associateId = getArguments().getInt(ID);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_refresh, menu);
        menu.removeItem(R.id.action_refresh);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The help item opens the color legend; the super call still runs, so the selection is
        // passed on.
        if(item.getItemId() == R.id.action_help){
            showLegends();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.calendar_sync_layout, container, false);
        calendarView = (CalendarView) v.findViewById(R.id.calendarView);
        calendarView.setOnDayListener(this);
        calendarView.setOnDrawListener(this);
        // Event counts are turned off, and getEventState and getEventCount return fixed values to
        // match; days are marked only by the drawing callbacks.
        calendarView.setShowEventCount(false);
        calendarView.setOnPageChangeListener(this);

        backgroundGreen = getResources().getDrawable(R.drawable.leavereq_cell_greenbgrnd);
        backgroundYellow = getResources().getDrawable(R.drawable.leavereq_cell_yellowbgrnd);
        backgroundBlue=getResources().getDrawable(R.drawable.leavereq_cell_bluebgrnd);
        backgroundRed=getResources().getDrawable(R.drawable.leavereq_cell_redbgrnd);
        backgroundPresent= getResources().getDrawable( R.drawable.attendance_cell_present );
        mTextPaint = new TextPaint();
        textRect = new Rect();
        // Converts 1dp to pixels for the current screen; onPostDraw uses it for its 5dp padding.
        oneDP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,getResources().getDisplayMetrics());
        textLastSync = (TextView) v.findViewById(R.id.textLastSync);
        textLastSync.setVisibility(View.GONE);
        textEmployee = (TextView) v.findViewById(R.id.textEmployee);
        // The name row is hidden when the arguments gave no name, so no empty label is left.
        if(empName==null){
            textEmployee.setVisibility(View.GONE);
        }
        else{
            textEmployee.setVisibility(View.VISIBLE);
            textEmployee.setText(empName);
        }
        return v;
    }

    /**
     * The legend has three entries, and its colors are given as ARGB literals. Pending and
     * forwarded share one entry, as do rejected and cancelled.
     */
    public void showLegends() {

        LegendAdapter.LegendItem approved = new LegendAdapter.LegendItem(0xFF049E25, getString(R.string.approved_label));
        LegendAdapter.LegendItem pending = new LegendAdapter.LegendItem(0xFFEEF204, getString(R.string.pending_forward));
        LegendAdapter.LegendItem rejected = new LegendAdapter.LegendItem(0xFFF83A3A, getString(R.string.rejected_cancel));
        LegendAdapter adapter = new LegendAdapter();
        adapter.showLegend(getActivity(), approved, pending, rejected);

    }

    @Override
    public boolean onDrawDate(Canvas c, Drawable dayBg, Date date, TextPaint textPaint, int x, int y) {
        return false;
    }

    @Override
    public boolean onPreDraw(Canvas c, Drawable dayBg, Date date) {
        // The present background is drawn on every day, with or without requests. Status text is
        // drawn over it only for days that have cached entries.
        showBackground(c, dayBg, backgroundPresent);
        ArrayList<IEventEntry> requests = (ArrayList<IEventEntry>) calendarView.getCache(date);
        // Returns true only when the day has cached entries. The label comes from the first entry,
        // compared without regard to case. A status outside the five listed draws no label but
        // still returns true.
        if (requests != null && requests.size() > 0) {
            IEventEntry record = getFirstRecord(requests);
            String p = record.getStatusName();
            if (p.equalsIgnoreCase("Approved")) {
                drawText(getActivity(), c, dayBg, textRect, "Approved", getResources().getColor(R.color.green));
            } else if (p.equalsIgnoreCase("Pending")) {
                drawText(getActivity(), c, dayBg, textRect, "Pending", getResources().getColor(R.color.yellow));
            } else if (p.equalsIgnoreCase("Forwarded")) {
                drawText(getActivity(), c, dayBg, textRect, "Forwarded", getResources().getColor(R.color.orange));
            } else if (p.equalsIgnoreCase("Cancelled")) {
                drawText(getActivity(), c, dayBg, textRect, "Cancelled", getResources().getColor(R.color.red));
            }else if (p.equalsIgnoreCase("Rejected")) {
                drawText(getActivity(), c, dayBg, textRect, "Rejected", getResources().getColor(R.color.red));
            }
            return true;
        }
        return false;
    }


    /**
     * The cell marks only the first entry of the day, while the dialog from onDateClicked lists
     * them all.
     */
    public IEventEntry getFirstRecord(ArrayList<IEventEntry> items){
        return items.get(0);
    }

    public void showBackground(Canvas canvas, Drawable day, Drawable drawable) {
        // Copies the day cell's state and bounds so the drawable is painted exactly over that cell
        // and follows its pressed or selected look.
        drawable.setState(day.getState());
        drawable.setBounds(day.getBounds());
        drawable.draw(canvas);
    }

    @Override
    public void onPostDraw(Canvas c, Drawable dayBg, Date date) {
        // Times are drawn only when the first entry has both a from and a to time; otherwise both
        // strings stay empty and nothing is drawn.
        ArrayList<IEventEntry> requests = (ArrayList<IEventEntry>) calendarView.getCache(date);
        if (requests != null && requests.size() > 0) {
            String onPrmStartTime = "";
            String onPrmEndTime ="";
            IEventEntry record = getFirstRecord(requests);
            // For example, with oneDP of 2 pixels the padding is 10; a 60-pixel-wide start time is
            // then drawn at x = right - 70, with its baseline at top + 10 + text height.
            int padding = (int) (oneDP * 5f);
            if (record.getFromDateTime() != null && record.getToDateTime() != null) {
                onPrmStartTime = DateTimeHelper.HH_MM_12_HOURS.format(record.getFromDateTime()).toUpperCase();
                onPrmEndTime = DateTimeHelper.HH_MM_12_HOURS.format(record.getToDateTime()).toUpperCase();
            }

            Rect rect = dayBg.getBounds();
            mTextPaint.setTextSize(getResources().getDimension(R.dimen.calendar_text_size));
            if (!record.getStatusName().equals("Pending")) {
                mTextPaint.setColor(getResources().getColor(R.color.colorPrimaryDark));
            } else {
                mTextPaint.setColor(getResources().getColor(R.color.colorPrimaryDark));
            }

            if (onPrmStartTime.length() > 0) {
                // textRect is reused for both strings, so each measurement must come right before
                // its own drawText call.
                mTextPaint.getTextBounds(onPrmStartTime, 0, onPrmStartTime.length(), textRect);
                int x = rect.right - padding - textRect.width();
                int y = rect.top + padding + textRect.height();
                c.drawText(onPrmStartTime, x, y, mTextPaint);
            }

            if (onPrmEndTime.length() > 0) {
                mTextPaint.getTextBounds(onPrmEndTime, 0, onPrmEndTime.length(), textRect);
                int x = rect.right - padding - textRect.width();
                // The end time's baseline sits just inside the bottom edge, right-aligned like the
                // start time, so the two times mark the top and bottom of the cell.
                int y = rect.bottom - padding;
                c.drawText(onPrmEndTime, x, y, mTextPaint);
            }

        }
    }

    @Override
    public void onDraw(Canvas canvas, Drawable bgDraw, Date date) {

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
        // Opens a dialog only for days with cached entries. Rows are not clickable because the
        // Adapter disables every row and no click listener is set. Any failure while building the
        // dialog is logged and not rethrown.
        ArrayList<IEventEntry> requests = (ArrayList<IEventEntry>) calendarView.getCache(date);
        if (requests != null && requests.size() > 0) {
            try {
                Adapter adapter = new Adapter(requests);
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
    public void onPageChange(Calendar firstDateOfMonth) {
        // The start date is taken before firstDateOfMonth is changed below. The passed-in Calendar
        // is itself moved forward, so the caller sees the new value.
        Date startDate = ApiSubApprovalEventEntry.getFromDate(firstDateOfMonth);
        // the calendar page shows six weeks; end one second before the following day
        firstDateOfMonth.add(Calendar.DAY_OF_MONTH, 42);
        firstDateOfMonth.add(Calendar.SECOND, -1);
        Date endDate = firstDateOfMonth.getTime();
        // The flag is cleared before the request. If the listener has already run by the time the
        // call returns, the flag is true again and no progress dialog is opened.
        requestCompleted = false;
        service.getHRDataInRange(associateId, startDate, endDate, service.getSubordinateLastSync(), this);

        if ((progressDialog == null || !progressDialog.isShowing()) && !requestCompleted) {
            FragmentActivity activity = getActivity();
            // Without an attached activity the dialog can't be shown, and the request already sent
            // is left to finish on its own.
            if (activity == null) {
                return;
            }
            // The dialog is indeterminate and can be cancelled. Cancelling it only closes the
            // dialog and does not stop the request.
            progressDialog = ProgressDialog.show(activity, null, getString(R.string.loading), true, true);
            progressDialog.setCanceledOnTouchOutside(true);
        }
    }

    @Override
    public void onSuccess(String requestId, List<IEventEntry> result) {
        // Marks the request finished and closes the progress dialog before the results are
        // grouped.
        requestCompleted = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        Map<Long,List<IEventEntry>> map = new HashMap<>();
        Calendar cal = Calendar.getInstance();
        // Keeps records whose event type id matches one of the category's ids, ignoring case. Each
        // kept record is filed under the midnight of its entry date in milliseconds, so two
        // requests on one day share one list. In each list, records are ordered first by
        // eventTypes order, then by result order.
        for(String eventType : eventTypes) {
            for (IEventEntry record : result) {
                if(eventType.equalsIgnoreCase(record.getEventTypeId())) {
                    Date date = DateTimeHelper.getDatePart(record.getEntryDate());
                    List<IEventEntry> entries = map.get(date.getTime());
                    if (entries == null) {
                        entries = new ArrayList<IEventEntry>();
                        map.put(date.getTime(), entries);
                    }
                    entries.add(record);
                }
            }
        }
        Set<Map.Entry<Long,List<IEventEntry>>> entriesSet = map.entrySet();
        for (Map.Entry<Long,List<IEventEntry>> entry : entriesSet) {
            // Each day's list is handed to the calendar cache. The invalidate below triggers a
            // redraw so onPreDraw and onPostDraw pick up the new entries.
            calendarView.putCache(new Date(entry.getKey()), entry.getValue());
        }
        calendarView.invalidate();
    }

    @Override
    public void onError(String requestId, final int error) {
        // Clears the same progress state as onSuccess, so a later page change can open a new
        // dialog.
        requestCompleted = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        DialogHelper.showDialog(getActivity(), null, requestId);
    }

    /**
     * Lists a day's entries inside the onDateClicked dialog, with one row per request. The entry
     * list is the one taken from the calendar cache.
     */
    public class Adapter extends BaseAdapter {

        private List<IEventEntry> iEventEntries;
        private LayoutInflater inflater;

        public Adapter(List<IEventEntry> entries) {
            iEventEntries = entries;
            this.inflater=LayoutInflater.from(getActivity());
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
        public boolean isEnabled(int position) {
            // Every row is disabled, so the list only displays information.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IEventEntry eventRequest = iEventEntries.get(position);
            // Rows are reused, so every branch below sets a text or a visibility. That way no
            // value from an earlier entry is left showing.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.permission_list_item, parent, false);
            }
            ViewHolderMap holderMap = ViewHolderMap.getViewHolder(convertView);
            holderMap.getTextView(R.id.textonPrmStartTime).setText(eventRequest.getFromDateTime() != null ? DateTimeHelper.HH_MM_12_HOURS.format(eventRequest.getFromDateTime()).toUpperCase() : "");
            holderMap.getTextView(R.id.textPrmEndTime).setText(eventRequest.getToDateTime() != null ? DateTimeHelper.HH_MM_12_HOURS.format(eventRequest.getToDateTime()).toUpperCase() : "");
            holderMap.getTextView(R.id.textStatus).setText(eventRequest.getStatusName());
            // Zero minutes gives an empty duration and not a formatted zero.
            if(eventRequest.getMinutes() != 0) {
                holderMap.getTextView(R.id.textHours).setText(DateTimeHelper.formatHoursAndMinutes(eventRequest.getMinutes()));
            } else {
                holderMap.getTextView(R.id.textHours).setText("");
            }
            // The remarks and reject-reason blocks are hidden when their text is null or empty, so
            // empty labelled rows don't appear.
            if(!StringUtil.isNullOrEmpty(eventRequest.getReason())){
                holderMap.getTextView(R.id.textRemarks).setText(eventRequest.getReason());
                holderMap.getView(R.id.layoutRemarks).setVisibility(View.VISIBLE);
            } else {
                holderMap.getView(R.id.layoutRemarks).setVisibility(View.GONE);
            }
            if(!StringUtil.isNullOrEmpty(eventRequest.getCancelRemarks())){
                holderMap.getTextView(R.id.textRejectReason).setText(eventRequest.getCancelRemarks());
                holderMap.getView(R.id.layoutRejectReason).setVisibility(View.VISIBLE);
            } else {
                holderMap.getView(R.id.layoutRejectReason).setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
