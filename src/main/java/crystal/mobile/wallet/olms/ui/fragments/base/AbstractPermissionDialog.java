/*
 * Fetches IPermissionOnDuty records for one date through PermissionService and shows them as a
 * list in an alert dialog. showDialog delegates the request to the subclass's loadData and opens
 * the fragment's progress indicator only if loadData returns true and the callback has not already
 * run. On success the records are listed; on error a message dialog appears. The requestCancelled,
 * requestCompleted and showProgress fields are shared by showDialog, both callbacks and the cancel
 * listener, and every showDialog call resets them. The three nested subclasses choose the service
 * call and, for two of them, the employee id.
 */
package crystal.mobile.wallet.olms.ui.fragments.base;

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
import crystal.mobile.wallet.olms.beans.IPermissionOnDuty;
import crystal.mobile.wallet.olms.services.PermissionService;

import java.util.Date;
import java.util.List;

public abstract class AbstractPermissionDialog extends ContextWrapper {

    public static final String TAG = AbstractPermissionDialog.class.getSimpleName();

    /**
     * The day being shown; it titles the dialog and is passed as both start and end to loadData.
     */
    Date date;
    protected PermissionService service;

    /**
     * Becomes true when the progress indicator is cancelled, after which the pending result is
     * ignored.
     */
    private boolean requestCancelled;
    /**
     * Set by whichever callback runs, so showDialog can avoid opening a progress indicator for a
     * request that finished synchronously.
     */
    private boolean requestCompleted = false;
    /**
     * loadData's return value, used by the callbacks to require a successful hideProgress before
     * showing anything.
     */
    private boolean showProgress;

    public AbstractPermissionDialog(Context context, Date date) {
        super(context);
        this.date = date;

        service = new PermissionService(context);
    }

    public void showDialog(final AbstractAggregateDataFragment fragment) {

        // Clearing both flags keeps a cancel or completion from a previous call from affecting
        // this request.
        requestCancelled = false;
        requestCompleted = false;
        showProgress = loadData(date, date, new RequestListener<List<IPermissionOnDuty>>() {
            @Override
            public void onSuccess(String method, List<IPermissionOnDuty> response) {
                requestCompleted = true;
                // hideProgress runs before the cancel test so the indicator is closed even for a
                // discarded result.
                boolean hidden = fragment.hideProgress();
                if(requestCancelled) {
                    return;
                }

                // If progress was requested but hideProgress returned false, the response is
                // dropped silently.
                if(showProgress && !hidden) return;

                showPermissionLogs(date, response);
            }

            @Override
            public void onError(String method, int errorCode) {
                requestCompleted = true;
                boolean hidden = fragment.hideProgress();

                if(requestCancelled) {
                    return;
                }

                if(showProgress && !hidden) return;

                // The error dialog gets the callback's method string and a null second argument;
                // errorCode is not shown.
                DialogHelper.showDialog(getBaseContext(), null, method);
            }
        });

        // requestCompleted is checked because the listener may already have run inside loadData,
        // and an indicator opened then would never be hidden.
        if(showProgress && !requestCompleted) {
            fragment.showProgress(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    requestCancelled = true;
                }
            });
        }
    }

    protected void showPermissionLogs(Date date, List<IPermissionOnDuty> permission) {

        // No dialog opens for a null or empty list.
        if( permission == null || permission.size()<=0) {
            return;
        }

        try{
            // This wrapper is the context for both the adapter and the builder, so they use the
            // context passed to the constructor.
            AbstractPermissionDialog.Adapter adapter = new AbstractPermissionDialog.Adapter(this, permission);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(DateTimeHelper.MMM_DD_YYYY.format(date));
            // Rows carry no click listener; the OK button is the only action, and it dismisses the
            // dialog.
            builder.setAdapter(adapter, null);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setCancelable(true);
            builder.show();
        }catch (Exception e) {
            // Exceptions from building or showing the dialog are logged instead of thrown.
            CrystalLog.e(TAG, "Alert Dialog failed", e);
        }
    }
    protected abstract boolean loadData(Date startDate, Date endDate, RequestListener<List<IPermissionOnDuty>> listener);

    /**
     * Binds each record to a permission_list_item row; the item id is the list position.
     */
    public class Adapter extends BaseAdapter {

        private List<IPermissionOnDuty> permission;
        private LayoutInflater inflater;

        public Adapter(Context context, List<IPermissionOnDuty> permission) {
            this.permission = permission;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return permission.size();
        }

        @Override
        public Object getItem(int position) {
            return permission.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // Inflation happens only when there is no recycled view to reuse.
                convertView = inflater.inflate(R.layout.permission_list_item, parent, false);
            }

            IPermissionOnDuty log = permission.get(position);

            ViewHolderMap holder = ViewHolderMap.getViewHolder(convertView);

            // From and to times appear in 12-hour form, upper-cased.
            holder.getTextView(R.id.textonPrmStartTime)
                    .setText(DateTimeHelper.HH_MM_12_HOURS.format(log.getFromTime()).toUpperCase());

            holder.getTextView(R.id.textPrmEndTime)
                    .setText(DateTimeHelper.HH_MM_12_HOURS.format(log.getToTime()).toUpperCase());

            holder.getTextView(R.id.textStatus)
                    .setText(log.getRequestStatus().toString());

            holder.getTextView(R.id.textHours)
                    .setText(log.getHours());

            // Visibility is set in both branches so a recycled row does not keep remarks from
            // another record.
            if (!StringUtil.isNullOrEmpty(log.getReason())) {
                holder.getTextView(R.id.textRemarks).setText(log.getReason());
                holder.getView(R.id.layoutRemarks).setVisibility(View.VISIBLE);

            } else {
                holder.getView(R.id.layoutRemarks).setVisibility(View.GONE);
            }

            // The reject reason is shown or hidden by the same rule as the remarks.
            if (!StringUtil.isNullOrEmpty(log.getRejectReason())) {
                holder.getTextView(R.id.textRejectReason).setText(log.getRejectReason());
                holder.getView(R.id.layoutRejectReason).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.layoutRejectReason).setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    public static class MyPermissionDialog extends AbstractPermissionDialog {
        public MyPermissionDialog(FragmentActivity context, Date date) {
            super(context, date);
        }

        @Override
        protected boolean loadData(Date startDate, Date endDate, RequestListener<List<IPermissionOnDuty>> listener) {
            // endDate is derived before startDate is replaced, so both use the original start
            // value; the endDate argument has no effect.
            endDate = DateTimeHelper.getDayEndTime(startDate);
            startDate = DateTimeHelper.getDatePart(startDate);
            // The constant 1 is passed to the service unchanged, with no employee id.
            return service.getMyDataInRange(startDate, endDate, 1, listener);
        }
    }

    /**
     * Requests one employee's records through getSubordinatePODDataInRange with the stored
     * employeeId.
     */
    public static class EmployeePermissionDialog extends AbstractPermissionDialog {
        private int employeeId;
        public EmployeePermissionDialog(Context context, int employeeId, Date date) {
            super(context, date);
            this.employeeId = employeeId;
        }

        @Override
        protected boolean loadData(Date startDate, Date endDate, RequestListener<List<IPermissionOnDuty>> listener) {
            endDate = DateTimeHelper.getDayEndTime(startDate);
            startDate = DateTimeHelper.getDatePart(startDate);

            return service.getSubordinatePODDataInRange(employeeId, startDate, endDate, listener);
        }
    }
    /**
     * Builds the same one-day range but calls getHRPermissionDataInRange for the given employeeId.
     */
    public static class HREmployeePermissionDialog extends AbstractPermissionDialog {
        private int employeeId;

        public HREmployeePermissionDialog(Context context, int employeeId, Date date) {
            super(context, date);
            this.employeeId = employeeId;
        }

        @Override
        protected boolean loadData(Date startDate, Date endDate, RequestListener<List<IPermissionOnDuty>> listener) {
            endDate = DateTimeHelper.getDayEndTime(startDate);
            startDate = DateTimeHelper.getDatePart(startDate);
            return service.getHRPermissionDataInRange(employeeId, startDate, endDate, listener);
        }
    }
}
