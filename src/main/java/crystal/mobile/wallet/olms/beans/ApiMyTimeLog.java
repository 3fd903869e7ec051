/*
 * Holds one of the signed-in employee's own punch records, mapped both to a local table and to
 * JSON, and raises a notification when a punch dated today is saved unflagged. The sync framework
 * pulls records through the web service named in the annotations. Before each save, onBeforeSave
 * decides whether to notify and keeps that decision in isNotification. After the change, onChanged
 * reads that flag, takes the employee id from the MyInfo table and calls showNotification. The
 * order matters: onChanged only acts on a flag set by onBeforeSave on the same instance.
 */
package crystal.mobile.wallet.olms.beans;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.db.IDatabaseHelper;
import crystal.mobile.wallet.core.db.annotations.FieldName;
import crystal.mobile.wallet.core.db.annotations.FieldVersion;
import crystal.mobile.wallet.core.db.annotations.IsID;
import crystal.mobile.wallet.core.db.annotations.NonDatabaseField;
import crystal.mobile.wallet.core.db.annotations.Table;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.sync.FromToDateSyncHelper;
import crystal.mobile.wallet.core.sync.IChangeListener;
import crystal.mobile.wallet.core.sync.annotation.Module;
import crystal.mobile.wallet.core.sync.annotation.Sync;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.notification.NotificationHelper;
import crystal.mobile.wallet.olms.web.OLMSApiTimeLogWebService;
import crystal.mobile.wallet.sync.ManualSync;
import crystal.mobile.wallet.ui.fragments.SettingsFragment;

import java.util.Calendar;
import java.util.Date;

/**
 * autoIncrementID is false, so rows are keyed by the Id received from the server, which lets
 * onBeforeSave find an earlier stored copy of the same punch by that id.
 */
@Table(name = "ApiMyTimeLog", dataSet= WalletDatabase.class, version = 1, autoIncrementID = false)
@Module(moduleId = "E4E5B55D-9734-4A01-9E93-534F94994E5D", defaultSync = false)
@Sync(syncID = "ApiMyTimeLog",
        methodName = "SyncMyTimeLog",
        syncEvery = 60000L,
        syncHelper = FromToDateSyncHelper.class,
        isSecure = true,
        webService = OLMSApiTimeLogWebService.class)
public class ApiMyTimeLog implements ITimeLog, IChangeListener<ApiMyTimeLog> {

    public static final String TAG = ApiMyTimeLog.class.getSimpleName();

    @IsID
    @FieldName("Id")
    @SerializedName("Id")
    private long Id;

    @FieldName("EmployeeId")
    @SerializedName("EmployeeId")
    private Integer EmployeeId;

    @FieldName("DeviceId")
    @SerializedName("DeviceId")
    private Integer DeviceId;

    @FieldName("DeviceName")
    @SerializedName("DeviceName")
    private String DeviceName;

    @FieldName("InOutDateTime")
    @SerializedName("InOutDateTime")
    private Date InOutDateTime;

    @FieldName("InOut")
    @SerializedName("InOut")
    private Integer InOut;

    @FieldName("Latitude")
    @SerializedName("Latitude")
    private Double Latitude;

    @FieldName("Longitude")
    @SerializedName("Longitude")
    private Double Longitude;

    @FieldName("Accuracy")
    @SerializedName("Accuracy")
    private Double Accuracy;

    @FieldName("Provider")
    @SerializedName("Provider")
    private String Provider;

    @FieldName("Address")
    @SerializedName("Address")
    private String Address;

    @FieldName("IsGeo")
    @SerializedName("IsGeo")
    private Boolean IsGeo;

    @FieldName("Remarks")
    @SerializedName("Remarks")
    @FieldVersion(version = 9)
    private String Remarks;

    /**
     * IsNotified is set locally by onBeforeSave rather than copied in from an ApiTimeLog.
     */
    @FieldName("IsNotified")
    @FieldVersion(version = 9)
    private Boolean IsNotified;

    public static final String $TYPE = "ApiMyTimeLog";

    public ApiMyTimeLog() {
    }

    /**
     * Copies every field of an ApiTimeLog except IsNotified, which stays null and therefore reads
     * as false through getIsNotified.
     */
    public ApiMyTimeLog(ApiTimeLog log) {
        setId(log.getId());
        setEmployeeId(log.getEmployeeId());
        setDeviceId(log.getDeviceId());
        setDeviceName(log.getDeviceName());
        setInOutDateTime(log.getInOutDateTime());
        setInOut(log.getInOut());
        setLatitude(log.getLatitude());
        setLongitude(log.getLongitude());
        setAccuracy(log.getAccuracy());
        setProvider(log.getProvider());
        setAddress(log.getAddress());
        setIsGeo(log.getIsGeo());
        setRemark(log.getRemark());
    }

    @Override
    public long getId() {
        return Id;
    }

    @Override
    public Integer getEmployeeId() {
        return this.EmployeeId;
    }

    @Override
    public Integer getDeviceId() {
        return this.DeviceId;
    }

    @Override
    public String getDeviceName() {
        return DeviceName;
    }

    @Override
    public Date getInOutDateTime() {
        return InOutDateTime;
    }

    @Override
    public Integer getInOut() {
        return InOut;
    }

    @Override
    public Boolean getIsGeo() {
        return IsGeo;
    }

    @Override
    public String getAddress() {
        return Address;
    }

    @Override
    public Double getLatitude() {
        return Latitude;
    }

    @Override
    public Double getLongitude() {
        return Longitude;
    }

    @Override
    public Double getAccuracy() {
        return Accuracy;
    }

    public void setId(long id) {
        Id = id;
    }

    public void setEmployeeId(Integer employeeId) {
        EmployeeId = employeeId;
    }

    public void setDeviceId(Integer deviceId) {
        DeviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        DeviceName = deviceName;
    }

    public void setInOutDateTime(Date inOutDateTime) {
        InOutDateTime = inOutDateTime;
    }

    public void setInOut(Integer inOut) {
        InOut = inOut;
    }

    public void setLatitude(Double latitude) {
        Latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        Longitude = longitude;
    }

    public void setAccuracy(Double accuracy) {
        Accuracy = accuracy;
    }

    public void setProvider(String provider) {
        Provider = provider;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public void setIsGeo(Boolean isGeo) {
        IsGeo = isGeo;
    }

    @Override
    public String getRemark() {
        return Remarks;
    }

    public void setRemark(String remark) {
        Remarks = remark;
    }

    public Boolean getIsNotified(){
        // A null flag counts as not notified, so this getter never returns null.
        return IsNotified == null ? false : IsNotified;
    }

    public void setIsNotified(Boolean isNotified){
        IsNotified = isNotified;
    }

    /**
     * Moves the given calendar to the 1st of its month, then back to the Monday of that week, and
     * returns that instant; the calendar passed in is changed. For example, if the 1st is a
     * Wednesday (DAY_OF_WEEK 4), it adds -4 + 2 = -2 days; if it is a Sunday (1), it adds -6 days,
     * because Sunday comes first in Calendar's week numbering.
     */
    public static Date getFromDate(Calendar calendar) {
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        if(calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
            calendar.add(Calendar.DAY_OF_MONTH, -6);
        else if(calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
            calendar.add(Calendar.DAY_OF_MONTH, -calendar.get(Calendar.DAY_OF_WEEK) + Calendar.MONDAY);

        return calendar.getTime();
    }

    public static Date getDefaultFromDate() {
        Calendar calendar = Calendar.getInstance();
        DateTimeHelper.getDatePart(calendar); // to remove time part if any
        // Two months back, so the default range starts on the Monday on or before the 1st of the
        // month two months ago.
        calendar.add(Calendar.MONTH, -2);
        return getFromDate(calendar);
    }

    /**
     * Set in onBeforeSave and read in onChanged; never stored in the table.
     */
    @NonDatabaseField
    boolean isNotification = false;

    /**
     * Runs before the record is written, so the row that helper.getItem reads is the copy already
     * stored. A punch therefore notifies only while no stored copy carries the notified flag.
     * Saves made before the first sync return early and leave IsNotified unchanged.
     */
    @Override
    public void onBeforeSave(Context context, IDatabaseHelper<ApiMyTimeLog> helper, SQLiteDatabase db) {
        // No notifications until the first sync has completed
        if(!ManualSync.firstSyncDone(context))
            return;

        // Cleared on each save so that a decision from an earlier save of this object cannot carry
        // over into onChanged.
        isNotification = false;
        boolean notificationEnabled = SettingsFragment.isShowEmployeeNotificationEnabled(context);
        if(SettingsFragment.isEmployeePunchesNotificationEnabled(context) && notificationEnabled){
            // Only punches dated today qualify: both sides are reduced to their date part before
            // their milliseconds are compared.
            if(DateTimeHelper.getTodayDate().getTime() == DateTimeHelper.getDatePart(getInOutDateTime()).getTime()) {
                try {
                    ApiMyTimeLog apiMyTimeLog = helper.getItem(db, "_id = " + getId(), null, null);
                    // Notify only for punches not stored yet or not notified before
                    if(apiMyTimeLog == null || apiMyTimeLog.getIsNotified() == null || !apiMyTimeLog.getIsNotified())
                        isNotification = true;
                }
                catch (Exception ex){
                    // ignored, no notification in that case
                }
            }
        }
        // Each save after the first sync stores the record as notified, whether or not a
        // notification is shown, so a later re-sync of the same punch finds the flag and stays
        // silent.
        setIsNotified(true); // mark is notified true
    }

    /**
     * Runs after the record has changed; the notification goes to the employee id held in the
     * first row of MyInfo.
     */
    @Override
    public void onChanged(Context context, IDatabaseHelper<ApiMyTimeLog> helper, SQLiteDatabase db) {
        if(isNotification){
            // Stays -1 if MyInfo is empty or the query fails, and the check below then skips the
            // notification.
            int employeeId = -1;
            try {
                Cursor cursor = db.query("MyInfo", new String[]{"EmployeeId"}, null, null, null, null, null, null);
                while(cursor.moveToNext()) {
                    employeeId = cursor.getInt(0);
                    break;
                }
                cursor.close();
            }
            catch(Exception ex){
                CrystalLog.e(TAG, "Error fetching subordinate from db: " + ex);
            }
            if(employeeId > 0){
                showNotification(context, employeeId);
            }
        }
    }

    /**
     * Appends the punch time in 12-hour form, upper-cased, then ", " and the date, to the
     * your_punch string. It hands that text to NotificationHelper together with the employee id
     * and the MY_PUNCH action.
     */
    public void showNotification(Context context, int employeeId) {
        // Geo punches get no notification
        if(Boolean.TRUE.equals(IsGeo))
            return;

        String intentAction = "crystal.mobile.wallet.action.MY_PUNCH";
        String channelTitle = context.getString(R.string.punch);
        String title = context.getString(R.string.punch_entry);
        String text = context.getString(R.string.your_punch) + DateTimeHelper.HH_MM_12_HOURS.format(getInOutDateTime()).toUpperCase() +
                ", " + DateTimeHelper.MMM_DD_YYYY.format(getInOutDateTime());
        String summuryText = context.getString(R.string.your_punch_entry);
        NotificationHelper.showNotification(context, employeeId, channelTitle, intentAction, title, text, summuryText);
    }

}
