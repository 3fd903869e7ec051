/*
 * Wraps the JSON array under "Members" as the FamilyMember list, in array order; null when the key
 * is absent.
 */
package crystal.mobile.wallet.eip.beans.profile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FamilyMemberModel implements Serializable {
    public static final String $TYPE="FamilyMemberModel";

    @SerializedName("Members")
    private List<FamilyMember> familyMembers;

    public List<FamilyMember> getFamilyMembers() {
        return familyMembers;
    }
}
