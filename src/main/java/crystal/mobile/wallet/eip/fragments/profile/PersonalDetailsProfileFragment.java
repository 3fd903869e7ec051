/*
 * Shows one employee profile's personal details (blood group, marital and family data, disability,
 * passport and driving licence) plus a present-address card and a permanent-address card. The
 * profile arrives as a serializable argument stored by create and read back in onCreate, which
 * also keeps the profile's settings map. onCreateView inflates the layout, and setUpView binds the
 * views and hides the field rows the settings do not allow. onResume then fills the text through
 * loadPersonalInfo, but only when the permission check passes. Each address card is hidden when
 * its tab setting forbids it or when none of its fields ends up shown.
 */
package crystal.mobile.wallet.eip.fragments.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.RequestUtilHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.eip.beans.profile.ApiProfile;
import crystal.mobile.wallet.eip.beans.profile.PersonalDetails;
import crystal.mobile.wallet.eip.beans.profile.SettingsItem;
import crystal.mobile.wallet.ui.HelperUtils;

import java.util.HashMap;

public class PersonalDetailsProfileFragment extends Fragment {

    public static final String TAG = "PersonalDetailsProfileFragment";
    /**
     * Argument key shared by create, which writes the profile, and onCreate, which reads it back.
     */
    private static final String PROFILE = "AssociateProfile";

    /**
     * Profile taken from the arguments; loadPersonalInfo reads the personal details from it on
     * each resume.
     */
    private ApiProfile mProfile = null;
    private View view;

    /**
     * Both cards start visible in setUpView and loadPersonalInfo only ever hides them, so a hidden
     * card stays hidden until the view is inflated again.
     */
    CardView permanentAddressCard;
    CardView presentAddressCard;

    TextView textBloodGroup, textMaritalStatus, textDateOfWedding, textChildren;
    TextView textPhysicallyChallenged, textPhysicallyChallengedRemarks;
    TextView textPassportNumber, textPassportExpiry, textDrivingLicenseNumber, textDrivingLicenseExpiry;
    TextView textPresentAddr, textPresentCity, textPresentDistrict, textPresentState, textPerPhone;
    TextView textPermamentAddr, textPermamentCity, textPermamentDistrict, textPermamentState;
    TextView textPermamentPersonalPhone, textPermamentPersonalEmail;

    /**
     * Label and value rows; setUpView hides most of them by settings key, while the permanent
     * phone and email rows are hidden in loadPersonalInfo instead.
     */
    LinearLayout llBloodGroup, llMaritalStatus, llDateOfWedding, llChildren,
        llPhysicallyChallenged, llPhyChallengedRemarks, llPassportNumber,
        llPassportExpiry, llDrivingLicenceNo, llDrivingLicenceExpiry, llPresentPhone,
        llPermanentPersonalPhone, llPermanentPersonalEmail;

    LinearLayout layoutPresentAddr;
    LinearLayout layoutPermanentAddr;

    /**
     * Map from setting key, such as Field_BloodGroup or Tab_PresentAddress, to its settings item;
     * set in onCreate and consulted by setUpView and loadPersonalInfo.
     */
    HashMap<String, SettingsItem> currentSettings;

    public PersonalDetailsProfileFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey(PROFILE)) {
            mProfile = (ApiProfile) getArguments().getSerializable(PROFILE);
        }
        // The map is kept in a field because setUpView and onResume both need it later, after the
        // view exists.
        currentSettings = mProfile.getSettings();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.profile_personal, container, false);
        setUpView();
        return view;
    }

    /**
     * Must run after the layout is inflated, since every lookup goes through view. A field row is
     * hidden when the settings lookup reports its key as not viewable; rows not hidden keep the
     * layout's visibility. These checks depend only on settings, while loadPersonalInfo later
     * decides on both settings and data.
     */
    private void setUpView() {

        textBloodGroup = (TextView)view.findViewById(R.id.textBloodGroup);
        textMaritalStatus = (TextView)view.findViewById(R.id.textMaritalStatus);
        textDateOfWedding = (TextView)view.findViewById(R.id.textDateOfWedding);
        textChildren = (TextView)view.findViewById(R.id.textChildren);
        textPhysicallyChallenged = (TextView)view.findViewById(R.id.textPhysicallyChallenged);
        textPhysicallyChallengedRemarks = (TextView)view.findViewById(R.id.textPhysicallyChallengedRemarks);
        textPassportNumber = (TextView)view.findViewById(R.id.textPassportNumber);
        textPassportExpiry = (TextView)view.findViewById(R.id.textPassportExpiry);
        textDrivingLicenseNumber = (TextView)view.findViewById(R.id.textDrivingLicenseNumber);
        textDrivingLicenseExpiry = (TextView)view.findViewById(R.id.textDrivingLicenseExpiry);

        textPresentAddr = (TextView)view.findViewById(R.id.textPresentAddr);
        textPresentCity = (TextView)view.findViewById(R.id.textPresentCity);
        textPresentDistrict = (TextView)view.findViewById(R.id.textPresentDistrict);
        textPresentState = (TextView)view.findViewById(R.id.textPresentState);
        textPerPhone = (TextView)view.findViewById(R.id.textPerPhone);

        textPermamentAddr = (TextView)view.findViewById(R.id.textPermamentAddr);
        textPermamentCity =(TextView)view.findViewById(R.id.textPermamentCity);
        textPermamentDistrict = (TextView)view.findViewById(R.id.textPermamentDistrict);
        textPermamentState = (TextView)view.findViewById(R.id.textPermamentState);
        textPermamentPersonalPhone = (TextView)view.findViewById(R.id.textPermamentPersonalPhone);
        textPermamentPersonalEmail = (TextView)view.findViewById(R.id.textPermamentPersonalEmail);

        layoutPresentAddr = (LinearLayout) view.findViewById(R.id.layoutPresentAddr);
        layoutPermanentAddr = (LinearLayout) view.findViewById(R.id.layoutPermanentAddr);

        llBloodGroup = (LinearLayout) view.findViewById(R.id.layoutBloodGroup);
        if(!HelperUtils.isViewableInSettings(currentSettings,"Field_BloodGroup")){
            llBloodGroup.setVisibility(View.GONE);
        }

        llMaritalStatus = (LinearLayout) view.findViewById(R.id.layoutMaritalStatus);
        if(!HelperUtils.isViewableInSettings(currentSettings,"Field_MaritalStatus")){
            llMaritalStatus.setVisibility(View.GONE);
        }

        llDateOfWedding = (LinearLayout) view.findViewById(R.id.layoutDateOfWedding);
        if(!HelperUtils.isViewableInSettings(currentSettings,"Field_DateOfWedding")){
            llDateOfWedding.setVisibility(View.GONE);
        }

        llChildren = (LinearLayout) view.findViewById(R.id.layoutChildren);
        if(!HelperUtils.isViewableInSettings(currentSettings,"Field_Children")){
            llChildren.setVisibility(View.GONE);
        }

        llPhysicallyChallenged = (LinearLayout) view.findViewById(R.id.layoutPhysicallyChallenged);
        if(!HelperUtils.isViewableInSettings(currentSettings,"Field_PhysicallyChallenged")){
            llPhysicallyChallenged.setVisibility(View.GONE);
        }

        llPhyChallengedRemarks = (LinearLayout) view.findViewById(R.id.layoutPhysicallyChallengedRemarks);
        if(!HelperUtils.isViewableInSettings(currentSettings,"Field_PhysicallyChallengedRemarks")){
            llPhyChallengedRemarks.setVisibility(View.GONE);
        }

        llPassportNumber = (LinearLayout) view.findViewById(R.id.layoutPassportNumber);
        if(!HelperUtils.isViewableInSettings(currentSettings,"Field_PassportNumber")){
            llPassportNumber.setVisibility(View.GONE);
        }

        llPassportExpiry = (LinearLayout) view.findViewById(R.id.layoutPassportExpiry);
        if(!HelperUtils.isViewableInSettings(currentSettings,"Field_PassportExpiry")){
            llPassportExpiry.setVisibility(View.GONE);
        }



        llDrivingLicenceNo = (LinearLayout) view.findViewById(R.id.layoutDrivingLicenseNumber);
        if(!HelperUtils.isViewableInSettings(currentSettings,"Field_DrivingLicenseNumber")){
            llDrivingLicenceNo.setVisibility(View.GONE);
        }

        llDrivingLicenceExpiry = (LinearLayout) view.findViewById(R.id.layoutDrivingLicenseExpiry);
        if(!HelperUtils.isViewableInSettings(currentSettings,"Field_DrivingLicenseExpiry")){
            llDrivingLicenceExpiry.setVisibility(View.GONE);
        }

        llPermanentPersonalPhone = (LinearLayout) view.findViewById(R.id.layoutPermamentPersonalPhone);

        llPermanentPersonalEmail = (LinearLayout) view.findViewById(R.id.layoutPermamentPersonalEmail);
        permanentAddressCard = (CardView) view.findViewById(R.id.company_personal_permt_addr_card);
        // The cards are made visible here so that the decision to hide them rests with
        // loadPersonalInfo alone.
        permanentAddressCard.setVisibility(View.VISIBLE);

        presentAddressCard = (CardView) view.findViewById(R.id.company_personal_present_addr_card);
        presentAddressCard.setVisibility(View.VISIBLE);

    }
    @Override
    public void onResume() {
        super.onResume();
        // Data is bound on every resume, but only when the permission check passes; otherwise the
        // views keep the layout's default text.
        boolean isValid = RequestUtilHelper.checkPermission(getContext(),
                RequestUtilHelper.WALLETHR_ALL_PERMISSIONS,RequestUtilHelper.WALLETHR_ALL_MESSAGES);
        if(isValid) {
            loadPersonalInfo(currentSettings);
        }
    }

    /**
     * Writes the personal details into the text views bound by setUpView. A value is written only
     * when it is present; a null or empty value leaves the view's existing text unchanged.
     */
    private void loadPersonalInfo(HashMap<String, SettingsItem> settings) {
        PersonalDetails details = mProfile.getPersonalDetails();
        if(!StringUtil.isNullOrEmpty(details.getBloodGroup()))
            textBloodGroup.setText(details.getBloodGroup());
        if(!StringUtil.isNullOrEmpty(details.getMaritalStatus())) {

            // The match is case-insensitive: M or m shows married, and any other non-empty value,
            // such as S, shows unmarried.
            if(details.getMaritalStatus().toLowerCase().equals("m")) {
                textMaritalStatus.setText(getString(R.string.married));
            }
            else{
                textMaritalStatus.setText(getString(R.string.unmarried));
            }
        }
        if(details.getDateOfWedding() != null)
            textDateOfWedding.setText(DateTimeHelper.MMM_DD_YYYY.format(details.getDateOfWedding()));
        // A count of zero is still shown as 0; only a negative count leaves the view as it is.
        if(details.getChildren() >= 0)
            textChildren.setText(Integer.toString(details.getChildren()));
        if(!StringUtil.isNullOrEmpty(details.getPhysicallyChallenged())) {
            // Any value starting with n in either case, such as No or N, shows no; every other
            // non-empty value, such as Yes, shows yes.
            if(details.getPhysicallyChallenged().toLowerCase().startsWith("n")) {
                textPhysicallyChallenged.setText(getString(R.string.no));
            }
            else{
                textPhysicallyChallenged.setText(getString(R.string.yes));
            }
        }
        // The remarks row is filled from the employee remarks value.
        if(!StringUtil.isNullOrEmpty(details.getEmployeeRemarks()))
            textPhysicallyChallengedRemarks.setText(details.getEmployeeRemarks());
        if(!StringUtil.isNullOrEmpty(details.getPassportNumber()))
            textPassportNumber.setText(details.getPassportNumber());
        if(details.getPassportExpiry() != null)
            textPassportExpiry.setText(DateTimeHelper.MMM_DD_YYYY.format(details.getPassportExpiry()));
        if(!StringUtil.isNullOrEmpty(details.getDrivingLicenseNumber()))
            textDrivingLicenseNumber.setText(details.getDrivingLicenseNumber());
        if(details.getDrivingLicenseExpiry() != null)
            textDrivingLicenseExpiry.setText(DateTimeHelper.MMM_DD_YYYY.format(details.getDrivingLicenseExpiry()));

        //present address
        boolean anyPresentAddressPresent = false;


        // When every present-address value is empty, pincode included, no field is touched and the
        // flag stays false, so the card is hidden below.
        if(StringUtil.isNullOrEmpty(details.getPresentAddress()) &&
            StringUtil.isNullOrEmpty(details.getPresentCity()) &&
            StringUtil.isNullOrEmpty(details.getPresentDistrict()) &&
            StringUtil.isNullOrEmpty(details.getPresentState()) &&
            StringUtil.isNullOrEmpty(details.getPresentPhoneNumber()) &&
            StringUtil.isNullOrEmpty(details.getPresentPincode())) {

            // nothing to show, the card is hidden below

        }
        else {
            // A field is shown only when its setting allows it and it has a value, and any field
            // shown sets the flag that keeps the card.
            if (HelperUtils.isViewableInSettings(settings, "Field_PresentAddress_Address") &&
                !StringUtil.isNullOrEmpty(details.getPresentAddress())) {
                textPresentAddr.setVisibility(View.VISIBLE);
                textPresentAddr.setText(details.getPresentAddress());
                anyPresentAddressPresent = true;
            }
            else{
                textPresentAddr.setVisibility(View.GONE);
            }

            if (HelperUtils.isViewableInSettings(settings, "Field_PresentAddress_City") &&
                !StringUtil.isNullOrEmpty(details.getPresentCity())) {
                textPresentCity.setVisibility(View.VISIBLE);
                textPresentCity.setText(details.getPresentCity());
                anyPresentAddressPresent = true;
            }
            else{
                textPresentCity.setVisibility(View.GONE);
            }

            if (HelperUtils.isViewableInSettings(settings, "Field_PresentAddress_District") &&
                !StringUtil.isNullOrEmpty(details.getPresentDistrict())) {
                textPresentDistrict.setVisibility(View.VISIBLE);
                textPresentDistrict.setText(details.getPresentDistrict());
                anyPresentAddressPresent = true;
            }
            else{
                textPresentDistrict.setVisibility(View.GONE);
            }

            if (HelperUtils.isViewableInSettings(settings, "Field_PresentAddress_State") &&
                !StringUtil.isNullOrEmpty(details.getPresentState())) {
                textPresentState.setVisibility(View.VISIBLE);
                // The pincode is appended only when its own setting allows it and it is non-empty:
                // state Kerala with pincode 682001 gives Kerala - 682001, and without a pincode
                // just Kerala. A pincode with no state is never shown, so a record holding only a
                // pincode ends with the card hidden.
                String pincode = HelperUtils.isViewableInSettings(settings, "Field_PresentAddress_Pincode") &&
                    !StringUtil.isNullOrEmpty(details.getPresentPincode()) ?
                    " - " + details.getPresentPincode() :
                    "";
                String stateInfo =  details.getPresentState() + pincode;
                textPresentState.setText(stateInfo);
                anyPresentAddressPresent = true;
            }
            else {
                textPresentState.setVisibility(View.GONE);
            }

            // Phone works differently from the fields above: it is hidden only when the setting
            // forbids it, and an allowed but empty phone keeps its current visibility without
            // setting the flag.
            if (!HelperUtils.isViewableInSettings(settings, "Field_PresentAddress_PhoneNumber")) {
                textPerPhone.setVisibility(View.GONE);
            } else if (!StringUtil.isNullOrEmpty(details.getPresentPhoneNumber())) {
                textPerPhone.setText(details.getPresentPhoneNumber());
                anyPresentAddressPresent = true;
            }
        }

        // The card is hidden when no field was shown, or when the present-address tab setting
        // forbids it even though fields had values.
        if(!anyPresentAddressPresent ||
            !HelperUtils.isViewableInSettings(settings, "Tab_PresentAddress")){

            presentAddressCard.setVisibility(View.GONE);

        }


        boolean anyPermanentAddressPresent = false;

        // This emptiness check covers the personal email but not the pincode, which again can only
        // appear after the state.
        if(StringUtil.isNullOrEmpty(details.getPermanentAddress()) &&
            StringUtil.isNullOrEmpty(details.getPermanentCity()) &&
            StringUtil.isNullOrEmpty(details.getPermanentDistrict()) &&
            StringUtil.isNullOrEmpty(details.getPermanentState()) &&
            StringUtil.isNullOrEmpty(details.getPermanentPhoneNumber()) &&
            StringUtil.isNullOrEmpty(details.getPersonalEmail())) {

            // nothing to show, the card is hidden below

        }
        else {
            if (HelperUtils.isViewableInSettings(settings, "Field_PermanentAddress_Address") &&
                !StringUtil.isNullOrEmpty(details.getPermanentAddress())) {
                textPermamentAddr.setVisibility(View.VISIBLE);
                textPermamentAddr.setText(details.getPermanentAddress());
                anyPermanentAddressPresent = true;
            }
            else{
                textPermamentAddr.setVisibility(View.GONE);
            }

            if (HelperUtils.isViewableInSettings(settings, "Field_PermanentAddress_City") &&
                !StringUtil.isNullOrEmpty(details.getPermanentCity())) {
                textPermamentCity.setVisibility(View.VISIBLE);
                textPermamentCity.setText(details.getPermanentCity());
                anyPermanentAddressPresent = true;
            }
            else{
                textPermamentCity.setVisibility(View.GONE);
            }

            if (HelperUtils.isViewableInSettings(settings, "Field_PermanentAddress_District") &&
                !StringUtil.isNullOrEmpty(details.getPermanentDistrict())) {
                textPermamentDistrict.setVisibility(View.VISIBLE);
                textPermamentDistrict.setText(details.getPermanentDistrict());
                anyPermanentAddressPresent = true;
            }
            else{
                textPermamentDistrict.setVisibility(View.GONE);
            }

            if (HelperUtils.isViewableInSettings(settings, "Field_PermanentAddress_State") &&
                !StringUtil.isNullOrEmpty(details.getPermanentState())) {
                textPermamentState.setVisibility(View.VISIBLE);
                String pincode = HelperUtils.isViewableInSettings(settings, "Field_PermanentAddress_Pincode") &&
                    !StringUtil.isNullOrEmpty(details.getPermanentPincode()) ?
                    " - " + details.getPermanentPincode() :
                    "";
                String stateInfo =  details.getPermanentState() + pincode;
                textPermamentState.setText(stateInfo);
                anyPermanentAddressPresent = true;
            }
            else {
                textPermamentState.setVisibility(View.GONE);
            }



            // Phone and email hide their whole row rather than just the text view. As with the
            // present phone, an allowed but empty value leaves the row as laid out and does not
            // set the flag.
            if (!HelperUtils.isViewableInSettings(settings, "Field_PermanentAddress_PhoneNumber")) {
                llPermanentPersonalPhone.setVisibility(View.GONE);
            } else if (!StringUtil.isNullOrEmpty(details.getPermanentPhoneNumber())) {
                textPermamentPersonalPhone.setText(details.getPermanentPhoneNumber());
                anyPermanentAddressPresent = true;
            }

            if (!HelperUtils.isViewableInSettings(settings, "Field_PermanentAddress_Email")) {
                llPermanentPersonalEmail.setVisibility(View.GONE);
            } else if (!StringUtil.isNullOrEmpty(details.getPersonalEmail())){
                textPermamentPersonalEmail.setText(details.getPersonalEmail());
                anyPermanentAddressPresent = true;
            }
        }

        // Same rule as the present card: hidden unless some field was shown and the
        // permanent-address tab setting allows it.
        if(!anyPermanentAddressPresent || !HelperUtils.isViewableInSettings(settings, "Tab_PermanentAddress")){
            permanentAddressCard.setVisibility(View.GONE);
        }

    }


    /**
     * Factory that puts the profile into the arguments bundle. The framework keeps arguments when
     * it recreates the fragment through the public no-argument constructor, so onCreate can read
     * the profile again from the same key.
     */
    public static PersonalDetailsProfileFragment create(ApiProfile profile) {
        PersonalDetailsProfileFragment fragment = new PersonalDetailsProfileFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable(PROFILE, profile);
        fragment.setArguments(bundle);

        return fragment;
    }
}
