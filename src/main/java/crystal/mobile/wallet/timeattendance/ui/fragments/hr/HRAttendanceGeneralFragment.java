/*
 * Shows one employee's attendance requests on a month calendar for an HR viewer. The arguments
 * written by createForEmployee are read in onCreate to get the event type ids for a category, the
 * associate id and the name. Each calendar page change requests a 42-day range from
 * AttendanceRequestService, with this fragment as the listener. onSuccess groups the matching
 * entries by day into the calendar's cache, and the draw callbacks and the date-click dialog read
 * from that cache. requestCompleted and progressDialog coordinate the loading dialog between the
 * request and whichever callback finishes it.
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

public class HRAttendanceGeneralFragment extends DummyFragment implements OnDayListener,
        OnCalendarDrawListener, CalendarView.OnPageChangeListener, RequestListener<List<IEventEntry>> {
    public static final String TAG = HRAttendanceGeneralFragment.class.getSimpleName();
    /**
     * Argument keys: createForEmployee writes them and getEventTypes, getEmployeeName and
     * getAssociateId read them back in onCreate.
     */
    private static final String CATEGORYID = "CategoryId";
    private static final String EMPLOYEE = "EmployeeName";
    private static final String ID = "AssociateId";
    public String empName;
    public TextView textEmployee;
    public TextView textLastSync;
    protected AttendanceRequestService service;
    protected AttendanceEventService eventService;
    protected CalendarView calendarView;
    protected ProgressDialog progressDialog;
    protected Drawable background;
    protected Drawable backgroundGreen;
    private Drawable backgroundBlue;
    protected Drawable backgroundYellow;
    protected Drawable backgroundRed;
    protected Drawable backgroundPresent;
    protected TextPaint mTextPaint;
    protected Rect textRect;
    protected float oneDP;
    /**
     * Set to false just before each request and to true in onSuccess or onError, so onPageChange
     * can skip the loading dialog when the listener already ran before the request call returned.
     */
    protected boolean requestCompleted;
    /**
     * Event type ids for the category argument, used by onSuccess to filter entries; assigned only
     * when the CATEGORYID argument exists.
     */
    private List<String> eventTypes;
    /**
     * Stays -1 when no AssociateId argument was given, and is then passed as-is to
     * getHRDataInRange.
     */
    private int associateId = -1;

    /**
     * Stores the employee's name and associate id plus the category id in the arguments bundle, so
     * they are restored with the fragment and read in onCreate.
     */
    public static HRAttendanceGeneralFragment createForEmployee(ApiEmployeeInfo employeeInfo, String categoryId) {
        HRAttendanceGeneralFragment fragment = new HRAttendanceGeneralFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EMPLOYEE, employeeInfo.getAssociateName());
        bundle.putInt(ID, employeeInfo.getAssociateId());
        bundle.putString(CATEGORYID, categoryId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.service = new AttendanceRequestService(getActivity());
        this.eventService = new AttendanceEventService(getActivity());
        // Must run after eventService is created, because getEventTypes calls
        // eventService.getEventIds.
        getEventTypes();
        getAssociateId();
        getEmployeeName();
        setHasOptionsMenu(true);
    }

    public void getEventTypes() {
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

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_refresh, menu);
        // Inflates the shared refresh menu and removes its refresh item, so the remaining items,
        // such as action_help, stay available.
        menu.removeItem(R.id.action_refresh);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The help item opens the legend; the call still falls through to super, whose result is
        // returned.
        if (item.getItemId() == R.id.action_help) {
            showLegends();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.calendar_sync_layout, container, false);
        calendarView = (CalendarView) view.findViewById(R.id.calendarView);
        calendarView.setOnDayListener(this);
        calendarView.setOnDrawListener(this);
        calendarView.setShowEventCount(false);
        calendarView.setOnPageChangeListener(this);
        backgroundGreen = getResources().getDrawable(R.drawable.leavereq_cell_greenbgrnd);
        backgroundYellow = getResources().getDrawable(R.drawable.leavereq_cell_yellowbgrnd);
        backgroundBlue = getResources().getDrawable(R.drawable.leavereq_cell_bluebgrnd);
        backgroundRed = getResources().getDrawable(R.drawable.leavereq_cell_redbgrnd);
        // backgroundPresent is the drawable painted under every cell by onPreDraw.
        backgroundPresent = getResources().getDrawable(R.drawable.attendance_cell_present);
        mTextPaint = new TextPaint();
        textRect = new Rect();
        // Pixels per dp on this display, used by onPostDraw to scale its 5dp padding.
        oneDP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        textLastSync = (TextView) view.findViewById(R.id.textLastSync);
        textLastSync.setVisibility(View.GONE);
        textEmployee = (TextView) view.findViewById(R.id.textEmployee);


        // The name label shows only when the EmployeeName argument was supplied.
        if (empName == null) textEmployee.setVisibility(View.GONE);
        else {
            textEmployee.setVisibility(View.VISIBLE);
            textEmployee.setText(empName);
        }

        return view;
    }

    public void showLegends() {

        // Each legend row pairs a fixed ARGB colour with a label: approved, pending/forwarded and
        // rejected/cancelled.
        LegendAdapter.LegendItem approvedITem = new LegendAdapter.LegendItem(0xFF049E25, getString(R.string.approved_label));
        LegendAdapter.LegendItem pendingITem = new LegendAdapter.LegendItem(0xFFEEF204, getString(R.string.pending_forward));
        LegendAdapter.LegendItem rejectedITem = new LegendAdapter.LegendItem(0xFFF83A3A, getString(R.string.rejected_cancel));
        new LegendAdapter().showLegend(getActivity(), approvedITem, pendingITem, rejectedITem);
    }


    /**
     * Paints backgroundPresent in every cell, then, if the day has cached entries, draws a label
     * for the first entry's status in a colour chosen per status. Matching ignores case; an
     * unlisted status draws no label but the method still returns true. It returns false only for
     * days with no entries.
     */
    @Override
    public boolean onPreDraw(Canvas canvas, Drawable background, Date date) {
        showBackground(canvas, background, backgroundPresent);
        ArrayList<IEventEntry> list = (ArrayList<IEventEntry>) calendarView.getCache(date);


        if (list != null && list.size() > 0) {
            final String statusName = getFirstRecord(list).getStatusName();
            if (statusName.equalsIgnoreCase("Approved")) {
                drawText(getActivity(), canvas, background, textRect, "Approved", getResources().getColor(R.color.green));
            } else if (statusName.equalsIgnoreCase("Pending")) {
                drawText(getActivity(), canvas, background, textRect, "Pending", getResources().getColor(R.color.yellow));
            } else if (statusName.equalsIgnoreCase("Forwarded")) {
                drawText(getActivity(), canvas, background, textRect, "Forwarded", getResources().getColor(R.color.orange));
            } else if (statusName.equalsIgnoreCase("Cancelled")) {
                drawText(getActivity(), canvas, background, textRect, "Cancelled", getResources().getColor(R.color.red));
            } else if (statusName.equalsIgnoreCase("Rejected")) {
                drawText(getActivity(), canvas, background, textRect, "Rejected", getResources().getColor(R.color.red));
            }
            return true;
        }

        return false;
    }

    /**
     * Callers check that the list is non-empty first, because get(0) throws on an empty list.
     */
    public IEventEntry getFirstRecord(ArrayList<IEventEntry> iEventEntries) {
        return iEventEntries.get(0);
    }

    /**
     * Copies the cell drawable's state and bounds so the painted drawable follows the cell's
     * position and current state before drawing.
     */
    public void showBackground(Canvas canvas, Drawable background, Drawable drawable) {
        drawable.setState(background.getState());
        drawable.setBounds(background.getBounds());
        drawable.draw(canvas);
    }


    @Override
    public void onDraw(Canvas canvas, Drawable background, Date date) {

    }

    /**
     * Draws the first entry's start time in the top-right corner and its end time in the
     * bottom-right corner of the cell. Both are right-aligned with 5dp padding: with oneDP 2.0 the
     * padding is 10px, so a 40px-wide time in a cell whose right edge is 200 starts at x = 150.
     */
    @Override
    public void onPostDraw(Canvas canvas, Drawable background, Date date) {

        ArrayList<IEventEntry> list = (ArrayList<IEventEntry>) calendarView.getCache(date);

        if (list != null && list.size() > 0) {

            IEventEntry entry = getFirstRecord(list);

            int scaledPadding = (int) (5 * oneDP);

            String onDutyStartTime = "", onDutyEndTime = "";

            // Both times are needed; if either is missing, neither is drawn.
            if (entry.getFromDateTime() != null && entry.getToDateTime() != null) {

                onDutyStartTime = DateTimeHelper.HH_MM_12_HOURS.format(entry.getFromDateTime()).toUpperCase();
                onDutyEndTime = DateTimeHelper.HH_MM_12_HOURS.format(entry.getToDateTime()).toUpperCase();

            } else {
                onDutyStartTime = "";
                onDutyEndTime = "";
            }

            final Rect bounds = background.getBounds();
            mTextPaint.setTextSize(getResources().getDimension(R.dimen.calendar_text_size));


            if (!entry.getStatusName().equals("Pending")) {
                mTextPaint.setColor(getResources().getColor(R.color.colorPrimaryDark));
            } else {
                mTextPaint.setColor(getResources().getColor(R.color.colorPrimaryDark));
            }


            if (onDutyStartTime.length() > 0) {
                mTextPaint.getTextBounds(onDutyStartTime, 0, onDutyStartTime.length(), textRect);
                // drawText takes the baseline as y, so the top line adds the text height to top +
                // padding to keep the glyphs inside the cell.
                canvas.drawText(onDutyStartTime, bounds.right - scaledPadding - textRect.width(),
                        bounds.top + scaledPadding + textRect.height(), mTextPaint);

            }

            if (onDutyEndTime.length() > 0) {
                mTextPaint.getTextBounds(onDutyEndTime, 0, onDutyEndTime.length(), textRect);
                // The bottom line uses bottom - padding directly as its baseline.
                canvas.drawText(onDutyEndTime, bounds.right - scaledPadding - textRect.width(),
                        bounds.bottom - scaledPadding, mTextPaint);
            }

        }
    }

    @Override
    public boolean onDrawDate(Canvas canvas, Drawable background, Date date, TextPaint paint, int x, int y) {
        return false;
    }

    /**
     * Per-date state and count are not reported; the status shows only through the draw callbacks
     * above.
     */
    @Override
    public CalendarView.State getEventState(Date date) {
        return CalendarView.State.NO_EVENT;
    }

    @Override
    public int getEventCount(Date date) {
        return -1;
    }

    /**
     * Lists every cached entry for the tapped day in a dialog titled with the date. Builder
     * failures are caught and logged, so a tap never throws out of the calendar.
     */
    @Override
    public void onDateClicked(Date date) {
        final ArrayList<IEventEntry> list = (ArrayList<IEventEntry>) calendarView.getCache(date);
        if (list != null && list.size() > 0) {
            try {
                Adapter adapter = new Adapter(list);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // A null click listener and Adapter.isEnabled returning false leave the rows
                // read-only.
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
    public void onPageChange(Calendar calendar) {
        Date fromDate = ApiSubApprovalEventEntry.getFromDate(calendar);
        calendar.add(Calendar.DATE, 42);
        calendar.add(Calendar.SECOND, -1);
        Date toDate = calendar.getTime();

        requestCompleted = false;
        service.getHRDataInRange(associateId, fromDate, toDate, service.getSubordinateLastSync(), this);

        // The loading dialog opens only if none is already showing and the request has not already
        // completed; it is skipped when the activity is gone.
        if ((progressDialog == null || !progressDialog.isShowing()) && !requestCompleted) {
            FragmentActivity fragmentActivity = getActivity();
            if (fragmentActivity != null) {
                progressDialog = ProgressDialog.show(fragmentActivity, null, getString(R.string.loading), true, true);
                progressDialog.setCanceledOnTouchOutside(true);
            }
        }

    }

    @Override
    public void onSuccess(String message, List<IEventEntry> iEventEntries) {
        requestCompleted = true;
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = null;

        HashMap<Long, List<IEventEntry>> map = new HashMap<>();
        Calendar calendar = Calendar.getInstance();
        for (String EventId : eventTypes) {

            for (IEventEntry entry : iEventEntries) {
                if (EventId.equalsIgnoreCase(entry.getEventTypeId())) {
                    Date entryDate = DateTimeHelper.getDatePart(entry.getEntryDate());
                    List<IEventEntry> iEventEntries1 = map.get(entryDate.getTime());
                    if (iEventEntries1 == null) {
                        iEventEntries1 = new ArrayList<>();
                        map.put(entryDate.getTime(), iEventEntries1);
                    }
                    iEventEntries1.add(entry);
                }
            }
        }

        Set<Map.Entry<Long, List<IEventEntry>>> entries = map.entrySet();
        for (Map.Entry<Long, List<IEventEntry>> entry : entries)
            calendarView.putCache(new Date(entry.getKey()), entry.getValue());

        // Forces a redraw so the draw callbacks pick up the new cache values.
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
     * Read-only row adapter for the date dialog; every row is disabled through isEnabled.
     */
    public class Adapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<IEventEntry> iEventEntries;

        public Adapter(List<IEventEntry> iEventEntries) {
            this.iEventEntries = iEventEntries;
            this.inflater = LayoutInflater.from(getActivity());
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
            IEventEntry eventEntry = iEventEntries.get(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.permission_list_item, parent, false);
            }

            ViewHolderMap holder = ViewHolderMap.getViewHolder(convertView);
            // Times are shown in 12-hour form and upper-cased, and are left blank when missing.
            holder.getTextView(R.id.textonPrmStartTime).setText(eventEntry.getFromDateTime() != null ? DateTimeHelper.HH_MM_12_HOURS.format(eventEntry.getFromDateTime()).toUpperCase() : "");
            holder.getTextView(R.id.textPrmEndTime).setText(eventEntry.getToDateTime() != null ? DateTimeHelper.HH_MM_12_HOURS.format(eventEntry.getToDateTime()).toUpperCase() : "");
            holder.getTextView(R.id.textStatus).setText(eventEntry.getStatusName());

            // Zero minutes shows an empty hours field instead of a formatted zero.
            if (eventEntry.getMinutes() != 0) {
                holder.getTextView(R.id.textHours).setText(DateTimeHelper.formatHoursAndMinutes(eventEntry.getMinutes()));
            } else {
                holder.getTextView(R.id.textHours).setText("");
            }
            // Both branches set visibility, so a recycled row never keeps a remarks section from
            // an earlier entry.
            if (!StringUtil.isNullOrEmpty(eventEntry.getReason())) {
                holder.getTextView(R.id.textRemarks).setText(eventEntry.getReason());
                holder.getView(R.id.layoutRemarks).setVisibility(View.VISIBLE);
            } else
                holder.getView(R.id.layoutRemarks).setVisibility(View.GONE);
            if (!StringUtil.isNullOrEmpty(eventEntry.getCancelRemarks())) {
                holder.getTextView(R.id.textRejectReason).setText(eventEntry.getCancelRemarks());
                holder.getView(R.id.layoutRejectReason).setVisibility(View.VISIBLE);
            } else
                holder.getView(R.id.layoutRejectReason).setVisibility(View.GONE);

            return convertView;
        }
    }
}
