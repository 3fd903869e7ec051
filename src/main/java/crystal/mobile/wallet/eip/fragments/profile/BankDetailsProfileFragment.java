/*
 * Shows one profile's bank details in fixed rows of the profile_bank layout rather than in
 * generated cards. create passes the ApiProfile through the fragment arguments, and onCreate
 * restores it. setUpView, run from onCreateView, finds the text views and hides rows according to
 * the profile's settings map; each resume that passes the permission check then copies the bank
 * values into the text views. Row visibility is therefore settled once per view creation, while
 * values are refreshed on every resume.
 */
package crystal.mobile.wallet.eip.fragments.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.util.RequestUtilHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.eip.beans.profile.ApiProfile;
import crystal.mobile.wallet.eip.beans.profile.BankDetails;
import crystal.mobile.wallet.eip.beans.profile.SettingsItem;
import crystal.mobile.wallet.ui.HelperUtils;

import java.util.HashMap;

public class BankDetailsProfileFragment extends Fragment {
    public static final String TAG = "BankDetailsProfileFragment";

    /**
     * Must match between create and onCreate; the other profile fragments use the same string for
     * the same purpose.
     */
    private static final String PROFILE = "AssociateProfile";

    /**
     * Left null unless create supplied it; both setUpView and loadBankInfo dereference it.
     */
    private ApiProfile mProfile = null;

    TextView textBankName;
    TextView textBankAccountNumber;
    TextView textBankIFCSCode;
    TextView textPaymentMode;
    TextView textAccountTransfer;
    TextView textCurrency;
    /**
     * Row containers, shown or hidden as a whole, as opposed to the text views above that hold
     * only the values.
     */
    LinearLayout llBankName, llBankAccountNumber, llBankIFSCCode, llPaymentMode, llAccountTransfer, llCurrency;

    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null && getArguments().containsKey(PROFILE)) {
            // Arguments survive fragment recreation, so the profile is restored from here each
            // time.
            mProfile = (ApiProfile) getArguments().getSerializable(PROFILE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.profile_bank, container, false);
        setUpView();

        return view;
    }

    private void setUpView() {
        textBankName = view.findViewById(R.id.textBankName);
        textBankAccountNumber = view.findViewById(R.id.textBankAccountNumber);
        textBankIFCSCode = view.findViewById(R.id.textBankIFCSCode);
        textPaymentMode = view.findViewById(R.id.textPaymentMode);
        textAccountTransfer = view.findViewById(R.id.textAccountTransfer);
        textCurrency = view.findViewById(R.id.textCurrency);

        // Safe to read here because onCreate runs before onCreateView, but it relies on the
        // profile having been passed in through create.
        final HashMap<String, SettingsItem> settings = this.mProfile.getSettings();

        llBankName = view.findViewById(R.id.layoutBankName);
        // Each row is set to GONE when isViewableInSettings returns false for its key, for example
        // "Field_BankName"; rows that pass keep the layout's visibility.
        if (!HelperUtils.isViewableInSettings(settings, "Field_BankName")) {
            llBankName.setVisibility(View.GONE);
        }

        llBankAccountNumber = view.findViewById(R.id.layoutBankAccountNumber);
        if (!HelperUtils.isViewableInSettings(settings, "Field_AccountNumber")) {
            llBankAccountNumber.setVisibility(View.GONE);
        }

        llBankIFSCCode = view.findViewById(R.id.layoutBankIFCSCode);
        if (!HelperUtils.isViewableInSettings(settings, "Field_IFSCCode")) {
            llBankIFSCCode.setVisibility(View.GONE);
        }
        llPaymentMode = view.findViewById(R.id.layoutPaymentMode);
        if (!HelperUtils.isViewableInSettings(settings, "Field_PaymentMode")) {
            llPaymentMode.setVisibility(View.GONE);
        }
        llAccountTransfer = view.findViewById(R.id.layoutAccountTransfer);
        llCurrency = view.findViewById(R.id.layoutCurrency);
        // Hiding is decided only here, so a settings change takes effect on the next view
        // creation, not on resume.
        if (!HelperUtils.isViewableInSettings(settings, "Field_Currency")) {
            llCurrency.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean isValid = RequestUtilHelper.checkPermission(getContext(), RequestUtilHelper.WALLETHR_ALL_PERMISSIONS,
                RequestUtilHelper.WALLETHR_ALL_MESSAGES);

        // Values are reloaded on every resume that passes the check; a failed check leaves the
        // previously shown values.
        if(isValid) loadBankInfo();
    }

    private void loadBankInfo() {
        BankDetails bankDetails = mProfile.getBankDetails();

        // Each value is written only when non-null and non-empty, so a blank field keeps the
        // layout's default text even if its row is visible.
        if(!StringUtil.isNullOrEmpty(bankDetails.getBankName())) {
            textBankName.setText(bankDetails.getBankName());
        }

        if(!StringUtil.isNullOrEmpty(bankDetails.getAccountNo())) {
            textBankAccountNumber.setText(bankDetails.getAccountNo());
        }
        if(!StringUtil.isNullOrEmpty(bankDetails.getIFSCCode())) {
            textBankIFCSCode.setText(bankDetails.getIFSCCode());
        }
        if(!StringUtil.isNullOrEmpty(bankDetails.getPaymentMode())) {
            textPaymentMode.setText(bankDetails.getPaymentMode());
        }
        if(!StringUtil.isNullOrEmpty(bankDetails.getCurrency())) {
            textCurrency.setText(bankDetails.getCurrency());
        }

    }

    /**
     * Stores the profile as a Serializable argument so onCreate can restore it, including after
     * the fragment is recreated.
     */
    public static BankDetailsProfileFragment create(ApiProfile profile) {
        BankDetailsProfileFragment fragment = new BankDetailsProfileFragment();
        Bundle args = new Bundle();
        args.putSerializable(PROFILE, profile);
        fragment.setArguments(args);
        return fragment;
    }
}
