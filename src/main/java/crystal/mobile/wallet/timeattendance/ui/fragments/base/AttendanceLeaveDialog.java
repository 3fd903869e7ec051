/*
 * Fetches one day's leave event entries through AttendanceRequestService, keeps those whose event
 * type appears in a list from AttendanceEventService, and shows them in a read-only dialog.
 * showDialog looks up the event type ids and passes them to the subclass's loadData along with a
 * listener. It shows the fragment's progress indicator only when loadData returned true and no
 * callback has completed yet. On success the listener hides the progress, drops the result if the
 * request was cancelled, filters the entries by event type and hands them to showLeaveLogs, which
 * builds the dialog over the inner Adapter. The three subclasses choose between getMyDataInRange,
 * getSubordinateDataInRange and getHRDataInRange.
 */
package crystal.mobile.wallet.timeattendance.ui.fragments.base;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.text.Html;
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
import crystal.mobile.wallet.timeattendance.beans.DayTypeEnum;
import crystal.mobile.wallet.timeattendance.beans.IEventEntry;
import crystal.mobile.wallet.timeattendance.service.AttendanceEventService;
import crystal.mobile.wallet.timeattendance.service.AttendanceRequestService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Extends ContextWrapper so it can build dialogs, inflate rows and read strings from the context
 * it was created with.
 */
public abstract class AttendanceLeaveDialog extends ContextWrapper {

    Date date;
    protected AttendanceRequestService service;
    protected AttendanceEventService eventService;
    public static final String TAG = AttendanceLeaveDialog.class.getSimpleName();
    /**
     * Set by the progress indicator's cancel listener; once true, a later success or error is
     * dropped without showing any dialog.
     */
    private boolean requestCancelled;
    /**
     * Set by either callback, so showDialog can skip showing progress when the result already
     * arrived during loadData.
     */
    private boolean requestCompleted = false;
    private boolean showProgress;

    public AttendanceLeaveDialog(Context context, Date date) {
        super(context);
        this.date = date;
        service = new AttendanceRequestService(context);
        eventService = new AttendanceEventService(context);

    }

    public void showDialog(final AbstractAttendanceDataFragment fragment) {
        requestCancelled = false;
        requestCompleted = false;


        // The same final id list serves twice: loadData receives it for the query, and the success
        // callback filters the returned entries against it.
        final List<String> eventTypes = eventService.getEventIds("331497a8-d319-4324-96d3-e14084eb41af");
        // The dialog's single date is passed as fromDate, toDate and forDate alike. The boolean
        // result tells whether a progress indicator is needed.
        showProgress = loadData(eventTypes, date, date, date,
                new RequestListener<List<IEventEntry>>() {

                    @Override
                    public void onSuccess(String sessionId,
                                          List<IEventEntry> lvRequests) {
                        requestCompleted = true;
                        // hideProgress runs before the cancel check, so the indicator is removed
                        // even for a cancelled request; its result tells whether it was still on
                        // screen.
                        boolean isProgressDisplayed = fragment.hideProgress();

                        if (requestCancelled)
                            return;
                        // Matching entries are collected into a new list, so the received list is
                        // left unchanged.
                        List<IEventEntry> eventEntry = new ArrayList<IEventEntry>();
                        // When loadData asked for progress but the indicator is no longer shown,
                        // this block is skipped. An empty list then reaches showLeaveLogs, which
                        // shows nothing for it.
                        if (!showProgress || isProgressDisplayed) {
                            for (IEventEntry eventEntry1 : lvRequests) {

                                // Keeps an entry only if its event type id is in eventTypes. For
                                // example, with ids [A, B], entries typed A, C, B yield the A and
                                // B entries in their original order.
                                if (eventTypes.contains(eventEntry1.getEventTypeId())) {
                                    eventEntry.add(eventEntry1);
                                }
                            }

                        }
                        // Called even when nothing passed the filter; the empty-list check in
                        // showLeaveLogs suppresses the dialog in that case.
                        showLeaveLogs(date, eventEntry);
                    }

                    @Override
                    public void onError(String message, int errorCode) {
                        requestCompleted = true;
                        boolean isProgressDisplayed = fragment.hideProgress();

                        if (requestCancelled)
                            return;

                        // The error message is shown in an untitled dialog only under the same
                        // condition used for results: no progress expected, or the indicator was
                        // still displayed.
                        if (!showProgress || isProgressDisplayed) {
                            DialogHelper.showDialog(getBaseContext(), null, message);
                        }
                    }

                });

        // Skipping this once requestCompleted is true avoids showing an indicator that no callback
        // would hide afterwards.
        if (showProgress && !requestCompleted) {
            fragment.showProgress(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface arg0) {
                    requestCancelled = true;
                }
            });


        }
    }

    protected void showLeaveLogs(Date date,
                                 List<IEventEntry> eventEntries) {
        // A null or empty list produces no dialog.
        if (eventEntries != null
                && eventEntries.size() > 0) {
            try {
                Adapter adapter = new Adapter(this, eventEntries);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // A null click listener, together with Adapter.isEnabled returning false, keeps
                // the rows display-only.
                builder.setAdapter(adapter, null);

                builder.setTitle(DateTimeHelper.MMM_DD_YYYY.format(date));
                builder.setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }

                        });

                builder.setCancelable(true);
                builder.show();

            } catch (Exception e) {

                // Failures while building or showing the dialog are only logged, so the caller
                // gets no signal.
                CrystalLog.e(TAG, "Alert Dialog failed", e);

            }

        }


    }

    public class Adapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<IEventEntry> eventEntries;

        /**
         * Kept so getView can create an AttendanceEventService to look up each row's event type
         * name.
         */
        private Context context;

        public Adapter(Context context, List<IEventEntry> eventEntries) {
            this.eventEntries = eventEntries;
            this.context = context;
            inflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            return eventEntries.size();
        }

        @Override
        public Object getItem(int position) {
            return eventEntries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, and a view is inflated only when the list supplies none.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.my_leave_list_item, parent, false);
            IEventEntry entry = eventEntries.get(position);
            // A new AttendanceEventService is created for each rendered row just to resolve the
            // entry's event type.
            AttendanceEventService attendanceEventService = new AttendanceEventService(context);
            ApiAttendanceEventType attendanceEventType = attendanceEventService
                    .getAttendanceEventType(entry.getEventTypeId());

            ViewHolderMap holder = ViewHolderMap.getViewHolder(convertView);
            // An event type id that does not resolve shows the unknown string instead of a name.
            if (attendanceEventType == null) {
                holder.getTextView(R.id.text_LeaveType).setText(getString(R.string.unkown));
            } else {
                holder.getTextView(R.id.text_LeaveType).setText(attendanceEventType.getEventName());
            }
            DayTypeEnum fromDayType = DayTypeEnum.getDayType(entry.getFromDayType());
            // Builds an HTML fragment: the formatted from-date followed by the day type in
            // parentheses and italics, which Html.fromHtml turns into styled text.
            String taLogText = DateTimeHelper.MMM_DD_YYYY.format(entry.getFromDate()) + "<i>" + " (" + fromDayType.toString() + ")" + "</i>";
            holder.getTextView(R.id.text_FromDate)
                    .setText(Html.fromHtml(taLogText));
            DayTypeEnum toDayType = DayTypeEnum.getDayType(entry.getToDayType());
            // Same format as the from-date line, applied to the to-date and its day type.
            String toLogText = DateTimeHelper.MMM_DD_YYYY.format(entry.getToDate()) + "<i>" + " (" + toDayType.toString() + ")" + "</i>";
            holder.getTextView(R.id.text_ToDate)
                    .setText(Html.fromHtml(toLogText));

            // The day count is shown with String.valueOf, so its text follows the default string
            // form of whatever numeric type getDays returns.
            holder.getTextView(R.id.text_LeaveDays).setText(String.valueOf(entry.getDays()));
            // trim assumes getStatusName is non-null for every entry shown.
            holder.getTextView(R.id.text_Status).setText(entry.getStatusName().trim());
            // Both branches set visibility because a recycled view may still carry the state of an
            // earlier row; the applied-by row appears only when an entry mode is present.
            if (entry.getEntryMode() != null) {
                holder.getView(R.id.appliedByLayout).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.applied_by).setText(entry.getEntryMode());
            } else {
                holder.getView(R.id.appliedByLayout).setVisibility(View.GONE);
            }

            // The remarks row is hidden for null or empty text and shown with that text otherwise,
            // and is reset each time for recycled views.
            if (StringUtil.isNullOrEmpty(entry.getReason())) {
                holder.getView(R.id.layoutRemarks).setVisibility(View.GONE);
            } else {

                holder.getView(R.id.layoutRemarks).setVisibility(View.VISIBLE);

                holder.getTextView(R.id.textRemarks).setText(entry.getReason());
            }

            // The cancel remarks use the same rule: hidden when null or empty, shown with the text
            // otherwise.
            if (StringUtil.isNullOrEmpty(entry.getCancelRemarks())) {

                holder.getView(R.id.layoutRejectReason).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.layoutRejectReason).setVisibility(View.VISIBLE);

                holder.getTextView(R.id.textRejectReason).setText(entry.getCancelRemarks());
            }


            return convertView;
        }



    }


    /**
     * Implementations start the request and return true when the result will arrive later, which
     * tells showDialog to display progress.
     */
    protected abstract boolean loadData(List<String> eventTypeIds, Date fromDate, Date toDate, Date forDate,
                                        RequestListener<List<IEventEntry>> requestListener);


    public static class MyDayLeaveDialog extends AttendanceLeaveDialog {

        public MyDayLeaveDialog(FragmentActivity context, Date date) {
            super(context, date);
        }


        @Override
        protected boolean loadData(List<String> eventTypeIds, Date fromDate, Date toDate, Date forDate,
                                   RequestListener<List<IEventEntry>> requestListener) {
            // The incoming toDate is ignored: the end bound comes from fromDate and fromDate is
            // cut to its date part, while forDate passes through unchanged.
            toDate = DateTimeHelper.getDayEndTime(fromDate);
            fromDate = DateTimeHelper.getDatePart(fromDate);
            return service.getMyDataInRange(eventTypeIds, fromDate, toDate, forDate, requestListener);
        }
    }

    public static class EmployeeLeaveDialog extends AttendanceLeaveDialog {
        private int employeeId;

        public EmployeeLeaveDialog(Context context, int employeeId, Date date) {

            super(context, date);
            this.employeeId = employeeId;
        }


        @Override
        protected boolean loadData(List<String> eventTypeIds, Date fromDate, Date toDate, Date forDate,
                                   RequestListener<List<IEventEntry>> requestListener) {
            // Same day range as MyDayLeaveDialog, with the employee id and event type ids passed
            // to the subordinate query.
            toDate = DateTimeHelper.getDayEndTime(fromDate);
            fromDate = DateTimeHelper.getDatePart(fromDate);
            return service.getSubordinateDataInRange(eventTypeIds, employeeId, fromDate, toDate, forDate,
                    requestListener);
        }
    }

    public static class HREmployeeLeaveDialog extends AttendanceLeaveDialog {
        private int employeeId;

        public HREmployeeLeaveDialog(Context context, int employeeId, Date date) {
            super(context, date);
            this.employeeId = employeeId;
        }


        @Override
        protected boolean loadData(List<String> eventTypeIds, Date fromDate, Date toDate, Date forDate,
                                   RequestListener<List<IEventEntry>> requestListener) {
            // The end bound comes from toDate here, but showDialog passes the same date for every
            // date argument, so the range equals the other subclasses'.
            toDate = DateTimeHelper.getDayEndTime(toDate);
            fromDate = DateTimeHelper.getDatePart(fromDate);
            // This query does not receive eventTypeIds; the success callback's filter in
            // showDialog still restricts the entries to those types.
            return service.getHRDataInRange(employeeId, fromDate, toDate, forDate,
                    requestListener);
        }
    }

}
