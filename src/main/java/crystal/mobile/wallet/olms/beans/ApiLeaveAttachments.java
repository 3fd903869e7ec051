/*
 * Attachment subtype that adds three Gson-mapped fields, Exist, Name and Url. The class declares
 * no accessors for them, so only reflection-based code such as Gson reads or writes them.
 */
package crystal.mobile.wallet.olms.beans;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.core.beans.Attachment;

public class ApiLeaveAttachments extends Attachment {

    public static final String $TYPE = "AttachmentFile";
    @SerializedName("Exist")
    private Boolean Exist;
    @SerializedName("Name")
    private String Name;
    @SerializedName("Url")
    private String Url;

}
