/*
 * Carries one in/out entry as Gson reads it: an Id, a numeric Type, the Out and In times, the
 * event type id as a string, a numeric DayType and an EntryVia UUID. Type, EventTypeId, In and Out
 * have getters only, so only deserialization fills them, while Id, DayType and EntryVia can also
 * be set.
 */
package crystal.mobile.wallet.timeattendance.beans;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.UUID;

public class ApiInOutData {
    public static final String $TYPE = "InOutDataItem";
    @SerializedName("Id")
    private UUID Id;
    @SerializedName("Type")
    private int Type;
    @SerializedName("Out")
    private Date Out;
    @SerializedName("In")
    private Date In;
    @SerializedName("EventTypeId")
    private String EventTypeId;
    @SerializedName("DayType")
    private int DayType;
    @SerializedName("EntryVia")
    private UUID EntryVia;

    public int getType() {
        return Type;
    }

    public String getEventTypeId() {
        return EventTypeId;
    }

    public Date getIn() {
        return In;
    }

    public Date getOut() {
        return Out;
    }

    public UUID getId() {
        return Id;
    }

    public void setId(UUID id) {
        Id = id;
    }

    public int getDayType() {
        return DayType;
    }

    public void setDayType(int dayType) {
        DayType = dayType;
    }

    public UUID getEntryVia() {
        return EntryVia;
    }

    public void setEntryVia(UUID entryVia) {
        EntryVia = entryVia;
    }
}
