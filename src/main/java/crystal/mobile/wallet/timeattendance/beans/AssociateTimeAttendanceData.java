/*
 * Holds one attendance record for an associate as plain fields, keeping the same key in the
 * FieldName and SerializedName annotations so the database column and the JSON property share a
 * name. Almost every field is exposed through a getter that implements ITimeAttendance, and no
 * getter computes or changes a value. Four fields hold JSON text for punch, break, overtime and
 * merged punch lists. These are parsed only when their getter is first called, and the result is
 * kept in a non-database field. Static helpers build a date window that starts on a Monday and
 * spans six weeks. The dashboard-card methods inherited from AbstractDashboardCard return 0 or
 * null, or do nothing.
 */
package crystal.mobile.wallet.timeattendance.beans;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.models.CardDismissal;
import crystal.mobile.wallet.core.db.annotations.FieldName;
import crystal.mobile.wallet.core.db.annotations.IsID;
import crystal.mobile.wallet.core.db.annotations.IsSubID;
import crystal.mobile.wallet.core.db.annotations.NonDatabaseField;
import crystal.mobile.wallet.core.sync.annotation.Module;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.web.JsonParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

@Module(defaultSync = false, moduleId = "ff1c1a44-2cf6-4335-9c76-4c9fea003a8e")
public class AssociateTimeAttendanceData extends AbstractDashboardCard implements ITimeAttendance{
	/**
	 * _id is the IsID key, separate from the server's AttendanceId, which is marked IsSubID.
	 * set_id is the only setter in the class. Every other field is written by whatever reads the
	 * annotated names, such as Gson through SerializedName.
	 */
	@IsID
	private int _id;
	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	/**
	 * Because it is static final, $TYPE belongs to the class rather than to a record. Gson skips
	 * static fields by default, so it is never read from or written to the JSON of an instance.
	 */
	public final static String $TYPE = "ApiAssociateAttendanceModel";
	
	/**
	 * Each field repeats one key string in both annotations. If a key is changed in one annotation
	 * but not the other, the stored column and the synced property stop lining up. A UUID such as
	 * AttendanceId stays null when the key is missing.
	 */
	@FieldName("AttendanceId")
	@SerializedName("AttendanceId")
	@IsSubID
	private UUID AttendanceId;
	/**
	 * PartitionColumn is a primitive int, so a missing key leaves it at 0 rather than null. The
	 * same holds for every int field below.
	 */
	@FieldName("PartitionColumn")
	@SerializedName("PartitionColumn")
	private int PartitionColumn;
	@FieldName("LeavePeriodId")
	@SerializedName("LeavePeriodId")
	private UUID LeavePeriodId;
	@FieldName("AssociateId")
	@SerializedName("AssociateId")
	private int AssociateId;
	@FieldName("AssociateCode")
	@SerializedName("AssociateCode")
	private String AssociateCode;
	@FieldName("AssociateName")
	@SerializedName("AssociateName")
	private String AssociateName;
	@FieldName("CompanyId")
	@SerializedName("CompanyId")
	private int CompanyId;
	/**
	 * Ten numbered pairs follow, each an ElementExistId with a matching _PopupId, all primitive
	 * ints that default to 0. The getters further down expose each of the twenty values
	 * separately, with no array or loop.
	 */
	@FieldName("ElementExistId1")
	@SerializedName("ElementExistId1")
	private int ElementExistId1;
	@FieldName("ElementExistId1_PopupId")
	@SerializedName("ElementExistId1_PopupId")
	private int ElementExistId1_PopupId;
	@FieldName("ElementExistId2")
	@SerializedName("ElementExistId2")
	private int ElementExistId2;
	@FieldName("ElementExistId2_PopupId")
	@SerializedName("ElementExistId2_PopupId")
	private int ElementExistId2_PopupId;
	@FieldName("ElementExistId3")
	@SerializedName("ElementExistId3")
	private int ElementExistId3;
	@FieldName("ElementExistId3_PopupId")
	@SerializedName("ElementExistId3_PopupId")
	private int ElementExistId3_PopupId;
	@FieldName("ElementExistId4")
	@SerializedName("ElementExistId4")
	private int ElementExistId4;
	@FieldName("ElementExistId4_PopupId")
	@SerializedName("ElementExistId4_PopupId")
	private int ElementExistId4_PopupId;
	@FieldName("ElementExistId5")
	@SerializedName("ElementExistId5")
	private int ElementExistId5;
	@FieldName("ElementExistId5_PopupId")
	@SerializedName("ElementExistId5_PopupId")
	private int ElementExistId5_PopupId;
	@FieldName("ElementExistId6")
	@SerializedName("ElementExistId6")
	private int ElementExistId6;
	@FieldName("ElementExistId6_PopupId")
	@SerializedName("ElementExistId6_PopupId")
	private int ElementExistId6_PopupId;
	@FieldName("ElementExistId7")
	@SerializedName("ElementExistId7")
	private int ElementExistId7;
	@FieldName("ElementExistId7_PopupId")
	@SerializedName("ElementExistId7_PopupId")
	private int ElementExistId7_PopupId;
	@FieldName("ElementExistId8")
	@SerializedName("ElementExistId8")
	private int ElementExistId8;
	@FieldName("ElementExistId8_PopupId")
	@SerializedName("ElementExistId8_PopupId")
	private int ElementExistId8_PopupId;
	@FieldName("ElementExistId9")
	@SerializedName("ElementExistId9")
	private int ElementExistId9;
	@FieldName("ElementExistId9_PopupId")
	@SerializedName("ElementExistId9_PopupId")
	private int ElementExistId9_PopupId;
	@FieldName("ElementExistId10")
	@SerializedName("ElementExistId10")
	private int ElementExistId10;
	@FieldName("ElementExistId10_PopupId")
	@SerializedName("ElementExistId10_PopupId")
	private int ElementExistId10_PopupId;
	@FieldName("AttendanceSettingId")
	@SerializedName("AttendanceSettingId")
	private UUID AttendanceSettingId;
	@FieldName("WorkdayBusinessSettingId")
	@SerializedName("WorkdayBusinessSettingId")
	private UUID WorkdayBusinessSettingId;
	@FieldName("HolidayBusinessSettingId")
	@SerializedName("HolidayBusinessSettingId")
	private UUID HolidayBusinessSettingId;
	@FieldName("WeekoffBusinessSettingId")
	@SerializedName("WeekoffBusinessSettingId")
	private UUID WeekoffBusinessSettingId;
	@FieldName("HolidayMasterId")
	@SerializedName("HolidayMasterId")
	private UUID HolidayMasterId;
	@FieldName("ShiftRuleId")
	@SerializedName("ShiftRuleId")
	private UUID ShiftRuleId;
	@FieldName("WeekOffRuleId")
	@SerializedName("WeekOffRuleId")
	private UUID WeekOffRuleId;
	/**
	 * Date fields such as AttendanceDate are objects, so they are null whenever the source omits
	 * them. Callers must check before calling methods like getTime().
	 */
	@FieldName("AttendanceDate")
	@SerializedName("AttendanceDate")
	private Date AttendanceDate;
	@FieldName("AttendanceMonth")
	@SerializedName("AttendanceMonth")
	private Date AttendanceMonth;
	/**
	 * AttendanceStartDate is an int, unlike the Date-typed start and end fields around it. Code
	 * that reads it through getAttendanceStartDate gets a number, not a timestamp.
	 */
	@FieldName("AttendanceStartDate")
	@SerializedName("AttendanceStartDate")
	private int AttendanceStartDate;
	@FieldName("WeekStartDate")
	@SerializedName("WeekStartDate")
	private Date WeekStartDate;
	@FieldName("MonthStartDate")
	@SerializedName("MonthStartDate")
	private Date MonthStartDate;
	/**
	 * The key string here is spelled exactly as written. The column and JSON key are matched by
	 * this text, so changing the spelling would stop the value from loading.
	 */
	@FieldName("QuaterStartDate")
	@SerializedName("QuaterStartDate")
	private Date QuaterStartDate;
	@FieldName("HalfYearStartDate")
	@SerializedName("HalfYearStartDate")
	private Date HalfYearStartDate;
	@FieldName("LeavePeriodStartDate")
	@SerializedName("LeavePeriodStartDate")
	private Date LeavePeriodStartDate;
	@FieldName("WeekId")
	@SerializedName("WeekId")
	private int WeekId;
	@FieldName("WeekDayId")
	@SerializedName("WeekDayId")
	private int WeekDayId;
	@FieldName("SessionId")
	@SerializedName("SessionId")
	private int SessionId;
	@FieldName("HolidayName")
	@SerializedName("HolidayName")
	private String HolidayName;
	@FieldName("ShiftId")
	@SerializedName("ShiftId")
	private UUID ShiftId;
	@FieldName("ShiftPunchIn")
	@SerializedName("ShiftPunchIn")
	private Date ShiftPunchIn;
	@FieldName("ShiftPunchOut")
	@SerializedName("ShiftPunchOut")
	private Date ShiftPunchOut;
	@FieldName("ShiftStart")
	@SerializedName("ShiftStart")
	private Date ShiftStart;
	@FieldName("ShiftFHEnd")
	@SerializedName("ShiftFHEnd")
	private Date ShiftFHEnd;
	@FieldName("ShiftSHStart")
	@SerializedName("ShiftSHStart")
	private Date ShiftSHStart;
	@FieldName("ShiftEnd")
	@SerializedName("ShiftEnd")
	private Date ShiftEnd;
	@FieldName("ShiftWorkHourMins")
	@SerializedName("ShiftWorkHourMins")
	private int ShiftWorkHourMins;
	@FieldName("RequiredPunchIn")
	@SerializedName("RequiredPunchIn")
	private Date RequiredPunchIn;
	@FieldName("RequiredPunchOut")
	@SerializedName("RequiredPunchOut")
	private Date RequiredPunchOut;
	@FieldName("ShiftBreakCutOffMins")
	@SerializedName("ShiftBreakCutOffMins")
	private int ShiftBreakCutOffMins;
	@FieldName("FlexiType")
	@SerializedName("FlexiType")
	private int FlexiType;
	@FieldName("InGraceTimeMins")
	@SerializedName("InGraceTimeMins")
	private int InGraceTimeMins;
	@FieldName("OutGraceTimeMins")
	@SerializedName("OutGraceTimeMins")
	private int OutGraceTimeMins;
	/**
	 * LateFromGraceTime and the other Boolean-typed settings are wrappers, so they can be null
	 * when the key is absent. Unboxing them straight into a boolean would throw a
	 * NullPointerException in that case.
	 */
	@FieldName("LateFromGraceTime")
	@SerializedName("LateFromGraceTime")
	private Boolean LateFromGraceTime;
	@FieldName("EarlyGoingFromGraceTime")
	@SerializedName("EarlyGoingFromGraceTime")
	private Boolean EarlyGoingFromGraceTime;
	@FieldName("BreakCutOffMins")
	@SerializedName("BreakCutOffMins")
	private int BreakCutOffMins;
	@FieldName("ShiftBreakAsBreak")
	@SerializedName("ShiftBreakAsBreak")
	private Boolean ShiftBreakAsBreak;
	@FieldName("ShortfallCutOffMins")
	@SerializedName("ShortfallCutOffMins")
	private int ShortfallCutOffMins;
	@FieldName("EarlyGoingAsShortfall")
	@SerializedName("EarlyGoingAsShortfall")
	private Boolean EarlyGoingAsShortfall;
	@FieldName("LateAsShortfall")
	@SerializedName("LateAsShortfall")
	private Boolean LateAsShortfall;
	@FieldName("ExcessBreakAsShortfall")
	@SerializedName("ExcessBreakAsShortfall")
	private Boolean ExcessBreakAsShortfall;
	@FieldName("LateMins")
	@SerializedName("LateMins")
	private int LateMins;
	@FieldName("LateStart")
	@SerializedName("LateStart")
	private Date LateStart;
	@FieldName("LateEnd")
	@SerializedName("LateEnd")
	private Date LateEnd;
	@FieldName("EarlyComingMins")
	@SerializedName("EarlyComingMins")
	private int EarlyComingMins;
	@FieldName("EarlyComingStart")
	@SerializedName("EarlyComingStart")
	private Date EarlyComingStart;
	@FieldName("EarlyComingEnd")
	@SerializedName("EarlyComingEnd")
	private Date EarlyComingEnd;
	@FieldName("EarlyGoingMins")
	@SerializedName("EarlyGoingMins")
	private int EarlyGoingMins;
	@FieldName("EarlyGoingStart")
	@SerializedName("EarlyGoingStart")
	private Date EarlyGoingStart;
	@FieldName("EarlyGoingEnd")
	@SerializedName("EarlyGoingEnd")
	private Date EarlyGoingEnd;
	@FieldName("ExcessStayMins")
	@SerializedName("ExcessStayMins")
	private int ExcessStayMins;
	@FieldName("ExcessStayStart")
	@SerializedName("ExcessStayStart")
	private Date ExcessStayStart;
	@FieldName("ExcessStayEnd")
	@SerializedName("ExcessStayEnd")
	private Date ExcessStayEnd;
	@FieldName("TotalBreakMins")
	@SerializedName("TotalBreakMins")
	private int TotalBreakMins;
	@FieldName("ShiftBreakMins")
	@SerializedName("ShiftBreakMins")
	private int ShiftBreakMins;
	@FieldName("ExcessBreakMins")
	@SerializedName("ExcessBreakMins")
	private int ExcessBreakMins;
	@FieldName("ShortfallMins")
	@SerializedName("ShortfallMins")
	private int ShortfallMins;
	@FieldName("EffectiveHoursMins")
	@SerializedName("EffectiveHoursMins")
	private int EffectiveHoursMins;
	@FieldName("UnauthorizedMins")
	@SerializedName("UnauthorizedMins")
	private int UnauthorizedMins;
	@FieldName("OverTimeMins")
	@SerializedName("OverTimeMins")
	private int OverTimeMins;
	/**
	 * IsWeekOff and the other primitive boolean flags default to false when the key is missing, so
	 * false cannot be told apart from absent.
	 */
	@FieldName("IsWeekOff")
	@SerializedName("IsWeekOff")
	private boolean IsWeekOff;
	@FieldName("IsHoliday")
	@SerializedName("IsHoliday")
	private boolean IsHoliday;
	@FieldName("IsUnswipe")
	@SerializedName("IsUnswipe")
	private boolean IsUnswipe;
	@FieldName("FirstInPunch")
	@SerializedName("FirstInPunch")
	private Date FirstInPunch;
	@FieldName("LastOutPunch")
	@SerializedName("LastOutPunch")
	private Date LastOutPunch;
	@FieldName("LastPunch")
	@SerializedName("LastPunch")
	private Date LastPunch;
	@FieldName("IsPresentFH")
	@SerializedName("IsPresentFH")
	private boolean IsPresentFH;
	@FieldName("IsPresentSH")
	@SerializedName("IsPresentSH")
	private boolean IsPresentSH;
	@FieldName("IsLeaveFH")
	@SerializedName("IsLeaveFH")
	private boolean IsLeaveFH;
	@FieldName("IsLeaveSH")
	@SerializedName("IsLeaveSH")
	private boolean IsLeaveSH;
	@FieldName("IsAbsentFH")
	@SerializedName("IsAbsentFH")
	private boolean IsAbsentFH;
	@FieldName("IsAbsentSH")
	@SerializedName("IsAbsentSH")
	private boolean IsAbsentSH;
	@FieldName("HasPermission")
	@SerializedName("HasPermission")
	private boolean HasPermission;
	@FieldName("SinglePunch")
	@SerializedName("SinglePunch")
	private boolean SinglePunch;
	@FieldName("NoOutPunch")
	@SerializedName("NoOutPunch")
	private boolean NoOutPunch;
	@FieldName("NeedRegularize")
	@SerializedName("NeedRegularize")
	private boolean NeedRegularize;
	@FieldName("ValidationCompleted")
	@SerializedName("ValidationCompleted")
	private boolean ValidationCompleted;
	/**
	 * XmlData is kept as raw text. No code in this class parses it, unlike the four JSON list
	 * fields near the end of the field list.
	 */
	@FieldName("XmlData")
	@SerializedName("XmlData")
	private String XmlData;
	@FieldName("InvalidateDate")
	@SerializedName("InvalidateDate")
	private Date InvalidateDate;
	@FieldName("InvalidateData")
	@SerializedName("InvalidateData")
	private boolean InvalidateData;
	@FieldName("CreatedDate")
	@SerializedName("CreatedDate")
	private Date CreatedDate;
	/**
	 * These overtime settings mix Boolean wrappers with primitive ints. The minute limits and
	 * round-off values read 0 when absent, while the Boolean switches read null.
	 */
	@FieldName("EarlyComingConsiderAsOT")
	@SerializedName("EarlyComingConsiderAsOT")
	private Boolean EarlyComingConsiderAsOT;
	@FieldName("ExcessStayConsiderAsOT")
	@SerializedName("ExcessStayConsiderAsOT")
	private Boolean ExcessStayConsiderAsOT;
	@FieldName("WorkingHoursInLeaveConsiderAsOT")
	@SerializedName("WorkingHoursInLeaveConsiderAsOT")
	private Boolean WorkingHoursInLeaveConsiderAsOT;
	@FieldName("LateEarlyGoingAdjustWithOT")
	@SerializedName("LateEarlyGoingAdjustWithOT")
	private Boolean LateEarlyGoingAdjustWithOT;
	@FieldName("MinOTMins")
	@SerializedName("MinOTMins")
	private int MinOTMins;
	@FieldName("MaxOTMins")
	@SerializedName("MaxOTMins")
	private int MaxOTMins;
	@FieldName("CalcOTFromShiftEndMins")
	@SerializedName("CalcOTFromShiftEndMins")
	private int CalcOTFromShiftEndMins;
	@FieldName("OT_RoundOff")
	@SerializedName("OT_RoundOff")
	private int OT_RoundOff;
	@FieldName("OT_RoundOffMins")
	@SerializedName("OT_RoundOffMins")
	private int OT_RoundOffMins;
	@FieldName("WorkingHoursConsiderAsOT")
	@SerializedName("WorkingHoursConsiderAsOT")
	private Boolean WorkingHoursConsiderAsOT;
	@FieldName("LeavePeriodRuleId")
	@SerializedName("LeavePeriodRuleId")
	private UUID LeavePeriodRuleId;
	@FieldName("ValidationGroupingId")
	@SerializedName("ValidationGroupingId")
	private String ValidationGroupingId;
	@FieldName("ValidationActionItemId")
	@SerializedName("ValidationActionItemId")
	private String ValidationActionItemId;
	@FieldName("FlexiShiftOffset")
	@SerializedName("FlexiShiftOffset")
  private int FlexiShiftOffset;
	@FieldName("Validating")
	@SerializedName("Validating")
	private Boolean Validating;
	@FieldName("ValidationTaskId")
	@SerializedName("ValidationTaskId")
	private UUID ValidationTaskId;
	@FieldName("MonthEndDate")
	@SerializedName("MonthEndDate")
	private Date MonthEndDate;
  @FieldName("QuaterEndDate")
  @SerializedName("QuaterEndDate")
  private Date QuaterEndDate;
	@FieldName("HalfYearEndDate")
	@SerializedName("HalfYearEndDate")
	private Date HalfYearEndDate;
	@FieldName("LeavePeriodEndDate")
	@SerializedName("LeavePeriodEndDate")
	private Date LeavePeriodEndDate;
	
	/**
	 * InOutDatas holds JSON text. getInOutData turns it into a list once and caches the result in
	 * _InOutData, so this string is read only on that first call.
	 */
	@FieldName("InOutDatas")
	@SerializedName("InOutDatas")
	private String InOutDatas;
	
	/**
	 * BreakDatas is parsed by getBreakData into _BreakData, following the same lazy, cached
	 * pattern as InOutDatas.
	 */
	@FieldName("BreakDatas")
	@SerializedName("BreakDatas")
	private String BreakDatas;
	
	/**
	 * OverTimes is parsed by getOverTimeData into _OverTimes. Only the Java field name OverTimes
	 * is shared with the key.
	 */
	@FieldName("OverTimes")
	@SerializedName("OverTimes")
	private String OverTimes;
	/**
	 * MergedInOutData is parsed by getMergedInOutData into _MergedInOutData. The getter and the
	 * field share a name, but they are different members.
	 */
	@FieldName("MergedInOutData")
	@SerializedName("MergedInOutData")
	private String MergedInOutData;
	@FieldName("UnauthorizedDays")
	@SerializedName("UnauthorizedDays")
	private Float UnauthorizedDays;
	@FieldName("InvalidateDataFlag")
  @SerializedName("InvalidateDataFlag")
  private byte[] InvalidateDataFlag;

	/**
	 * These four lists are NonDatabaseField caches for the parsed JSON above. Each starts null,
	 * which is the signal for its getter to parse on the next call.
	 */
	@NonDatabaseField
	private List<ApiInOutData> _InOutData;
	@NonDatabaseField
	private List<ApiBreakData> _BreakData;
	@NonDatabaseField
	private List<ApiOverTimes> _OverTimes;
	@NonDatabaseField
	private List<ApiMergedInOutData> _MergedInOutData;

	/**
	 * The getters from here on return their field as is. Date and UUID values may be null, and int
	 * values may be 0 when the source omitted them.
	 */
	@Override
	public UUID getAttendanceId(){
		return AttendanceId;
	}

	@Override
	public int getPartitionColumn(){
	    return PartitionColumn;
	}

	@Override
	public UUID getLeavePeriodId(){
		return LeavePeriodId;
	}

	@Override
	public int getAssociateId(){
		return AssociateId;
	}

  public String getAssociateCode() {
    return AssociateCode;
  }

  public String getAssociateName() {
    return AssociateName;
  }

  @Override
	public int getCompanyId(){
		return CompanyId;
	}

	@Override
	public int getElementExistId1(){
		return ElementExistId1;
	}

	@Override
	public int getElementExistId1_PopupId(){
		return ElementExistId1_PopupId;
	}

	@Override
	public int getElementExistId2(){
		return ElementExistId2;
	}

	@Override
	public int getElementExistId2_PopupId(){
		return ElementExistId2_PopupId;
	}

	@Override
	public int getElementExistId3(){
		return ElementExistId3;
	}

	@Override
	public int getElementExistId3_PopupId(){
		return ElementExistId3_PopupId;
	}

	@Override
	public int getElementExistId4(){
		return ElementExistId4;
	}

	@Override
	public int getElementExistId4_PopupId(){
		return ElementExistId4_PopupId;
	}

	@Override
	public int getElementExistId5(){
		return ElementExistId5;
	}

	@Override
	public int getElementExistId5_PopupId(){
		return ElementExistId5_PopupId;
	}

	@Override
	public int getElementExistId6(){
		return ElementExistId6;
	}

	@Override
	public int getElementExistId6_PopupId(){
		return ElementExistId6_PopupId;
	}

	@Override
	public int getElementExistId7(){
		return ElementExistId7;
	}

	@Override
	public int getElementExistId7_PopupId(){
		return ElementExistId7_PopupId;
	}

	@Override
	public int getElementExistId8(){
		return ElementExistId8;
	}

	@Override
	public int getElementExistId8_PopupId(){
		return ElementExistId8_PopupId;
	}

	@Override
	public int getElementExistId9(){
		return ElementExistId9;
	}

	@Override
	public int getElementExistId9_PopupId(){
		return ElementExistId9_PopupId;
	}

	@Override
	public int getElementExistId10(){
		return ElementExistId10;
	}

	@Override
	public int getElementExistId10_PopupId(){
		return ElementExistId10_PopupId;
	}

	@Override
	public UUID getAttendanceSettingId(){
		return AttendanceSettingId;
	}

	@Override
	public UUID getWorkdayBusinessSettingId(){
		return WorkdayBusinessSettingId;
	}

	@Override
	public UUID getHolidayBusinessSettingId(){
		return HolidayBusinessSettingId;
	}

	@Override
	public UUID getWeekoffBusinessSettingId(){
		return WeekoffBusinessSettingId;
	}

	@Override
	public UUID getHolidayMasterId(){
		return HolidayMasterId;
	}

	@Override
	public UUID getShiftRuleId(){
		return ShiftRuleId;
	}

	@Override
	public UUID getWeekOffRuleId(){
		return WeekOffRuleId;
	}

	@Override
	public Date getAttendanceDate(){
		return AttendanceDate;
	}

	@Override
	public Date getAttendanceMonth(){
		return AttendanceMonth;
	}

	@Override
	public int getAttendanceStartDate(){
		return AttendanceStartDate;
	}

	@Override
	public Date getWeekStartDate(){
		return WeekStartDate;
	}

	@Override
	public Date getMonthStartDate(){
		return MonthStartDate;
	}

	@Override
	public Date getQuaterStartDate(){
		return QuaterStartDate;
	}

	@Override
	public Date getHalfYearStartDate(){
		return HalfYearStartDate;
	}

	@Override
	public Date getLeavePeriodStartDate(){
		return LeavePeriodStartDate;
	}

	@Override
	public int getWeekId(){
		return WeekId;
	}

	@Override
	public int getWeekDayId(){
		return WeekDayId;
	}

	@Override
	public int getSessionId(){
		return SessionId;
	}

	@Override
	public String getHolidayName(){
		return HolidayName;
	}

	@Override
	public UUID getShiftId(){
		return ShiftId;
	}

	@Override
	public Date getShiftPunchIn(){
		return ShiftPunchIn;
	}

	@Override
	public Date getShiftPunchOut(){
		return ShiftPunchOut;
	}

	@Override
	public Date getShiftStart(){
		return ShiftStart;
	}

	@Override
	public Date getShiftFHEnd(){
		return ShiftFHEnd;
	}

	@Override
	public Date getShiftSHStart(){
		return ShiftSHStart;
	}

	@Override
	public Date getShiftEnd(){
		return ShiftEnd;
	}

	@Override
	public int getShiftWorkHourMins(){
		return ShiftWorkHourMins;
	}

	@Override
	public Date getRequiredPunchIn(){
		return RequiredPunchIn;
	}

	@Override
	public Date getRequiredPunchOut(){
		return RequiredPunchOut;
	}

	@Override
	public int getShiftBreakCutOffMins(){
		return ShiftBreakCutOffMins;
	}

	@Override
	public int getFlexiType(){
		return FlexiType;
	}

	@Override
	public int getInGraceTimeMins(){
		return InGraceTimeMins;
	}

	@Override
	public int getOutGraceTimeMins(){
		return OutGraceTimeMins;
	}

	@Override
	public Boolean getLateFromGraceTime(){
		return LateFromGraceTime;
	}

	@Override
	public Boolean getEarlyGoingFromGraceTime(){
		return EarlyGoingFromGraceTime;
	}

	@Override
	public int getBreakCutOffMins(){
		return BreakCutOffMins;
	}

	@Override
	public Boolean getShiftBreakAsBreak(){
		return ShiftBreakAsBreak;
	}

	@Override
	public int getShortfallCutOffMins(){
		return ShortfallCutOffMins;
	}

	@Override
	public Boolean getEarlyGoingAsShortfall(){
		return EarlyGoingAsShortfall;
	}

	@Override
	public Boolean getLateAsShortfall(){
		return LateAsShortfall;
	}

	@Override
	public Boolean getExcessBreakAsShortfall(){
		return ExcessBreakAsShortfall;
	}

	@Override
	public int getLateMins(){
		return LateMins;
	}

	@Override
	public Date getLateStart(){
		return LateStart;
	}

	@Override
	public Date getLateEnd(){
		return LateEnd;
	}

	@Override
	public int getEarlyComingMins(){
		return EarlyComingMins;
	}

	@Override
	public Date getEarlyComingStart(){
		return EarlyComingStart;
	}

	@Override
	public Date getEarlyComingEnd(){
		return EarlyComingEnd;
	}

	@Override
	public int getEarlyGoingMins(){
		return EarlyGoingMins;
	}

	@Override
	public Date getEarlyGoingStart(){
		return EarlyGoingStart;
	}

	@Override
	public Date getEarlyGoingEnd(){
		return EarlyGoingEnd;
	}

	@Override
	public int getExcessStayMins(){
		return ExcessStayMins;
	}

	@Override
	public Date getExcessStayStart(){
		return ExcessStayStart;
	}

	@Override
	public Date getExcessStayEnd(){
		return ExcessStayEnd;
	}

	@Override
	public int getTotalBreakMins(){
		return TotalBreakMins;
	}

	@Override
	public int getShiftBreakMins(){
		return ShiftBreakMins;
	}

	@Override
	public int getExcessBreakMins(){
		return ExcessBreakMins;
	}

	@Override
	public int getShortfallMins(){
		return ShortfallMins;
	}

	@Override
	public int getEffectiveHoursMins(){
		return EffectiveHoursMins;
	}

	@Override
	public int getUnauthorizedMins(){
		return UnauthorizedMins;
	}

	@Override
	public int getOverTimeMins(){
		return OverTimeMins;
	}

	@Override
	public boolean isWeekOff(){
		return IsWeekOff;
	}

	@Override
	public boolean isHoliday(){
		return IsHoliday;
	}

	@Override
	public boolean isUnswipe(){
		return IsUnswipe;
	}

	@Override
	public Date getFirstInPunch(){
		return FirstInPunch;
	}

	@Override
	public Date getLastOutPunch(){
		return LastOutPunch;
	}

	@Override
	public Date getLastPunch(){ return LastPunch; }

	/**
	 * getIsPresentFH and getIsPresentSH return primitive boolean. Their absent-half counterparts
	 * at the end of the getter list return Boolean instead.
	 */
	@Override
	public boolean getIsPresentFH(){
		return IsPresentFH;
	}

	@Override
	public boolean getIsPresentSH(){
		return IsPresentSH;
	}

	@Override
	public boolean isLeaveFH(){
		return IsLeaveFH;
	}

	@Override
	public boolean isLeaveSH(){
		return IsLeaveSH;
	}

	@Override
	public boolean isHasPermission(){
		return HasPermission;
	}

	@Override
	public boolean isSinglePunch(){
		return SinglePunch;
	}

	@Override
	public boolean isNoOutPunch(){
		return NoOutPunch;
	}

	@Override
	public boolean isNeedRegularize(){
		return NeedRegularize;
	}

	@Override
	public boolean isValidationCompleted(){
		return ValidationCompleted;
	}

	@Override
	public String getXmlData(){
		return XmlData;
	}

	@Override
	public Date getInvalidateDate(){
		return InvalidateDate;
	}

	@Override
	public boolean isInvalidateData(){
		return InvalidateData;
	}

	@Override
	public Date getCreatedDate(){
		return CreatedDate;
	}

	@Override
	public Boolean getEarlyComingConsiderAsOT(){
		return EarlyComingConsiderAsOT;
	}

	@Override
	public Boolean getExcessStayConsiderAsOT(){
		return ExcessStayConsiderAsOT;
	}

	@Override
	public Boolean getWorkingHoursInLeaveConsiderAsOT(){
		return WorkingHoursInLeaveConsiderAsOT;
	}

	@Override
	public Boolean getLateEarlyGoingAdjustWithOT(){
		return LateEarlyGoingAdjustWithOT;
	}

	@Override
	public int getMinOTMins(){
		return MinOTMins;
	}

	@Override
	public int getMaxOTMins(){
		return MaxOTMins;
	}

	@Override
	public int getCalcOTFromShiftEndMins(){
		return CalcOTFromShiftEndMins;
	}

	@Override
	public int getOT_RoundOff(){
		return OT_RoundOff;
	}

	@Override
	public int getOT_RoundOffMins(){
		return OT_RoundOffMins;
	}

	@Override
	public Boolean getWorkingHoursConsiderAsOT(){
		return WorkingHoursConsiderAsOT;
	}

	@Override
	public UUID getLeavePeriodRuleId(){
		return LeavePeriodRuleId;
	}

	@Override
	public String getValidationGroupingId(){
		return ValidationGroupingId;
	}

	@Override
	public String getValidationActionItemId(){
		return ValidationActionItemId;
	}

	@Override
	public int getFlexiShiftOffset(){
		return FlexiShiftOffset;
	}

	@Override
	public Boolean getValidating(){
		return Validating;
	}

	@Override
	public UUID getValidationTaskId(){
		return ValidationTaskId;
	}

	@Override
	public Date getMonthEndDate(){
		return MonthEndDate;
	}

	@Override
	public Date getQuaterEndDate() {
    return QuaterEndDate;
  }

	@Override
	public Date getHalfYearEndDate(){
		return HalfYearEndDate;
	}

	@Override
	public Date getLeavePeriodEndDate(){
		return LeavePeriodEndDate;
	}

	/**
	 * The field is a primitive boolean, so the returned Boolean is a boxed value and is never
	 * null, even though the return type allows it.
	 */
	@Override
	public Boolean getIsAbsentFH(){
		return IsAbsentFH;
	}

	@Override
	public Boolean getIsAbsentSH(){
		return IsAbsentSH;
	}
	
	/**
	 * On the first call, parses InOutDatas into a list and stores it in _InOutData. Later calls
	 * return that same list without reading the string again. If the parser returns null instead
	 * of throwing, the cache stays null and the next call parses again.
	 */
	@Override
	public List<ApiInOutData> getInOutData(){
		JsonParser parser;
		if(_InOutData == null){
			try
			{
				parser = new JsonParser();				
				// Because of generic erasure, the cast only checks that the result is a List. The
				// element types are checked only when an element is later used as ApiInOutData.
				_InOutData=(List<ApiInOutData>) parser.getObject(InOutDatas);
			}
			catch (Exception E) {
				// Any exception during parsing leaves an empty ArrayList in the cache. Bad or
				// missing JSON therefore gives callers an empty list rather than an error, and
				// that empty result is kept for later calls.
				_InOutData = new ArrayList<ApiInOutData>();
			}
		}	
		// The caller gets the cached list itself. Adding or removing items changes what later
		// calls return, but InOutDatas is never rewritten, so such changes do not reach the stored
		// text.
		return _InOutData;
	}

	/**
	 * Follows the same cache-on-first-call pattern as getInOutData, with BreakDatas and
	 * _BreakData. A parse failure caches an empty list, and a null result is parsed again on the
	 * next call.
	 */
	@Override
	public List<ApiBreakData> getBreakData(){
		JsonParser parser;
		if(_BreakData == null){
			try
			{
				parser = new JsonParser();				
				_BreakData=(List<ApiBreakData>) parser.getObject(BreakDatas);
			}
			catch (Exception E) {
				_BreakData = new ArrayList<ApiBreakData>();
			}
		}	
		return _BreakData;
	}

	/**
	 * Follows the same lazy pattern for OverTimes and _OverTimes. The cached list is shared with
	 * every caller and never written back to the JSON text.
	 */
	@Override
	public List<ApiOverTimes> getOverTimeData(){
		JsonParser parser;
		if(_OverTimes == null){
			try
			{
				parser = new JsonParser();
				_OverTimes=(List<ApiOverTimes>) parser.getObject(OverTimes);;
			}
			catch (Exception E) {
				_OverTimes = new ArrayList<ApiOverTimes>();
			}
		}	
		return _OverTimes;
	}

	/**
	 * Follows the same lazy pattern for MergedInOutData and _MergedInOutData. Any exception leaves
	 * an empty list in the cache.
	 */
	@Override
	public List<ApiMergedInOutData> getMergedInOutData() {
		JsonParser parser;
		if(_MergedInOutData == null){
			try
			{
				parser = new JsonParser();
				_MergedInOutData = (List<ApiMergedInOutData>) parser.getObject(MergedInOutData);
			}
			catch (Exception E){
				_MergedInOutData = new ArrayList<ApiMergedInOutData>();
			}
		}
		return _MergedInOutData;
	}
		
	/**
	 * Builds the window start for the default range. It takes the current time, passes the
	 * calendar to DateTimeHelper.getDatePart, steps back one month, and then finds the Monday on
	 * or before the first day of that month through getFromDate.
	 */
	public static Date getDefaultFromDate(){
		Calendar calnder = Calendar.getInstance();
		DateTimeHelper.getDatePart(calnder);
		// Moving back a month before day 1 is set is safe against short months. For example, the
		// 31st of March becomes the 28th or 29th of February, and getFromDate then sets the day to
		// 1 anyway.
		calnder.add(Calendar.MONTH, -1);
		return getFromDate(calnder);
	}
	
	/**
	 * The passed Calendar is changed in place, so the caller's instance ends up on the returned
	 * Monday. The method first sets the calendar to the first day of its month, then moves back to
	 * the Monday on or before that day.
	 */
	public static Date getFromDate(Calendar calnder){
		calnder.set(Calendar.DAY_OF_MONTH, 1);
		// Calendar numbers the week days from SUNDAY = 1 to SATURDAY = 7, with MONDAY = 2. The
		// general formula below would move Sunday forward one day, so Sunday instead steps back
		// six days to the previous Monday.
		if(calnder.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY){
			calnder.add(Calendar.DAY_OF_MONTH, -6);
		}else{
			// For days from Tuesday to Saturday, the step is MONDAY minus the day's number. A
			// Thursday (5) moves by 2 - 5 = -3 days, and a Saturday (7) moves by -5. Both land on
			// the Monday of the same week.
			if(calnder.get(Calendar.DAY_OF_WEEK)!=Calendar.MONDAY)
				calnder.add(Calendar.DAY_OF_MONTH, -calnder.get(Calendar.DAY_OF_WEEK)+Calendar.MONDAY);
		}
		return calnder.getTime();
	}
	
	/**
	 * Repeats the Monday alignment from getFromDate on the given calendar's month and then adds 42
	 * days. It also changes the caller's Calendar in place.
	 */
	public static Date getToDate(Calendar calnder){
		calnder.set(Calendar.DAY_OF_MONTH, 1);
		if(calnder.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY){
			calnder.add(Calendar.DAY_OF_MONTH, -6);
		}else{
			if(calnder.get(Calendar.DAY_OF_WEEK)!=Calendar.MONDAY)
				calnder.add(Calendar.DAY_OF_MONTH, -calnder.get(Calendar.DAY_OF_WEEK)+Calendar.MONDAY);
		}
		// 42 days are six full weeks. The result is the Monday six weeks after the aligned start,
		// one day past the end of a six-row grid that begins on that Monday.
		calnder.add(Calendar.DAY_OF_MONTH, 42);
		return calnder.getTime();
	}
	
	/**
	 * Computes the window end for the current month, with no one-month shift. Together with
	 * getDefaultFromDate, the default range runs from the Monday at or before the first of last
	 * month to six weeks after the Monday at or before the first of this month.
	 */
	public static Date getDefaultToDate(){
		Calendar calnder = Calendar.getInstance();
		DateTimeHelper.getDatePart(calnder);
		return getToDate(calnder);
	}

	/**
	 * getViewId and getItemTypeId both return 0, so every instance reports the same card view and
	 * item type.
	 */
	@Override
	public int getViewId() {
		return 0;
	}

	@Override
	public int getItemTypeId() {
		return 0;
	}

	/**
	 * onDismiss, mailWish and onClick have empty bodies. Calling them on this type has no effect
	 * and touches no field.
	 */
	@Override
	public void onDismiss() {

	}

	/**
	 * getHeader and getSubHeader return null rather than text, so any code that shows them must
	 * allow for null.
	 */
	@Override
	public String getHeader(Context context) {
		return null;
	}

	@Override
	public String getSubHeader() {
		return null;
	}

	@Override
	public void mailWish(Context context, CardDismissal dismissal) {

	}

	@Override
	public void onClick(Context context) {

	}

	/**
	 * getBody and getFooter return null and create no View. Callers expecting card content must
	 * handle a missing view for this type.
	 */
	@Override
	public View getBody(Context context, LayoutInflater inflater, ViewGroup parent, CardDismissal dismissal) {
		return null;
	}

	@Override
	public View getFooter(Context context, ViewGroup parent) {
		return null;
	}
}
