/*
 * Loads one day's permission entries and shows them in a list dialog titled with that date.
 * showDialog resolves event type ids from a fixed identifier and passes them with the date to the
 * subclass's loadData. It then tracks whether a progress indicator was requested, whether the
 * request finished and whether the user cancelled. The listener keeps only entries of the resolved
 * types and hands them to showPermissionLogs, whose Adapter renders each entry as a time range
 * with status, duration and optional remarks. The three static subclasses differ only in which
 * request-service query they issue.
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

/**
 *
 * Abstract class for viewing Permission details .
 *
 */



public abstract class AttendancePermissionDialog extends ContextWrapper{

    /**
     * Subclasses issue their query through this in loadData.
     */
    protected AttendanceRequestService service;
    protected AttendanceEventService eventService;
    /**
     * Assigned from loadData's return value; unlike the flags below, showDialog does not reset it
     * before the call.
     */
    private boolean showProgress;
    /**
     * Day to load and dialog title; package-private so the static subclasses share it.
     */
    Date date;
    /**
     * Set by the progress cancel listener; once true, the result or error is dropped.
     */
    private boolean requestCancelled;
    /**
     * Set by the listener; lets showDialog skip the indicator when the answer arrived inside
     * loadData.
     */
    private boolean requestCompleted = false;
    public static final String TAG = AttendancePermissionDialog.class.getSimpleName();

    /**
     * The given context becomes the base context used for inflating rows, building the dialog and
     * reading strings.
     */
    public AttendancePermissionDialog(Context context, Date date) {
        super(context);
        this.date = date;
        service = new AttendanceRequestService(context);
        eventService = new AttendanceEventService(context);
    }

    /**
     * The flags are reset before loadData because the listener may fire during that call.
     */
    public void showDialog(final AbstractAttendanceDataFragment fragment) {
        requestCancelled = false;
        requestCompleted = false;
        // The same list is captured by the listener to filter the returned entries.
        List<String> eventTypes = eventService.getEventIds("358da3d7-a701-41b2-b5b2-ddc7a2c94d06");
        showProgress = loadData(eventTypes , date , date, date,  new RequestListener<List<IEventEntry>>() {
            @Override
            public void onError(String message, int code) {
                requestCompleted = true;
                // Called even when cancelled; its result decides, with showProgress, whether the
                // result is handled.
                boolean wasHidden = fragment.hideProgress();
                if (requestCancelled)
                    return;

                // With no progress requested the error is always shown; with progress requested,
                // only when hideProgress returned true.
                if (!showProgress || wasHidden)
                    DialogHelper.showDialog(getBaseContext(), null, message);
            }

            @Override
            public void onSuccess(String requestId, List<IEventEntry> data) {
                requestCompleted = true;
                boolean wasHidden = fragment.hideProgress();
                if (requestCancelled)
                    return;
                // Stays empty when the result is not handled, so no dialog appears.
                List<IEventEntry> enteries = new ArrayList<IEventEntry>();
                if (!showProgress || wasHidden) {

                    for (IEventEntry entry : data) {
                        // Drops entries whose type id is not among the resolved ids.
                        if(eventTypes.contains(entry.getEventTypeId())) {
                           enteries.add(entry);
                        }
                    }
                }

                   showPermissionLogs( date, enteries);
            }
        });

        // Skipped when the request already completed, so no indicator is left without a callback
        // to hide it.
        if (showProgress && !requestCompleted) {
            fragment.showProgress(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Only flags the cancellation; the request is not stopped.
                    requestCancelled = true;
                }
            });
        }
    }


    /**
     * Implementations issue the query and return whether a progress indicator should be shown
     * while waiting.
     */
    protected abstract boolean loadData(List<String> eventTypes , Date date ,Date fromDate, Date toDate,  RequestListener<List<IEventEntry>> permissionRequestListener);

    /**
     * A null or empty list shows nothing; exceptions while building or showing the dialog are
     * logged, not thrown.
     */
    protected void showPermissionLogs(Date date, List<IEventEntry> data){

        if(null != data && data.size() > 0) {
            try {

                Adapter adapter = new Adapter(this, data);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(DateTimeHelper.MMM_DD_YYYY.format(date));
                // Null click listener, so rows are display only.
                builder.setAdapter(adapter, null);
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(true);
                builder.show();
            } catch (Exception e) {
                CrystalLog.e(TAG, "Alert Dialog failed",e);
            }
        }

    }


    /**
     * Inner, not static, so resources resolve through the enclosing wrapper.
     */
    public class Adapter extends BaseAdapter {
        private List<IEventEntry> iEventEntries;
        private LayoutInflater inflater;
        /**
         * The context is used only for the inflater; no type name is looked up for these rows.
         */
        public Adapter(Context context, List<IEventEntry> iEventEntries) {
            this.iEventEntries = iEventEntries;
            this.inflater = LayoutInflater.from(context);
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
        public  View getView(int position, View convertView, ViewGroup parent) {
            IEventEntry iEventEntry = iEventEntries.get(position);
            // Recycled rows keep old values, so every field below is either set or cleared.
            if(convertView==null)
                convertView = inflater.inflate(R.layout.permission_list_item, parent, false);

               ViewHolderMap viewHolder = ViewHolderMap.getViewHolder(convertView);
               // Either time may be null; a null time clears its field instead of being
               // formatted.
               if(iEventEntry.getFromDateTime()!= null) {
                   viewHolder.getTextView(R.id.textonPrmStartTime).setText(DateTimeHelper.HH_MM_12_HOURS.format(iEventEntry.getFromDateTime()).toUpperCase());
               } else {
                   viewHolder.getTextView(R.id.textonPrmStartTime).setText("");
               }
               if(iEventEntry.getToDateTime()!= null) {
                   viewHolder.getTextView(R.id.textPrmEndTime).setText(DateTimeHelper.HH_MM_12_HOURS.format(iEventEntry.getToDateTime()).toUpperCase());
               } else {
                   viewHolder.getTextView(R.id.textPrmEndTime).setText("");
               }
               // Status is always set.
               viewHolder.getTextView(R.id.textStatus).setText(iEventEntry.getStatusName());
            // A zero minute count clears the hours text.
            if (iEventEntry.getMinutes() != 0)
                viewHolder.getTextView(R.id.textHours).setText(DateTimeHelper.formatHoursAndMinutes(iEventEntry.getMinutes()));
            else
                viewHolder.getTextView(R.id.textHours).setText("");
            // Remarks appear only when the reason is non-null and non-empty.
            if (!StringUtil.isNullOrEmpty(iEventEntry.getReason())) {
                viewHolder.getTextView(R.id.textRemarks).setText(iEventEntry.getReason());
                viewHolder.getView(R.id.layoutRemarks).setVisibility(View.VISIBLE);
            } else {
                viewHolder.getView(R.id.layoutRemarks).setVisibility(View.GONE);
            }
            // An empty entry mode still shows the layout, only a null one hides it.
            if (iEventEntry.getEntryMode() != null) {
                viewHolder.getView(R.id.appliedByLayout).setVisibility(View.VISIBLE);
                viewHolder.getTextView(R.id.applied_by).setText(iEventEntry.getEntryMode().trim());
            } else {
                viewHolder.getView(R.id.appliedByLayout).setVisibility(View.GONE);
            }
            // Cancel remarks fill the reject-reason section.
            if (!StringUtil.isNullOrEmpty(iEventEntry.getCancelRemarks())) {
                viewHolder.getTextView(R.id.textRejectReason).setText(iEventEntry.getCancelRemarks());
                viewHolder.getView(R.id.layoutRejectReason).setVisibility(View.VISIBLE);
            } else {
                viewHolder.getView(R.id.layoutRejectReason).setVisibility(View.GONE);
            }
             return convertView;
        }
    }

    /**
     * Queries the subordinate data of the employee id given at construction.
     */
    public static class EmployeePermissionDialog extends AttendancePermissionDialog {
        private int employeeId;
        public EmployeePermissionDialog(Context context,int employeeId, Date date) {
            super(context, date);
            this.employeeId = employeeId;


        }

        @Override
        protected boolean loadData(List<String> eventTypes , Date date, Date fromDate, Date toDate,    RequestListener<List<IEventEntry>> requestListener) {
            // The range comes from DateTimeHelper's date part and day end of date; fromDate is
            // unused and toDate is passed as a further argument.
            Date toDate1 = DateTimeHelper.getDayEndTime(date);
            Date fromDate1 = DateTimeHelper.getDatePart(date);
            return service.getSubordinateDataInRange(eventTypes,employeeId, fromDate1, toDate1,toDate, requestListener);
        }
    }

    /**
     * Queries the current user's own data over the same derived range.
     */
    public static class MyPermissionDialog extends AttendancePermissionDialog{

        public MyPermissionDialog(FragmentActivity context, Date date) {
            super(context, date);
        }

        @Override
        protected boolean loadData(List<String> eventTypes ,Date date, Date fromDate, Date toDate,  RequestListener<List<IEventEntry>> requestListener) {
            Date toDate1 = DateTimeHelper.getDayEndTime(date);
            Date fromDate1 = DateTimeHelper.getDatePart(date);
            return service.getMyDataInRange(eventTypes, fromDate1, toDate1, toDate, requestListener);
        }
    }

    /**
     * Queries HR data for the given employee.
     */
    public static class HREmployeePermissionDialog extends AttendancePermissionDialog {
        private int employeeId;
        public HREmployeePermissionDialog(Context context,int employeeId, Date date) {
            super(context, date);
            this.employeeId = employeeId;
        }

        @Override
        protected boolean loadData(List<String> eventTypes ,Date date, Date fromDate, Date toDate,   RequestListener<List<IEventEntry>> requestListener) {
            Date toDate1 = DateTimeHelper.getDayEndTime(date);
            Date fromDate1 = DateTimeHelper.getDatePart(date);
            // eventTypes is not passed here, so only the listener's filter narrows the result.
            return service.getHRDataInRange(employeeId, fromDate1, toDate1, toDate, requestListener);
        }
    }
}
