/*
 * One language entry with an id and the employee's speak, write and read levels, kept as strings
 * exactly as in the JSON with no parsing or checking here.
 */
package crystal.mobile.wallet.eip.beans.profile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class KnownLanguage implements Serializable {
    public static final String $TYPE="KnownLanguage";
    @SerializedName("KnownLanguageId")
    private Integer KnownLanguageId;
    @SerializedName("Language")
    private String Language;
    /**
     * Speak, Write and Read are Strings, so Gson stores a JSON true or false under these keys as
     * the text "true" or "false".
     */
    @SerializedName("Speak")
    private String Speak;
    @SerializedName("Write")
    private String Write;
    @SerializedName("Read")
    private String Read;

    public Integer getKnownLanguageId() {
        return KnownLanguageId;
    }

    public String getLanguage() {
        return Language;
    }

    public String getSpeak() {
        return Speak;
    }

    public String getWrite() {
        return Write;
    }

    public String getRead() {
        return Read;
    }


}
