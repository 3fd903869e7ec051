/*
 * Loads the regularization entries recorded for one day and shows them in a read-only list dialog
 * titled with that date. showDialog resets its flags and asks the subclass's loadData for the day.
 * When loadData reports the request as still pending, showDialog also puts up the fragment's
 * cancellable progress indicator. The listener callbacks clear that indicator, honour a cancel,
 * and then either hand the entries to showRegularizationLogs or show the error text.
 * MyRegularizationDialog supplies loadData through the shared service, and the inner Adapter binds
 * each entry to a row whose optional sections are shown or hidden by content.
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
import crystal.mobile.wallet.timeattendance.beans.regularization.IRegularization;
import crystal.mobile.wallet.timeattendance.service.AttendanceDataService;
import crystal.mobile.wallet.timeattendance.service.AttendanceRegularizationService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Extends ContextWrapper so that dialogs, strings and the Adapter can be built from this object
 * directly; getBaseContext() returns the context given to the constructor.
 */
public abstract class AttendanceRegularizationDialog extends ContextWrapper {

    public static final String TAG = AttendanceRegularizationDialog.class.getSimpleName();

    /**
     * Built once from the constructor's context; subclasses query it inside loadData.
     */
    protected AttendanceRegularizationService service;
    private Date date;
    /**
     * Holds loadData's return value, but it is only assigned after loadData returns, so a callback
     * fired from inside loadData still sees false.
     */
    private boolean showProgress;
    /**
     * Set by either callback, so a callback that runs before loadData returns keeps showDialog
     * from raising the progress indicator.
     */
    private boolean requestCompleted = false;
    /**
     * Set by the progress indicator's cancel listener; both callbacks then return without showing
     * anything.
     */
    private boolean requestCancelled;

    public AttendanceRegularizationDialog(Context context, Date date) {
        super(context);
        this.date = date;
        service = new AttendanceRegularizationService(context);
    }

    public void showDialog(final AbstractAttendanceDataFragment fragment) {
        // Resetting all three flags lets the same instance be shown again. showProgress must be
        // false before loadData so that a synchronous callback shows its result.
        requestCancelled = false;
        requestCompleted = false;
        showProgress = false;
        // The same date is passed as all three arguments.
        showProgress = loadData(date, date, date, new RequestListener<List<IRegularization>>() {
            @Override
            public void onSuccess(String message, List<IRegularization> result) {
                requestCompleted = true;
                // The indicator is cleared before the cancel check, so it is gone even when the
                // result is dropped.
                boolean dismissed = fragment.hideProgress();
                if (requestCancelled)
                    return;

                List<IRegularization> arrayData = new ArrayList<>();
                // Entries are copied only when there was no pending indicator or
                // fragment.hideProgress() returned true; otherwise the list stays empty and
                // showRegularizationLogs opens nothing. Trace: loadData calls back synchronously,
                // so showProgress is false and the entries are shown; loadData returns true, and a
                // later hideProgress() returning true also lets them through.
                if (!showProgress || dismissed) {
                    for (IRegularization data : result)
                        arrayData.add(data);
                }
                showRegularizationLogs(date, arrayData);
            }

            @Override
            public void onError(String message, int resultCode) {
                requestCompleted = true;
                boolean dismissed = fragment.hideProgress();
                if (requestCancelled)
                    return;
                // The error text passes the same gate as the success path.
                if (!showProgress || dismissed)
                    DialogHelper.showDialog(getBaseContext(), null, message);
            }

        });
        // The indicator is raised only for a pending request whose callback has not already run.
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
     * A true return is treated by showDialog as a request still pending, whose listener will be
     * called later.
     */
    protected abstract boolean loadData(Date date, Date date2, Date date3, RequestListener<List<IRegularization>> listener);

    /**
     * A null or empty list opens no dialog, and any exception while building or showing the dialog
     * is logged rather than thrown.
     */
    protected void showRegularizationLogs(Date date2, List<IRegularization> data) {
        if (data != null && data.size() > 0) {
            try {
                Adapter adapter = new Adapter(this, data);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                // No item click listener is set; with every row disabled by the Adapter, only OK
                // or cancelling closes the dialog.
                alertDialog.setAdapter(adapter, null);
                alertDialog.setTitle(DateTimeHelper.MMM_DD_YYYY.format(date2));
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
    }

    public static class MyRegularizationDialog extends AttendanceRegularizationDialog {
        public MyRegularizationDialog(FragmentActivity context, Date date) {
            super(context, date);
        }

        @Override
        protected boolean loadData(Date date, Date date2, Date date3, RequestListener<List<IRegularization>> listener) {
            // The query covers the whole calendar day of the first date, from getDatePart to
            // getDayEndTime, and date3 is passed on untouched.
            Date endDate = DateTimeHelper.getDayEndTime(date);
            Date startDate = DateTimeHelper.getDatePart(date);
            return service.getMyDataInRange(startDate, endDate, date3, listener);
        }
    }

    /**
     * A non-static inner class; showRegularizationLogs passes the enclosing dialog as its context.
     */
    public class Adapter extends BaseAdapter {
        private List<IRegularization> regularizations;
        private Context context;
        private LayoutInflater inflater;

        public Adapter(Context context, List<IRegularization> regularizations) {
            this.regularizations = regularizations;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return regularizations.size();
        }

        @Override
        public Object getItem(int position) {
            return regularizations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row is disabled, so the list is display-only.
            return false;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A row view handed in by the list is reused; a new one is inflated only when none is
            // given.
            if (view == null)
                view = inflater.inflate(R.layout.my_regularize_list_item, parent, false);
            IRegularization regularization = regularizations.get(position);
            ViewHolderMap viewHolder = ViewHolderMap.getViewHolder(view);
            // The validation group id takes precedence, with the name read from
            // AttendanceDataService's grouping for that id. The entry's own group name is used
            // only when the id is null or empty. When both are empty, the text view is not
            // written.
            if (!StringUtil.isNullOrEmpty(regularization.getValidationGroupId())) {
                AttendanceDataService service = new AttendanceDataService(this.context);
                String groupingName = service.getValidationGrouping(regularization.getValidationGroupId()).getGroupingName();
                viewHolder.getTextView(R.id.text_validationGroup).setText(groupingName);
            } else if (!StringUtil.isNullOrEmpty(regularization.getValidationGroupName())) {
                viewHolder.getTextView(R.id.text_validationGroup).setText(regularization.getValidationGroupName());
            }

            // The regularization method id is compared case-insensitively against four fixed ids,
            // each mapped to a fixed label or, for one, to the shift name. An id matching none
            // leaves the text view as it was.
            if (regularization.getRegularizationMethod().equalsIgnoreCase("0fe83af2-8a3d-4a32-93c9-525890cf5843")) {
                viewHolder.getTextView(R.id.text_regularization).setText("Apply Event");
            } else if (regularization.getRegularizationMethod().equalsIgnoreCase("5e12cbba-454e-4aa1-8111-cdaf2f8cecaa")) {
                viewHolder.getTextView(R.id.text_regularization).setText(regularization.getShiftName());
            } else if (regularization.getRegularizationMethod().equalsIgnoreCase("753c7afa-c873-4a1d-a175-0abf7eef5371")) {
                viewHolder.getTextView(R.id.text_regularization).setText("As per rule");
            } else if (regularization.getRegularizationMethod().equalsIgnoreCase("ba13aad8-1f71-472d-8624-858bb58f19af")) {
                viewHolder.getTextView(R.id.text_regularization).setText("No correction");
            }

            // Each optional section below follows one rule: it is made visible with its value when
            // present and set to GONE otherwise, so a reused row never keeps a section from an
            // earlier entry.
            if (!StringUtil.isNullOrEmpty(regularization.getEventTypeName())) {
                viewHolder.getView(R.id.eventLayout).setVisibility(View.VISIBLE);
                viewHolder.getTextView(R.id.text_event).setText(regularization.getEventTypeName());
            } else {
                viewHolder.getView(R.id.eventLayout).setVisibility(View.GONE);
            }

            if (!StringUtil.isNullOrEmpty(regularization.getShiftName())) {
                viewHolder.getView(R.id.shiftLayout).setVisibility(View.VISIBLE);
                viewHolder.getTextView(R.id.text_shift).setText(regularization.getShiftName());
            } else {
                viewHolder.getView(R.id.shiftLayout).setVisibility(View.GONE);
            }

            if (!StringUtil.isNullOrEmpty(regularization.getDayTypeName())) {
                viewHolder.getView(R.id.layoutDayType).setVisibility(View.VISIBLE);
                viewHolder.getTextView(R.id.text_dayType).setText(regularization.getDayTypeName());
            } else {
                viewHolder.getView(R.id.layoutDayType).setVisibility(View.GONE);
            }

            // Days show only when non-null and not exactly zero, and are printed through
            // String.valueOf; for example, 0.5 days gives "0.5".
            if (regularization.getDays() != null && regularization.getDays().doubleValue() != 0.0) {
                viewHolder.getView(R.id.layoutDays).setVisibility(View.VISIBLE);
                viewHolder.getTextView(R.id.textDays).setText(String.valueOf(regularization.getDays()));
            } else {
                viewHolder.getView(R.id.layoutDays).setVisibility(View.GONE);
            }

            // Minutes go through intValue(), so the section shows only when the whole-minute value
            // is non-zero, and that same whole value is formatted as hours and minutes.
            if (regularization.getMins() != null && regularization.getMins().intValue() != 0) {
                viewHolder.getView(R.id.layoutHours).setVisibility(View.VISIBLE);
                viewHolder.getTextView(R.id.textHours).setText(DateTimeHelper.formatHoursAndMinutes(regularization.getMins().intValue()));
            } else {
                viewHolder.getView(R.id.layoutHours).setVisibility(View.GONE);
            }

            if (!StringUtil.isNullOrEmpty(regularization.getEntryBy())) {
                viewHolder.getView(R.id.layoutEntryBy).setVisibility(View.VISIBLE);
                viewHolder.getTextView(R.id.text_entryBy).setText(regularization.getEntryBy());
            } else {
                viewHolder.get(R.id.layoutEntryBy).setVisibility(View.GONE);
            }

            if (!StringUtil.isNullOrEmpty(regularization.getStatusName())) {
                viewHolder.getView(R.id.layoutStatus).setVisibility(View.VISIBLE);
                viewHolder.getTextView(R.id.text_Status).setText(regularization.getStatusName());
            } else {
                viewHolder.getView(R.id.layoutStatus).setVisibility(View.GONE);
            }

            // The test is written the other way round here, but the visibility rule is the same as
            // for the sections above.
            if (StringUtil.isNullOrEmpty(regularization.getRemarks())) {
                viewHolder.getView(R.id.layoutRemarks).setVisibility(View.GONE);
            } else {
                viewHolder.getView(R.id.layoutRemarks).setVisibility(View.VISIBLE);
                viewHolder.getTextView(R.id.textRemarks).setText(regularization.getRemarks());
            }
            return view;
        }
    }
}
