/*
 * Describes one shift choice in a select list, filled by Gson through the @SerializedName keys: an
 * id and text pair plus the shift's id, short name and from and to times. toString returns text,
 * so a widget that renders items with toString, such as Android's ArrayAdapter, shows that label.
 */
package crystal.mobile.wallet.timeattendance.beans.regularization;

import com.google.gson.annotations.SerializedName;

public class ApiShiftSelect2Data {

    /**
     * Type name in the same form as ApiEventTypeSelect2Data.$TYPE, which ApiRegularizationEntry
     * registers with BeanFactory.AddMapping.
     */
    public static final String $TYPE = "ShiftSelect2Model";

    @SerializedName("id")
    private String id;

    @SerializedName("text")
    private String text;

    @SerializedName("ShiftId")
    private String ShiftId;

    @SerializedName("ShiftShortName")
    private String ShiftShortName;

    @SerializedName("FromTime")
    private int FromTime;

    @SerializedName("ToTime")
    private int ToTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getShiftId() {
        return ShiftId;
    }

    public void setShiftId(String shiftId) {
        ShiftId = shiftId;
    }

    public String getShiftShortName() {
        return ShiftShortName;
    }

    public void setShiftShortName(String shiftShortName) {
        ShiftShortName = shiftShortName;
    }

    public int getFromTime() {
        return FromTime;
    }

    public void setFromTime(int fromTime) {
        FromTime = fromTime;
    }

    public int getToTime() {
        return ToTime;
    }

    public void setToTime(int toTime) {
        ToTime = toTime;
    }

    /**
     * The display label; changing this changes what list widgets show for each shift.
     */
    @Override
    public String toString() {
        return text;
    }
}
