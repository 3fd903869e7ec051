/*
 * Loads early-going time attendance records for one day and shows them in a cancelable list
 * dialog, where each row shows the early-going start and end time. showDialog asks the subclass's
 * loadData to start the request, decides from its return value and the callback timing whether to
 * show a progress indicator on the fragment, and hands the result to showEarlyGoingLogs or to an
 * error dialog. The three nested subclasses differ only in which AttendanceDataService range query
 * they call: own data, a subordinate's data, or HR data for an employee id. The flags
 * showProgress, requestCancelled and requestCompleted are shared between showDialog, the request
 * callbacks and the cancel listener.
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

/**
 * Class to display Early Going logs.
 *
 */
public abstract class AttendanceEarlyGoingDialog extends ContextWrapper {

    public static final String TAG = AttendanceEarlyGoingDialog.class.getSimpleName();

    /**
     * Day whose records are requested; its date part also becomes the dialog title.
     */
    Date date;

    protected AttendanceDataService service;

    /**
     * Return value of loadData; true means the request will answer later, so a progress indicator
     * is wanted.
     */
    private boolean showProgress;

    /**
     * Set when the user cancels the progress indicator; later callbacks then drop their result.
     */
    private boolean requestCancelled;

    /**
     * Lets showDialog skip the progress indicator when a callback already ran inside loadData.
     */
    private boolean requestCompleted = false;

    public AttendanceEarlyGoingDialog(Context context, Date date) {
        super(context);
        this.date = date;
        service = new AttendanceDataService(context);
    }

    public void showDialog(final AbstractAttendanceDataFragment fragment) {
        requestCancelled = false;
        requestCompleted = false;
        // The same date is passed as start and end, and each subclass widens it to a whole day. If
        // the listener fires before loadData returns, showProgress still holds its earlier value
        // (false on first use), so the logs are shown directly.
        showProgress = loadData(date, date, new RequestListener<List<ITimeAttendance>>() {
            @Override
            public void onSuccess(String message, List<ITimeAttendance> result) {
                requestCompleted = true;
                // Progress is hidden before the cancel check, so the indicator is cleared even for
                // a cancelled request.
                boolean progressHidden = fragment.hideProgress();
                if (requestCancelled) {
                    return;
                }
                // The logs are shown when no progress indicator was wanted or when hideProgress
                // reports true; otherwise the result is dropped without a dialog.
                if (!showProgress || progressHidden) {
                    showEarlyGoingLogs(date, result);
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
                    // Errors are shown as a plain message dialog on the wrapped context, with no
                    // title.
                    DialogHelper.showDialog(getBaseContext(), null, message);
                }
            }
        });

        if (showProgress) {
            // The progress indicator is shown only for a request that is still pending after
            // loadData returns; a callback that already ran has set requestCompleted.
            if (!requestCompleted) {
                fragment.showProgress(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Only the flag is set; nothing here stops the request, and its callbacks
                        // just return early.
                        requestCancelled = true;
                    }
                });
            }
        }
    }

    /**
     * A null or empty list shows no dialog at all, so a day without early going gives no feedback.
     */
    protected void showEarlyGoingLogs(Date date, List<ITimeAttendance> goingList) {
        if (goingList != null && goingList.size() > 0) {
            try {
                AttendanceEarlyGoingDialog.Adapter adapter = new AttendanceEarlyGoingDialog.Adapter(this, goingList);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // No click listener is given because the adapter disables every row, which makes
                // the list read-only.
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
                // Any failure while building or showing the dialog is logged and not rethrown, so
                // the caller gets no sign of it.
                CrystalLog.e(TAG, "Alert Dialog failed", ex);
            }
        }
    }

    /**
     * Starts the request for the range and reports to the listener; returns true when the caller
     * should show progress and wait.
     */
    protected abstract boolean loadData(Date startDate, Date endDate, RequestListener<List<ITimeAttendance>> requestListener);


    /**
     * Inner class, so getResources in getView comes from the enclosing dialog's context.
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
            // Rows cannot be selected or clicked.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when no recycled view is passed in.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.my_timelog_list_item, parent, false);
            }

            ITimeAttendance row = lvRequests.get(position);
            ViewHolderMap holder = ViewHolderMap.getViewHolder(convertView);
            // Start and end are formatted with the 12-hour pattern, uppercased, and joined as
            // "start - end".
            String goStart = DateTimeHelper.HH_MM_12_HOURS.format(row.getEarlyGoingStart()).toUpperCase();
            String goEnd = DateTimeHelper.HH_MM_12_HOURS.format(row.getEarlyGoingEnd()).toUpperCase();
            String goTime = goStart + " - " + goEnd;

            holder.getTextView(R.id.text_timeLog).setText(goTime);
            // Rows alternate colours by index: positions 0, 2 and 4 get the even colour, and 1 and
            // 3 get the odd one.
            if (position % 2 == 0) {
                convertView.setBackgroundColor(getResources().getColor(R.color.even_list_color));
            } else {
                convertView.setBackgroundColor(getResources().getColor(R.color.odd_list_color));
            }
            return convertView;
        }
    }

    /**
     * Asks for the current user's own records.
     */
    public static class MyEarlyGoingDialog extends AttendanceEarlyGoingDialog {

        public MyEarlyGoingDialog(FragmentActivity context, Date date) {
            super(context, date);
        }

        @Override
        protected boolean loadData(Date startDate, Date endDate, RequestListener<List<ITimeAttendance>> requestListener) {
            // Only startDate is used here: the range runs from that day's date part to that day's
            // end time.
            Date endTime = DateTimeHelper.getDayEndTime(startDate);
            Date startTime = DateTimeHelper.getDatePart(startDate);
            return service.getMyDataInRange(startTime, endTime, requestListener);
        }
    }

    /**
     * Asks for the records of the subordinate with the given employee id.
     */
    public static class EmployeeEarlyGoingDialog extends AttendanceEarlyGoingDialog {

        private int employeeId;

        public EmployeeEarlyGoingDialog(Context context, int employeeId, Date date) {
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
     * Asks for HR data for the given employee id. Here the end bound comes from endDate, which
     * showDialog sets to the same day.
     */
    public static class HREmployeeEarlyGoingDialog extends AttendanceEarlyGoingDialog {

        private int employeeId;

        public HREmployeeEarlyGoingDialog(Context context, int employeeId, Date date) {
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
