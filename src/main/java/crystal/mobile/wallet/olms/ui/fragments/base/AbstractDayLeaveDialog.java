/*
 * Fetches the leave requests that touch one calendar day and shows them in a list dialog.
 * showDialog passes the stored date to the subclass's loadData as both bounds. Each subclass
 * widens that date to the day's start and end, then calls a different LeaveRequestService query:
 * the user's own leave, a subordinate's leave, or an HR view of an employee. The request's
 * callback hides the fragment's progress indicator and, unless the user cancelled, opens the list
 * dialog or an error dialog. Three flags, reset on each showDialog call, coordinate the callback
 * with the progress indicator that is shown after loadData returns.
 */
package crystal.mobile.wallet.olms.ui.fragments.base;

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
import crystal.mobile.wallet.olms.beans.ApiLeaveType;
import crystal.mobile.wallet.olms.beans.ILeaveRequest;
import crystal.mobile.wallet.olms.beans.LeaveDayTypeEnum;
import crystal.mobile.wallet.olms.services.LeaveRequestService;

import java.util.Date;
import java.util.List;

public abstract class AbstractDayLeaveDialog extends ContextWrapper {
    public static final String TAG = AbstractDayLeaveDialog.class.getSimpleName();
    /**
     * The day to show; showDialog passes it unchanged as both range bounds to loadData.
     */
    Date date;
    protected LeaveRequestService service;

    /**
     * Set by either callback, so showDialog can skip the progress indicator when the result
     * arrived before loadData returned.
     */
    private boolean requestCompleted = false;
    /**
     * Set when the user cancels the progress indicator; the callbacks then drop the result instead
     * of opening a dialog.
     */
    private boolean requestCancelled;
    /**
     * Holds loadData's return value; true makes showDialog put up a progress indicator, and the
     * callbacks consult it before showing anything.
     */
    private boolean showProgress;

    public AbstractDayLeaveDialog(Context base, Date date) {
        super(base);
        this.date = date;
        service = new LeaveRequestService(base);
    }

    public void showDialog(final AbstractAggregateDataFragment fragment) {
        requestCancelled = false;
        requestCompleted = false;
        showProgress = loadData(date, date, new RequestListener<List<ILeaveRequest>>() {
            @Override
            public void onSuccess(String message, List<ILeaveRequest> leaveData) {
                requestCompleted = true;
                // The progress indicator is hidden first on every outcome, including a cancelled
                // one; the return value reports whether the fragment actually closed one.
                boolean progressDialogClosed = fragment.hideProgress();
                if (requestCancelled) {
                    return;
                }
                // Results are shown only when no indicator was used or when hideProgress reports
                // that it closed one; otherwise they are dropped.
                if (!showProgress || progressDialogClosed) {
                    showLeaveLogs(date, leaveData);
                }
            }

            @Override
            public void onError(String error, int status) {
                requestCompleted = true;
                boolean progressDialogClosed = fragment.hideProgress();
                if (requestCancelled) {
                    return;
                }
                if (!showProgress || progressDialogClosed) {
                    // Same gate as onSuccess, but the error text goes to a plain message dialog
                    // with a null title.
                    DialogHelper.showDialog(getBaseContext(), null, error);
                }
            }
        });

        if (showProgress) {
            // A callback that already ran during loadData has set requestCompleted, so this check
            // keeps an indicator from appearing after the result.
            if (!requestCompleted)
                fragment.showProgress(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Only raises the flag; the request keeps running and its callback
                        // discards the result.
                        requestCancelled = true;
                    }
                });
        }
    }

    protected void showLeaveLogs(Date date, List<ILeaveRequest> data) {
        // Null or empty data opens no dialog at all, so a day with no leave shows nothing after
        // loading.
        if (data != null && data.size() > 0) {
            try {
                // The inner Adapter builds the rows and reads its strings through this wrapper.
                Adapter adapter = new Adapter(this, data);
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                // A null click listener, together with Adapter.isEnabled returning false, leaves
                // the rows display-only.
                alert.setAdapter(adapter, null);
                alert.setTitle(DateTimeHelper.MMM_DD_YYYY.format(date));
                alert.setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alert.setCancelable(true);
                alert.show();
            } catch (Exception e) {
                // Any failure while building or showing the dialog is logged and swallowed, so the
                // user sees no dialog.
                CrystalLog.e(TAG, "Alert Dialog failed", e);
            }
        }
    }

    /**
     * Subclasses start the fetch for the range, deliver the outcome through responseListener, and
     * return whether a progress indicator should be shown while the fetch is pending.
     */
    protected abstract boolean loadData(Date inTime, Date outTime, RequestListener<List<ILeaveRequest>> responseListener);

    /**
     * A non-static inner class, so getView can call the outer wrapper's getString.
     */
    public class Adapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<ILeaveRequest> lvRequests;

        public Adapter(Context context, List<ILeaveRequest> data) {
            lvRequests = data;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return lvRequests.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when no recycled row is supplied; every field below is set on each
            // bind, so a reused row never keeps the previous request's values.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.my_leave_list_item, parent, false);
            final ILeaveRequest request = lvRequests.get(position);
            ApiLeaveType type = request.getLeaveType();
            ViewHolderMap holderMap = ViewHolderMap.getViewHolder(convertView);
            // A request without a leave type shows the unkown string resource instead of its
            // description.
            if (type == null) {
                holderMap.getTextView(R.id.text_LeaveType).setText(getString(R.string.unkown));
            } else {
                holderMap.getTextView(R.id.text_LeaveType).setText(type.getDescription());
            }
            LeaveDayTypeEnum fromDay = LeaveDayTypeEnum.getLeaveDayType(request.getFromDayType());
            String strDate = DateTimeHelper.MMM_DD_YYYY.format(request
                    .getFromDate());
            // The day type is appended as an italic bracketed suffix after the formatted date and
            // rendered through Html.fromHtml; the to-date below repeats this pattern.
            strDate += "<i> (" + fromDay.toString() + ")</i>";
            holderMap.getTextView(R.id.text_FromDate).setText(Html.fromHtml(strDate));

            LeaveDayTypeEnum toDay = LeaveDayTypeEnum.getLeaveDayType(request.getToDayType());
            strDate = DateTimeHelper.MMM_DD_YYYY.format(request
                    .getToDate());
            strDate += "<i> (" + toDay.toString() + ")</i>";
            holderMap.getTextView(R.id.text_ToDate).setText(Html.fromHtml(strDate));

            holderMap.getTextView(R.id.text_LeaveDays).setText(String.valueOf(request.getLeaveDays()));
            holderMap.getTextView(R.id.text_Status).setText(request.getLeaveStatus().toString().trim());

            // The remarks and reject-reason blocks are explicitly shown or hidden on every bind,
            // because a recycled row may carry the opposite visibility.
            if (StringUtil.isNullOrEmpty(request.getReason())) {
                holderMap.getView(R.id.layoutRemarks).setVisibility(View.GONE);
            } else {
                holderMap.getView(R.id.layoutRemarks).setVisibility(View.VISIBLE);
                holderMap.getTextView(R.id.textRemarks).setText(request.getReason());
            }

            if (StringUtil.isNullOrEmpty(request.getRejectReason())) {
                holderMap.getView(R.id.layoutRejectReason).setVisibility(View.GONE);
            } else {
                holderMap.getView(R.id.layoutRejectReason).setVisibility(View.VISIBLE);
                holderMap.getTextView(R.id.textRejectReason).setText(request.getRejectReason());
            }
            return convertView;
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
            // Every row is disabled, so no row can be selected or clicked.
            return false;
        }
    }

    public static class MyDayLeaveDialog extends AbstractDayLeaveDialog {
        public MyDayLeaveDialog(FragmentActivity context, Date date) {
            super(context, date);
        }

        @Override
        protected boolean loadData(Date inTime, Date outTime, RequestListener<List<ILeaveRequest>> responseListener) {
            // Both bounds come from inTime, with the start at its date part and the end at its day
            // end, covering one calendar day; outTime is not used.
            Date end = DateTimeHelper.getDayEndTime(inTime);
            Date start = DateTimeHelper.getDatePart(inTime);
            return service.getMyLeaveDataInRange(start, end, responseListener);
        }
    }

    public static class EmployeeLeaveDialog extends AbstractDayLeaveDialog {
        private int employeeId;

        public EmployeeLeaveDialog(Context context, int employeeId, Date date) {
            super(context, date);
            this.employeeId = employeeId;
        }

        @Override
        protected boolean loadData(Date inTime, Date outTime, RequestListener<List<ILeaveRequest>> responseListener) {
            Date end = DateTimeHelper.getDayEndTime(inTime);
            Date start = DateTimeHelper.getDatePart(inTime);
            return service.getSubordinateLeaveDataInRange(employeeId, start, end, responseListener);
        }
    }

    public static class HREmployeeLeaveDialog extends AbstractDayLeaveDialog {
        private int employeeId;

        public HREmployeeLeaveDialog(Context context, int employeeId, Date date) {
            super(context, date);
            this.employeeId = employeeId;
        }

        @Override
        protected boolean loadData(Date inTime, Date outTime, RequestListener<List<ILeaveRequest>> responseListener) {
            // Unlike the other two subclasses, this one takes the end from outTime; showDialog
            // passes the same date for both bounds, so the range is still a single day.
            Date end = DateTimeHelper.getDayEndTime(outTime);
            Date start = DateTimeHelper.getDatePart(inTime);
            return service.getHRLeaveDataInRange(employeeId, start, end, responseListener);
        }
    }
}
