/*
 * Gson-mapped leave request that adds derived and cached views on top of its raw server fields.
 * getLeaveStatus and getLeaveDayType turn the Status and day-type strings into enums the first
 * time they are asked for and keep the result. getSplits parses the Splits JSON string into
 * ApiLeaveSplit entries once and caches the list. The leave type is not part of the payload:
 * getLeaveType(Context) loads it from the local database by LeaveDefinitionId, or a caller can
 * supply it with setLeaveType, and the no-argument getLeaveType returns whatever was stored last.
 * The static helpers compute a default range start, the Monday on or before the first of the month
 * two months back.
 */
package crystal.mobile.wallet.olms.beans;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.db.DataSetHelper;
import crystal.mobile.wallet.core.db.TableHelper;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.web.JsonParser;
import crystal.mobile.wallet.olms.services.LeaveTypeService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ApiLeave implements ILeaveRequest {

    public static final String $TYPE = "ApiLeave";
    private static final String TAG = "ApiLeave";

    @SerializedName("EmployeeCode")
    private String EmployeeCode;
    @SerializedName("EmployeeName")
    private String EmployeeName;
    @SerializedName("Id")
    private Integer Id;
    @SerializedName("LeaveEntryId")
    private Integer LeaveEntryId;
    @SerializedName("LeaveDetailsId")
    private Integer LeaveDetailsId;
    @SerializedName("LeaveDefinitionId")
    private Integer LeaveDefinitionId;
    @SerializedName("CompOffGroupId")
    private String CompOffGroupId;
    @SerializedName("FromDate")
    private Date FromDate;
    @SerializedName("ToDate")
    private Date ToDate;
    @SerializedName("FromDayType")
    private String FromDayType;
    @SerializedName("ToDayType")
    private String ToDayType;
    @SerializedName("LeaveDays")
    private Double LeaveDays;
    @SerializedName("Status")
    private String Status;
    @SerializedName("RejectReason")
    private String RejectReason;
    @SerializedName("Type")
    private String Type;
    @SerializedName("RequestedCancel")
    private Boolean RequestedCancel;
    @SerializedName("Cancelled")
    private Boolean Cancelled;
    @SerializedName("LTA")
    private String LTA;
    @SerializedName("Reason")
    private String Reason;
    @SerializedName("Splits")
    private String Splits;

    /**
     * Cache for getLeaveDayType; stays null until that method first runs.
     */
    private LeaveDayTypeEnum leaveDayType;
    /**
     * Holds the leave type last loaded by getLeaveType(Context) or set by setLeaveType; it is null
     * until either one runs.
     */
    private ApiLeaveType leaveType = null;

    /**
     * Resolves Status once and keeps it in leaveStatus, declared further down. If the enum lookup
     * returns null, the lookup simply runs again on the next call.
     */
    @Override
    public RequestStatusEnum getLeaveStatus() {
        if (leaveStatus == null) {
            leaveStatus = RequestStatusEnum.getLeaveStatus(Status);
        }
        return leaveStatus;
    }

    /**
     * Picks which day-type string to map. If only one of FromDayType and ToDayType is set, that
     * one is used; if both are set, or both are null, FromDayType is used. For example,
     * FromDayType null with ToDayType "Y" maps "Y", while "X" with "Y" maps "X". The result is
     * cached, so a later change to the strings would not be seen.
     */
    public LeaveDayTypeEnum getLeaveDayType() {
        if (leaveDayType == null) {
            if (FromDayType != null && ToDayType == null)
                leaveDayType = LeaveDayTypeEnum.getLeaveDayType(FromDayType);
            else if (ToDayType != null && FromDayType == null)
                leaveDayType = LeaveDayTypeEnum.getLeaveDayType(ToDayType);
            else
                leaveDayType = LeaveDayTypeEnum.getLeaveDayType(FromDayType);
        }
        return leaveDayType;
    }

    private RequestStatusEnum leaveStatus;
    private List<ApiLeaveSplit> _Splits;

    /**
     * Changes the passed calendar in place: it moves to day 1 of the month, then back to the
     * Monday on or before it, and leaves the time of day untouched. With SUNDAY=1 and MONDAY=2, a
     * 1st falling on a Wednesday (4) moves by -4+2 = -2 days to Monday. A Sunday needs its own
     * branch, because the same formula would give +1 and land on the next day.
     */
    public static Date getFromDate(Calendar cal) {
        cal.set(Calendar.DAY_OF_MONTH, 1);
        if (cal.get(Calendar.DAY_OF_WEEK) == cal.SUNDAY)
            cal.add(Calendar.DAY_OF_MONTH, -6);
        else if (cal.get(Calendar.DAY_OF_WEEK) != cal.MONDAY)
            cal.add(Calendar.DAY_OF_MONTH, -cal.get(Calendar.DAY_OF_WEEK) + cal.MONDAY);
        return cal.getTime();
    }

    /**
     * Starts from now, passes the calendar through DateTimeHelper.getDatePart, steps back two
     * months, and then aligns to the Monday on or before the 1st. For any date in May, the result
     * is the Monday on or before March 1.
     */
    public static Date getDefaultFromDate() {
        Calendar cal = Calendar.getInstance();
        DateTimeHelper.getDatePart(cal);
        cal.add(Calendar.MONTH, -2);
        return getFromDate(cal);
    }

    /**
     * Parses the Splits JSON string only once and caches the result in _Splits. An IOException
     * gives an empty list instead, and that empty list is cached too, so the parse is never
     * retried. The unchecked cast relies on JsonParser returning ApiLeaveSplit items.
     */
    public List<ApiLeaveSplit> getSplits() {
        if (_Splits == null) {
            try {
                _Splits = (List<ApiLeaveSplit>) new JsonParser().getObject(Splits);
            } catch (IOException e) {
                _Splits = new ArrayList<ApiLeaveSplit>();
            }
        }
        return _Splits;
    }

    /**
     * Unlike getLeaveStatus, this method recomputes the enum on every call.
     */
    public RequestStatusEnum getRequestStatus() {
        return RequestStatusEnum.getLeaveStatus(getStatus());
    }

    /**
     * @return The EmployeeCode
     */
    public String getEmployeeCode() {
        return EmployeeCode;
    }

    /**
     * @return The EmployeeName
     */
    public String getEmployeeName() {
        return EmployeeName;
    }

    /**
     * @return The Id
     */
    @Override
    public Integer getId() {
        return Id;
    }

    /**
     * @return The LeaveEntryId
     */
    public Integer getLeaveEntryId() {
        return LeaveEntryId;
    }

    /**
     * @return The LeaveDetailsId
     */
    @Override
    public Integer getLeaveDetailsId() {
        return LeaveDetailsId;
    }

    /**
     * @return The LeaveDefinitionId
     */
    @Override
    public Integer getLeaveDefinitionId() {
        return LeaveDefinitionId;
    }

    /**
     * @return The FromDate
     */
    @Override
    public Date getFromDate() {
        return FromDate;
    }

    /**
     * @return The ToDate
     */
    @Override
    public Date getToDate() {
        return ToDate;
    }

    /**
     * @return The FromDayType
     */
    @Override
    public String getFromDayType() {
        return FromDayType;
    }

    /**
     * @return The ToDayType
     */
    @Override
    public String getToDayType() {
        return ToDayType;
    }

    /**
     * @return The LeaveDays
     */
    @Override
    public Double getLeaveDays() {
        return LeaveDays;
    }

    /**
     * @return The Status
     */
    @Override
    public String getStatus() {
        return Status;
    }

    /**
     * @return The RejectReason
     */
    @Override
    public String getRejectReason() {
        return RejectReason;
    }

    /**
     * @return The Type
     */
    @Override
    public String getType() {
        return Type;
    }

    /**
     * @return The RequestedCancel
     */
    public Boolean getRequestedCancel() {
        return RequestedCancel;
    }

    /**
     * @return The Cancelled
     */
    public Boolean getCancelled() {
        return Cancelled;
    }

    /**
     * @return The LTA
     */
    public String getLTA() {
        return LTA;
    }

    /**
     * @return The Reason
     */
    @Override
    public String getReason() {
        return Reason;
    }

    @Override
    public String getCompOffGroupId() {
        return CompOffGroupId;
    }


    /**
     * Opens a readable database through a table helper for WalletDatabase and asks
     * LeaveTypeService for the row matching this leave's LeaveDefinitionId. The result is stored
     * in leaveType, so the no-argument getLeaveType returns it later. Any exception is logged and
     * swallowed, which leaves leaveType at its earlier value, possibly null. The finally block
     * closes the database on both the success and the failure path.
     */
    @Override
    public ApiLeaveType getLeaveType(Context context) {
        SQLiteDatabase database = null;
        TableHelper helper = DataSetHelper.getTableHelper(context, WalletDatabase.class, ApiSubLeave.class);
        LeaveTypeService service = new LeaveTypeService(context);
        try {
            database = helper.getReadableDatabase();
            leaveType = service.getLeaveType(database, getLeaveDefinitionId());
        } catch (Exception ex) {
            CrystalLog.e(TAG, "getAttendanceEventType(): ", ex);
        } finally {
            if (database != null)
                database.close();
        }
        return leaveType;
    }

    /**
     * Lets a caller attach a leave type it already holds, without touching the database.
     */
    public void setLeaveType(ApiLeaveType leaveType) {
        this.leaveType = leaveType;
    }

    /**
     * Returns only the stored value and does no lookup; it is null until getLeaveType(Context) or
     * setLeaveType has run.
     */
    @Override
    public ApiLeaveType getLeaveType() {
        return leaveType;
    }

    /**
     * Always null; callers must not unbox it directly.
     */
    @Override
    public Boolean isLastManager() {
        return null;
    }
}
