package crystal.mobile.wallet.timeattendance.beans.regularization;

import com.google.gson.annotations.SerializedName;

/**
 * A Gson-mapped option for the regularization method, with no table of its own. Like the shift and
 * event-type options it uses the lowercase Select2 keys "id" and "text".
 */
public class ApiRegularizeMethodSelect2Data {

    public static final String $TYPE = "RegularizationMethodSelect2Model";

    @SerializedName("id")
    private String id;

    @SerializedName("text")
    private String text;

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

    /**
     * Returns the display text so adapters that call toString show it.
     */
    @Override
    public String toString() {
        return text;
    }
}
