/*
 * Fetches one day's punch records and shows them in a list dialog sorted by time. showDialog
 * passes the aggregate's shift punch-in and punch-out times to the subclass's loadData. Every
 * subclass builds the day range from the punch-in alone, then calls one TimeLogService query: the
 * user's own logs, a given employee's logs, or the HR query. The callbacks and progress handling
 * follow the leave dialog: three flags, reset on each call, decide whether a progress indicator is
 * shown and whether a late result is dropped after cancellation. The static Adapter renders plain
 * punches and geo punches with different layouts, and the location button on a geo row opens a map
 * intent.
 */
package crystal.mobile.wallet.olms.ui.fragments.base;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.util.Log;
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
import crystal.mobile.wallet.core.util.MapHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.core.util.ViewHolderMap;
import crystal.mobile.wallet.olms.beans.IAggregateData;
import crystal.mobile.wallet.olms.beans.ITimeLog;
import crystal.mobile.wallet.olms.services.TimeLogService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public abstract class AbstractDayTimeLogDialog extends ContextWrapper {
    /**
     * The adapter compares getInOut against this value: 1 is labelled Punch In, and any other
     * value is labelled Punch Out.
     */
    private static final int IN_OUT_PUNCH_IN = 1;
    private static final int IN_OUT_PUNCH_OUT = 0;

    public static final String TAG = AbstractDayTimeLogDialog.class.getSimpleName();

    /**
     * Supplies the shift punch times used for the query and the date used as the dialog title.
     */
    private IAggregateData data;
    protected TimeLogService timeLogService;

    /**
     * Same role as in the leave dialog: it lets showDialog skip the progress indicator when the
     * callback already ran during loadData.
     */
    private boolean requestCompleted = false;
    private boolean requestCancelled;
    private boolean showProgress;

    public AbstractDayTimeLogDialog(Context base, IAggregateData data) {
        super(base);
        this.data = data;
        timeLogService = new TimeLogService(base);
    }

    public IAggregateData getData() {
        return data;
    }

    public void showDialog(final AbstractAggregateDataFragment fragment) {
        requestCancelled = false;
        requestCompleted = false;
        // The shift punch-out is passed here, but every subclass below builds the range from the
        // punch-in only.
        showProgress = loadData(data.getShiftPunchIn(), data.getShiftPunchOut(), new RequestListener<List<ITimeLog>>() {
            @Override
            public void onSuccess(String message, List<ITimeLog> data) {
                requestCompleted = true;
                // The indicator is hidden before the cancellation check, so it closes even when
                // the result is dropped.
                boolean progressDialogClosed = fragment.hideProgress();
                if (requestCancelled) {
                    return;
                }
                // Logs appear only when no indicator was used or when hideProgress reports that it
                // closed one.
                if (!showProgress || progressDialogClosed) {
                    showTimeLogs(getData().getDate(), data);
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
                    // Errors go to a plain message dialog with a null title, under the same gate.
                    DialogHelper.showDialog(getBaseContext(), null, error);
                }
            }
        });

        if (showProgress) {
            // A result that arrived during loadData has set requestCompleted, which keeps the
            // indicator from appearing after it.
            if (!requestCompleted)
                fragment.showProgress(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Only raises the flag; the running request's callback then discards its
                        // result.
                        requestCancelled = true;
                    }
                });
        }
    }

    protected void showTimeLogs(Date date, List<ITimeLog> data) {
        // The adapter stores a reference to this same list, so the sort below still orders its
        // rows even though it runs after construction.
        final Adapter adapter = new Adapter(this, data);
        // Sorts in place by punch timestamp, earliest first; the caller's list is reordered too.
        Collections.sort(data, new Comparator<ITimeLog>() {
            @Override
            public int compare(ITimeLog o1, ITimeLog o2) {
                return o1.getInOutDateTime().compareTo(o2.getInOutDateTime());
            }
        });
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(DateTimeHelper.MMM_DD_YYYY.format(date));
            alert.setAdapter(adapter, null);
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
            // Any failure while building or showing the dialog is logged and swallowed.
            CrystalLog.e(TAG, "Alert Dialog failed", e);
        }
    }

    /**
     * Subclasses start the fetch, report through responseListener, and return whether a progress
     * indicator should be shown while the fetch is pending.
     */
    protected abstract boolean loadData(Date inTime, Date outTime, RequestListener<List<ITimeLog>> responseListener);

    public static class MyDayTimeLogDialog extends AbstractDayTimeLogDialog {
        public MyDayTimeLogDialog(FragmentActivity context, IAggregateData data) {
            super(context, data);
        }

        @Override
        protected boolean loadData(Date inTime, Date outTime, RequestListener<List<ITimeLog>> responseListener) {
            // The start is the punch-in's date part and the end is its day end, so only the
            // calendar day on which the shift starts is fetched.
            Date end = DateTimeHelper.getDayEndTime(inTime);
            Date start = DateTimeHelper.getDatePart(inTime);
            return timeLogService.getMyDataInRange(start, end, responseListener);
        }
    }

    public static class EmployeeDayTimeLogDialog extends AbstractDayTimeLogDialog {
        private int employeeId;

        public EmployeeDayTimeLogDialog(Context context, int employeeId, IAggregateData data) {
            super(context, data);
            this.employeeId = employeeId;
        }

        @Override
        protected boolean loadData(Date inTime, Date outTime, RequestListener<List<ITimeLog>> responseListener) {
            Date end = DateTimeHelper.getDayEndTime(inTime);
            Date start = DateTimeHelper.getDatePart(inTime);
            return timeLogService.getDataInRange(employeeId, start, end, responseListener);
        }
    }

    public static class HREmployeeDayTimeLogDialog extends AbstractDayTimeLogDialog {
        private int employeeId;

        public HREmployeeDayTimeLogDialog(Context context, int employeeId, IAggregateData data) {
            super(context, data);
            this.employeeId = employeeId;
        }

        @Override
        protected boolean loadData(Date inTime, Date outTime, RequestListener<List<ITimeLog>> responseListener) {
            Date end = DateTimeHelper.getDayEndTime(inTime);
            Date start = DateTimeHelper.getDatePart(inTime);
            return timeLogService.getHRTimeLogDataFromServer(employeeId, start, end, responseListener);
        }
    }

    /**
     * Static, so it takes the context explicitly and uses it for inflation, colours and starting
     * the map activity; it also serves as the shared click listener for every location button.
     */
    public static class Adapter extends BaseAdapter implements View.OnClickListener {

        private static final String TAG = Adapter.class.getSimpleName();
        private List<ITimeLog> arrayData = new ArrayList<>();
        private LayoutInflater inflater;
        private Context context;
        /**
         * View type ids used by getItemViewType; they must stay between 0 and getViewTypeCount()
         * minus 1 for ListView recycling.
         */
        public static final int ITEM_NORMAL = 0;
        public static final int ITEM_GEOPUNCH = 1;

        public Adapter(Context context, List<ITimeLog> data) {
            this.context = context;
            this.arrayData = data;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getViewTypeCount() {
            // Two layouts, so the list only hands back a recycled row of the same type, which lets
            // getView inflate by type only when convertView is null.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).getIsGeo() ? ITEM_GEOPUNCH : ITEM_NORMAL;
        }

        @Override
        public int getCount() {
            return arrayData.size();
        }

        @Override
        public ITimeLog getItem(int position) {
            return arrayData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            if (convertView == null) {
                // Plain punches use the time-log row layout, and geo punches use the virtual punch
                // layout.
                if (type == ITEM_NORMAL)
                    convertView = inflater.inflate(
                            R.layout.my_timelog_list_item, parent, false);
                else
                    convertView = inflater.inflate(
                            R.layout.virtual_punch_item, parent, false);
            }
            ITimeLog timeLogs = arrayData.get(position);

            if (type == ITEM_NORMAL) {
                // Plain rows show only the time, formatted in 12-hour form and uppercased.
                ViewHolderMap.getViewHolder(convertView).getTextView(R.id.text_timeLog).setText(DateTimeHelper.HH_MM_12_HOURS
                        .format(timeLogs.getInOutDateTime()).toUpperCase());
            } else {
                ViewHolderMap holderMap = ViewHolderMap.getViewHolder(convertView);
                holderMap.getTextView(R.id.text_timeLog).setText(DateTimeHelper.HH_MM_12_HOURS
                        .format(timeLogs.getInOutDateTime()).toUpperCase());
                // Geo rows add a punch label, the address (with Unknown when it is null or empty),
                // and optional remarks.
                holderMap.getTextView(R.id.textPunchType).setText(timeLogs.getInOut() == IN_OUT_PUNCH_IN
                        ? "Punch In"
                        : "Punch Out");
                holderMap.getTextView(R.id.textPunchAddress).setText(
                        StringUtil.isNullOrEmpty(timeLogs.getAddress()) ? "Unknown" : timeLogs.getAddress());
                // Remarks show a bold label followed by the text; when the remark is empty, the
                // view is hidden so a recycled row drops old remarks.
                if (!StringUtil.isNullOrEmpty(timeLogs.getRemark())) {
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    builder.append(Html.fromHtml("<b>Remarks:</b>"));
                    builder.append(" " + timeLogs.getRemark());
                    holderMap.getTextView(R.id.textRemarks).setText(builder);
                    holderMap.getTextView(R.id.textRemarks).setVisibility(View.VISIBLE);
                } else {
                    holderMap.getTextView(R.id.textRemarks).setVisibility(View.GONE);
                }
                // The location button is hidden only when the absolute latitude and longitude and
                // the accuracy are all below 1e-9. A fix of 0, 0 with accuracy 0 hides it, while a
                // latitude of 0.5 shows it.
                if (Math.abs(timeLogs.getLatitude()) < 1e-9 && Math.abs(timeLogs.getLongitude()) < 1e-9
                        && timeLogs.getAccuracy() < 1e-9) {
                    holderMap.getView(R.id.buttonLocation).setVisibility(View.GONE);
                } else {
                    holderMap.getView(R.id.buttonLocation).setVisibility(View.VISIBLE);
                }
                // Stores the row position on the button on every bind, because a recycled button
                // can belong to a different row; onClick reads it back.
                Util.setPositionForView(holderMap.getView(R.id.buttonLocation), position);
                holderMap.getView(R.id.buttonLocation).setOnClickListener(this);
            }
            // Even positions use even_list_color and odd positions odd_list_color; the colour is
            // set on every bind because a recycled row may come from a position of the other
            // parity.
            if (position % 2 == 0)
                convertView.setBackgroundColor(context.getResources().getColor(R.color.even_list_color));
            else
                convertView.setBackgroundColor(context.getResources().getColor(R.color.odd_list_color));
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Only a non-negative position read back from the button is acted on.
            int position = Util.getPositionFromView(v);
            if (position >= 0) {
                ITimeLog data = arrayData.get(position);
                // Builds a map intent for the punch's coordinates, labelled with the punch time in
                // TimeFormat.
                Intent geoIntent = MapHelper.showLocationIntent(data.getLatitude(),
                        data.getLongitude(), DateTimeHelper.TimeFormat.format(data.getInOutDateTime()));
                try {
                    // Any exception from starting the activity is logged rather than propagated.
                    this.context.startActivity(geoIntent);
                } catch (Exception e) {
                    Log.e(TAG, "getAttendanceEventType(): ", e);
                }
            }
        }
    }
}
