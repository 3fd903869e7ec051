/*
 * Describes one stored file as Gson reads it: the DocumentFile string, its MimeType and a Size,
 * each null when the JSON omits it.
 */
package crystal.mobile.wallet.eip.beans.profile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Document implements Serializable {
    public static final String $TYPE="Document";

    @SerializedName("DocumentFile")
    private String DocumentFile;

    @SerializedName("MimeType")
    private String MimeType;

    /**
     * Size is a Long, so values beyond the int range fit; a missing key gives null, not 0.
     */
    @SerializedName("Size")
    private Long Size;

    public String getDocumentFile() {
        return DocumentFile;
    }

    public String getMimeType() {
        return MimeType;
    }

    public Long getSize() {
        return Size;
    }
}
