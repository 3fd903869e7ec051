/*
 * Shows an associate's statutory details (PF, ESI, tax, key dates and identifiers) as labelled
 * rows in a fixed layout. The profile travels from create through the arguments bundle into
 * onCreate. onCreateView then inflates the layout, and setUpView caches each value TextView and
 * its row layout, hiding rows whose settings key HelperUtils reports as not viewable. On each
 * onResume that passes the permission check, loadStatutoryInfo copies fields from the profile's
 * StatutoryDetails into the TextViews. Row visibility and text filling are independent: a hidden
 * row still has its text set.
 */
package crystal.mobile.wallet.eip.fragments.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.RequestUtilHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.eip.beans.profile.ApiProfile;
import crystal.mobile.wallet.eip.beans.profile.SettingsItem;
import crystal.mobile.wallet.eip.beans.profile.StatutoryDetails;
import crystal.mobile.wallet.ui.HelperUtils;

import java.util.HashMap;

/**
 * Profile statutory view
 */

public class StatutoryDetailsProfileFragment extends Fragment {
    /**
     * Stays null unless onCreate finds the PROFILE key, yet setUpView and loadStatutoryInfo use it
     * unguarded, so the fragment is meant to be built through create.
     */
    private ApiProfile mProfile = null;
    /**
     * Must match the key create writes; the salary fragment uses the same string for the same
     * purpose.
     */
    private static final String PROFILE = "AssociateProfile";
    public static final String TAG = "StatutoryDetailsProfileFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing bundle or key leaves mProfile null instead of failing at this point.
        if (getArguments() != null && getArguments().containsKey(PROFILE)) {
            mProfile = (ApiProfile) getArguments().getSerializable(PROFILE);
        }
    }

    /**
     * Layout root, set before setUpView so its lookups have a view to search.
     */
    private View view;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.profile_statutory, container, false);
        setUpView();
        return view;
    }


    /**
     * Value cells, cached once in setUpView and written on every loadStatutoryInfo call.
     */
    TextView textPFNumber;
    TextView textPFApplicable;
    TextView textPFApplicableFrom;
    TextView textESINumber;
    TextView textESILocation;
    TextView textESIDispensary;
    TextView textPTaxLocation;
    TextView textLWFLocation;
    TextView textPANCardNumber;
    TextView textTaxApplicable;
    TextView textGratuityApplicable;
    TextView textJoiningNoticePeriodDays;
    TextView textConfirmationPeriod;
    TextView textConfirmationDate;
    TextView textDateofRetirement;
    TextView textDateofProbationary;
    TextView textUANNumber;
    TextView textAadharNumber;
    TextView textPFTransfered;
    TextView textPFHusbandName;
    TextView textExpatriate;

    /**
     * Row containers paired one-to-one with the TextViews above; visibility is set on these, so a
     * hidden row hides its label and value together.
     */
    LinearLayout llPFNumber;
    LinearLayout llPFApplicable;
    LinearLayout llPFApplicableFrom;
    LinearLayout llESINumber;
    LinearLayout llESILocation;
    LinearLayout llESIDispensary;
    LinearLayout llPTaxLocation;
    LinearLayout llLWFLocation;
    LinearLayout llPANCardNumber;
    LinearLayout llTaxApplicable;
    LinearLayout llGratuityApplicable;
    LinearLayout llJoiningNoticePeriodDays;
    LinearLayout llConfirmationPeriod;
    LinearLayout llDateOfConformation;
    LinearLayout llDateOfRetirement;
    LinearLayout llDateOfProbationary;
    LinearLayout llUANNumber;
    LinearLayout llAadharNumber;
    LinearLayout llPFTransfered;
    LinearLayout llPFHusbandName;
    LinearLayout llExpatriate;

    /**
     * Lookups must run after onCreateView assigns view; each row is hidden only when its settings
     * key is not viewable, and is never made visible again here.
     */
    private void setUpView(){
        textPFNumber =  view.findViewById(R.id.textPFNumber);
        textPFApplicable =  view.findViewById(R.id.textPFApplicable);
        textPFApplicableFrom =  view.findViewById(R.id.textPFApplicableFrom);
        textESINumber =  view.findViewById(R.id.textESINumber);
        textESILocation =  view.findViewById(R.id.textESILocation);
        textESIDispensary =  view.findViewById(R.id.textESIDispensary);
        textPTaxLocation =  view.findViewById(R.id.textPTaxLocation);
        textLWFLocation =  view.findViewById(R.id.textLWFLocation);
        textPANCardNumber =  view.findViewById(R.id.textPANCardNumber);
        textTaxApplicable =  view.findViewById(R.id.textTaxApplicable);
        textGratuityApplicable =  view.findViewById(R.id.textGratuityApplicable);
        textJoiningNoticePeriodDays =  view.findViewById(R.id.textJoiningNoticePeriodDays);
        textConfirmationPeriod  = view.findViewById(R.id.textConfirmationPeriod);
        textConfirmationDate  = view.findViewById(R.id.textConfirmationDate);
        textDateofRetirement  = view.findViewById(R.id.textDateofRetirement);
        textDateofProbationary  = view.findViewById(R.id.textDateofProbationary);
        textUANNumber  = view.findViewById(R.id.textUANNumber);
        textAadharNumber  = view.findViewById(R.id.textAadharNumber);
        textPFTransfered  = view.findViewById(R.id.textPFTransfered);
        textPFHusbandName  = view.findViewById(R.id.textPFHusbandName);
        textExpatriate  = view.findViewById(R.id.textExpatriate);

        // The keys below are matched exactly, so they must keep the spelling the settings data
        // uses, even where it differs from the view names.
        HashMap<String, SettingsItem> settings = mProfile.getSettings();

        llPFNumber =  view.findViewById(R.id.layoutPFNumber);
        if (!HelperUtils.isViewableInSettings(settings, "Field_PFNumber")) llPFNumber.setVisibility(View.GONE);
        llPFApplicable =  view.findViewById(R.id.layoutPFApplicable);
        if (!HelperUtils.isViewableInSettings(settings, "Field_PFApplicable")) llPFApplicable.setVisibility(View.GONE);
        llPFApplicableFrom =  view.findViewById(R.id.layoutPFApplicableFrom);
        if (!HelperUtils.isViewableInSettings(settings, "Field_PFApplicableFrom")) llPFApplicableFrom.setVisibility(View.GONE);
        llESINumber =  view.findViewById(R.id.layoutESINumber);
        if (!HelperUtils.isViewableInSettings(settings, "Field_ESINumber")) llESINumber.setVisibility(View.GONE);
        llESILocation =  view.findViewById(R.id.layoutESILocation);
        if (!HelperUtils.isViewableInSettings(settings, "Field_ESILocation")) llESILocation.setVisibility(View.GONE);
        llESIDispensary =  view.findViewById(R.id.layoutESIDispensary);
        if (!HelperUtils.isViewableInSettings(settings, "Field_ESIDispensary")) llESIDispensary.setVisibility(View.GONE);
        llPTaxLocation =  view.findViewById(R.id.layoutPTaxLocation);
        if (!HelperUtils.isViewableInSettings(settings, "Field_PTaxLocation")) llPTaxLocation.setVisibility(View.GONE);
        llLWFLocation =  view.findViewById(R.id.layoutLWFLocation);
        if (!HelperUtils.isViewableInSettings(settings, "Field_LWFLocation")) llLWFLocation.setVisibility(View.GONE);
        llPANCardNumber =  view.findViewById(R.id.layoutPANCardNumber);
        if (!HelperUtils.isViewableInSettings(settings, "Field_PANCardNumber")) llPANCardNumber.setVisibility(View.GONE);
        llTaxApplicable =  view.findViewById(R.id.layoutTaxApplicable);
        if (!HelperUtils.isViewableInSettings(settings, "Field_TaxApplicable")) llTaxApplicable.setVisibility(View.GONE);
        llGratuityApplicable =  view.findViewById(R.id.layoutGratuityApplicable);
        if (!HelperUtils.isViewableInSettings(settings, "Field_GratuityApplicable")) llGratuityApplicable.setVisibility(View.GONE);
        llJoiningNoticePeriodDays =  view.findViewById(R.id.layoutJoiningNoticePeriodDays);
        // The notice-period row is looked up under "Field_NoticePeriodDays", not a key containing
        // "Joining" like its view ids.
        if (!HelperUtils.isViewableInSettings(settings, "Field_NoticePeriodDays")) llJoiningNoticePeriodDays.setVisibility(View.GONE);
        llConfirmationPeriod = view.findViewById(R.id.layoutConfirmationPeriod);
        if (!HelperUtils.isViewableInSettings(settings, "Field_ConfirmationPeriod")) llConfirmationPeriod.setVisibility(View.GONE);
        llDateOfConformation = view.findViewById(R.id.layoutDateOfConfirmation);
        // The field llDateOfConformation holds the view found by R.id.layoutDateOfConfirmation;
        // the names differ but refer to one row.
        if (!HelperUtils.isViewableInSettings(settings, "Field_DateOfConfirmation")) llDateOfConformation.setVisibility(View.GONE);
        llDateOfRetirement = view.findViewById(R.id.layoutDateofRetirement);
        if (!HelperUtils.isViewableInSettings(settings, "Field_DateOfRetirement")) llDateOfRetirement.setVisibility(View.GONE);
        llDateOfProbationary = view.findViewById(R.id.layoutDateofProbationary);
        if (!HelperUtils.isViewableInSettings(settings, "Field_DateOfProbationary")) llDateOfProbationary.setVisibility(View.GONE);
        llUANNumber = view.findViewById(R.id.layoutUANNumber);
        if (!HelperUtils.isViewableInSettings(settings, "Field_UANNumber")) llUANNumber.setVisibility(View.GONE);
        llAadharNumber = view.findViewById(R.id.layoutAadharNumber);
        // The key is spelled "Adhaar" while the view ids say "Aadhar"; both must stay as they are
        // to keep matching.
        if (!HelperUtils.isViewableInSettings(settings, "Field_AdhaarNumber")) llAadharNumber.setVisibility(View.GONE);
        llPFTransfered = view.findViewById(R.id.layoutPFTransfered);
        if (!HelperUtils.isViewableInSettings(settings, "Field_PFTransfered")) llPFTransfered.setVisibility(View.GONE);
        llPFHusbandName = view.findViewById(R.id.layoutPFHusbandName);
        // The husband-name row is keyed "Field_HusbandNameOnOnlinePF", unlike the shorter
        // PFHusbandName view ids.
        if (!HelperUtils.isViewableInSettings(settings, "Field_HusbandNameOnOnlinePF")) llPFHusbandName.setVisibility(View.GONE);
        llExpatriate = view.findViewById(R.id.layoutExpatriate);
        if (!HelperUtils.isViewableInSettings(settings, "Field_Expatriate")) llExpatriate.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fields load only when checkPermission returns true; otherwise the TextViews keep their
        // earlier text.
        boolean isValid = RequestUtilHelper.checkPermission(getContext(), RequestUtilHelper.WALLETHR_ALL_PERMISSIONS, RequestUtilHelper.WALLETHR_ALL_MESSAGES);
        if (isValid){
            loadStatutoryInfo();
        }
    }

    private void loadStatutoryInfo(){
        // Each string field below is written only when non-empty, so a null or empty value leaves
        // the TextView's current text, whether the layout default or an earlier load.
        StatutoryDetails statutoryInfo = mProfile.getStatutoryInfo();

        if (!StringUtil.isNullOrEmpty(statutoryInfo.getPFNumber()))
            textPFNumber.setText(statutoryInfo.getPFNumber());

        // The PF, tax and gratuity flags always write a value, using the localized yes/no string
        // resources.
        if (statutoryInfo.getPFApplicable())
            textPFApplicable.setText(getString(R.string.yes));
        else
            textPFApplicable.setText(getString(R.string.no));

        // Dates go through the shared MMM_DD_YYYY formatter in DateTimeHelper; a null date leaves
        // the cell unchanged.
        if (statutoryInfo.getPFApplicableFrom() != null)
            textPFApplicableFrom.setText(DateTimeHelper.MMM_DD_YYYY.format(statutoryInfo.getPFApplicableFrom()));

        if (!StringUtil.isNullOrEmpty(statutoryInfo.getESINumber()))
            textESINumber.setText(statutoryInfo.getESINumber());

        if (!StringUtil.isNullOrEmpty(statutoryInfo.getESILocation()))
            textESILocation.setText(statutoryInfo.getESILocation());

        if (!StringUtil.isNullOrEmpty(statutoryInfo.getESIDispensary()))
            textESIDispensary.setText(statutoryInfo.getESIDispensary());

        if (!StringUtil.isNullOrEmpty(statutoryInfo.getPTaxLocation()))
            textPTaxLocation.setText(statutoryInfo.getPTaxLocation());

        if (!StringUtil.isNullOrEmpty(statutoryInfo.getLWFLocation()))
            textLWFLocation.setText(statutoryInfo.getLWFLocation());

        if (!StringUtil.isNullOrEmpty(statutoryInfo.getPanCardNumber()))
            textPANCardNumber.setText(statutoryInfo.getPanCardNumber());

        if (statutoryInfo.getTaxApplicable())
            textTaxApplicable.setText(getString(R.string.yes));
        else
            textTaxApplicable.setText(getString(R.string.no));

        if (statutoryInfo.getGratutityApplicable())
            textGratuityApplicable.setText(getString(R.string.yes));
        else
            textGratuityApplicable.setText(getString(R.string.no));

        // Two checks: null skips, and so does any value below zero. For example, 30 shows as "30"
        // while -1 leaves the cell as it was.
        if (statutoryInfo.getNoticePeriodDays() != null)
            if (statutoryInfo.getNoticePeriodDays() > -1){
                textJoiningNoticePeriodDays.setText(Integer.toString(statutoryInfo.getNoticePeriodDays()));
            }

        // Same null and negative filter as the notice period, e.g. 6 shows "6" and -1 is skipped.
        if (statutoryInfo.getConfirmationPeriod() != null)
            if (statutoryInfo.getConfirmationPeriod() > -1){
                textConfirmationPeriod.setText(Integer.toString(statutoryInfo.getConfirmationPeriod()));
            }
        // The confirmation, retirement and probation dates each follow the null-skip-then-format
        // rule.
        if (statutoryInfo.getDOC() != null) {
            textConfirmationDate.setText(DateTimeHelper.MMM_DD_YYYY.format(statutoryInfo.getDOC()));
        }
        if (statutoryInfo.getDOR() != null) {
            textDateofRetirement.setText(DateTimeHelper.MMM_DD_YYYY.format(statutoryInfo.getDOR()));
        }
        if (statutoryInfo.getDOP() != null) {
            textDateofProbationary.setText(DateTimeHelper.MMM_DD_YYYY.format(statutoryInfo.getDOP()));
        }
        // UAN and Aadhar numbers are shown as given, only when non-empty.
        if (!StringUtil.isNullOrEmpty(statutoryInfo.getUANNumber()))
            textUANNumber.setText(statutoryInfo.getUANNumber());
        if (!StringUtil.isNullOrEmpty(statutoryInfo.getAdhaarNumber()))
            textAadharNumber.setText(statutoryInfo.getAdhaarNumber());
        // Three states: null leaves the cell untouched, while true or false write the literal
        // "Yes" or "No" instead of the string resources used for the earlier flags.
        if (statutoryInfo.getPFTransfered() != null){
            if (statutoryInfo.getPFTransfered())
                textPFTransfered.setText("Yes");
            else
                textPFTransfered.setText("No");
        }
        // Same three-state handling as the PF transfer flag, with literal strings.
        if (statutoryInfo.getHusbandNameOnOnlinePF() != null){
            if (statutoryInfo.getHusbandNameOnOnlinePF())
                textPFHusbandName.setText("Yes");
            else
                textPFHusbandName.setText("No");
        }
        // Same three-state handling as the PF transfer flag, for the expatriate flag.
        if (statutoryInfo.getExpatriate() != null){
            if (statutoryInfo.getExpatriate())
                textExpatriate.setText("Yes");
            else
                textExpatriate.setText("No");
        }

    }

    /**
     * Creates a new instance of this fragment with all other required parameters given
     *
     * @param profile ApiProfile
     * @return new instance of this fragment
     */
    public static StatutoryDetailsProfileFragment create(final ApiProfile profile) {
        // The argument bundle is kept by the fragment manager and restored on recreation, so
        // onCreate can read the profile back under PROFILE.
        StatutoryDetailsProfileFragment fragment = new StatutoryDetailsProfileFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable(PROFILE, profile);

        fragment.setArguments(bundle);
        return fragment;
    }

}
