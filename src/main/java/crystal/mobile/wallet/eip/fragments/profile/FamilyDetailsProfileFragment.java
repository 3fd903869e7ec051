/*
 * Shows the family members of a profile that arrives as a serialized fragment argument, with one
 * inflated card per member. The static create puts the profile into the arguments bundle, and
 * onCreate reads it back. onCreateView inflates the layout and finds the card container. Each
 * onResume that passes the permission check then rebuilds every card from scratch. An empty member
 * list produces a single "no records" layout instead of cards.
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
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.RequestUtilHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.eip.beans.profile.ApiProfile;
import crystal.mobile.wallet.eip.beans.profile.FamilyMember;

import java.util.List;

public class FamilyDetailsProfileFragment extends Fragment {
	public static final String TAG = "FamilyDetailsProfileFragment";
    /**
     * Bundle key used by both create and onCreate; NewFieldsProfileFragment uses the same string
     * for its own argument.
     */
    private static final String PROFILE = "AssociateProfile";
    private View view;
	LinearLayout familyCardsContainer;
	/**
	 * Stays null when the arguments lack the key, yet loadFamilyDetails reads it directly, so the
	 * fragment has to be built through create.
	 */
	private ApiProfile mProfile = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        if(getArguments() != null && getArguments().containsKey(PROFILE)) {
            mProfile = (ApiProfile) getArguments().getSerializable(PROFILE);
        }

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.profile_family, container, false);
		// Must run after view is assigned, because setUpView looks the container up inside that
		// inflated view.
		setUpView();
		return view;
	}

    private void setUpView() {
        familyCardsContainer = view.findViewById(R.id.family_cards_container);
    }

	@Override
	public void onResume() {
		super.onResume();
        // Cards are built on resume rather than in onCreateView, so they are redone every time the
        // fragment returns to the foreground; when the check fails the container keeps what it
        // already held.
        if(RequestUtilHelper.checkPermission(getContext(), RequestUtilHelper.WALLETHR_ALL_PERMISSIONS, RequestUtilHelper.WALLETHR_ALL_MESSAGES)) {
            loadFamilyDetails();
        }
	}

    private void loadFamilyDetails() {
        // Clearing first stops repeated onResume calls from stacking a second set of cards under
        // the first.
        familyCardsContainer.removeAllViews();
        List<FamilyMember> family = mProfile.getFamilyDetails().getFamilyMembers();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View item = null;
        // Becomes true as soon as one card is added, so it stays false only for an empty member
        // list, which selects the fallback at the end.
        boolean value = false;
        for (int i = 0; i < family.size(); i++) {
            FamilyMember fm = family.get(i);
            // attachToRoot false gives the card the container's layout params while leaving the
            // actual attaching to addView below.
            item = inflater.inflate(R.layout.profile_family_entry, familyCardsContainer, false);
            // First name "A" and last name "B" give "A B"; a last name alone gives " B" with a
            // leading space; both empty leave an empty label.
            String name = "";
            if (!StringUtil.isNullOrEmpty(fm.getFirstName())) {
                name = fm.getFirstName();
            }
            if (!StringUtil.isNullOrEmpty(fm.getLastName())) {
                name = name + " " + fm.getLastName();
            }
            ((TextView) item.findViewById(R.id.family_person_name)).setText(name);

            // Each field is written only when present, so an absent value keeps whatever text the
            // entry layout itself defines.
            if (fm.getDOB() != null) {
                ((TextView) item.findViewById(R.id.family_dob_value)).setText(DateTimeHelper.MMM_DD_YYYY.format(fm.getDOB()));
            }
            if (!StringUtil.isNullOrEmpty(fm.getRelationship())) {
                ((TextView) item.findViewById(R.id.family_relationship_value)).setText(fm.getRelationship());
            }
            if (!StringUtil.isNullOrEmpty(fm.getPhoneNumber())) {
                ((TextView) item.findViewById(R.id.family_phoneno_value)).setText(fm.getPhoneNumber());
            }

            if (!StringUtil.isNullOrEmpty(fm.getPassportNumber())) {
                ((TextView) item.findViewById(R.id.family_passport_value)).setText(fm.getPassportNumber());
            }

            if (fm.getPassportIssue() != null) {
                ((TextView) item.findViewById(R.id.family_passport_issue_value)).setText(DateTimeHelper.MMM_DD_YYYY.format(fm.getPassportIssue()));
            }

            if (fm.getPassportExpiry() != null) {
                ((TextView) item.findViewById(R.id.family_passport_expiry_value)).setText(DateTimeHelper.MMM_DD_YYYY.format(fm.getPassportExpiry()));
            }

            if (!StringUtil.isNullOrEmpty(fm.getNominationRemarks())) {
                ((TextView) item.findViewById(R.id.family_nomination_rmk_value)).setText(fm.getNominationRemarks());
            }
            familyCardsContainer.addView(item);
            value = true;
        }
        // Reached only when the loop never ran, that is, when the member list is empty.
        if (!value) {
            item = inflater.inflate(R.layout.no_records_found, familyCardsContainer, false);
            familyCardsContainer.addView(item);
        }
    }

    /**
     * The profile travels through the arguments bundle, so it must be Serializable and is read
     * back in onCreate.
     */
    public static FamilyDetailsProfileFragment create(ApiProfile profile) {
        FamilyDetailsProfileFragment fragment = new FamilyDetailsProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(PROFILE, profile);
        fragment.setArguments(bundle);
        return fragment;
    }

}
