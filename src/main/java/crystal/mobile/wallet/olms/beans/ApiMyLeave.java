/*
 * Represents one of the employee's own leave requests in two roles: as a row that is synced from
 * the leave web service and stored in the wallet database, and as a dashboard card. Gson fills the
 * fields named by SerializedName, and the database layer persists the FieldName fields.
 * NonDatabaseField members are lazy caches built from stored strings, or flags that live only on
 * the instance. During a save, onBeforeSave compares the stored copy with this one and sets
 * isNotification, which onChanged reads, so both must run on the same instance in that order. The
 * card methods render the header, the status subheader, the body and the footer from these fields.
 */
package crystal.mobile.wallet.olms.beans;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.beans.Attachment;
import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.models.CardDismissal;
import crystal.mobile.wallet.core.db.IDatabaseHelper;
import crystal.mobile.wallet.core.db.annotations.FieldName;
import crystal.mobile.wallet.core.db.annotations.FieldVersion;
import crystal.mobile.wallet.core.db.annotations.IsID;
import crystal.mobile.wallet.core.db.annotations.NonDatabaseField;
import crystal.mobile.wallet.core.db.annotations.Table;
import crystal.mobile.wallet.core.sync.FromDateSyncHelper;
import crystal.mobile.wallet.core.sync.IChangeListener;
import crystal.mobile.wallet.core.sync.annotation.Sync;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.core.web.JsonParser;
import crystal.mobile.wallet.notification.NotificationHelper;
import crystal.mobile.wallet.olms.services.LeaveTypeService;
import crystal.mobile.wallet.olms.web.OLMSApiLeaveRequestWebService;
import crystal.mobile.wallet.sync.ManualSync;
import crystal.mobile.wallet.ui.fragments.SettingsFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Syncs through SyncMyLeaves with a from-date helper every 900000 ms, which is 15 minutes. The
 * table does not auto-increment, so the Id from the server is the primary key.
 */
@crystal.mobile.wallet.core.sync.annotation.Module(moduleId = "E4E5B55D-9734-4A01-9E93-534F94994E5D", defaultSync = false)
@Sync(syncID = ApiMyLeave.$TYPE, methodName = "SyncMyLeaves", webService = OLMSApiLeaveRequestWebService.class, syncHelper = FromDateSyncHelper.class, isSecure = true, syncEvery = 900000L)
@Table(name = ApiMyLeave.$TYPE, dataSet = WalletDatabase.class, autoIncrementID = false, version = 1)
public class ApiMyLeave extends AbstractDashboardCard implements ILeaveRequest, IChangeListener<ApiMyLeave> {
    /**
     * One constant serves as both the sync id and the table name, so changing it renames both.
     */
    public static final String $TYPE = "ApiMyLeave";
	
	@FieldName("IsDismissed")
	@FieldVersion(version = 9)
	private Boolean IsDismissed;
	
	/**
	 * A null value counts as not dismissed, so callers always get a non-null Boolean.
	 */
	public Boolean getIsDismissed() {
		return IsDismissed == null ? false : IsDismissed;
	}
	
	public void setIsDismissed(Boolean value) {
		IsDismissed = value;
	}
	
	/**
	 * This is the key that onBeforeSave passes to getItem to find the copy already stored for this
	 * request.
	 */
	@SerializedName("Id")
	@FieldName("Id")
	@IsID
	private Integer Id;
	@SerializedName("EmployeeId")
	@FieldName("EmployeeId")
	private Integer EmployeeId;
	@SerializedName("LeaveEntryId")
	@FieldName("LeaveEntryId")
	private Integer LeaveEntryId;
	@SerializedName("LeaveDetailsId")
	@FieldName("LeaveDetailsId")
	private Integer LeaveDetailsId;
	@SerializedName("LeaveDefinitionId")
	@FieldName("LeaveDefinitionId")
	private Integer LeaveDefinitionId;
	@SerializedName("FromDate")
	@FieldName("FromDate")
	private Date FromDate;
	@SerializedName("ToDate")
	@FieldName("ToDate")
	private Date ToDate;
	
	@Override
    public Integer getId() {
		return Id;
	}
	@Override
    public Integer getLeaveDetailsId() {
		return LeaveDetailsId;	
	}
	@Override
    public Integer getLeaveDefinitionId() {
		return LeaveDefinitionId;
	}
	@Override
    public Date getFromDate() {
		return FromDate;
	}
	@Override
    public Date getToDate() {
		return ToDate;
	}
	@Override
    public String getFromDayType() {
		return FromDayType;
	}
	@Override
    public String getToDayType() {
		return ToDayType;
	}
	@SerializedName("FromDayType")
	@FieldName("FromDayType")
	private String FromDayType;
	@SerializedName("ToDayType")
	@FieldName("ToDayType")
	private String ToDayType;
	@SerializedName("LeaveDays")
	@FieldName("LeaveDays")
	private Double LeaveDays;
	
	@Override
    public Double getLeaveDays() {
		return LeaveDays;
	}
	@Override
    public String getStatus() {
		return Status;
	}
	@Override
    public String getType() {
		return Type;
	}
	
	public Integer getEmployeeId() {
		return EmployeeId;
	}
	public Integer getLeaveEntryId() {
		return LeaveEntryId;
	}
	@Override
    public String getRejectReason() {
		return RejectReason;
	}
		
	
	/**
	 * The RequestedCancel and Cancelled fields are primitives, so a missing JSON value reads as
	 * false instead of null.
	 */
	public boolean isRequestedCancel(){
		return RequestedCancel;
	}
	
	public boolean isCancelled(){
		return Cancelled;
	}
	
	public String getLTA(){
		return LTA;
	}
	@Override
    public String getReason() {
		return Reason;
	}
	public void setEmployeeId(Integer value) {
		EmployeeId = value;
	}
	public void setId(Integer value) {
		Id = value;
	}
	public void setLeaveEntryId(Integer value) {
		LeaveEntryId = value;
	}
	public void setLeaveDetailsId(Integer value) {
		LeaveDetailsId = value;
	}
	public void setLeaveDefinitionId(Integer value) {
		LeaveDefinitionId = value;
	}
	public void setFromDate(Date value) {
		FromDate = value;
	}
	public void setToDate(Date value) {
		ToDate = value;
	}
	public void setFromDayType(String value) {
		FromDayType = value;
	}
	public void setToDayType(String value) {
		ToDayType = value;
	}
	public void setLeaveDays(Double value) {
		LeaveDays = value;
	}
	public void setStatus(String value) {
		Status = value;
	}
	public void setRejectReason(String value) {
		RejectReason = value;
	}
	/**
	 * The CompOffGroupId field is a nullable Integer, but getCompOffGroupId unboxes it, so it must
	 * be set before that getter is called.
	 */
	public void setCompOffGroupId(Integer value) {
		CompOffGroupId = value;
	}
	
	public void setRequestedCancel(boolean value){
		RequestedCancel = value;
	}
	public void setCancelled(boolean value){
		Cancelled = value;
	}
	public void setLTA(String value){
		LTA = value;
	}
	
	/**
	 * This sets only the raw JSON text; a list already cached by getSplits is not rebuilt.
	 */
	public void setSplits(String value){
		Splits = value;
	}
	public void setReason(String value){
		Reason = value;
	}
	@SerializedName("Type")
	@FieldName("Type")
	private String Type;
	@SerializedName("Status")
	@FieldName("Status")
	private String Status;	
	@SerializedName("RejectReason")
	@FieldName("RejectReason")
	private String RejectReason;
	@SerializedName("CompOffGroupId")
	@FieldName("CompOffGroupId")
	private Integer CompOffGroupId;
	@SerializedName("RequestedCancel")
	@FieldName("RequestedCancel")
	private boolean RequestedCancel;
	@SerializedName("Cancelled")
	@FieldName("Cancelled")
	private boolean Cancelled;
	@SerializedName("LTA")
	@FieldName("LTA")
	private String LTA;
	
	@SerializedName("Splits")
	@FieldName("Splits")
	private String Splits;
	
	@FieldName("Reason")
	@FieldVersion(version = 4)
	@SerializedName("Reason")
	private String Reason;
		
	/**
	 * Filled from Status on the first call to getLeaveStatus and kept after that.
	 */
	@NonDatabaseField
	private RequestStatusEnum leaveStatus;
	
	@NonDatabaseField
	private LeaveDayTypeEnum leaveDayType;
	
	/**
	 * Set only through setLeaveType; nothing in this class loads it from the database.
	 */
	@NonDatabaseField
	private ApiLeaveType leaveType = null;
	
	/**
	 * Parses Status once and caches the result, so a later setStatus is not reflected here.
	 * getRequestStatus parses on every call instead.
	 */
	@Override
    public RequestStatusEnum getLeaveStatus() {
		if (leaveStatus == null) {
			leaveStatus = RequestStatusEnum.getLeaveStatus(Status);
		}
		return leaveStatus;
	}
    /**
     * Uses whichever day type is set when only one of them is. When both are set, or neither,
     * FromDayType wins; for example, FromDayType set and ToDayType null gives FromDayType. The
     * result is cached like leaveStatus.
     */
    public LeaveDayTypeEnum getLeaveDayType() {
        if (leaveDayType == null) {
            if (FromDayType != null && ToDayType == null) {
                leaveDayType = LeaveDayTypeEnum.getLeaveDayType(FromDayType);
            } else if (ToDayType != null && FromDayType == null) {
                leaveDayType = LeaveDayTypeEnum.getLeaveDayType(ToDayType);
            } else {
                leaveDayType = LeaveDayTypeEnum.getLeaveDayType(FromDayType);
            }
        }
        return leaveDayType;
    }
    /**
     * Integer.toString unboxes CompOffGroupId, so a request without a comp-off group throws
     * NullPointerException here.
     */
    @Override
    public String getCompOffGroupId() {
        return Integer.toString(CompOffGroupId);
    }

    // Moves the calendar to the first day of its month, then back to the Monday on or before it
    public static Date getFromDate(Calendar cal) {
        // Changes the passed Calendar itself, so the caller's instance ends on the returned date.
        cal.set(Calendar.DATE, 1);
        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            cal.add(Calendar.DATE, -6);
        } else if (cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            // Calendar counts SUNDAY as 1 and MONDAY as 2, which is why Sunday needs its own case
            // of -6. For any other day the shift is MONDAY minus the weekday; a Thursday (5) moves
            // by -3 and lands on Monday.
            cal.add(Calendar.DATE, -cal.get(Calendar.DAY_OF_WEEK) + Calendar.MONDAY);
        }
        return cal.getTime();
    }

    /**
     * Goes back two months from today, then to the Monday on or before the first of that month. If
     * that first day is a Wednesday, the result is the Monday two days earlier, which falls in the
     * month before.
     */
    public static Date getDefaultFromDate() {
        Calendar cal = Calendar.getInstance();
        DateTimeHelper.getDatePart(cal);
        cal.add(Calendar.MONTH, -2);
        return getFromDate(cal);
    }

	public void setLeaveType(ApiLeaveType leaveType) {
		this.leaveType = leaveType;
	}
	
	@Override
    public ApiLeaveType getLeaveType() {
		return leaveType;
	}
	
	@Override
	public void onBeforeSave(Context context, crystal.mobile.wallet.core.db.IDatabaseHelper<ApiMyLeave> databaseHelper, SQLiteDatabase db) {
	    // Until the first sync has finished, nothing is compared and isNotification keeps its
	    // current value.
	    if (!ManualSync.firstSyncDone(context))
	        return;
        ILeaveRequest request = databaseHelper.getItem(db, getId());
        // A request with no stored copy is new, so it never raises a status-change notification.
        if (request == null)
            return;
        // Cleared before the checks, so the flag ends up true only when the conditions below hold
        // during this save.
        isNotification = false;
        boolean showEmployeeNotification = SettingsFragment.isShowEmployeeNotificationEnabled(context);
        boolean leaveNotification = SettingsFragment.isEmployeeLeaveNotificationEnabled(context);
        if(showEmployeeNotification && leaveNotification) {
        	// Notifies only when the status moved away from the stored one to a non-PENDING value
        	// and both employee notification settings are on. A save that leaves the status
        	// unchanged does not notify.
        	if (request.getLeaveStatus() != this.getLeaveStatus() && this.getLeaveStatus() != RequestStatusEnum.PENDING)
        			isNotification=true;
        }
    }

    @NonDatabaseField
	boolean isNotification=false;
    @Override
    public void onChanged(Context context, IDatabaseHelper<ApiMyLeave> databaseHelper, SQLiteDatabase db) {
        // Depends on onBeforeSave having run on this same instance during the save.
        if (isNotification) {
            this.leaveType = this.getLeaveType();
            showNotification(context);
        }
    }

    /**
     * Uses getId as the notification id. The text holds the from and to dates and
     * getRequestStatus, which is parsed fresh from Status rather than taken from the cache.
     */
    public void showNotification(Context context) {
        NotificationHelper.showNotification(context, getId(), "leave", "crystal.mobile.wallet.action.LEAVE_APPROVED",
                "Your Leave status ",
                DateTimeHelper.MMM_DD_YYYY.format(getFromDate()) + " to " +  DateTimeHelper.MMM_DD_YYYY.format(getToDate()) + " is " + getRequestStatus().toString(),
                "Your Leave is " + getRequestStatus().toString());
    }

    @NonDatabaseField
    private List<ApiLeaveSplit> _Splits;
    /**
     * Parses the Splits JSON once and caches the list. Any exception from the parser leaves an
     * empty list in the cache, so callers always get a non-null list.
     */
    public List<ApiLeaveSplit> getSplits() {
        if (_Splits == null) {
            try {
                _Splits = (List<ApiLeaveSplit>) new JsonParser().getObject(Splits);
            } catch (Exception ex) {
                _Splits = new ArrayList<ApiLeaveSplit>();
            }
        }
        return _Splits;
    }
    // card
    @Override
    public int getViewId() {
        return 4;
    }
    @Override
    public String getHeader(Context context) {
        return "Leave";
    }
    /**
     * Picks the styling by status: approved uses one colour, intermediate statuses use no markup,
     * and every other status uses a second colour. A null result becomes an empty string.
     */
    @Override
    public String getSubHeader() {
        String subHeader;
        if (getRequestStatus().isApproved()) {
            subHeader = Html.fromHtml("<font color=\"#00FF00\"><b>" + getRequestStatus().getToString() + "</b></font>").toString();
        } else if (getRequestStatus().isIntermediate()) {
            subHeader = getRequestStatus().getToString();
        } else {
            subHeader = Html.fromHtml("<font color=\"#FF0000\"><b>" + getRequestStatus().getToString() + "</b></font>").toString();
        }
        return subHeader == null ? "" : subHeader;
    }

    /**
     * Reads Status on every call, so it follows setStatus, unlike getLeaveStatus.
     */
    public RequestStatusEnum getRequestStatus() {
        return RequestStatusEnum.getLeaveStatus(getStatus());
    }

    /**
     * Always null, so callers of this overload must handle a missing leave type.
     */
    @Override
    public ApiLeaveType getLeaveType(Context context) {
        return null;
    }
    @Override
    public Boolean isLastManager() {
        return null;
    }

    /**
     * Stored as raw JSON text; getAttachments turns it into a list.
     */
    @SerializedName("Attachments")
    @FieldName("Attachments")
    @FieldVersion(version = 22)
    private String Attachments;
    @NonDatabaseField
    private List<Attachment> _Attachments;

    @Override
    public int getItemTypeId() {
        return 11;
    }
    /**
     * Same rule as getSplits: parsed once and cached, with an empty list after any parse failure.
     */
    public List<Attachment> getAttachments() {
        if (_Attachments == null) {
            try {
                _Attachments = (List<Attachment>) new JsonParser().getObject(Attachments);
            } catch (Exception ex) {
                _Attachments = new ArrayList<Attachment>();
            }
        }
        return _Attachments;
    }
    @Override
    public void onDismiss() {
    }
    @Override
    public void mailWish(Context context, CardDismissal cardDismissal) {

    }
    @Override
    public void onClick(Context context) {
    }
    @Override
    public View getBody(Context context, LayoutInflater inflater, ViewGroup root, CardDismissal cardDismissal) {
        // With a non-null root, inflate attaches the layout to root and returns root, so the
        // lookups below search the whole root.
        View bodyHolder = inflater.inflate(R.layout.dashboard_request_body, root);

        TextView txtLeaveType = (TextView) bodyHolder.findViewById(R.id.leave_type);
        TextView txtLeaveDays = (TextView) bodyHolder.findViewById(R.id.leave_days);
        TextView txtDateAndTypeFrom = (TextView) bodyHolder.findViewById(R.id.textFromDateAndType);
        TextView txtDateAndTypeTo = (TextView) bodyHolder.findViewById(R.id.textToDateAndType);
        LeaveTypeService service = new LeaveTypeService(context);
        // The description comes from the leave type service by LeaveDefinitionId. If no type is
        // found, the text view keeps its layout default.
        ApiLeaveType type = service.getLeaveType(null, getLeaveDefinitionId());
        if (type != null) {
            txtLeaveType.setText(type.getDescription());
        }
        // A null LeaveDays is shown as the text "null", because String.valueOf receives a boxed
        // value.
        txtLeaveDays.setText(String.valueOf(getLeaveDays()));
        // A date row is filled only when its date is present. The end row shows ToDayType when it
        // is set, and otherwise the value from getLeaveDayType.
        if(getFromDate()!=null) {
            String date = DateTimeHelper.DATE_FORMAT.format(getFromDate()) + " (" + getLeaveDayType().toString() + ")";
            txtDateAndTypeFrom.setText(date);
        }
        if(getToDate()!=null) {
            String dateTo = DateTimeHelper.DATE_FORMAT.format(getToDate()) + " (" + (ToDayType != null ? LeaveDayTypeEnum.getLeaveDayType(ToDayType) : getLeaveDayType()).toString() + ")";
            txtDateAndTypeTo.setText(dateTo);
        }
        return bodyHolder;
    }
    @Override
    public View getFooter(Context context, ViewGroup root) {
        LayoutInflater layoutInflater = (LayoutInflater.from(context));
        View footerHolder = layoutInflater.inflate(R.layout.dashboard_request_footer, root);
        TextView textReason = (TextView)footerHolder.findViewById(R.id.textReason);
        TextView textRejectReason = (TextView)footerHolder.findViewById(R.id.textRejectReason);

        // Each reason line is made visible only when its text is present; otherwise it keeps the
        // visibility set in the footer layout.
        if(!StringUtil.isNullOrEmpty(getReason())) {
            textReason.setVisibility(View.VISIBLE);
            textReason.setText(context.getResources().getString(R.string.reason_label) + ": " + getReason());
        }
        if(!StringUtil.isNullOrEmpty(getRejectReason())) {
            textRejectReason.setVisibility(View.VISIBLE);
            textRejectReason.setText(context.getResources().getString(R.string.rejected_reason_label) + ": " + getRejectReason());
        }

        return footerHolder;
    }
}
