/*
 * Holds user identity and profile values that Gson reads from JSON, with each field bound to the
 * key named in its @SerializedName. Getters expose every field, and setters let callers overwrite
 * all of them except IMEI.
 */
package crystal.mobile.wallet.beans;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.core.db.annotations.FieldVersion;

public class UserDetails {

    public static final String $TYPE ="UserDetails";

    @FieldVersion(version = 3)
    @SerializedName("IMEI")
    private String IMEI;


    public String getIMEI() {
        return IMEI;
    }

    /**
     * CompanyId and UserId are boxed Integers, so JSON that lacks either key leaves it null.
     * Unboxing that null into an int would throw.
     */
    @SerializedName("CompanyId")
    private Integer CompanyId;

    public Integer getCompanyId() {
        return CompanyId;
    }

    public void setCompanyId(Integer companyId) {
        CompanyId = companyId;
    }


    @SerializedName("UserId")
    private Integer UserId;

    public Integer getUserId() {
        return UserId;
    }

    public void setUserId(Integer userId) {
        UserId = userId;
    }

    @SerializedName("DisplayName")
    private String DisplayName;

    public String getDisplayName() {
        return DisplayName;
    }

    public void setDisplayName(String displayName) {
        DisplayName = displayName;
    }

    @SerializedName("UserName")
    private String UserName;

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    /**
     * This is a primitive boolean, so a missing PasswordExpired key leaves it false rather than
     * null.
     */
    @SerializedName("PasswordExpired")
    private boolean PasswordExpired;

    public boolean isPasswordExpired() {
        return PasswordExpired;
    }

    public void setPasswordExpired(boolean passwordExpired) {
        PasswordExpired = passwordExpired;
    }

    @SerializedName("Photo")
    private String Photo;

    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }
}
