/*
 * Shows a profile's academic qualifications as a vertical stack of cards, one per entry, inside
 * the container of the profile_academic layout. create puts the ApiProfile into the fragment
 * arguments, onCreate reads it back, and onCreateView finds the container. Each onResume rebuilds
 * every card from that profile, but only when the permission check returns true. An empty list
 * produces a single no-records view instead of cards.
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
import crystal.mobile.wallet.eip.beans.profile.AcademicQualification;
import crystal.mobile.wallet.eip.beans.profile.ApiProfile;

import java.util.List;

public class AcademicQualificationProfileFragment extends Fragment {
    public static final String TAG = "AcademicQualificationProfileFragment";

    /**
     * create writes the profile under this key and onCreate reads it back, so both must use the
     * same string.
     */
    private static final String PROFILE = "AssociateProfile";

    /**
     * Stays null unless the fragment was built through create; loadAcademicQauliInfo dereferences
     * it without a check.
     */
    private ApiProfile mProfile = null;

    LinearLayout academicContainer;

    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null && getArguments().containsKey(PROFILE)) {
            // Fragment arguments are kept when the framework recreates the fragment, so the
            // profile is read here rather than held from create.
            mProfile = (ApiProfile) getArguments().getSerializable(PROFILE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.profile_academic, container, false);
        setUpView();
        return view;
    }

    private void setUpView() {
        academicContainer = view.findViewById(R.id.academic_qual_card_container);
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean isValid = RequestUtilHelper.checkPermission(getContext(), RequestUtilHelper.WALLETHR_ALL_PERMISSIONS,
                RequestUtilHelper.WALLETHR_ALL_MESSAGES);

        // Runs on every resume, not just the first, so the cards are rebuilt each time the
        // fragment comes back to the foreground.
        if(isValid) loadAcademicQauliInfo();
    }

    private void loadAcademicQauliInfo() {
        List<AcademicQualification> academicQuali = mProfile.getAcademicQualifications().getAcademicQualificationList();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Clearing first stops a later onResume from appending a second copy of every card.
        academicContainer.removeAllViews();
        // Set on the first loop pass, so it stays false only when the list is empty and the loop
        // never runs.
        boolean flag = false;
        for(int i = 0; i < academicQuali.size(); i++) {
            flag = true;
            AcademicQualification aqEntry = academicQuali.get(i);
            // Inflate and add view content based on the entries returned from the API
            View v = inflater.inflate(R.layout.profile_academic_entry, academicContainer, false);
            // Each text field is filled only when non-null and non-empty, so a missing value
            // leaves the entry layout's own text.
            if (!StringUtil.isNullOrEmpty(aqEntry.getDegree())) {
                ((TextView) v.findViewById(R.id.academic_degree_value)).setText(aqEntry.getDegree());
            }
            if (!StringUtil.isNullOrEmpty(aqEntry.getYearOfPassing())) {
                ((TextView) v.findViewById(R.id.academic_yop_value)).setText(aqEntry.getYearOfPassing());
            }
            if (!StringUtil.isNullOrEmpty(aqEntry.getDiscipline())) {
                ((TextView) v.findViewById(R.id.academic_discipline_value)).setText(aqEntry.getDiscipline());
            }
            if (!StringUtil.isNullOrEmpty(aqEntry.getUniversity())) {
                ((TextView) v.findViewById(R.id.academic_university_value)).setText(aqEntry.getUniversity());
            }
            if (!StringUtil.isNullOrEmpty(aqEntry.getGrade())) {
                ((TextView) v.findViewById(R.id.academic_grade_value)).setText(aqEntry.getGrade());
            }
            // Zero or a negative percentage counts as absent; 72.5 shows as "72.5", and a whole 80
            // shows as "80.0" because Double.toString keeps a fractional digit.
            if (aqEntry.getPercentage() > 0.0) {
                ((TextView) v.findViewById(R.id.academic_percentage_value)).setText(Double.toString(aqEntry.getPercentage()));
            }
            if (!StringUtil.isNullOrEmpty(aqEntry.getNameOfInstitude())) {
                ((TextView) v.findViewById(R.id.academic_institute_value)).setText(aqEntry.getNameOfInstitude());
            }
            if (!StringUtil.isNullOrEmpty(aqEntry.getRemarks())) {
                ((TextView) v.findViewById(R.id.academic_remarks_value)).setText(aqEntry.getRemarks());
            }
            // Add generated view into the visible container
            academicContainer.addView(v);
        }

        if(!flag) {
            View v = inflater.inflate(R.layout.no_records_found, academicContainer, false);
            academicContainer.addView(v);
        }
    }

    /**
     * The profile goes through putSerializable, so it must be Serializable; this is the path that
     * gives onCreate a profile to read.
     */
    public static AcademicQualificationProfileFragment create(ApiProfile profile) {
        AcademicQualificationProfileFragment fragment = new AcademicQualificationProfileFragment();
        Bundle args = new Bundle();
        args.putSerializable(PROFILE, profile);
        fragment.setArguments(args);
        return fragment;
    }
}
