/*
 * Carries the access flags for one tab field: its UUID id and name, a parent UUID, and the
 * Viewable, Editable, Mandatory and Approval flags. It is the only type here with setters, so an
 * instance parsed by Gson or built by hand can be changed afterwards. Any Settings map, NewFields
 * or SalaryElement that holds the same object sees the change.
 */
package crystal.mobile.wallet.eip.beans.profile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.UUID;

public class SettingsItem implements Serializable {
    /**
     * The tag is "SettingItem", which is not the class name, so code matching on $TYPE must use
     * this exact string.
     */
    public static final String $TYPE="SettingItem";
     /**
      * Gson reads UUID values from their standard string form under the exact key "TablFieldId"; a
      * malformed string makes the parse throw rather than leave null.
      */
     @SerializedName("TablFieldId")
    private UUID TablFieldId;

     @SerializedName("TabFieldName")
    private String TabFieldName;

     @SerializedName("ParentId")
    private UUID ParentId;

     /**
      * The four flags are Boolean, so each is null when absent, and whether null counts as true or
      * false is left to the caller.
      */
     @SerializedName("Viewable")
    private Boolean Viewable;

     @SerializedName("Editable")
    private Boolean Editable;

     @SerializedName("Mandatory")
    private Boolean Mandatory;

     @SerializedName("Approval")
    private Boolean Approval;

    public UUID getTablFieldId() {
        return TablFieldId;
    }

    public String getTabFieldName() {
        return TabFieldName;
    }

    public UUID getParentId() {
        return ParentId;
    }

    public Boolean getViewable() {
        return Viewable;
    }

    public Boolean getEditable() {
        return Editable;
    }

    public Boolean getMandatory() {
        return Mandatory;
    }

    public Boolean getApproval() {
        return Approval;
    }

    public void setTablFieldId(UUID tablFieldId) {
        TablFieldId = tablFieldId;
    }

    public void setTabFieldName(String tabFieldName) {
        TabFieldName = tabFieldName;
    }

    public void setParentId(UUID parentId) {
        ParentId = parentId;
    }

    public void setViewable(Boolean viewable) {
        Viewable = viewable;
    }

    public void setEditable(Boolean editable) {
        Editable = editable;
    }

    public void setMandatory(Boolean mandatory) {
        Mandatory = mandatory;
    }

    public void setApproval(Boolean approval) {
        Approval = approval;
    }
}
