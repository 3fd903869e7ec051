/*
 * Records whether one joining document, identified by id and name, has been handed in.
 */
package crystal.mobile.wallet.eip.beans.profile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JoiningDocument implements Serializable {
    public static final String $TYPE="JoiningDocument";
    @SerializedName("JoiningDocumentId")
    private Integer JoiningDocumentId;
    @SerializedName("DocumentName")
    private String DocumentName;
    /**
     * Given is a Boolean with three states: true, false, and null when the key is missing, so if
     * (getGiven()) throws on null.
     */
    @SerializedName("Given")
    private Boolean Given;

    public Integer getJoiningDocumentId() {
        return JoiningDocumentId;
    }

    public String getDocumentName() {
        return DocumentName;
    }

    public Boolean getGiven() {
        return Given;
    }
}
