/*
 * Lists a profile's previous employments as one inflated entry per record inside a container, or
 * shows a single no-records view when the list is empty. The profile comes from the arguments that
 * create stores and onCreate reads. onCreateView inflates the layout and binds the container, and
 * onResume rebuilds the list through loadPreviousEmployment each time the permission check passes.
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
import crystal.mobile.wallet.eip.beans.profile.PreviousEmployment;

import java.util.List;

public class PreviousEmployementProfileFragment extends Fragment {

    public static final String TAG = "PreviousEmployementProfileFragment";
    private static final String PROFILE = "AssociateProfile";

    private ApiProfile mProfile = null;
    private View view;

    LinearLayout prevEmpContainer;

    public PreviousEmployementProfileFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey(PROFILE)) {
            mProfile = (ApiProfile) getArguments().getSerializable(PROFILE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.profile_prev_employ, container, false);
        setUpView();
        return view;
    }
    private void setUpView() {

        prevEmpContainer = (LinearLayout)   view.findViewById(R.id.experience_cards_container);

    }
    @Override
    public void onResume() {
        super.onResume();
        boolean isValid = RequestUtilHelper.checkPermission(getContext(),
                RequestUtilHelper.WALLETHR_ALL_PERMISSIONS,RequestUtilHelper.WALLETHR_ALL_MESSAGES);

        if(isValid) {
            loadPreviousEmployment();
        }
    }

    /**
     * Reads the employment list from the profile, clears the container and inflates one entry per
     * record. Entries are inflated with the container as parent but not attached, so they take its
     * layout parameters, and are then added in list order.
     */
    private void loadPreviousEmployment() {


        List<PreviousEmployment> listPrevEmployments = mProfile.getPreviousEmployments().getPreviousEmployments();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // called on every resume, so drop the entries of the previous run
        prevEmpContainer.removeAllViews();
        // Becomes true on the first pass through the loop, so it stays false only for an empty
        // list.
        boolean hasRecord = false;
        for (int i = 0; i < listPrevEmployments.size(); i++) {

            hasRecord = true;
            PreviousEmployment prev = listPrevEmployments.get(i);
            View viewPrevEmploy = inflater.inflate(R.layout.profile_prev_employment_entry, prevEmpContainer, false);
            // Each value is set only when present; missing values leave the entry layout's default
            // text.
            if(!StringUtil.isNullOrEmpty(prev.getDesignation()))
                ((TextView) viewPrevEmploy.findViewById(R.id.prevEmp_designation_value)).setText(prev.getDesignation());
            if(!StringUtil.isNullOrEmpty(prev.getOrganization()))
                ((TextView) viewPrevEmploy.findViewById(R.id.prevEmp_org_value)).setText(prev.getOrganization());
            if(prev.getFromDate() != null)
                ((TextView) viewPrevEmploy.findViewById(R.id.prevEmp_fromDate_value)).setText(DateTimeHelper.MMM_DD_YYYY.format(prev.getFromDate()));
            if(prev.getToDate() != null)
                ((TextView) viewPrevEmploy.findViewById(R.id.prevEmp_toDate_value)).setText(DateTimeHelper.MMM_DD_YYYY.format(prev.getToDate()));
            // Experience is shown only when positive, as the value followed by years; zero or less
            // leaves the field as laid out.
            if(prev.getYearOfExperience() > 0)
                ((TextView) viewPrevEmploy.findViewById(R.id.prevEmp_experience_value)).setText(prev.getYearOfExperience() + " years");
            if(!StringUtil.isNullOrEmpty(prev.getRemarks()))
                ((TextView) viewPrevEmploy.findViewById(R.id.prevEmp_remarks_value)).setText(prev.getRemarks());

            prevEmpContainer.addView(viewPrevEmploy);
        }

        // An empty list gets a single no-records view instead, so the container is never left
        // blank after a load.
        if(!hasRecord)
        {

            View viewPrevEmploy = inflater.inflate(R.layout.no_records_found, prevEmpContainer, false);
            prevEmpContainer.addView(viewPrevEmploy);
        }
    }

    /**
     * Factory storing the profile in the arguments under the key that onCreate reads.
     */
    public static PreviousEmployementProfileFragment create(ApiProfile profile) {
        PreviousEmployementProfileFragment fragment = new PreviousEmployementProfileFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable(PROFILE, profile);
        fragment.setArguments(bundle);

        return fragment;
    }
}
