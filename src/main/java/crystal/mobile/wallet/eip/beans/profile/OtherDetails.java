/*
 * Groups three lists from one JSON object: certifications, known languages and joining documents.
 */
package crystal.mobile.wallet.eip.beans.profile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class OtherDetails implements Serializable {
    public static final String $TYPE="OtherDetails";
    /**
     * These fields are public, so code can read or replace the lists directly without the getters;
     * Gson fills them the same way and leaves null for absent keys.
     */
    @SerializedName("Certifications")
    public List<Certification> Certifications;
    @SerializedName("KnownLanguages")
    public List<KnownLanguage> KnownLanguages;
    @SerializedName("JoiningDocuments")
    public List<JoiningDocument> JoiningDocuments;

    public List<Certification> getCertifications() {
        return Certifications;
    }

    public List<KnownLanguage> getKnownLanguages() {
        return KnownLanguages;
    }

    public List<JoiningDocument> getJoiningDocuments() {
        return JoiningDocuments;
    }

}
