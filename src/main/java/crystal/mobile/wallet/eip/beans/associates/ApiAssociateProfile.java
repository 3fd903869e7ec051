/*
 * Gson-mapped bean for one associate: identity and contact fields plus a list of extra profile
 * fields. Each getter returns its field as stored, except getFieldLst, which guards against a null
 * list.
 */
package crystal.mobile.wallet.eip.beans.associates;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ApiAssociateProfile
{
	public static final String $TYPE = "ApiAssociateProfile";

	/* profile fields */
	@SerializedName("FieldLst") public List<ApiProfileField> FieldLst;

    /* code */
    @SerializedName("AssociateCode") public String AssociateCode;

    /* id */
    @SerializedName("AssociateId") public int AssociateId;

    /* name */
    @SerializedName("AssociateName") public String AssociateName;

    /* email id */
    @SerializedName("OffMailId") public String OffMailId;

    /* phone number */
    @SerializedName("Phone") public String Phone;

    public String getAssociateCode()
    {
        return AssociateCode;
    }

    /**
     * Reads 0 when the JSON carried no AssociateId, because the field is a primitive int.
     */
    public int getAssociateId()
    {
        return AssociateId;
    }

    public String getAssociateName()
    {
        return AssociateName;
    }

    public String getOffMailId()
    {
        return OffMailId;
    }

    public String getPhone()
    {
        return Phone;
    }

    public List<ApiProfileField> getFieldLst()
    {
		// A null list becomes a fresh empty list, so callers can iterate without a null check.
		// Items added to that empty list are not kept on the profile.
		return (FieldLst == null) ? new ArrayList<ApiProfileField>() : FieldLst;
	}
}
