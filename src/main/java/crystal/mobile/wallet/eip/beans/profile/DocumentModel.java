/*
 * Wraps the JSON array under "Documents" as a list of Document entries in array order; when the
 * key is absent the getter returns null rather than an empty list.
 */
package crystal.mobile.wallet.eip.beans.profile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DocumentModel implements Serializable {
    public static final String $TYPE="DocumentModel";
    @SerializedName("Documents")
    private List<Document> documentsList;

    public List<Document> getDocumentsList() {
        return documentsList;
    }
}
