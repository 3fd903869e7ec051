/*
 * Shows one associate's company record on a profile screen. The ApiProfile passed to create is
 * stored in the fragment arguments and read back in onCreate. setUpView, run from onCreateView,
 * binds every text view and uses the profile's settings map to hide each field row whose settings
 * key HelperUtils.isViewableInSettings rejects. onResume then fills the bound text views through
 * loadCompanyInfo, but only after RequestUtilHelper.checkPermission passes. So visibility is
 * decided once per created view, while text is rewritten on every resume.
 */
package crystal.mobile.wallet.eip.fragments.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.RequestUtilHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.core.views.AssociateImageView;
import crystal.mobile.wallet.eip.beans.profile.ApiProfile;
import crystal.mobile.wallet.eip.beans.profile.CompanyDetails;
import crystal.mobile.wallet.eip.beans.profile.SettingsItem;
import crystal.mobile.wallet.ui.HelperUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CompanyDetailsProfileFragment extends Fragment {
    public static final String TAG = "CompanyDetailsProfileFragment";

    /**
     * Bundle key written by create and read by onCreate; the other profile fragments use the same
     * literal in their own constants.
     */
    private static final String PROFILE = "AssociateProfile";
    /**
     * Profile read from the arguments; when it stays null, setUpView hides no rows and onResume
     * loads no text.
     */
    private ApiProfile mProfile= null;

    /**
     * Value views, bound in setUpView and written in loadCompanyInfo; onCreateView runs before
     * onResume, so they are always bound before text is set.
     */
    TextView associateName;
    TextView associateCode;
    TextView textPayGroup ;
    TextView textAssociateCode ;
    TextView textFirstName ;
    TextView textLastName ;
    TextView textGender;
    TextView textFatherName ;
    TextView textDateOfBirth ;
    TextView textDateOfJoining;
    TextView textOfficialEMail ;
    TextView textOfficialMobile ;
    TextView textDepartment ;
    TextView textDesignation ;
    TextView textLocation ;
    TextView textGrade ;
    TextView textCostCentre ;
    TextView textPlaceOfTaxDeduction ;
    TextView textManagerCode ;
    TextView textManagerName ;
    TextView textJobResponsibility ;

    /**
     * Profile picture view; loadCompanyInfo gives it the associate code rather than an image.
     */
    AssociateImageView imageProfile;
    LinearLayout llProfilePic;
    /**
     * Row layouts wrapping the value views; setUpView assigns them only when mProfile is non-null,
     * so without a profile they remain null.
     */
    LinearLayout llPayGroup;
    LinearLayout llAssociateCode;
    LinearLayout llFirstName;
    LinearLayout llLastName;
    LinearLayout llGender;
    LinearLayout llFatherName;
    LinearLayout llDOB;
    LinearLayout llDOJ;
    LinearLayout llOfficialEmail;
    LinearLayout llOfficialMobile;
    LinearLayout llDepartment;
    LinearLayout llDesignation;
    LinearLayout llLocation;
    LinearLayout llGrade;
    LinearLayout llCostCenter;
    LinearLayout llPlaceTaxDeduction;
    LinearLayout llManagerCode;
    LinearLayout llManagerName;
    LinearLayout llJobResponsibility;
    /**
     * Card with id associate_profile_card, hidden as a whole when the Field_Photo setting is not
     * viewable.
     */
    CardView cProfileCard;

    private ArrayAdapter<String>  spinnerArrayAdapter;
    private List<Fragment> fragmentList = new ArrayList<Fragment>();
    private String[] profileArray ;
    private View view;

    /**
     * The key check leaves mProfile null when the fragment was built without create.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey(PROFILE)) {
            mProfile = (ApiProfile) getArguments().getSerializable(PROFILE);
        }
    }

    /**
     * attachToRoot is false because the fragment framework adds the returned view itself; the view
     * is kept in a field so setUpView can search it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.profile_company, container, false);
        setUpView();
        return view;
    }

    /**
     * Binds views and applies per-field visibility from the profile settings; it sets no text,
     * which is left to loadCompanyInfo on resume.
     */
    private void setUpView() {
        imageProfile = view.findViewById(R.id.imgProfile);
        associateName= view.findViewById(R.id.associateName);
        associateCode= view.findViewById(R.id.associateCode);
        textPayGroup = view.findViewById(R.id.textPayGroup);
        textAssociateCode = view.findViewById(R.id.textAssociateCode);
        textFirstName = view.findViewById(R.id.textFirstName);
        textLastName = view.findViewById(R.id.textLastName);
        textGender = view.findViewById(R.id.textGender);
        textFatherName= view.findViewById(R.id.textFatherName);
        textDateOfBirth= view.findViewById(R.id.textDateOfBirth);
        textDateOfJoining= view.findViewById(R.id.textDateOfJoining);
        textOfficialEMail= view.findViewById(R.id.textOfficialEMail);
        textOfficialMobile= view.findViewById(R.id.textOfficialMobile);
        textDepartment = view.findViewById(R.id.textDepartment);
        textDesignation = view.findViewById(R.id.textDesignation);
        textLocation = view.findViewById(R.id.textLocation);
        textGrade = view.findViewById(R.id.textGrade);
        textCostCentre = view.findViewById(R.id.textCostCentre);
        textPlaceOfTaxDeduction= view.findViewById(R.id.textPlaceOfTaxDeduction);
        textManagerCode= view.findViewById(R.id.textManagerCode);
        textManagerName= view.findViewById(R.id.textManagerName);
        textJobResponsibility = view.findViewById(R.id.textJobResponsibility);

        // The visibility rules need the settings map, so without a profile every row keeps the
        // visibility from the layout.
        if (mProfile != null) {
            HashMap<String, SettingsItem> settings = mProfile.getSettings();

            cProfileCard = view.findViewById(R.id.associate_profile_card);
            // Every field below follows the same pattern: look up its row, then set it GONE when
            // isViewableInSettings rejects its key. GONE also removes the row's space from the
            // layout.
            if(!HelperUtils.isViewableInSettings(settings, "Field_Photo")) {
                cProfileCard.setVisibility(View.GONE);
            }

            llPayGroup= view.findViewById(R.id.layoutPayGroup);
            if(!HelperUtils.isViewableInSettings(settings, "Field_PayGroup")) {
                llPayGroup.setVisibility(View.GONE);
            }
            // llAssociateCode cannot be hidden
            llAssociateCode= view.findViewById(R.id.layoutAssociatecode);

            llFirstName= view.findViewById(R.id.layoutFirstName);
            if (!HelperUtils.isViewableInSettings(settings, "Field_FirstName")) {
                llFirstName.setVisibility(View.GONE);
            }
            llLastName= view.findViewById(R.id.layoutLastName);
            if (!HelperUtils.isViewableInSettings(settings, "Field_LastName")) {
                llLastName.setVisibility(View.GONE);
            }
            llGender= view.findViewById(R.id.layoutGender);
            if (!HelperUtils.isViewableInSettings(settings, "Field_Gender")) {
                llGender.setVisibility(View.GONE);
            }
            llFatherName= view.findViewById(R.id.layoutFatherName);
            if (!HelperUtils.isViewableInSettings(settings, "Field_FatherName")) {
                llFatherName.setVisibility(View.GONE);
            }
            llDOB= view.findViewById(R.id.layoutDateOfBirth);
            if (!HelperUtils.isViewableInSettings(settings, "Field_DOB")) {
                llDOB.setVisibility(View.GONE);
            }
            llDOJ= view.findViewById(R.id.layoutDateOfJoining);
            if (!HelperUtils.isViewableInSettings(settings, "Field_DOJ")) {
                llDOJ.setVisibility(View.GONE);
            }
            llOfficialEmail= view.findViewById(R.id.layoutOfficialEMail);
            if (!HelperUtils.isViewableInSettings(settings, "Field_OfficialEmail")) {
                llOfficialEmail.setVisibility(View.GONE);
            }
            llOfficialMobile= view.findViewById(R.id.layoutOfficialMobile);
            if (!HelperUtils.isViewableInSettings(settings, "Field_OfficialMobile")) {
                llOfficialMobile.setVisibility(View.GONE);
            }
            llDepartment = view.findViewById(R.id.layoutDept);
            if (!HelperUtils.isViewableInSettings(settings, "Field_Department")) {
                llDepartment.setVisibility(View.GONE);
            }
            llDesignation = view.findViewById(R.id.layoutDesgn);
            if (!HelperUtils.isViewableInSettings(settings, "Field_Designation")) {
                llDesignation.setVisibility(View.GONE);
            }
            llLocation = view.findViewById(R.id.layoutLocation);
            if (!HelperUtils.isViewableInSettings(settings, "Field_Location")) {
                llLocation.setVisibility(View.GONE);
            }
            llGrade = view.findViewById(R.id.layoutGrade);
            if (!HelperUtils.isViewableInSettings(settings, "Field_Grade")) {
                llGrade.setVisibility(View.GONE);
            }
            llCostCenter = view.findViewById(R.id.layoutCostCentre);
            if (!HelperUtils.isViewableInSettings(settings, "Field_CostCentre")) {
                llCostCenter.setVisibility(View.GONE);
            }
            llPlaceTaxDeduction = view.findViewById(R.id.layoutPlaceOfTaxDeduction);
            if (!HelperUtils.isViewableInSettings(settings, "Field_PlaceOfTaxDeduction")) {
                llPlaceTaxDeduction.setVisibility(View.GONE);
            }
            // Manager code and manager name share one setting, so Field_ReportingManager shows or
            // hides both rows together.
            llManagerCode = view.findViewById(R.id.layoutManagerCode);
            llManagerName = view.findViewById(R.id.layoutManagerName);
            if (!HelperUtils.isViewableInSettings(settings, "Field_ReportingManager")) {
                llManagerName.setVisibility(View.GONE);
                llManagerCode.setVisibility(View.GONE);;
            }
            llJobResponsibility = view.findViewById(R.id.layoutJobResponsibility);
            if (!HelperUtils.isViewableInSettings(settings, "Field_JobResponsibility")) {
                llJobResponsibility.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Text is loaded here rather than in onCreateView, so it is reapplied each time the fragment
     * returns to the foreground, and only when the permission check passes; otherwise the views
     * keep their layout text.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (RequestUtilHelper.checkPermission(getContext(),RequestUtilHelper.WALLETHR_ALL_PERMISSIONS, RequestUtilHelper.WALLETHR_ALL_MESSAGES)) {
            if (mProfile != null) {
                loadCompanyInfo();
            }
        }
    }
    /**
     * Factory that stores the profile as a Serializable argument, which the fragment framework
     * keeps when it recreates the fragment, so onCreate can read it back later.
     */
    public static CompanyDetailsProfileFragment create(ApiProfile profile) {
        CompanyDetailsProfileFragment fragment = new CompanyDetailsProfileFragment();
        Bundle args = new Bundle();
        args.putSerializable(PROFILE, profile);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Copies each company field into its view, skipping null or empty strings and null dates so
     * that the earlier value or the layout placeholder stays. Rows hidden in setUpView are still
     * written, because hiding only affects display.
     */
    private void loadCompanyInfo() {
        CompanyDetails companyDetails = mProfile.getCompanyInfo();
        // The associate code feeds three views: the picture through setAssociateCode, the header
        // code, and the associate-code row.
        if (!StringUtil.isNullOrEmpty(companyDetails.getAssociateCode()))
            imageProfile.setAssociateCode(companyDetails.getAssociateCode());

        if (!StringUtil.isNullOrEmpty(companyDetails.getAssociateName())) {
            associateName.setText(companyDetails.getAssociateName());
        }

        if (!StringUtil.isNullOrEmpty(companyDetails.getAssociateCode())) {
            associateCode.setText(companyDetails.getAssociateCode());
        }
        if (!StringUtil.isNullOrEmpty(companyDetails.getPayGroupName())) {
            textPayGroup.setText(companyDetails.getPayGroupName());
        }
        if (!StringUtil.isNullOrEmpty(companyDetails.getAssociateCode())) {
            textAssociateCode.setText(companyDetails.getAssociateCode());
        }
        if (!StringUtil.isNullOrEmpty(companyDetails.getFirstName())) {
            textFirstName.setText(companyDetails.getFirstName());
        }
        if (!StringUtil.isNullOrEmpty(companyDetails.getLastName())) {
            textLastName.setText(companyDetails.getLastName());
        }
        // Gender is reduced to two labels. A value starting with an uppercase M, such as "M" or
        // "Male", shows Male; any other non-empty value, such as "F" or "m", shows Female.
        if (!StringUtil.isNullOrEmpty(companyDetails.getGender())) {
            if (companyDetails.getGender().startsWith("M")) {
                textGender.setText("Male");
            }
            else {
                textGender.setText("Female");
            }

        }
        if (!StringUtil.isNullOrEmpty(companyDetails.getFatherName())) {
            textFatherName.setText(companyDetails.getFatherName());
        }

        // Both dates use the shared DateTimeHelper.MMM_DD_YYYY formatter; a null date leaves the
        // view unchanged.
        if (companyDetails.getDOB() != null) {
            textDateOfBirth.setText(DateTimeHelper.MMM_DD_YYYY.format(companyDetails.getDOB()));
        }

        if (companyDetails.getDOJ() != null) {
            textDateOfJoining.setText(DateTimeHelper.MMM_DD_YYYY.format(companyDetails.getDOJ()));
        }

        if (!StringUtil.isNullOrEmpty(companyDetails.getOfficialEmail())) {
            textOfficialEMail.setText(companyDetails.getOfficialEmail());
        }
        if (!StringUtil.isNullOrEmpty(companyDetails.getOfficalMobile())) {
            textOfficialMobile.setText(companyDetails.getOfficalMobile());
        }
        if (!StringUtil.isNullOrEmpty(companyDetails.getDepartment())) {
            textDepartment.setText(companyDetails.getDepartment());
        }
        if (!StringUtil.isNullOrEmpty(companyDetails.getDesignation())) {
            textDesignation.setText(companyDetails.getDesignation());
        }
        if (!StringUtil.isNullOrEmpty(companyDetails.getLocation())) {
            textLocation.setText(companyDetails.getLocation());
        }
        if (!StringUtil.isNullOrEmpty(companyDetails.getGrade())) {
            textGrade.setText(companyDetails.getGrade());
        }
        if (!StringUtil.isNullOrEmpty(companyDetails.getCostCentre())) {
            textCostCentre.setText(companyDetails.getCostCentre());
        }
        if (!StringUtil.isNullOrEmpty(companyDetails.getPlaceOfTaxDeduction())) {
            textPlaceOfTaxDeduction.setText(companyDetails.getPlaceOfTaxDeduction());
        }
        // Manager values are written whatever Field_ReportingManager says, because visibility was
        // already decided in setUpView.
        if (!StringUtil.isNullOrEmpty(companyDetails.getManagerCode())) {
            textManagerCode.setText(companyDetails.getManagerCode());
        }
        if (!StringUtil.isNullOrEmpty(companyDetails.getManagerName())) {
            textManagerName.setText(companyDetails.getManagerName());
        }
        if (!StringUtil.isNullOrEmpty(companyDetails.getJobResponsibility())) {
            textJobResponsibility.setText(companyDetails.getJobResponsibility());
        }
    }
}
