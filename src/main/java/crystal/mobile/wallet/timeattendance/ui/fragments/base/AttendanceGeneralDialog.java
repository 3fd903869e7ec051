/*
 * Loads the event entries for one day, keeps only those whose event type is in a fixed set, and
 * lists them in a cancelable dialog. Each row shows the start and end time, status, duration,
 * reason, entry mode and cancel remarks. showDialog fetches the allowed event type ids from
 * AttendanceEventService, passes them to the subclass's loadData along with the date, and filters
 * the returned entries against the same list before calling showPermissionLogs. Progress and
 * cancel handling share the showProgress, requestCancelled and requestCompleted flags. The three
 * subclasses choose the own, subordinate or HR query on AttendanceRequestService.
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
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.core.util.ViewHolderMap;
import crystal.mobile.wallet.timeattendance.beans.IEventEntry;
import crystal.mobile.wallet.timeattendance.service.AttendanceEventService;
import crystal.mobile.wallet.timeattendance.service.AttendanceRequestService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class AttendanceGeneralDialog extends ContextWrapper {

    public static final String TAG = AttendanceGeneralDialog.class.getSimpleName();

    /**
     * Day whose entries are loaded; it is used as start, end and sync date and shown as the title.
     */
    Date date;
    /**
     * Runs the range queries that return the event entries.
     */
    protected AttendanceRequestService service;
    /**
     * Supplies the event type ids that decide which entries are kept.
     */
    protected AttendanceEventService eventService;
    /**
     * True when loadData reports that the answer will arrive later and progress should be shown.
     */
    private boolean showProgress;
    /**
     * Set by the progress cancel listener; callbacks then return without output.
     */
    private boolean requestCancelled;
    /**
     * Set by each callback so that showDialog does not show progress for an already finished
     * request.
     */
    private boolean requestCompleted = false;

    public AttendanceGeneralDialog(Context context, Date date) {
        super(context);
        this.date = date;
        service = new AttendanceRequestService(context);
        eventService = new AttendanceEventService(context);
    }

    public void showDialog(final AbstractAttendanceDataFragment fragment) {
        requestCancelled = false;
        // Event type ids looked up for a fixed identifier. They are sent to loadData and reused
        // below to filter the results, so both steps see the same set.
        final List<String> eventTypes = eventService.getEventIds("d43d4ff7-aa23-41be-838f-53e77b68d7a0");
        // The same date is passed as start, end and server sync date.
        showProgress = loadData(eventTypes, date, date, date, new RequestListener<List<IEventEntry>>() {
            @Override
            public void onSuccess(String message, List<IEventEntry> result) {
                requestCompleted = true;
                // Progress is hidden first so the indicator goes away even when the request was
                // cancelled.
                boolean progressHidden = fragment.hideProgress();
                if (requestCancelled) {
                    return;
                }
                // Starts empty. If the progress condition below fails, it stays empty and no
                // dialog is shown.
                List<IEventEntry> iEventEntries = new ArrayList<IEventEntry>();
                if (!showProgress || progressHidden) {
                    for (IEventEntry iEventEntry : result) {
                        // An entry is kept only when its event type id is in eventTypes. For
                        // example, 5 returned entries of which 3 have listed types give 3 rows.
                        if (eventTypes.contains(iEventEntry.getEventTypeId())) {
                            iEventEntries.add(iEventEntry);
                        }
                    }
                }
                // Called outside the condition, but with an empty list showPermissionLogs shows
                // nothing.
                showPermissionLogs(date, iEventEntries);
            }

            @Override
            public void onError(String message, int code) {
                requestCompleted = true;
                boolean progressHidden = fragment.hideProgress();
                if (requestCancelled) {
                    return;
                }
                if (!showProgress || progressHidden) {
                    // The error text is shown in a dialog without a title.
                    DialogHelper.showDialog(getBaseContext(), null, message);
                }
            }
        });

        if (showProgress) {
            // Progress is shown only for a request that is still pending when loadData returns.
            if (!requestCompleted) {
                fragment.showProgress(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Only marks the request; it is not stopped, and its callbacks exit early.
                        requestCancelled = true;
                    }
                });
            }
        }
    }

    /**
     * The dialog appears only for a non-null, non-empty list. Any exception while building it is
     * logged, not thrown.
     */
    protected void showPermissionLogs(Date date, List<IEventEntry> iEventEntryList) {
        if (iEventEntryList != null && iEventEntryList.size() > 0) {
            try {
                Adapter adapter = new Adapter(this, iEventEntryList);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(DateTimeHelper.MMM_DD_YYYY.format(date));
                // No item listener is set, so tapping a row does nothing.
                builder.setAdapter(adapter, null);
                builder.setPositiveButton(this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(true);
                builder.show();

            } catch (Exception ex) {
                CrystalLog.e(TAG, "Alert Dialog failed", ex);
            }
        }
    }

    /**
     * Starts the query for the given event ids and range and reports to the listener; returns true
     * when the caller should show progress.
     */
    protected abstract boolean loadData(List<String> eventIds, Date startDate, Date endDate, Date serverSyncDate, RequestListener<List<IEventEntry>> requestListener);


    /**
     * Inner adapter that fills one row per entry and resets every field, so recycled views carry
     * no stale text or visibility.
     */
    public class Adapter extends BaseAdapter {

        private List<IEventEntry> iEventEntries;
        private LayoutInflater inflater;

        public Adapter(Context context, List<IEventEntry> iEventEntries) {
            this.iEventEntries = iEventEntries;
            inflater = LayoutInflater.from(context);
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
            // The passed view is reused when present; otherwise a row is inflated.
            View view = null;
            IEventEntry entry = iEventEntries.get(position);
            if (convertView == null) {
                view = inflater.inflate(R.layout.permission_list_item, parent, false);
            } else {
                view = convertView;
            }
            ViewHolderMap holder = ViewHolderMap.getViewHolder(view);
            // A null start or end time gives empty text instead of a formatted time, which
            // overwrites any value left in a recycled row.
            if (entry.getFromDateTime() != null) {
                holder.getTextView(R.id.textonPrmStartTime).setText(DateTimeHelper.HH_MM_12_HOURS.format(entry.getFromDateTime()).toUpperCase());
            } else {
                holder.getTextView(R.id.textonPrmStartTime).setText("");
            }
            if (entry.getToDateTime() != null) {
                holder.getTextView(R.id.textPrmEndTime).setText(DateTimeHelper.HH_MM_12_HOURS.format(entry.getToDateTime()).toUpperCase());
            } else {
                holder.getTextView(R.id.textPrmEndTime).setText("");
            }
            // The status name is set as-is.
            holder.getTextView(R.id.textStatus).setText(entry.getStatusName());
            // When minutes is zero, the hours text is cleared.
            if (entry.getMinutes() != 0) {
                holder.getTextView(R.id.textHours).setText(DateTimeHelper.formatHoursAndMinutes(entry.getMinutes()));
            } else {
                holder.getTextView(R.id.textHours).setText("");
            }
            // The remarks block is shown only for a non-null, non-empty reason; otherwise it is
            // hidden and its text is left unchanged.
            if (!StringUtil.isNullOrEmpty(entry.getReason())) {
                holder.getTextView(R.id.textRemarks).setText(entry.getReason());
                holder.getView(R.id.layoutRemarks).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.layoutRemarks).setVisibility(View.GONE);
            }
            // Any non-null entry mode shows the block with trimmed text, so a mode made only of
            // spaces shows the block with empty text.
            if (entry.getEntryMode() != null) {
                holder.getView(R.id.appliedByLayout).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.applied_by).setText(entry.getEntryMode().trim());
            } else {
                holder.getView(R.id.appliedByLayout).setVisibility(View.GONE);
            }
            // The cancel remarks block follows the same rule as the reason: visible only when the
            // text is non-empty.
            if (!StringUtil.isNullOrEmpty(entry.getCancelRemarks())) {
                holder.getTextView(R.id.textRejectReason).setText(entry.getCancelRemarks());
                holder.getView(R.id.layoutRejectReason).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.layoutRejectReason).setVisibility(View.GONE);
            }


            return view;
        }
    }

    /**
     * Queries the current user's own entries.
     */
    public static class MyGeneralDialog extends AttendanceGeneralDialog {

        public MyGeneralDialog(FragmentActivity context, Date date) {
            super(context, date);
        }

        @Override
        protected boolean loadData(List<String> eventIds, Date startDate, Date endDate, Date serverSyncDate, RequestListener<List<IEventEntry>> requestListener) {
            // Both bounds come from startDate (that day's date part and its end time), and
            // serverSyncDate is passed on unchanged.
            Date endTime = DateTimeHelper.getDayEndTime(startDate);
            Date startTime = DateTimeHelper.getDatePart(startDate);
            return service.getMyDataInRange(eventIds, startTime, endTime, serverSyncDate, requestListener);
        }
    }

    /**
     * Queries the entries of the subordinate with this employee id.
     */
    public static class EmployeeGeneralDialog extends AttendanceGeneralDialog {

        private int employeeId;

        public EmployeeGeneralDialog(Context context, int employeeId, Date date) {
            super(context, date);
            this.employeeId = employeeId;
        }

        @Override
        protected boolean loadData(List<String> eventIds, Date startDate, Date endDate, Date serverSyncDate, RequestListener<List<IEventEntry>> requestListener) {
            Date endTime = DateTimeHelper.getDayEndTime(startDate);
            Date startTime = DateTimeHelper.getDatePart(startDate);
            return service.getSubordinateDataInRange(eventIds, employeeId, startTime, endTime, serverSyncDate, requestListener);
        }
    }

    /**
     * HR query for an employee id. It passes no event ids to the service, but the results are
     * still filtered by type in showDialog.
     */
    public static class HREmployeeGeneralDialog extends AttendanceGeneralDialog {

        private int employeeId;

        public HREmployeeGeneralDialog(Context context, int employeeId, Date date) {
            super(context, date);
            this.employeeId = employeeId;
        }

        @Override
        protected boolean loadData(List<String> eventIds, Date startDate, Date endDate, Date serverSyncDate, RequestListener<List<IEventEntry>> requestListener) {
            // Like the other variants, both bounds are derived from startDate alone.
            Date endTime = DateTimeHelper.getDayEndTime(startDate);
            Date startTime = DateTimeHelper.getDatePart(startDate);
            return service.getHRDataInRange(employeeId, startTime, endTime, serverSyncDate, requestListener);
        }
    }
}
