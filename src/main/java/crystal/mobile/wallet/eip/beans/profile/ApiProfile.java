/*
 * Stores a whole employee profile as one database row, with each section held as a raw JSON string
 * column and synced through the "AssociateProfile" web method. Each section getter parses its
 * string with JsonParser on the first call and caches the result in the matching m-field. If
 * parsing or the cast throws, the getter caches a default-constructed object instead. getSettings
 * builds a key-to-SettingsItem map from the Settings object text. There are no setters, and no
 * code here clears a cache, so later reads return the first parse.
 */
package crystal.mobile.wallet.eip.beans.profile;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.db.annotations.FieldName;
import crystal.mobile.wallet.core.db.annotations.IsID;
import crystal.mobile.wallet.core.db.annotations.Table;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.sync.annotation.Sync;
import crystal.mobile.wallet.core.web.JsonParser;
import crystal.mobile.wallet.eip.web.CoreHRProfileWebService;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * autoIncrementID is false and _id is initialized to 1, so every instance carries the same row
 * key.
 */
@Table(name = "ApiProfile", dataSet = WalletDatabase.class, version = 8, autoIncrementID = false)
@Sync(webService = CoreHRProfileWebService.class, syncID = "ApiProfile", isSecure = true, methodName = "AssociateProfile", syncEvery = 1000 * 60 * 6, syncHelper = SyncHelper.class)
public class ApiProfile implements Serializable {

    /**
     * Its value differs from both the table name and the syncID, so it cannot replace either of
     * them.
     */
    public static final String $TYPE = "AssociateMasterModel";

    /**
     * Fixed at 1 and never changed here, so there is a single profile row key.
     */
    @IsID
    private int _id = 1;

    /**
     * JSON keys carry a "Tab" prefix that the column names drop; both annotations on a field must
     * be kept as they are for the server and the stored rows to keep lining up.
     */
    @SerializedName("TabCompanyInfo")
    @FieldName("CompanyInfo")
    private String CompanyInfo;

    @SerializedName("TabStatutoryInfo")
    @FieldName("StatutoryInfo")
    private String StatutoryInfo;

    @SerializedName("TabBankDetail")
    @FieldName("BankDetails")
    private String BankDetails;

    @SerializedName("TabSalaryInfo")
    @FieldName("SalaryInfo")
    private String SalaryInfo;

    @SerializedName("TabAssetDetails")
    @FieldName("AssetDetails")
    private String AssetDetails;

    @SerializedName("TabAcademicQualifications")
    @FieldName("AcademicQualifications")
    private String AcademicQualifications;

    @SerializedName("TabPreviousEmployments")
    @FieldName("PreviousEmployments")
    private String PreviousEmployments;

    @SerializedName("TabPersonalDetails")
    @FieldName("PersonalDetails")
    private String PersonalDetails;

    @SerializedName("TabFamilyDetails")
    @FieldName("FamilyDetails")
    private String FamilyDetails;

    @SerializedName("TabOtherDetails")
    @FieldName("OtherDetails")
    private String OtherDetails;

    @SerializedName("TabNewFields")
    @FieldName("NewFields")
    private String NewFields;

    @SerializedName("TabEmployeeReviews")
    @FieldName("EmployeeReviews")
    private String EmployeeReviews;

    /**
     * The column name "DocumentsUploads" differs from the JSON key "TabDocumentUploads" by more
     * than the prefix.
     */
    @SerializedName("TabDocumentUploads")
    @FieldName("DocumentsUploads")
    private String DocumentsUploads;

    /**
     * Holds JSON object text that only getSettings interprets.
     */
    @SerializedName("Settings")
    @FieldName("Settings")
    private String Settings;

    /**
     * Per-section parse caches for the string columns above; null means that section has not been
     * parsed yet on this instance.
     */
    private CompanyDetails mCompanyDetails = null;
    private StatutoryDetails mStatutaryDetails = null;
    private BankDetails mBankDetails = null;
    private SalaryDetails mSalaryDetails = null;
    private AssetDetails mAssetDetails = null;
    private AcademicQualificationModel mAcademicQualificationmodel = null;
    private PreviousEmploymentModel mPreviousEmploymentModel = null;
    private PersonalDetails mPersonalDetails = null;
    private FamilyMemberModel mFamilyMemberModel = null;
    private OtherDetails mOtherDetails = null;
    private NewFieldsModel mNewFieldsModel = null;
    private EmployeeReviewModel mEmployeeReviewList = null;
    private DocumentModel mDocuments = null;
    /**
     * Cache for getSettings; null until the first call, then a map that may be empty.
     */
    private HashMap<String, SettingsItem> showSettings = null;

    /**
     * Parses CompanyInfo once and caches the result. Any exception, including a ClassCastException
     * when the parsed type differs, caches an empty CompanyDetails instead, so a failed parse is
     * not retried. The other section getters below repeat this pattern.
     */
    public CompanyDetails getCompanyInfo() {
        if (mCompanyDetails == null) {
            try {
                mCompanyDetails = (CompanyDetails) new JsonParser().getObject(CompanyInfo);
            } catch (Exception e) {
                mCompanyDetails = new CompanyDetails();
            }
        }
        return mCompanyDetails;
    }

    public StatutoryDetails getStatutoryInfo() {
        if (mStatutaryDetails == null) {
            try {
                mStatutaryDetails = (StatutoryDetails) new JsonParser().getObject(StatutoryInfo);
            } catch (Exception e) {
                mStatutaryDetails = new StatutoryDetails();
            }
        }
        return mStatutaryDetails;
    }

    public BankDetails getBankDetails() {
        if (mBankDetails == null) {
            try {
                // Inside an expression, the simple name BankDetails resolves to the String field,
                // not the type, while new BankDetails() names the type. AssetDetails,
                // PersonalDetails and OtherDetails work the same way.
                mBankDetails = (BankDetails) new JsonParser().getObject(BankDetails);
            } catch (Exception e) {
                mBankDetails = new BankDetails();
            }
        }
        return mBankDetails;
    }

    public SalaryDetails getSalaryInfo() {
        if (mSalaryDetails == null) {
            try {
                mSalaryDetails = (SalaryDetails) new JsonParser().getObject(SalaryInfo);
            } catch (Exception e) {
                mSalaryDetails = new SalaryDetails();
            }
        }
        return mSalaryDetails;
    }

    public AssetDetails getAssetDetails() {
        if (mAssetDetails == null) {
            try {
                mAssetDetails = (AssetDetails) new JsonParser().getObject(AssetDetails);
            } catch (Exception e) {
                mAssetDetails = new AssetDetails();
            }
        }
        return mAssetDetails;
    }

    public AcademicQualificationModel getAcademicQualifications() {
        if (mAcademicQualificationmodel == null) {
            try {
                mAcademicQualificationmodel = (AcademicQualificationModel) new JsonParser().getObject(AcademicQualifications);
            } catch (Exception e) {
                // The fallback model's qualification list is null, so callers still need a null
                // check on the list.
                mAcademicQualificationmodel = new AcademicQualificationModel();
            }
        }
        return mAcademicQualificationmodel;
    }

    public PreviousEmploymentModel getPreviousEmployments() {
        if (mPreviousEmploymentModel == null) {
            try {
                mPreviousEmploymentModel = (PreviousEmploymentModel) new JsonParser().getObject(PreviousEmployments);
            } catch (Exception e) {
                mPreviousEmploymentModel = new PreviousEmploymentModel();
            }
        }
        return mPreviousEmploymentModel;
    }

    public PersonalDetails getPersonalDetails() {
        if (mPersonalDetails == null) {
            try {
                mPersonalDetails = (PersonalDetails) new JsonParser().getObject(PersonalDetails);
            } catch (Exception e) {
                mPersonalDetails = new PersonalDetails();
            }
        }
        return mPersonalDetails;
    }

    public FamilyMemberModel getFamilyDetails() {
        if (mFamilyMemberModel == null) {
            try {
                mFamilyMemberModel = (FamilyMemberModel) new JsonParser().getObject(FamilyDetails);
            } catch (Exception e) {
                mFamilyMemberModel = new FamilyMemberModel();
            }
        }
        return mFamilyMemberModel;
    }

    public OtherDetails getOtherDetails() {
        if (mOtherDetails == null) {
            try {
                mOtherDetails = (OtherDetails) new JsonParser().getObject(OtherDetails);
            } catch (Exception e) {
                mOtherDetails = new OtherDetails();
            }
        }
        return mOtherDetails;
    }

    public NewFieldsModel getNewFields() {
        if (mNewFieldsModel == null) {
            try {
                mNewFieldsModel = (NewFieldsModel) new JsonParser().getObject(NewFields);
            } catch (Exception e) {
                mNewFieldsModel = new NewFieldsModel();
            }
        }
        return mNewFieldsModel;
    }

    public EmployeeReviewModel getEmployeeReviews() {
        if (mEmployeeReviewList == null) {
            try {
                mEmployeeReviewList = (EmployeeReviewModel) new JsonParser().getObject(EmployeeReviews);
            } catch (Exception e) {
                mEmployeeReviewList = new EmployeeReviewModel();
            }
        }
        return mEmployeeReviewList;
    }

    public DocumentModel getDocuments() {
        if (mDocuments == null) {
            try {
                mDocuments = (DocumentModel) new JsonParser().getObject(DocumentsUploads);
            } catch (Exception e) {
                mDocuments = new DocumentModel();
            }
        }
        return mDocuments;
    }

    /**
     * Builds a map from each top-level key of the Settings JSON to a SettingsItem parsed from that
     * key's object, and caches it on the first call.
     */
    public HashMap<String, SettingsItem> getSettings() {

        if (showSettings == null){
            showSettings = new HashMap<>();

            try {

                // Throws when Settings is malformed; the catch blocks below turn that into an
                // empty map.
                JSONObject ex = new JSONObject(Settings);

                // org.json returns null for an object with no keys; the length call then throws,
                // and the generic catch leaves an empty map.
                JSONArray names = ex.names();

                for(int i = 1; i < names.length();i++){
                    String key = names.getString(i);
                    // Throws if a value is not a JSON object. The catch then replaces the whole
                    // map, dropping entries already added, so one bad key empties all settings.
                    JSONObject obj = ex.getJSONObject(key);
                    // Each value is reserialized and handed to JsonParser, and the cast to
                    // SettingsItem decides the type.
                    SettingsItem item = (SettingsItem)new JsonParser().getObject(obj.toString());
                    showSettings.put(key, item);
                }

            } catch (JSONException e){
                // Both handlers cache an empty map, so later calls return it without parsing
                // again.
                showSettings = new HashMap<>();
            } catch (Exception e){
                showSettings = new HashMap<>();
            }
        }

        return showSettings;
    }

}
