/*
 * Shows an associate's salary as three cards (earnings, deductions, reimbursements), each holding
 * one key/value row per salary element. The profile reaches the fragment through the arguments
 * bundle that create builds, and onCreate reads it back. It must be present before onCreateView,
 * because setUpView reads its settings to hide cards and caches the card and container views. On
 * each onResume that passes the permission check, loadSalaryDetails clears and rebuilds the rows,
 * hides cards left without rows, and adds a no-records view when no row is shown at all.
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
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.util.RequestUtilHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.eip.beans.profile.ApiProfile;
import crystal.mobile.wallet.eip.beans.profile.SalaryElement;
import crystal.mobile.wallet.eip.beans.profile.SettingsItem;
import crystal.mobile.wallet.ui.HelperUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Profile salary view
 */

public class SalaryDetailsProfileFragment extends Fragment {
    /**
     * Stays null unless onCreate finds the PROFILE key; setUpView and loadSalaryDetails
     * dereference it without a check, so instances need to come from create.
     */
    private ApiProfile mProfile = null;
    /**
     * Bundle key written by create and read by onCreate; both sides rely on this one constant.
     */
    private static final String PROFILE = "AssociateProfile";
    public static final String TAG = "SalaryDetailsProfileFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing bundle or key leaves mProfile null rather than failing here.
        if (getArguments() != null && getArguments().containsKey(PROFILE)) {
            mProfile = (ApiProfile) getArguments().getSerializable(PROFILE);
        }
    }

    /**
     * Root of the inflated layout, assigned before setUpView runs its findViewById lookups against
     * it.
     */
    private View view;
    /**
     * Placeholder added by the last load when no row was shown; it is kept so the next load can
     * remove it instead of stacking a second copy.
     */
    private View noRecordsView;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.profile_salary, container, false);
        setUpView();
        return view;
    }

    /**
     * Assigned once per view in setUpView and reused by every loadSalaryDetails call on later
     * resumes.
     */
    LinearLayout salaryCardsContainer;
    CardView earningsCard;
    LinearLayout earningsContainer;
    CardView deductionsCard;
    LinearLayout deductionsContainer;
    CardView reimbursementCard;
    LinearLayout reimbursementContainer;

    private void setUpView(){
        // Settings drive visibility at two levels: tab keys here hide whole cards, while element
        // short names in loadSalaryDetails choose which rows appear.
        HashMap<String, SettingsItem> settings = mProfile.getSettings();
        salaryCardsContainer = view.findViewById(R.id.salary_cards_container);
        earningsCard = view.findViewById(R.id.earnings_card);
        // Hiding is decided per tab key through HelperUtils; a card not hidden here can still be
        // hidden later if it ends up with no rows.
        if (!HelperUtils.isViewableInSettings(settings, "Tab_Earning")) earningsCard.setVisibility(View.GONE);
        deductionsCard = view.findViewById(R.id.deductions_card);
        if (!HelperUtils.isViewableInSettings(settings, "Tab_Deductions")) deductionsCard.setVisibility(View.GONE);
        reimbursementCard = view.findViewById(R.id.reimbursements_card);
        if (!HelperUtils.isViewableInSettings(settings, "Tab_Reimbursement")) reimbursementCard.setVisibility(View.GONE);

        earningsContainer = view.findViewById(R.id.earnings_container);
        deductionsContainer = view.findViewById(R.id.deductions_container);
        reimbursementContainer = view.findViewById(R.id.reimbursements_container);


    }

    @Override
    public void onResume() {
        super.onResume();
        // Rows are rebuilt only when checkPermission returns true; otherwise whatever the previous
        // load built stays on screen.
        boolean isValid = RequestUtilHelper.checkPermission(getContext(), RequestUtilHelper.WALLETHR_ALL_PERMISSIONS, RequestUtilHelper.WALLETHR_ALL_MESSAGES);
        if (isValid){
            loadSalaryDetails();
        }
    }

    private void loadSalaryDetails() {
        List<SalaryElement> earnings = mProfile.getSalaryInfo().getEarnings();
        List<SalaryElement> deductions = mProfile.getSalaryInfo().getDeductions();
        List<SalaryElement> reimbursements = mProfile.getSalaryInfo().getReimbursements();
        // Clearing first makes the method repeatable across resumes without duplicating rows.
        earningsContainer.removeAllViews();
        deductionsContainer.removeAllViews();
        reimbursementContainer.removeAllViews();
        // Drops the placeholder from an earlier pass before deciding afresh whether one is needed.
        if (noRecordsView != null) {
            salaryCardsContainer.removeView(noRecordsView);
            noRecordsView = null;
        }
        HashMap<String, SettingsItem> settings = mProfile.getSettings();

        boolean isEarningsVisible = false;
        boolean isDeductionsVisible = false;
        boolean isReimbursementsVisible = false;
        // One inflater serves all three loops and the placeholder.
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        for (int i=0; i < earnings.size(); i++){
            SalaryElement element = earnings.get(i);
            // Only key presence in settings is tested for an element's short name, not the
            // SettingsItem's content.
            if (settings.containsKey(element.getElementShortName())){
                // Inflated with attachToRoot false so layout params come from the container, then
                // attached by the explicit addView below.
                View view = layoutInflater.inflate(R.layout.profile_key_value, earningsContainer, false);
                // A null or empty long name leaves the layout's default key text; the value is
                // formatted with "%.2f" in the default locale, e.g. 1234.5 becomes "1234.50".
                if (!StringUtil.isNullOrEmpty(element.getElementLongName())){
                    ((TextView) view.findViewById(R.id.profile_key)).setText(element.getElementLongName());
                }
                ((TextView) view.findViewById(R.id.profile_value)).setText(String.format("%.2f", element.getValue()));
                earningsContainer.addView(view);
                isEarningsVisible = true;
            }
        }
        // Same filter and row format as earnings, applied to deductions.
        for (int i=0; i < deductions.size(); i++){
            SalaryElement element = deductions.get(i);
            if (settings.containsKey(element.getElementShortName())){
                View view = layoutInflater.inflate(R.layout.profile_key_value, deductionsContainer, false);
                if (!StringUtil.isNullOrEmpty(element.getElementLongName())){
                    ((TextView) view.findViewById(R.id.profile_key)).setText(element.getElementLongName());
                }
                ((TextView) view.findViewById(R.id.profile_value)).setText(String.format("%.2f", element.getValue()));
                deductionsContainer.addView(view);
                isDeductionsVisible = true;
            }
        }
        // Same filter and row format again, for reimbursements.
        for (int i=0; i < reimbursements.size(); i++){
            SalaryElement element = reimbursements.get(i);
            if (settings.containsKey(element.getElementShortName())){
                View view = layoutInflater.inflate(R.layout.profile_key_value, reimbursementContainer, false);
                if (!StringUtil.isNullOrEmpty(element.getElementLongName())){
                    ((TextView) view.findViewById(R.id.profile_key)).setText(element.getElementLongName());
                }
                ((TextView) view.findViewById(R.id.profile_value)).setText(String.format("%.2f", element.getValue()));
                reimbursementContainer.addView(view);
                isReimbursementsVisible = true;
            }
        }

        // Nothing here sets a card back to VISIBLE, so once hidden on this view, a card stays
        // hidden on later loads.
        if (!isEarningsVisible) earningsCard.setVisibility(View.GONE);
        if (!isDeductionsVisible) deductionsCard.setVisibility(View.GONE);
        if (!isReimbursementsVisible) reimbursementCard.setVisibility(View.GONE);

        // Example: if no element in any of the three lists has its short name in settings, all
        // cards go GONE and only this placeholder shows.
        if (!isEarningsVisible && !isDeductionsVisible && !isReimbursementsVisible){
            View view = layoutInflater.inflate(R.layout.no_records_found, salaryCardsContainer, false);
            salaryCardsContainer.addView(view);
            noRecordsView = view;
        }

    }

    /**
     * Creates a new instance of this fragment with all other required parameters given
     *
     * @param profile ApiProfile
     * @return new instance of this fragment
     */
    public static SalaryDetailsProfileFragment create(final ApiProfile profile) {
        // The argument bundle is kept by the fragment manager and handed back when the fragment is
        // recreated, so onCreate can read the profile again.
        SalaryDetailsProfileFragment fragment = new SalaryDetailsProfileFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable(PROFILE, profile);

        fragment.setArguments(bundle);
        return fragment;
    }

}
