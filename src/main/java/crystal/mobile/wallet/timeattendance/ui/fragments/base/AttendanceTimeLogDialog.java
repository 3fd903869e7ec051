/*
 * Fetches the punch records for one attendance day and shows them, sorted by time, in a list
 * dialog titled with the attendance date. showDialog raises this object's own cancellable
 * ProgressDialog and calls the subclass's loadData with the day's shift punch-in and punch-out. If
 * loadData reports a pending request, showDialog also raises the fragment's progress indicator.
 * The callbacks dismiss both indicators and then either open the list through showTimeLogs or show
 * the error text. The static Adapter renders plain punches and geo punches with different layouts,
 * and a geo row carries a button that opens the punch location in a map app; three subclasses
 * choose which service query feeds loadData.
 */
package crystal.mobile.wallet.timeattendance.ui.fragments.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.app.AlertDialog;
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
import crystal.mobile.wallet.timeattendance.beans.IAttendanceTimeLog;
import crystal.mobile.wallet.timeattendance.beans.ITimeAttendance;
import crystal.mobile.wallet.timeattendance.service.AttendanceTimeLogService;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public abstract class AttendanceTimeLogDialog extends ContextWrapper {

    public static final String TAG = AttendanceTimeLogDialog.class.getSimpleName();

    /**
     * The day being described: its shift punch times drive the query, and its attendance date
     * titles the dialog.
     */
    private ITimeAttendance data;
    protected AttendanceTimeLogService service;
    private boolean showProgress;
    private boolean requestCompleted = false;
    private boolean requestCancelled;

    /**
     * Kept so that showDialog can open its own ProgressDialog on the constructor's context.
     */
    private Context context;

    /**
     * Holds at most one dialog at a time; showProgress creates it only when this is null, and
     * hideProgress always clears it.
     */
    private ProgressDialog progressDialog;

    public AttendanceTimeLogDialog(Context contxt, ITimeAttendance data) {
        super(contxt);
        this.data = data;
        this.context = contxt;
        service = new AttendanceTimeLogService(contxt);
    }

    public ITimeAttendance getData() {
        return data;
    }

    public void showDialog(final AbstractAttendanceDataFragment fragment) {
        requestCancelled = false;
        // Raised before loadData, so it already exists when a listener is called synchronously
        // from inside loadData.
        showProgress(this.context, "Loading...");
        // The shift punch-out is passed as the second argument.
        showProgress = loadData(data.getShiftPunchIn(), data.getShiftPunchOut(), new RequestListener<List<IAttendanceTimeLog>>() {
            @Override
            public void onSuccess(String message, List<IAttendanceTimeLog> result) {
                requestCompleted = true;
                // Both indicators are cleared before the cancel check. Unlike the error path,
                // success shows the logs whenever the request was not cancelled.
                hideProgress();
                fragment.hideProgress();
                if (requestCancelled)
                    return;
                showTimeLogs(data.getAttendanceDate(), result);
            }

            @Override
            public void onError(String message, int resultCode) {
                requestCompleted = true;
                // dismissed is true only if this object's ProgressDialog was still visible.
                // Backing out of that cancelable dialog dismisses it, so for a pending request the
                // error text is then suppressed.
                boolean dismissed = hideProgress();
                fragment.hideProgress();
                if (requestCancelled)
                    return;
                if (!showProgress || dismissed)
                    DialogHelper.showDialog(getBaseContext(), null, message);
            }

        });
        // The fragment's indicator is added only while a request is still pending.
        if (showProgress) {
            if (!requestCompleted) {
                fragment.showProgress(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        requestCancelled = true;
                    }
                });
            }
        }
    }

    /**
     * A true return tells showDialog that the listener will be called later.
     */
    protected abstract boolean loadData(Date date, Date date2, RequestListener<List<IAttendanceTimeLog>> listener);

    protected void showTimeLogs(Date date, List<IAttendanceTimeLog> data) {
        // The adapter is built with the same list reference before the sort, so the in-place sort
        // is what it displays. The sort is ascending by getInOutDateTime; for example, a 09:05
        // punch lists before an 18:30 punch.
        final Adapter adapter = new Adapter(this, data);
        Collections.sort(data, new Comparator<IAttendanceTimeLog>() {
            @Override
            public int compare(IAttendanceTimeLog timeLog, IAttendanceTimeLog timeLog2) {
                return timeLog.getInOutDateTime().compareTo(timeLog2.getInOutDateTime());
            }
        });
        // Any exception while building or showing the dialog is logged, not thrown.
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(DateTimeHelper.MMM_DD_YYYY.format(date));
            alertDialog.setAdapter(adapter, null);
            alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.setCancelable(true);
            alertDialog.show();
        } catch (Exception e) {
            CrystalLog.e(TAG, "Alert Dialog failed", e);
        }
    }

    /**
     * A visible existing dialog is hidden, not dismissed. Because the field is then still set, no
     * new dialog is created and that same instance is returned. A new one needs a null field and a
     * non-null context; it is cancelable with back but not by touching outside.
     */
    public ProgressDialog showProgress(Context context, String message) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.hide();
        }
        if (context != null && progressDialog == null) {
            progressDialog = ProgressDialog.show(context, null, message, true, true);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        return progressDialog;
    }

    /**
     * Returns true only if the dialog was visible at call time. The field is always cleared, so a
     * second call returns false and the next showProgress builds a fresh dialog.
     */
    public boolean hideProgress() {
        boolean dismissed = false;
        if (progressDialog != null) {
            dismissed = progressDialog.isShowing();
            progressDialog.dismiss();
        }
        progressDialog = null;
        return dismissed;
    }

    public static class Adapter extends BaseAdapter implements View.OnClickListener {
        private static final String TAG = Adapter.class.getSimpleName();

        private Context context;
        private List<IAttendanceTimeLog> arrayData;
        private LayoutInflater inflater;

        public static final int ITEM_NORMAL = 0;
        public static final int ITEM_GEOPUNCH = 1;

        public Adapter(Context context, List<IAttendanceTimeLog> arrayData) {
            this.context = context;
            this.arrayData = arrayData;
            this.inflater = LayoutInflater.from(context);

        }

        /**
         * Two types, ITEM_NORMAL and ITEM_GEOPUNCH, as returned by getItemViewType from each
         * record's geo flag.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            return arrayData.size();
        }

        @Override
        public IAttendanceTimeLog getItem(int position) {
            return arrayData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).getIsGeo() ? ITEM_GEOPUNCH : ITEM_NORMAL;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            int type = getItemViewType(position);
            // Every call inflates a new row for the record's type; convertView is not used.
            if (type == ITEM_NORMAL) {
                view = inflater.inflate(R.layout.my_timelog_list_item, parent, false);
            } else {
                view = inflater.inflate(R.layout.virtual_punch_item, parent, false);
            }
            IAttendanceTimeLog timeLog = arrayData.get(position);

            // Plain punches show only the 12-hour time, upper-cased.
            if (type == ITEM_NORMAL) {
                ViewHolderMap viewHolder = ViewHolderMap.getViewHolder(view);
                String timeStr = DateTimeHelper.HH_MM_12_HOURS.format(timeLog.getInOutDateTime()).toUpperCase();
                viewHolder.getTextView(R.id.text_timeLog).setText(timeStr);
            } else {
                ViewHolderMap viewHolder1 = ViewHolderMap.getViewHolder(view);
                String timeStr1 = DateTimeHelper.HH_MM_12_HOURS.format(timeLog.getInOutDateTime()).toUpperCase();
                viewHolder1.getTextView(R.id.text_timeLog).setText(timeStr1);
                // An inOut of 0 reads "Punch In"; any other value reads "Punch Out".
                viewHolder1.getTextView(R.id.textPunchType).setText(timeLog.getInOut() == 0 ? "Punch In" : "Punch Out");
                // An empty or null address shows as "Unknown".
                viewHolder1.getTextView(R.id.textPunchAddress).setText(StringUtil.isNullOrEmpty(timeLog.getAddress()) ? "Unknown" : timeLog.getAddress());
                if (StringUtil.isNullOrEmpty(timeLog.getRemark())) {
                    viewHolder1.getTextView(R.id.textRemarks).setVisibility(View.GONE);
                } else {
                    // The remark is shown after a bold "Remarks:" label built with Html.fromHtml
                    // and one space.
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    builder.append(Html.fromHtml("<b>Remarks:</b>"));
                    builder.append(" " + timeLog.getRemark());
                    viewHolder1.getTextView(R.id.textRemarks).setText(builder);
                }
                // The map button is hidden only when latitude and longitude are within 1e-9 of
                // zero and accuracy is below 1e-9.
                if (Math.abs(timeLog.getLatitude()) < 0.000000001 && Math.abs(timeLog.getLongitude()) < 0.000000001 && timeLog.getAccuracy() < 0.000000001) {
                    viewHolder1.getView(R.id.buttonLocation).setVisibility(View.GONE);
                } else
                    viewHolder1.getView(R.id.buttonLocation).setVisibility(View.VISIBLE);
                // The row position is stored on the button so that the adapter's single onClick
                // can find the record for any row.
                Util.setPositionForView(viewHolder1.getView(R.id.buttonLocation), position);
                viewHolder1.getView(R.id.buttonLocation).setOnClickListener(this);
            }
            // Backgrounds alternate by position: row 0 takes the even colour, row 1 the odd.
            if (position % 2 == 0) {
                view.setBackgroundColor(context.getResources().getColor(R.color.even_list_color));
            } else {
                view.setBackgroundColor(context.getResources().getColor(R.color.odd_list_color));
            }

            return view;
        }

        @Override
        public void onClick(View v) {
            // The position is read back from the clicked button; a negative value does nothing.
            int position = Util.getPositionFromView(v);
            if (position >= 0) {
                IAttendanceTimeLog timeLog = arrayData.get(position);
                // The map intent carries the punch coordinates and its formatted time as the
                // label, and a failing startActivity is logged instead of thrown.
                Intent mapIntent = MapHelper.showLocationIntent(timeLog.getLatitude(), timeLog.getLongitude(), DateTimeHelper.TimeFormat.format(timeLog.getInOutDateTime()));
                try {
                    context.startActivity(mapIntent);
                } catch (Exception e) {
                    Log.e(TAG, "getAttendanceEventType(): ", e);
                }
            }
        }
    }

    public static class MyDayTimeLogDialog extends AttendanceTimeLogDialog {
        public MyDayTimeLogDialog(FragmentActivity context, ITimeAttendance data) {
            super(context, data);
        }

        @Override
        protected boolean loadData(Date date, Date date2, RequestListener<List<IAttendanceTimeLog>> listener) {
            // The query covers the whole calendar day of the shift punch-in.
            Date endDate = DateTimeHelper.getDayEndTime(date);
            Date startDate = DateTimeHelper.getDatePart(date);
            return service.getMyDataInRange(startDate, endDate, listener);
        }
    }

    public static class HREmployeeDayTimeLogDialog extends AttendanceTimeLogDialog {
        private int employeeId;

        public HREmployeeDayTimeLogDialog(Context context, int employeeId, ITimeAttendance data) {
            super(context, data);
            this.employeeId = employeeId;
        }

        @Override
        protected boolean loadData(Date date, Date date2, RequestListener<List<IAttendanceTimeLog>> listener) {
            Date endDate = DateTimeHelper.getDayEndTime(date);
            Date startDate = DateTimeHelper.getDatePart(date);
            // Same day range, fetched for the given employeeId through the HR query.
            return service.getHRTimeLogDataFromServer(employeeId, startDate, endDate, listener);
        }
    }

    public static class EmployeeDayTimeLogDialog extends AttendanceTimeLogDialog {
        private int associateId;

        public EmployeeDayTimeLogDialog(Context context, int associateId, ITimeAttendance data) {
            super(context, data);
            this.associateId = associateId;

        }

        @Override
        protected boolean loadData(Date date, Date date2, RequestListener<List<IAttendanceTimeLog>> listener) {
            Date endDate = DateTimeHelper.getDayEndTime(date);
            Date startDate = DateTimeHelper.getDatePart(date);
            // Same day range, fetched for the given associateId.
            return service.getDataInRange(associateId, startDate, endDate, listener);
        }
    }
}
