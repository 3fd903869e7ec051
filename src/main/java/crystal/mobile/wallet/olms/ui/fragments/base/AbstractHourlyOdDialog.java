/*
 * Loads IPermissionOnDuty records for a single date through OnDutyService and lists them in an
 * alert dialog. showDialog calls the subclass's loadData and, when that returns true and no
 * callback has run yet, opens the fragment's progress indicator. The callback then either opens
 * the list dialog or shows an error dialog. The requestCancelled, requestCompleted and
 * showProgress fields are shared by showDialog, both callbacks and the cancel listener, and are
 * reset at the start of every showDialog call. The three nested subclasses differ only in which
 * service method loadData calls and whether they pass an employee id.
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
import crystal.mobile.wallet.olms.services.OnDutyService;

import java.util.Date;
import java.util.List;

public abstract class AbstractHourlyOdDialog extends ContextWrapper {

    public static final String TAG = AbstractHourlyOdDialog.class.getSimpleName();

    /**
     * The day whose records are loaded; it is also the list dialog's title and both loadData
     * arguments.
     */
    Date date;
    protected OnDutyService service;

    /**
     * Set by the progress indicator's cancel listener; once true, any later result is dropped.
     */
    private boolean requestCancelled;
    /**
     * Set by either callback, and read right after loadData returns, so no indicator is opened for
     * a request whose callback has already run.
     */
    private boolean requestCompleted = false;
    /**
     * Holds loadData's return value; callbacks read it to decide whether a progress indicator has
     * to be hidden first.
     */
    private boolean showProgress;

    public AbstractHourlyOdDialog(Context context, Date date) {
        super(context);
        this.date = date;

        service = new OnDutyService(context);
    }

    public void showDialog(final AbstractAggregateDataFragment fragment) {

        // Both flags are cleared so a cancel or completion left over from an earlier call does not
        // affect this request.
        requestCancelled = false;
        requestCompleted = false;
        showProgress = loadData(date, date, new RequestListener<List<IPermissionOnDuty>>() {
            @Override
            public void onSuccess(String method, List<IPermissionOnDuty> response) {
                requestCompleted = true;
                // The progress indicator is hidden before the cancel check, so it closes even when
                // the result is then discarded.
                boolean hidden = fragment.hideProgress();
                if(requestCancelled) {
                    return;
                }

                // When a progress indicator was requested but hideProgress returned false, the
                // result is dropped and nothing is shown.
                if(showProgress && !hidden) return;

                showOndutyLogs(date, response);
            }

            @Override
            public void onError(String method, int errorCode) {
                requestCompleted = true;
                boolean hidden = fragment.hideProgress();

                if(requestCancelled) {
                    return;
                }

                if(showProgress && !hidden) return;

                // Only the callback's method string is passed, with a null second argument;
                // errorCode is not used.
                DialogHelper.showDialog(getBaseContext(), null, method);
            }
        });

        // Testing requestCompleted covers a listener that ran before loadData returned, which
        // would otherwise leave an indicator open with nothing to hide it.
        if(showProgress && !requestCompleted) {
            fragment.showProgress(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    requestCancelled = true;
                }
            });
        }
    }

    protected void showOndutyLogs(Date date, List<IPermissionOnDuty> onDutys) {

        // A null or empty list opens no dialog, so a day without records shows nothing.
        if( onDutys == null || onDutys.size()<=0) {
            return;
        }

        try{
            // The adapter and builder use this wrapper as their context, which delegates to the
            // context given to the constructor.
            AbstractHourlyOdDialog.Adapter adapter = new AbstractHourlyOdDialog.Adapter(this, onDutys);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(DateTimeHelper.MMM_DD_YYYY.format(date));
            // With a null listener, tapping a row does nothing; only the OK button dismisses the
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
            CrystalLog.e(TAG, "Alert Dialog failed", e);
        }
    }
    protected abstract boolean loadData(Date startDate, Date endDate, RequestListener<List<IPermissionOnDuty>> listener);

    /**
     * Binds each record to one row of hourly_onduty_list_item; the item id is just the list
     * position.
     */
    public class Adapter extends BaseAdapter {

        private List<IPermissionOnDuty> onDutys;
        private LayoutInflater inflater;

        public Adapter(Context context, List<IPermissionOnDuty> onDutys) {
            this.onDutys = onDutys;
            inflater = LayoutInflater.from(context);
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

            if (convertView == null) {
                // A row is inflated only when no recycled view is supplied.
                convertView = inflater.inflate(R.layout.hourly_onduty_list_item, parent, false);
            }

            IPermissionOnDuty log = onDutys.get(position);

            ViewHolderMap holder = ViewHolderMap.getViewHolder(convertView);

            // From and to times are formatted as 12-hour times and upper-cased.
            holder.getTextView(R.id.textonDtyStartTime)
                    .setText(DateTimeHelper.HH_MM_12_HOURS.format(log.getFromTime()).toUpperCase());

            holder.getTextView(R.id.textonDtyEndTime)
                    .setText(DateTimeHelper.HH_MM_12_HOURS.format(log.getToTime()).toUpperCase());

            holder.getTextView(R.id.textStatus)
                    .setText(log.getRequestStatus().toString());

            holder.getTextView(R.id.textHours)
                    .setText(log.getHours());

            // Both branches set the visibility because a recycled row may still show remarks from
            // an earlier record.
            if (!StringUtil.isNullOrEmpty(log.getReason())) {
                holder.getTextView(R.id.textRemarks).setText(log.getReason());
                holder.getView(R.id.layoutRemarks).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.layoutRemarks).setVisibility(View.GONE);
            }

            // The reject-reason block follows the same show-or-hide rule as the remarks.
            if (!StringUtil.isNullOrEmpty(log.getRejectReason())) {
                holder.getTextView(R.id.textRejectReason).setText(log.getRejectReason());
                holder.getView(R.id.layoutRejectReason).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.layoutRejectReason).setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    public static class MyHourlyOnDutyDialog extends AbstractHourlyOdDialog {
        public MyHourlyOnDutyDialog(FragmentActivity context, Date date) {
            super(context, date);
        }

        @Override
        protected boolean loadData(Date startDate, Date endDate, RequestListener<List<IPermissionOnDuty>> listener) {
            // endDate is computed before startDate is reassigned, so both come from the original
            // start value and the endDate argument is ignored.
            endDate = DateTimeHelper.getDayEndTime(startDate);
            startDate = DateTimeHelper.getDatePart(startDate);
            // The constant 2 is passed through to the service unchanged, and no employee id is
            // sent.
            return service.getHourlyOnDutyDataInRange(startDate, endDate, 2, listener);
        }
    }

    /**
     * Queries one employee's records through getSubordinateHourlyODDataInRange using the stored
     * employeeId.
     */
    public static class EmployeeHourlyOnDutyDialog extends AbstractHourlyOdDialog {
        private int employeeId;
        public EmployeeHourlyOnDutyDialog(Context context, int employeeId, Date date) {
            super(context, date);
            this.employeeId = employeeId;
        }

        @Override
        protected boolean loadData(Date startDate, Date endDate, RequestListener<List<IPermissionOnDuty>> listener) {
            endDate = DateTimeHelper.getDayEndTime(startDate);
            startDate = DateTimeHelper.getDatePart(startDate);

            return service.getSubordinateHourlyODDataInRange(employeeId, startDate, endDate, listener);
        }
    }
    /**
     * Uses the same one-day range as the other subclasses but queries getHRHourlyOnDutyInRange
     * with the given employeeId.
     */
    public static class HREmployeeHourlyOnDutyDialog extends AbstractHourlyOdDialog {
        private int employeeId;
        public HREmployeeHourlyOnDutyDialog(Context context, int employeeId, Date date) {
            super(context, date);
            this.employeeId = employeeId;
        }

        @Override
        protected boolean loadData(Date startDate, Date endDate, RequestListener<List<IPermissionOnDuty>> listener) {
            endDate = DateTimeHelper.getDayEndTime(startDate);
            startDate = DateTimeHelper.getDatePart(startDate);

            return service.getHRHourlyOnDutyInRange(employeeId, startDate, endDate, listener);
        }
    }
}
