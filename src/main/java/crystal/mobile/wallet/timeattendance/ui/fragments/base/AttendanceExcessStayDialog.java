/*
 * Loads excess-stay time attendance records for one day and shows them in a cancelable list
 * dialog, where each row shows the excess-stay start and end time. showDialog calls the abstract
 * loadData, and its boolean result decides whether a cancelable progress indicator is shown on the
 * fragment while the request runs. The callbacks then show either showExcessStayLogs or an error
 * message. The three nested subclasses pick the data source: the user's own records, a
 * subordinate's records, or HR records for an employee id.
 */
package crystal.mobile.wallet.timeattendance.ui.fragments.base;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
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
import crystal.mobile.wallet.core.util.ViewHolderMap;
import crystal.mobile.wallet.timeattendance.beans.ITimeAttendance;
import crystal.mobile.wallet.timeattendance.service.AttendanceDataService;

import java.util.Date;
import java.util.List;

public abstract class AttendanceExcessStayDialog extends ContextWrapper {

    public static final String TAG = AttendanceExcessStayDialog.class.getSimpleName();

    /**
     * The requested day; it is also formatted as the dialog title.
     */
    Date date;

    protected AttendanceDataService service;

    /**
     * True when loadData says the answer comes later and progress should be shown.
     */
    private boolean showProgress;

    /**
     * Raised by the progress cancel listener so that late callbacks are ignored.
     */
    private boolean requestCancelled;

    /**
     * Marks that a callback has run, possibly before loadData returned.
     */
    private boolean requestCompleted = false;

    public AttendanceExcessStayDialog(Context context, Date date) {
        super(context);
        this.date = date;
        service = new AttendanceDataService(context);
    }

    public void showDialog(final AbstractAttendanceDataFragment fragment) {
        requestCancelled = false;
        requestCompleted = false;
        // Both range arguments get the same date; each subclass turns that date into a full-day
        // range.
        showProgress = loadData(date, date, new RequestListener<List<ITimeAttendance>>() {
            @Override
            public void onSuccess(String message, List<ITimeAttendance> result) {
                requestCompleted = true;
                // hideProgress runs before the cancel check so that a cancelled request still
                // clears the indicator.
                boolean progressHidden = fragment.hideProgress();
                if (requestCancelled) {
                    return;
                }
                // The result is shown when progress was never wanted or when hideProgress returned
                // true; in any other case nothing appears.
                if (!showProgress || progressHidden) {
                    showExcessStayLogs(date, result);
                }
            }

            @Override
            public void onError(String message, int code) {
                requestCompleted = true;
                boolean progressHidden = fragment.hideProgress();
                if (requestCancelled) {
                    return;
                }
                if (!showProgress || progressHidden) {
                    // The failure message is shown in a simple dialog with no title.
                    DialogHelper.showDialog(getBaseContext(), null, message);
                }
            }
        });

        if (showProgress) {
            // A synchronous callback sets requestCompleted first, which keeps the progress
            // indicator from appearing after the result.
            if (!requestCompleted) {
                fragment.showProgress(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Cancelling only marks the request; it keeps running, but its callbacks
                        // return without output.
                        requestCancelled = true;
                    }
                });
            }
        }
    }

    /**
     * The dialog opens only for a non-null, non-empty list, and build errors are caught and
     * logged.
     */
    protected void showExcessStayLogs(Date date, List<ITimeAttendance> excessStayList) {
        if (excessStayList != null && excessStayList.size() > 0) {
            try {
                Adapter adapter = new Adapter(this, excessStayList);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Rows are disabled by the adapter, so no item click listener is needed.
                builder.setAdapter(adapter, null);
                builder.setTitle(DateTimeHelper.MMM_DD_YYYY.format(date));
                builder.setPositiveButton(this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(true);
                builder.show();

            } catch (Exception ex) {
                // A failed dialog is logged only; the caller receives no error.
                CrystalLog.e(TAG, "Alert Dialog failed", ex);
            }
        }
    }

    /**
     * Subclass hook that starts the query and returns whether the caller should wait with a
     * progress indicator.
     */
    protected abstract boolean loadData(Date startDate, Date endDate, RequestListener<List<ITimeAttendance>> requestListener);


    /**
     * Non-static inner adapter, so its getResources call uses the enclosing dialog's context.
     */
    public class Adapter extends BaseAdapter {

        private List<ITimeAttendance> lvRequests;
        private LayoutInflater inflater;

        public Adapter(Context context, List<ITimeAttendance> lvRequests) {
            this.lvRequests = lvRequests;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return lvRequests.size();
        }

        @Override
        public Object getItem(int position) {
            return lvRequests.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row is disabled, which keeps the list display-only.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A view is inflated only when the list has none to recycle.
                convertView = inflater.inflate(R.layout.my_timelog_list_item, parent, false);
            }

            ITimeAttendance row = lvRequests.get(position);
            ViewHolderMap holder = ViewHolderMap.getViewHolder(convertView);
            // Both times are formatted in the 12-hour pattern, uppercased, and joined with " - ".
            String excessStayStart = DateTimeHelper.HH_MM_12_HOURS.format(row.getExcessStayStart()).toUpperCase();
            String excessStayEnd = DateTimeHelper.HH_MM_12_HOURS.format(row.getExcessStayEnd()).toUpperCase();
            String esTime = excessStayStart + " - " + excessStayEnd;

            holder.getTextView(R.id.text_timeLog).setText(esTime);
            // Even indexes (0, 2, …) get the even colour and odd indexes get the odd colour,
            // giving striped rows.
            if (position % 2 == 0) {
                convertView.setBackgroundColor(getResources().getColor(R.color.even_list_color));
            } else {
                convertView.setBackgroundColor(getResources().getColor(R.color.odd_list_color));
            }
            return convertView;
        }
    }

    /**
     * Reads the signed-in user's own records.
     */
    public static class MyExcessStayDialog extends AttendanceExcessStayDialog {

        public MyExcessStayDialog(FragmentActivity context, Date date) {
            super(context, date);
        }

        @Override
        protected boolean loadData(Date startDate, Date endDate, RequestListener<List<ITimeAttendance>> requestListener) {
            // endDate is ignored; both bounds come from startDate, as that day's date part and its
            // end time.
            Date endTime = DateTimeHelper.getDayEndTime(startDate);
            Date startTime = DateTimeHelper.getDatePart(startDate);
            return service.getMyDataInRange(startTime, endTime, requestListener);
        }
    }

    /**
     * Reads the records of the subordinate identified by employeeId.
     */
    public static class EmployeeExcessStayDialog extends AttendanceExcessStayDialog {

        private int employeeId;

        public EmployeeExcessStayDialog(Context context, int employeeId, Date date) {
            super(context, date);
            this.employeeId = employeeId;
        }

        @Override
        protected boolean loadData(Date startDate, Date endDate, RequestListener<List<ITimeAttendance>> requestListener) {
            Date endTime = DateTimeHelper.getDayEndTime(startDate);
            Date startTime = DateTimeHelper.getDatePart(startDate);
            return service.getSubordinateDataInRange(employeeId, startTime, endTime, requestListener);
        }
    }

    /**
     * HR query for an employee id; the end bound is taken from endDate, which showDialog makes
     * equal to startDate.
     */
    public static class HREmployeeExcessStayDialog extends AttendanceExcessStayDialog {

        private int employeeId;

        public HREmployeeExcessStayDialog(Context context, int employeeId, Date date) {
            super(context, date);
            this.employeeId = employeeId;
        }

        @Override
        protected boolean loadData(Date startDate, Date endDate, RequestListener<List<ITimeAttendance>> requestListener) {
            Date endTime = DateTimeHelper.getDayEndTime(endDate);
            Date startTime = DateTimeHelper.getDatePart(startDate);
            return service.getHRDataInRange(employeeId, startTime, endTime, requestListener);
        }
    }
}
