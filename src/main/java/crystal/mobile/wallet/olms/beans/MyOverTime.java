/*
 * Overtime entry kept in the MyOverTime table and synced through SyncMyOverTime on
 * OLMSApiAggregateDataWebService with FromToDateSyncHelper, as the @Table and @Sync annotations
 * declare. Each date field is parsed with its own @DateFormat pattern. getDefaultFromDate and
 * getFromDate compute a Monday-aligned start date two months back.
 */
package crystal.mobile.wallet.olms.beans;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.db.annotations.FieldName;
import crystal.mobile.wallet.core.db.annotations.IsID;
import crystal.mobile.wallet.core.db.annotations.IsSubID;
import crystal.mobile.wallet.core.db.annotations.Table;
import crystal.mobile.wallet.core.sync.FromToDateSyncHelper;
import crystal.mobile.wallet.core.sync.annotation.Sync;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.web.annotation.DateFormat;
import crystal.mobile.wallet.olms.web.OLMSApiAggregateDataWebService;

import java.util.Calendar;
import java.util.Date;

@Table(name = "MyOverTime", version = 1, dataSet = WalletDatabase.class, autoIncrementID = true)
@Sync(syncID = "MyOverTime", syncEvery = 60000L, methodName = "SyncMyOverTime", webService = OLMSApiAggregateDataWebService.class, isSecure = true, syncHelper = FromToDateSyncHelper.class)
public class MyOverTime implements IOverTime {

    public static final String $TYPE = "MyOverTime";

    @IsID
    private int _id;

    @FieldName("entryId")
    @SerializedName("EntryId")
    @IsSubID
    private long entryId;

    @FieldName("entryDate")
    @SerializedName("EntryDate")
    @DateFormat(format = "dd/MM/yyyy")
    private Date entryDate;

    /**
     * hh with a is a 12-hour clock with an AM/PM marker, so 06:30 PM reads as 18:30.
     */
    @FieldName("startDateTime")
    @SerializedName("StartDateTime")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    private Date startDateTime;

    @FieldName("endDateTime")
    @SerializedName("EndDateTime")
    @DateFormat(format = "dd/MM/yyyy hh:mm a")
    private Date endDateTime;

    /**
     * A duration held as a time of day parsed from 24-hour HH:mm, so 02:30 stands for two and a
     * half hours.
     */
    @FieldName("hours")
    @SerializedName("Hours")
    @DateFormat(format = "HH:mm")
    private Date hours;

    @Override
    public long getEntryId() {
        return entryId;
    }

    @Override
    public Date getEntryDate() {
        return entryDate;
    }

    @Override
    public Date getStartDateTime() {
        return startDateTime;
    }

    @Override
    public Date getEndDateTime() {
        return endDateTime;
    }

    @Override
    public Date getHours() {
        return hours;
    }

    // Moves to the Monday on or before the first day of the calendar's month.
    public static Date getFromDate(Calendar calendar) {
        // Mutates the caller's calendar in place and leaves its time-of-day fields as they are.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // SUNDAY is 1 and MONDAY is 2, so a Sunday steps back 6 days and any other day steps back
        // DAY_OF_WEEK minus 2; a Thursday (5) moves back 3 days.
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
            calendar.add(Calendar.DAY_OF_MONTH, -6);
        else if (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
            calendar.add(Calendar.DAY_OF_MONTH, -calendar.get(Calendar.DAY_OF_WEEK) + Calendar.MONDAY);
        return calendar.getTime();
    }

    public static Date getDefaultFromDate() {
        Calendar calendar = Calendar.getInstance();
        DateTimeHelper.getDatePart(calendar);
        // Month arithmetic rolls the year when needed, so January becomes November of the previous
        // year, and a clamped day of month is harmless because getFromDate resets it to 1.
        calendar.add(Calendar.MONTH, -2);
        return getFromDate(calendar);
    }

}
