/*
 * Shows one employee's hourly on-duty requests on a month calendar. Each page change asks
 * OnDutyService for that employee's records, with this fragment as the listener, over a range that
 * ends 41 days after the page's calendar. onSuccess groups the reply by day into the calendar's
 * cache and redraws. The draw callbacks then read that cache for each cell: onPreDraw paints the
 * background and a status label from the day's last record, and onPostDraw writes that record's
 * from and to times in the cell's corners. Tapping a cached day opens a dialog that lists every
 * record for the day through the inner Adapter.
 */
package crystal.mobile.wallet.olms.ui.fragments.hr;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.DisplayMetrics;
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
import crystal.mobile.wallet.olms.beans.ApiMyAggregateData;
import crystal.mobile.wallet.olms.beans.IPermissionOnDuty;
import crystal.mobile.wallet.olms.beans.RequestStatusEnum;
import crystal.mobile.wallet.olms.services.OnDutyService;
import crystal.mobile.wallet.util.DummyFragment;
import crystal.mobile.wallet.util.LegendAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HRHourlyOnDutyFragment extends DummyFragment implements OnDayListener, OnCalendarDrawListener, CalendarView.OnPageChangeListener, RequestListener<List<IPermissionOnDuty>>
{
    public static final String TAG = HRHourlyOnDutyFragment.class.getSimpleName();
    /**
     * Argument keys shared by createForEmployee, which writes the bundle, and onCreate, which
     * reads it back.
     */
    private static final String ID = "Onduty";
    private static final String EMPLOYEE = "EmployeeName";
    protected OnDutyService service;
    protected CalendarView calendarView;
    protected Drawable backgroundGreen, backgroundYellow, backgroundRed, backgroundPresent;
    private Drawable backgroundBlue;
    protected ProgressDialog progressDialog;
    /**
     * Reset to false just before each request and set to true by onSuccess or onError. If the
     * reply arrives before the service call returns, this stops onPageChange from opening a
     * loading dialog afterwards.
     */
    protected boolean requestCompleted = false;
    private TextPaint mTextPaint;
    private Rect textRect;
    /**
     * Overwritten in onCreate from the arguments; Bundle.getInt gives 0 when the key is absent.
     */
    private int employeeId=-1;
    public String empName;
    /**
     * Pixels per density-independent pixel on this display, used to scale the text padding in
     * onPostDraw.
     */
    private float oneDP;
    private TextView textEmployee;
    public TextView textLastSync;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        service = new OnDutyService(getActivity() );
        // getArguments() must be non-null, so the fragment has to be built through
        // createForEmployee or given an equivalent bundle.
        employeeId = getArguments().getInt(ID);
        empName = getArguments().getString(EMPLOYEE);
        setHasOptionsMenu(true);
    }

    @Override
    public void  onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_refresh, menu);
        // The shared menu is inflated and its refresh item removed, which leaves the help item
        // that onOptionsItemSelected handles.
        menu.removeItem(R.id.action_refresh);
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.action_help)
            showLegends();
        return super.onOptionsItemSelected(item);
    }
    public void showLegends()
    {
        // Opaque ARGB colours paired with the status labels. The Forwarded state that onPreDraw
        // draws in orange has no entry of its own here.
        LegendAdapter.LegendItem approved = new LegendAdapter.LegendItem(0xFF049E25,getString(R.string.approved_label));
        LegendAdapter.LegendItem pending = new LegendAdapter.LegendItem(0xFFEEF204,getString(R.string.pending_forward));
        LegendAdapter.LegendItem rejected =new LegendAdapter.LegendItem(0xFFF83A3A,getString(R.string.rejected_cancel));
        LegendAdapter adapter = new LegendAdapter();
        adapter.showLegend(getActivity(),approved,pending,rejected);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate( R.layout.calendar_sync_layout, container, false);
        calendarView = (CalendarView) view.findViewById(R.id.calendarView);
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
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // For example, on a display with density 2.0 this gives 2.0, so the 5dp padding in
        // onPostDraw becomes 10 pixels.
        oneDP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metrics);
        showTextLastSync(view);
        textEmployee=(TextView)view.findViewById(R.id.textEmployee);
        // empName is null when the bundle has no name, and the header is then hidden.
        if(empName==null)
        {
            textEmployee.setVisibility(View.GONE);
        }
        else
        {
            textEmployee.setVisibility(View.VISIBLE);
            textEmployee.setText(empName);
        }
        return view;
    }
    public void showTextLastSync(View view)
    {
        textLastSync=(TextView)view.findViewById(R.id.textLastSync);
        textLastSync.setVisibility(View.GONE);
    }
    @Override
    public boolean onPreDraw(Canvas canvas, Drawable drawable, Date date)
    {
        // The present background is painted for every cell before the cache is checked, so cells
        // without records still get it.
        showBackground(canvas,drawable,backgroundPresent);
        ArrayList<IPermissionOnDuty> items = (ArrayList<IPermissionOnDuty>) calendarView.getCache(date);
        if (items == null) return false;
        // Records are stored in reply order, so the last record in the list decides the label for
        // the day.
        IPermissionOnDuty item = getLastRecord(items);
        if (items != null && items.size() > 0)
        {
            RequestStatusEnum status = item.getRequestStatus();
            // Statuses are matched by their text, ignoring case. A status outside these four draws
            // no label, but the method still returns true because the day has a record.
            if(status.toString().equalsIgnoreCase("Approved"))
                drawText(getActivity(), canvas, drawable, textRect, "Approved", getResources().getColor(R.color.green));
            else if(status.toString().equalsIgnoreCase("Pending"))
                drawText(getActivity(), canvas, drawable, textRect, "Pending", getResources().getColor(R.color.yellow));
            else if(status.toString().equalsIgnoreCase("Forwarded"))
                drawText(getActivity(), canvas, drawable, textRect, "Forwarded", getResources().getColor(R.color.orange));
            else if(status.toString().equalsIgnoreCase("Rejected"))
                drawText(getActivity(), canvas, drawable, textRect, "Rejected",  getResources().getColor(R.color.red));
            return true;
        }
        return false;
    }
    /**
     * Assumes a non-empty list; onSuccess only ever creates lists that hold at least one record.
     */
    public IPermissionOnDuty getLastRecord(ArrayList<IPermissionOnDuty> items)
    {
        return items.get(items.size() - 1);
    }
    public void showBackground(Canvas canvas,Drawable drawable,Drawable background)
    {
        // The background copies the cell drawable's state and bounds so that it covers exactly the
        // same area in the same pressed or selected look.
        background.setState(drawable.getState());
        background.setBounds(drawable.getBounds());
        background.draw(canvas);
    }
    @Override
    public void onPostDraw(Canvas canvas, Drawable drawable, Date date)
    {
        ArrayList<IPermissionOnDuty> items = (ArrayList<IPermissionOnDuty>) calendarView.getCache(date);
        if (items == null || items.size() <= 0) return;
        // Worked example: with padding 10, cell bounds right 300 and top 100, and a from-time
        // measuring 60 by 20, the text starts at x 230 on baseline y 130, the top-right corner.
        // The to-time sits on the bottom edge minus the padding.
        int padding = (int) (oneDP * 5);
        IPermissionOnDuty item = getLastRecord(items);
        String firstTime = "", secondTime = "";
        if (item.getFromTime() != null || item.getToTime() != null)
        {
            firstTime = item.getFromTime() == null ? "" : DateTimeHelper.HH_MM_12_HOURS.format(item.getFromTime()).toUpperCase();
            secondTime = item.getToTime() == null ? "" : DateTimeHelper.HH_MM_12_HOURS.format(item.getToTime()).toUpperCase();
        }
        Rect bounds = drawable.getBounds();
        mTextPaint.setTextSize(getResources().getDimension(R.dimen.calendar_text_size));
        // Intermediate statuses get black text and all others get white, keeping the times
        // readable against the light and dark label colours.
        if (!item.getRequestStatus().isIntermediate())
            mTextPaint.setColor(Color.WHITE);
        else
            mTextPaint.setColor(Color.BLACK);
        // A missing time leaves its string empty, and that corner is left blank.
        if ((firstTime.length()) > 0)
        {
            mTextPaint.getTextBounds(firstTime, 0, firstTime.length(), textRect);
            canvas.drawText(firstTime, bounds.right - padding - textRect.width(), bounds.top + padding + textRect.height(), mTextPaint);
        }
        if (secondTime.length() > 0)
        {
            mTextPaint.getTextBounds(secondTime, 0, secondTime.length(), textRect);
            canvas.drawText(secondTime, bounds.right - padding - textRect.width(), bounds.bottom - padding, mTextPaint);
        }
    }
    @Override
    public void onDraw(Canvas canvas, Drawable drawable, Date date) {    }

    @Override
    public int getEventCount(Date date) {
        // These two return neutral values because on-duty cells are drawn through the pre and post
        // draw hooks; event counts are also switched off in onCreateView.
        return -1;
    }

    @Override
    @Deprecated
    public CalendarView.State getEventState(Date date) {
        return CalendarView.State.NO_EVENT;
    }

    @Override
    public void onDateClicked(Date date)
    {
        // Days with no cached records ignore the tap.
        ArrayList<IPermissionOnDuty> items = (ArrayList<IPermissionOnDuty>) calendarView.getCache(date);
        if (items == null || items.size() <= 0)return;
        try
        {
            Adapter adapter =new Adapter(items);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(DateTimeHelper.MMM_DD_YYYY.format(date));
            // The list is display-only: no click listener is attached, and OK only closes the
            // dialog.
            builder.setAdapter(adapter, null);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setCancelable(true);
            builder.show();
        }
        catch (Exception e)
        {
            // A failure while building or showing the dialog is logged rather than allowed to
            // crash the fragment.
            CrystalLog.e(TAG, "Alert Dialog failed", e);
        }
    }

    @Override
    public boolean onDrawDate(Canvas canvas, Drawable drawable, Date date, TextPaint textPaint, int i, int i2) {
        return false;
    }

    @Override
    public void onPageChange(Calendar calendar)
    {
        // getFromDate works on the page calendar, and add then moves that same Calendar object.
        // toDate is therefore 41 days after the calendar as passed in, and the caller's Calendar
        // is left moved as well.
        Date fromDate = ApiMyAggregateData.getFromDate(calendar);
        calendar.add(Calendar.DATE, 41);
        Date toDate = calendar.getTime();
        requestCompleted = false;
        service.getHRHourlyOnDutyInRange(employeeId, fromDate, toDate, this);
        // The loading dialog opens only if none is showing and the reply has not already arrived.
        // It is skipped while the fragment has no activity.
        if ((progressDialog == null || !progressDialog.isShowing()) && !requestCompleted)
        {
            FragmentActivity activity = getActivity();
            if (activity != null)
                progressDialog = ProgressDialog.show(activity, null, getString(R.string.loading), true, true);
        }
        if (progressDialog != null)
            progressDialog.setCanceledOnTouchOutside(true);
    }

    @Override
    public void onSuccess(String requestUrl, List<IPermissionOnDuty> items)
    {
        requestCompleted = true;
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = null;
        // Records are grouped under the millisecond value of getDatePart of their entry date, so
        // records that give the same value share one list and keep their reply order.
        Map<Long, List<IPermissionOnDuty>> cacheItems = new HashMap<>();
        for (IPermissionOnDuty item : items)
        {
            Date datePart = DateTimeHelper.getDatePart(item.getEntryDate());
            List<IPermissionOnDuty> cacheItem = cacheItems.get(datePart.getTime());
            if (cacheItem == null)
            {
                cacheItem = new ArrayList<IPermissionOnDuty>();
                cacheItems.put(datePart.getTime(), cacheItem);
            }
            cacheItem.add(item);
        }
        // Only days that have records are written to the cache; cache entries for other days are
        // left as they were.
        for (Map.Entry<Long, List<IPermissionOnDuty>> item : cacheItems.entrySet())
        {
            calendarView.putCache(new Date(item.getKey()), item.getValue());
        }
        // Forces a redraw so the draw callbacks read the new cache entries.
        calendarView.invalidate();
    }
    /**
     * Lists all the records of one day in the date dialog, and shares the fragment's activity and
     * resources.
     */
    public class Adapter extends BaseAdapter
    {
        private ArrayList<IPermissionOnDuty> onDutys;
        private LayoutInflater inflater;
        public Adapter(ArrayList<IPermissionOnDuty> onDutys)
        {
            this.onDutys=onDutys;
            this.inflater=LayoutInflater.from(getActivity());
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Rows are recycled, so every text and every visibility below is set on each call to
            // clear what the previous item left behind.
            if(convertView==null)
            {
                convertView = inflater.inflate(R.layout.hourly_onduty_list_item, parent, false);
            }
            IPermissionOnDuty item = onDutys.get(position);
            ViewHolderMap viewHolder = ViewHolderMap.getViewHolder(convertView);
            viewHolder.getTextView(R.id.textonDtyStartTime).setText(item.getFromTime() == null ? "" : DateTimeHelper.HH_MM_12_HOURS.format(item.getFromTime()).toUpperCase());
            viewHolder.getTextView(R.id.textonDtyEndTime).setText(item.getToTime() == null ? "" : DateTimeHelper.HH_MM_12_HOURS.format(item.getToTime()).toUpperCase());
            viewHolder.getTextView(R.id.textStatus).setText(item.getRequestStatus().toString());
            // getHours is passed to setText as it is returned.
            viewHolder.getTextView(R.id.textHours).setText(item.getHours());

            viewHolder.getView(R.id.layoutRemarks).setVisibility(View.GONE);
            // Remarks and reject reason are shown only when non-empty.
            if (!StringUtil.isNullOrEmpty(item.getReason()))
            {
                viewHolder.getTextView(R.id.textRemarks).setText(item.getReason());
                viewHolder.getView(R.id.layoutRemarks).setVisibility(View.VISIBLE);
            }
            else
            {
                viewHolder.getView(R.id.layoutRemarks).setVisibility(View.GONE);
            }
            if (!StringUtil.isNullOrEmpty(item.getRejectReason()))
            {
                viewHolder.getTextView(R.id.textRejectReason).setText(item.getRejectReason());
                viewHolder.getView(R.id.layoutRejectReason).setVisibility(View.VISIBLE);
            }
            else
                viewHolder.getView(R.id.layoutRejectReason).setVisibility(View.GONE);
            // Rows alternate colour by position: even positions 0, 2, 4 use the even colour.
            if (position % 2 == 0)
                convertView.setBackgroundColor(getResources().getColor(R.color.even_list_color));
            else
                convertView.setBackgroundColor(getResources().getColor(R.color.odd_list_color));
            return convertView;
        }
    }
    @Override
    public void onError(String requestUrl, int responseCode) {
        requestCompleted = true;
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = null;
        DialogHelper.showDialog(getActivity(), null, requestUrl);
    }
    /**
     * Stores the associate name and employee id under the keys onCreate reads.
     */
    public static HRHourlyOnDutyFragment createForEmployee(ApiEmployeeInfo employee)
    {
        HRHourlyOnDutyFragment fragment = new HRHourlyOnDutyFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EMPLOYEE, employee.getAssociateName());
        bundle.putInt(ID, employee.getEmployeeId());
        fragment.setArguments(bundle);
        return fragment;
    }
}
