/*
 * Represents one of the user's own excess-time requests as a synced, locally stored record that
 * also renders as a dashboard card. During a save, onBeforeSave compares the incoming status with
 * the stored row and sets isNotification, and onChanged then shows a notification if that flag is
 * set, so both must be called in that order on the same instance. getBody reads the request's JSON
 * payload through getRequestData, which parses it once and caches it, and then lists the first
 * block's excess-time entries and conversions. The static date helpers compute month-based bounds
 * that begin on a Monday.
 */
package crystal.mobile.wallet.timeattendance.beans.excesstime;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.models.CardDismissal;
import crystal.mobile.wallet.core.db.IDatabaseHelper;
import crystal.mobile.wallet.core.db.annotations.FieldName;
import crystal.mobile.wallet.core.db.annotations.IsID;
import crystal.mobile.wallet.core.db.annotations.IsSubID;
import crystal.mobile.wallet.core.db.annotations.NonDatabaseField;
import crystal.mobile.wallet.core.db.annotations.Table;
import crystal.mobile.wallet.core.sync.FromToDateSyncHelper;
import crystal.mobile.wallet.core.sync.IChangeListener;
import crystal.mobile.wallet.core.sync.annotation.Module;
import crystal.mobile.wallet.core.sync.annotation.Sync;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.web.JsonParser;
import crystal.mobile.wallet.notification.NotificationHelper;
import crystal.mobile.wallet.sync.ManualSync;
import crystal.mobile.wallet.timeattendance.beans.EventRequestStatusEnum;
import crystal.mobile.wallet.timeattendance.service.AttendanceEventService;
import crystal.mobile.wallet.timeattendance.web.AttendanceExcessTimeWebService;
import crystal.mobile.wallet.ui.fragments.SettingsFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * One instance serves as table row, dashboard card and change listener at once, so the fetched
 * values and the isNotification flag travel on the same object between the save callbacks.
 */
@Table(name = "AttendanceMyExcessTime", autoIncrementID = true, dataSet = WalletDatabase.class, version = 45)
@Sync(methodName = "SyncMyExcessTimeEntries", webService = AttendanceExcessTimeWebService.class, syncHelper = FromToDateSyncHelper.class, syncID = "ApiMyExcessTimeSync", syncEvery = 5 * 60 * 1000, isSecure = true)
@Module(defaultSync = false, moduleId = "ff1c1a44-2cf6-4335-9c76-4c9fea003a8e")
public class ApiAttendanceMyExcessTime extends AbstractDashboardCard implements IExcessTime, IChangeListener<ApiExcessTimeApproval> {
    public static final String $TYPE = "ApiMyExcessTimeEntryModel";

    @IsID
    private int _id;
    /**
     * Marked as sub-ID and used by onBeforeSave to find the stored copy of this request; if it
     * differs between syncs, no stored row matches and no status-change notification is raised.
     */
    @IsSubID
    @SerializedName("ExcessTimeApprovalId")
    @FieldName("ExcessTimeApprovalId")
    private String ExcessTimeApprovalId;
    @SerializedName("AssociateId")
    @FieldName("AssociateId")
    private int AssociateId;
    @SerializedName("RequestedMins")
    @FieldName("RequestedMins")
    private int RequestedMins;
    @SerializedName("EntryBy")
    @FieldName("EntryBy")
    private int EntryBy;
    @SerializedName("Status")
    @FieldName("Status")
    private int Status;
    @SerializedName("IsSelfEntry")
    @FieldName("IsSelfEntry")
    private boolean IsSelfEntry;
    @SerializedName("CanApprove")
    @FieldName("CanApprove")
    private boolean CanApprove;
    @SerializedName("CanForward")
    @FieldName("CanForward")
    private boolean CanForward;
    @SerializedName("WorkflowType")
    @FieldName("WorkflowType")
    private int WorkflowType;
    /**
     * Raw JSON text of the request details; getRequestData turns it into _RequestData.
     */
    @SerializedName("RequestDataModel")
    @FieldName("RequestDataModel")
    private String RequestDataModel;
    /**
     * getSubHeader calls methods on this value, so it must be non-null whenever the card header is
     * built; it also forms the notification text.
     */
    @SerializedName("StatusName")
    @FieldName("StatusName")
    private String StatusName;
    @SerializedName("Associate")
    @FieldName("Associate")
    private String Associate;
    /**
     * getBody formats this value directly, so it must be set before the card body is built.
     */
    @SerializedName("AppliedDate")
    @FieldName("AppliedDate")
    private Date AppliedDate;
    @SerializedName("NO_OverTime")
    @FieldName("NO_OverTime")
    private int NO_OverTime;
    @SerializedName("AssociateCode")
    @FieldName("AssociateCode")
    private String AssociateCode;
    @SerializedName("AssociateName")
    @FieldName("AssociateName")
    private String AssociateName;
    @SerializedName("IsRequestRemarksMandatory")
    @FieldName("IsRequestRemarksMandatory")
    private boolean IsRequestRemarksMandatory;
    @SerializedName("EntryType")
    @FieldName("EntryType")
    private int EntryType;
    @SerializedName("Remarks")
    @FieldName("Remarks")
    private String Remarks;
    @SerializedName("RejectionRemarks")
    @FieldName("RejectionRemarks")
    private String RejectionRemarks;

    /**
     * Parsed form of RequestDataModel, filled lazily and kept out of the table.
     */
    @NonDatabaseField
    private ApiRequestDataModel _RequestData;
    /**
     * Set by onBeforeSave and read by onChanged; since it is not stored, the decision only
     * survives on the instance being saved.
     */
    @NonDatabaseField
    private boolean isNotification;

    /**
     * Takes today, steps back one month and aligns the result with getFromDate, so it returns the
     * Monday on or before the first of the previous month.
     */
    public static Date getDefaultFromDate() {
        Calendar c = Calendar.getInstance();
        DateTimeHelper.getDatePart(c);
        c.add(Calendar.MONTH, -1);
        return getFromDate(c);
    }

    /**
     * Changes the passed calendar in place and returns the Monday on or before the first of its
     * month, leaving the time-of-day fields as the caller set them. Calendar.SUNDAY is 1 and
     * MONDAY is 2, so Sunday needs its own -6 step, while any other weekday d moves by 2 - d days;
     * a Thursday (5) goes back 3 days.
     */
    public static Date getFromDate(Calendar c) {
        //Get First Day of Month
        c.set(Calendar.DATE, 1);

        //Move back to the Monday of that week
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
            c.add(Calendar.DATE, -6);
        else if (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
            c.add(Calendar.DATE, -c.get(Calendar.DAY_OF_WEEK) + Calendar.MONDAY);

        return c.getTime();
    }

    /**
     * Aligns the calendar the same way as getFromDate, then adds 42 days, so the result is also a
     * Monday, six weeks later. If the first of the month is a Saturday (7), the start moves back 5
     * days and the result lands 37 days after the first.
     */
    public static Date getToDate(Calendar c) {
        //Get First Day of Month
        c.set(Calendar.DATE, 1);

        //Move back to the Monday of that week
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
            c.add(Calendar.DATE, -6);
        else if (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
            c.add(Calendar.DATE, -c.get(Calendar.DAY_OF_WEEK) + Calendar.MONDAY);

        //Add 42 days to the date to select 6 weeks
        c.add(Calendar.DATE, 6 * 7);
        return c.getTime();
    }

    /**
     * Applies getToDate to the current month. The aligned start is at most 6 days before the 1st,
     * so the result is at least 36 days after it and therefore past the end of any month. Together
     * with getDefaultFromDate, the range spans the previous and current months.
     */
    public static Date getDefaultToDate() {
        Calendar c = Calendar.getInstance();
        DateTimeHelper.getDatePart(c);
        return getToDate(c);
    }

    @Override
    public int getAssociateId() {
        return AssociateId;
    }

    public void setAssociateId(int associateId) {
        AssociateId = associateId;
    }

    @Override
    public int getRequestedMins() {
        return RequestedMins;
    }

    public void setRequestedMins(int requestedMins) {
        RequestedMins = requestedMins;
    }

    @Override
    public int getEntryBy() {
        return EntryBy;
    }

    public void setEntryBy(int entryBy) {
        EntryBy = entryBy;
    }

    @Override
    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    @Override
    public boolean isSelfEntry() {
        return IsSelfEntry;
    }

    public void setSelfEntry(boolean selfEntry) {
        IsSelfEntry = selfEntry;
    }

    @Override
    public boolean isCanApprove() {
        return CanApprove;
    }

    public void setCanApprove(boolean canApprove) {
        CanApprove = canApprove;
    }

    @Override
    public boolean isCanForward() {
        return CanForward;
    }

    public void setCanForward(boolean canForward) {
        CanForward = canForward;
    }

    @Override
    public int getWorkflowType() {
        return WorkflowType;
    }

    public void setWorkflowType(int workflowType) {
        WorkflowType = workflowType;
    }

    @Override
    public String getRequestDataModel() {
        return RequestDataModel;
    }

    public void setRequestDataModel(String requestDataModel) {
        RequestDataModel = requestDataModel;
    }

    @Override
    public String getStatusName() {
        return StatusName;
    }

    public void setStatusName(String statusName) {
        StatusName = statusName;
    }

    @Override
    public String getAssociate() {
        return Associate;
    }

    public void setAssociate(String associate) {
        Associate = associate;
    }

    public Date getAppliedDate() {
        return AppliedDate;
    }

    public void setAppliedDate(Date appliedDate) {
        AppliedDate = appliedDate;
    }

    @Override
    public int getNO_OverTime() {
        return NO_OverTime;
    }

    public void setNO_OverTime(int NO_OverTime) {
        this.NO_OverTime = NO_OverTime;
    }

    @Override
    public boolean isRequestRemarksMandatory() {
        return IsRequestRemarksMandatory;
    }

    public void setRequestRemarksMandatory(boolean IsRequestRemarksMandatory) {
        this.IsRequestRemarksMandatory = IsRequestRemarksMandatory;
    }

    @Override
    public int getEntryType() {
        return EntryType;
    }

    public void setEntryType(int EntryType) {
        this.EntryType = EntryType;
    }

    @Override
    public String getAssociateCode() {
        return AssociateCode;
    }

    public void setAssociateCode(String AssociateCode) {
        this.AssociateCode = AssociateCode;
    }

    @Override
    public String getAssociateName() {
        return AssociateName;
    }

    public void setAssociateName(String AssociateName) {
        this.AssociateName = AssociateName;
    }

    /**
     * Parses RequestDataModel on the first call only and caches the object; any exception from
     * parsing or the cast yields a new empty ApiRequestDataModel instead. Calling
     * setRequestDataModel afterwards does not clear the cache.
     */
    public ApiRequestDataModel getRequestData() {
        if (_RequestData == null) {
            try {
                _RequestData = (ApiRequestDataModel) new JsonParser().getObject(RequestDataModel);
            } catch (Exception ex) {
                _RequestData = new ApiRequestDataModel();
            }
        }
        return _RequestData;
    }

    @Override
    public int get_id() {
        return 0;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    @Override
    public String getExcessTimeApprovalId() {
        return ExcessTimeApprovalId;
    }

    public void setExcessTimeApprovalId(String excessTimeApprovalId) {
        ExcessTimeApprovalId = excessTimeApprovalId;
    }

    @Override
    public UUID getApprovalLevelId() {
        return null;
    }

    @Override
    public View getFooter(Context context, ViewGroup container) {
        return null;
    }

    @Override
    public int getItemTypeId() {
        return 32;
    }

    @Override
    public String getHeader(Context context) {
        return "Excess Time";
    }

    /**
     * Approved, Pending and Forwarded are matched ignoring case, but Cancelled only in exact case,
     * so a value like CANCELLED takes the last branch along with the other statuses.
     */
    @Override
    public String getSubHeader() {
        String status = null;
        if (getStatusName().equalsIgnoreCase("Approved")) {
            status = Html.fromHtml("<font color=\"#00FF00\"><b>" + getStatusName() + "</b></font>").toString();
        } else if (getStatusName().equalsIgnoreCase("Pending") || getStatusName().equalsIgnoreCase("Forwarded")) {
            status = getStatusName();
        } else if (getStatusName().equals("Cancelled")) {
            status = Html.fromHtml("<font color=\"#FFFF9900\"><b>" + getStatusName() + "</b></font>").toString();
        } else {
            status = Html.fromHtml("<font color=\"#FF0000\"><b>" + getStatusName() + "</b></font>").toString();
        }

        if (status == null)
            status = "";

        return status;
    }

    /**
     * With a non-null container, LayoutInflater.inflate attaches my_excess_time_request to it and
     * returns the container itself, so the lookups below and the returned view are the container.
     */
    @Override
    public View getBody(Context context, LayoutInflater inflater, ViewGroup container, CardDismissal isDismissed) {
        View view = inflater.inflate(R.layout.my_excess_time_request, container);

        TextView requestDate = (TextView) view.findViewById(R.id.requestDate);
        TextView textRemarks = (TextView) view.findViewById(R.id.textReason);
        TextView textRejectRemarks = (TextView) view.findViewById(R.id.textRejectReason);

        requestDate.setText(DateTimeHelper.DATE_FORMAT.format(getAppliedDate()));

        // Only null hides a remarks view; an empty string still leaves it visible.
        if (getRemarks() != null) {
            textRemarks.setText(getRemarks());
        } else {
            textRemarks.setVisibility(View.GONE);
        }

        if (getRejectionRemarks() != null) {
            textRejectRemarks.setText(getRejectionRemarks());
        } else {
            textRejectRemarks.setVisibility(View.GONE);
        }

        // Only the first element of getBlockData is read, so it must contain at least one block,
        // and any further blocks are not shown.
        ApiRequestDataModel model = getRequestData();
        List<ApiBlockExcessTime> excessTimeData = model.getBlockData().get(0).getExcessTimeData();

        LinearLayout excessTimeLayout = (LinearLayout) view.findViewById(R.id.excessTimeLayout);
        for (ApiBlockExcessTime item : excessTimeData) {
            // Rows are inflated through the Activity's inflater with no parent and added
            // afterwards, so context must be an Activity.
            View excessTime = ((Activity) context).getLayoutInflater().inflate(R.layout.excess_time_data, null);
            TextView entryDate = (TextView) excessTime.findViewById(R.id.entryDate);
            TextView dayType = (TextView) excessTime.findViewById(R.id.dayType);

            entryDate.setText(DateTimeHelper.DATE_FORMAT.format(item.getEntryDate()) + " - " + DateTimeHelper.formatHoursAndMinutes(item.getRequestHours()));

            dayType.setText(item.getDayType());

            excessTimeLayout.addView(excessTime);
        }

        List<ApiBlockConversion> conversionaData = model.getBlockData().get(0).getConversionaData();
        LinearLayout conversionLayout = (LinearLayout) view.findViewById(R.id.conversionLayout);

        for (ApiBlockConversion item : conversionaData) {
            View excessTime = ((Activity) context).getLayoutInflater().inflate(R.layout.excess_time_conversion, null);
            TextView hours = (TextView) excessTime.findViewById(R.id.eventType);

            String eventType;

            // A set EventTypeId is resolved to an event name through a new AttendanceEventService
            // for this row; without one, the conversion's own Name is shown.
            if (item.getEventTypeId() != null) {
                AttendanceEventService attendanceEventService = new AttendanceEventService(context);
                eventType = attendanceEventService.getAttendanceEventType(item.getEventTypeId().toString()).getEventName();
            } else {
                eventType = item.getName();
            }

            // Hourly items with nonzero UsedMins show formatted minutes plus Hour(s); otherwise
            // nonzero UsedDays gives, for example, Name - 2Day(s), with no space before Day(s). An
            // hourly item with 0 minutes but 1 day falls to the day branch, and when both are zero
            // only the name is shown.
            if (item.isHourly() && item.getUsedMins() != 0) {
                hours.setText(eventType + " - " + DateTimeHelper.formatHoursAndMinutes(item.getUsedMins()) + "Hour(s)");
            } else if (item.getUsedDays() != 0) {
                hours.setText(eventType + " - " + item.getUsedDays() + "Day(s)");
            } else {
                hours.setText(eventType);
            }

            conversionLayout.addView(excessTime);
        }

        return view;
    }

    @Override
    public int getViewId() {
        return 0;
    }

    @Override
    public String getPhoto() {
        return null;
    }

    @Override
    public void mailWish(Context context, CardDismissal isDismissed) {

    }

    @Override
    public void onClick(Context context) {

    }

    @Override
    public void onDismiss() {

    }

    /**
     * Runs before the fetched record is saved and decides whether onChanged will notify; until
     * ManualSync.firstSyncDone reports true it returns at once, so no record is flagged.
     */
    @Override
    public void onBeforeSave(Context context, IDatabaseHelper<ApiExcessTimeApproval> dbHelper, SQLiteDatabase database) {
        if (!ManualSync.firstSyncDone(context)) {
            return;
        }

        // Finds the stored row with the same approval id; String.valueOf turns a null id into the
        // text null.
        IExcessTime excessTimeDbItem = dbHelper.getItem(database, "ExcessTimeApprovalId = ?", new String[]{String.valueOf(getExcessTimeApprovalId())}, null);

        // A request with no stored row returns before the flag is reset, so the flag keeps its
        // current value, which is false on a fresh instance.
        if (excessTimeDbItem == null) {
            return;
        }

        isNotification = false;

        // The flag is set only when the employee-notification setting is on, the status differs
        // from the stored one and the new status is not PENDING. For example, a change from stored
        // PENDING to a different status notifies, while a change back to PENDING or an unchanged
        // status does not.
        if (SettingsFragment.isShowEmployeeNotificationEnabled(context)) {
            if (excessTimeDbItem.getStatus() != getStatus()) {
                if (getStatus() != EventRequestStatusEnum.PENDING.getStatus())
                    isNotification = true;
            }
        }
    }

    /**
     * Depends on onBeforeSave having run on this same instance; otherwise isNotification keeps its
     * default false and nothing is shown.
     */
    @Override
    public void onChanged(Context context, IDatabaseHelper<ApiExcessTimeApproval> dbHelper, SQLiteDatabase database) {
        if (isNotification) {
            showNotification(context, database);
        }
    }

    /**
     * The message is "Your excess time request is " plus the status name, e.g. "Your excess time
     * request is Approved", and for that status the last argument becomes ExcessTimeApproved.
     */
    private void showNotification(Context context, SQLiteDatabase database) {
        NotificationHelper.showNotification(context, get_id(),
                "ExcessTime",
                "crystal.mobile.wallet.action.REGULARIZATION_APPROVED",
                "ExcessTime",
                "Your excess time request is " + getStatusName(),
                "ExcessTime" + getStatusName());
    }

    @Override
    public String getBlocks() {
        return null;
    }

    public String getRemarks() {
        return Remarks;
    }

    public void setRemarks(String remarks) {
        this.Remarks = remarks;
    }

    public String getRejectionRemarks() {
        return RejectionRemarks;
    }

    public void setRejectionRemarks(String rejectionRemarks) {
        this.RejectionRemarks = rejectionRemarks;
    }
}
