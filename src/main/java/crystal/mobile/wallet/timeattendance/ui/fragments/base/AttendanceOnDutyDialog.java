/*
 * Loads one day's on-duty attendance entries and shows them in a list dialog titled with that
 * date. showDialog resolves a set of event type ids from a fixed identifier and hands them to the
 * subclass's loadData. An asynchronous listener then filters the returned entries to those types
 * and passes them to showOndutyLogs, which builds an AlertDialog backed by the inner Adapter.
 * Three flags are shared between showDialog and the listener: whether loadData asked for a
 * progress indicator, whether the request has finished, and whether the user cancelled. The three
 * static subclasses differ only in which request-service query they issue.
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
import crystal.mobile.wallet.timeattendance.beans.ApiAttendanceEventType;
import crystal.mobile.wallet.timeattendance.beans.IEventEntry;
import crystal.mobile.wallet.timeattendance.service.AttendanceEventService;
import crystal.mobile.wallet.timeattendance.service.AttendanceRequestService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Abstract class for viewing Onduty details .
 *
 */



public abstract class AttendanceOnDutyDialog extends ContextWrapper{
    /**
     * Log tag used when building or showing the dialog throws.
     */
    public static final String TAG = AttendanceOnDutyDialog.class.getSimpleName();

    /**
     * Subclasses issue their query through this in loadData.
     */
    protected AttendanceRequestService service;
    /**
     * Used only to resolve the event type ids, which both shape the request and filter its result.
     */
    protected AttendanceEventService eventService;
    /**
     * Return value of loadData; true means an indicator may be shown while waiting, and a result
     * arriving after that is handled only if hideProgress reports true.
     */
    private boolean showProgress;
    /**
     * Day to load, also formatted as the dialog title; package-private so the static subclasses
     * share it.
     */
    Date date;
    /**
     * Set by the progress cancel listener; once true, any later result or error is dropped.
     */
    private boolean requestCancelled;
    /**
     * Set first thing in both callbacks so the check after loadData can see that the answer
     * already came back inside that call.
     */
    private boolean requestCompleted = false;


    /**
     * The given context becomes this wrapper's base context, which the Adapter and AlertDialog use
     * for inflating views and for strings.
     */
    public AttendanceOnDutyDialog(Context context, Date date) {
        super(context);
        this.date = date;
        service = new AttendanceRequestService(context);
        eventService = new AttendanceEventService(context);
    }

   /**
    * The flags are reset before loadData because the listener may fire during that call; this also
    * lets one instance be shown again.
    */
   public void showDialog(final AbstractAttendanceDataFragment fragment) {
       requestCancelled = false;
       showProgress = false;
       requestCompleted = false;
       // The same list is captured by the listener below to filter the returned entries.
       List<String> eventTypes = eventService.getEventIds("43549b43-24e1-45f7-aaa9-948f7b0bbc4e");
       // The same day is passed as date, fromDate and toDate, and subclasses derive the queried
       // range from date. If the listener fires before loadData returns, showProgress is still
       // false, so the result is handled as if no progress was shown.
       showProgress = loadData(eventTypes , date ,date, date,   new RequestListener<List<IEventEntry>>() {
            @Override
            public void onError(String message, int code) {
                // Marked completed before anything else so a synchronous answer suppresses the
                // progress indicator in showDialog.
                requestCompleted = true;
                // hideProgress is called even on cancellation; its result is kept as wasHidden for
                // the check below.
                boolean wasHidden = fragment.hideProgress();
                if (requestCancelled)
                    return;

                // Example: an asynchronous reply sets showProgress true, so the message appears
                // only if hideProgress returned true; with showProgress false it always appears.
                if (!showProgress || wasHidden)
                    DialogHelper.showDialog(getBaseContext(), null, message);
            }

            @Override
            public void onSuccess(String requestId, List<IEventEntry> data) {
                requestCompleted = true;
                boolean wasHidden = fragment.hideProgress();
                if (requestCancelled)
                    return;

                // Stays empty when the result is not handled, so the call below shows no dialog.
                List<IEventEntry>  onDutys = new ArrayList<IEventEntry>() ;
                if (!showProgress || wasHidden) {

                    for (IEventEntry onDuty:data) {
                          // Keeps only entries whose type id is among the resolved ids; the
                          // service may return other event types.
                          if(eventTypes.contains(onDuty.getEventTypeId())) {
                              onDutys.add(onDuty);
                          }
                    }
                }


                // Reached in both branches; an empty list makes showOndutyLogs do nothing.
                showOndutyLogs(date, onDutys);
            }
        });

        // Progress is shown only for a request still outstanding after loadData returns; a request
        // that already completed skips it.
        if (showProgress && !requestCompleted) {
            fragment.showProgress(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Only flags the cancellation; the request keeps running and its result is
                    // ignored by the listener.
                    requestCancelled = true;
                }
            });
        }
    }


    /**
     * Implementations issue the query for the given types and day, report back through the
     * listener, and return whether a progress indicator should be shown meanwhile.
     */
    protected abstract boolean loadData(List<String> eventTypes ,Date date ,Date fromDate, Date toDate,  RequestListener<List<IEventEntry>> permissionRequestListener);



    /**
     * A null or empty list shows nothing; otherwise a cancelable dialog lists one row per entry,
     * and any exception while building or showing it is logged rather than thrown.
     */
    protected void showOndutyLogs(Date date, List<IEventEntry> onDutys){

        if(null != onDutys && onDutys.size() > 0) {
            try {

                Adapter adapter = new Adapter(this,onDutys);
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
     * Inner, not static, so getString resolves through the enclosing wrapper.
     */
    public class Adapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<IEventEntry> onDutys;
        /**
         * Kept to build an AttendanceEventService for the type name lookup in each row.
         */
        private Context context;

        public Adapter(Context context,List<IEventEntry> onDutys) {
            this.onDutys = onDutys;
            this.inflater = LayoutInflater.from(context);
            this.context = context;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so each branch below sets or hides every field to avoid showing
            // stale values from an earlier entry.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.datewise_onduty_list_item, parent, false);
            }
            ViewHolderMap viewHolder = ViewHolderMap.getViewHolder(convertView);
            IEventEntry iEventEntry = onDutys.get(position);

            // A new service on each getView call; a null lookup result falls back to the unknown
            // label.
            AttendanceEventService service = new AttendanceEventService(context);

            ApiAttendanceEventType apiEventType = service.getAttendanceEventType(iEventEntry.getEventTypeId());
            if(apiEventType==null)
                viewHolder.getTextView(R.id.text_OnDutyType).setText(getString(R.string.unkown));
            else
                viewHolder.getTextView(R.id.text_OnDutyType).setText(apiEventType.getEventName());

            // Hourly entries show start time, end time and duration; other entries show a date
            // range and day count, and only one of the two layouts stays visible.
            if (iEventEntry.getIsEventHourly()) {
                viewHolder.getView(R.id.timeLayout).setVisibility(View.VISIBLE);
                viewHolder.getView(R.id.dateLayout).setVisibility(View.GONE);
                viewHolder.getTextView(R.id.startTime).setText(iEventEntry.getFromDateTime() != null ? DateTimeHelper.HH_MM_12_HOURS.format(iEventEntry.getFromDateTime()).toUpperCase() : "");
                viewHolder.getTextView(R.id.endTime).setText(iEventEntry.getToDateTime() != null ? DateTimeHelper.HH_MM_12_HOURS.format(iEventEntry.getToDateTime()).toUpperCase() : "");
                // A zero minute count clears the hours text.
                if (iEventEntry.getMinutes() != 0) {
                    viewHolder.getTextView(R.id.textHours).setText(DateTimeHelper.formatHoursAndMinutes(iEventEntry.getMinutes()));
                } else {
                    viewHolder.getTextView(R.id.textHours).setText("");
                }
            } else {
                viewHolder.getView(R.id.dateLayout).setVisibility(View.VISIBLE);
                viewHolder.getView(R.id.timeLayout).setVisibility(View.GONE);
                // Unlike the hourly times, these dates are formatted without a null check.
                viewHolder.getTextView(R.id.text_FromDate).setText(DateTimeHelper.MMM_DD_YYYY.format(iEventEntry.getFromDate()).toUpperCase());
                viewHolder.getTextView(R.id.text_ToDate).setText(DateTimeHelper.MMM_DD_YYYY.format(iEventEntry.getToDate()).toUpperCase());
                viewHolder.getTextView(R.id.text_LeaveDays).setText(String.valueOf(iEventEntry.getDays()));
            }
            // A null entry mode hides appliedByLayout.
            if(iEventEntry.getEntryMode()!= null ){
                viewHolder.getView(R.id.appliedByLayout).setVisibility(View.VISIBLE);
                viewHolder.getTextView(R.id.applied_by).setText(iEventEntry.getEntryMode().trim());
            } else {
                viewHolder.getView(R.id.appliedByLayout).setVisibility(View.GONE);
            }

            // Status is always set, whatever the other fields hold.
            viewHolder.getTextView(R.id.text_Status).setText(iEventEntry.getStatusName());

            if (!StringUtil.isNullOrEmpty(iEventEntry.getReason())) {
                viewHolder.getTextView(R.id.textRemarks).setText(iEventEntry.getReason());
                viewHolder.getView(R.id.layoutRemarks).setVisibility(View.VISIBLE);
            } else {
                viewHolder.getView(R.id.layoutRemarks).setVisibility(View.GONE);
            }

            // Cancel remarks are shown in the reject-reason section, hidden when null or empty.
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
    public static class EmployeeDatewiseOnDutyDialog extends AttendanceOnDutyDialog {
        private int employeeId;
        public EmployeeDatewiseOnDutyDialog(Context context, int employeeId, Date date) {
            super(context, date);
            this.employeeId = employeeId;
        }

        @Override
        protected boolean loadData(List<String> eventTypes ,Date date, Date fromDate, Date toDate,   RequestListener<List<IEventEntry>> requestListener) {
            // The range comes from DateTimeHelper's date part and day end of date; fromDate is
            // unused and toDate is passed on as a further argument.
            Date toDate1 = DateTimeHelper.getDayEndTime(date);
            Date fromDate1 = DateTimeHelper.getDatePart(date);


            return service.getSubordinateDataInRange(eventTypes,employeeId, fromDate1, toDate1, toDate, requestListener);
        }
    }


    /**
     * Queries the current user's own data.
     */
    public static class MyDatwiseOnDutyDialog extends AttendanceOnDutyDialog {
        public MyDatwiseOnDutyDialog(FragmentActivity context, Date date) {
            super(context, date);
        }

        @Override
        protected boolean loadData(List<String> eventTypes,Date date, Date fromDate, Date toDate,  RequestListener<List<IEventEntry>> requestListener) {
            Date toDate1 = DateTimeHelper.getDayEndTime(date);
            Date fromDate1 = DateTimeHelper.getDatePart(date);
            return service.getMyDataInRange(eventTypes,fromDate1, toDate1, toDate, requestListener);
        }
    }

    /**
     * Queries HR data for the given employee.
     */
    public static class HREmployeeDatewiseOnDutyDialog extends AttendanceOnDutyDialog {
        private int employeeId;

        public HREmployeeDatewiseOnDutyDialog(Context context, int employeeId, Date date) {
            super(context, date);
            this.employeeId = employeeId;
        }

        @Override
        protected boolean loadData(List<String> eventTypes,Date date, Date fromDate, Date toDate,  RequestListener<List<IEventEntry>> requestListener) {
            Date toDate1 = DateTimeHelper.getDayEndTime(date);
            Date fromDate1 = DateTimeHelper.getDatePart(date);
            // eventTypes is not passed here, so only the listener's filter narrows the result to
            // the resolved types.
            return service.getHRDataInRange(employeeId, fromDate1,toDate1, toDate, requestListener);
        }
    }
}
