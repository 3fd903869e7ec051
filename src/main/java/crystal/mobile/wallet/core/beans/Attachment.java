package crystal.mobile.wallet.core.beans;

import com.google.gson.annotations.SerializedName;

/**
 * An uploaded file: FileName is the user's name for it, SaveName the server's name used to fetch
 * it again.
 */
public class Attachment {

    public static final String $TYPE = "Attachment";

    @SerializedName("FileName")
    private String FileName;
    @SerializedName("SaveName")
    private String SaveName;

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }

    public String getSaveName() {
        return SaveName;
    }

    public void setSaveName(String saveName) {
        SaveName = saveName;
    }
}
