/*
 * Renders an associate profile's certifications, known languages and joining documents as inflated
 * cards inside one vertical container. A profile given to the static factory travels through the
 * fragment's argument bundle, is read back in onCreate, and the container is found in
 * onCreateView. onResume then rebuilds every card each time the fragment resumes, but only when
 * the permission check passes. Each section appears only if the profile's settings allow its tab,
 * and a no-records view is added when no section added anything.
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
import crystal.mobile.wallet.eip.beans.profile.Certification;
import crystal.mobile.wallet.eip.beans.profile.JoiningDocument;
import crystal.mobile.wallet.eip.beans.profile.KnownLanguage;
import crystal.mobile.wallet.eip.beans.profile.SettingsItem;
import crystal.mobile.wallet.ui.HelperUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Profile page fragment showing certifications, known languages and
 * joining documents of the associate.
 **/

public class OtherDetailsProfileFragment extends Fragment {
    public static final String TAG = "OtherDetailsProfileFragment";
    /**
     * Bundle key under which create stores the profile and onCreate reads it back.
     */
    private static final String PROFILE = "AssociateProfile";
    private View view;
    LinearLayout cardsContainer;

    /**
     * Stays null unless the arguments carry the profile key; loadOtherDetailsInfo reads it
     * directly, so the fragment must be built through create before it resumes.
     */
    private ApiProfile mProfile = null;

    public OtherDetailsProfileFragment() {
    }

    /**
     * The profile goes into the arguments bundle as a Serializable, which the framework keeps when
     * it re-creates the fragment, so onCreate can restore mProfile from it.
     */
    public static OtherDetailsProfileFragment create(ApiProfile profile) {
        OtherDetailsProfileFragment
                fragment = new OtherDetailsProfileFragment();
        Bundle args = new Bundle();

        args.putSerializable(PROFILE, profile);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both checks leave mProfile null, rather than throwing, when there are no arguments or no
        // profile entry.
        if (getArguments() != null) {
            if (getArguments().containsKey(PROFILE)) {
                mProfile = (ApiProfile) getArguments().getSerializable(PROFILE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        view = inflater.inflate(R.layout.profile_other, container, false);

        setUpView();

        return view;
    }

    private void setUpView() {
        // Must run before onResume, since loadOtherDetailsInfo adds every card to this container.
        cardsContainer = (LinearLayout) view.findViewById(R.id.oth_details_cards_container);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cards are rebuilt only when this permission check returns true; otherwise the container
        // keeps whatever it already shows.
        if (RequestUtilHelper.checkPermission(getContext(), RequestUtilHelper.WALLETHR_ALL_PERMISSIONS, RequestUtilHelper.WALLETHR_ALL_MESSAGES)) {
            loadOtherDetailsInfo();
        }
    }

    private void loadOtherDetailsInfo() {
        // The settings map is consulted once per section, keyed by the tab names below, to decide
        // whether that section is drawn at all.
        HashMap<String, SettingsItem> appSettings = mProfile.getSettings();

        List<Certification> certificationList = mProfile.getOtherDetails().getCertifications();
        List<KnownLanguage> knownList = mProfile.getOtherDetails().getKnownLanguages();
        List<JoiningDocument> joiningDocumentList = mProfile.getOtherDetails().getJoiningDocuments();

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        boolean hasAtLeastOne = false;

        // Clearing first makes each resume redraw from scratch instead of appending a second copy
        // of every card.
        cardsContainer.removeAllViews();

        // The title is added only for a non-empty list, and the loop adds nothing for an empty
        // one, so an empty list leaves the section absent and hasAtLeastOne unchanged.
        if (HelperUtils.isViewableInSettings(appSettings, "Tab_Certifications")) {
            if (certificationList.size() > 0) {
                View v1 = inflater.inflate(R.layout.title_view, cardsContainer, false);
                ((TextView) v1.findViewById(R.id.title)).setText("Certifications");
                cardsContainer.addView(v1);

                hasAtLeastOne = true;
            }

            for (int n = 0; n < certificationList.size(); n++) {
                Certification certification = certificationList.get(n);

                View v = inflater.inflate(R.layout.profile_other_certificate, cardsContainer, false);

                //Skill set
                if (!StringUtil.isNullOrEmpty(certification.getSkillSet())) {
                    ((TextView) v.findViewById(R.id.cert_skillset_value)).setText(certification.getSkillSet());
                }

                // A null value leaves the layout's default text; otherwise Double.toString is
                // used, so a value of 3 appears as "3.0".
                if (certification.getYearOfExperience() != null)
                    ((TextView) v.findViewById(R.id.cert_experience_value)).setText(Double.toString(certification.getYearOfExperience()));

                //Certified by
                if (!StringUtil.isNullOrEmpty(certification.getCertifiedBy())) {
                    ((TextView) v.findViewById(R.id.cert_certifiedby_value)).setText(certification.getCertifiedBy());
                }

                //Remarks
                if (!StringUtil.isNullOrEmpty(certification.getRemarks())) {
                    ((TextView) v.findViewById(R.id.cert_remarks_value)).setText(certification.getRemarks());
                }

                cardsContainer.addView(v);

                hasAtLeastOne = true;
            }
        }

        // Same pattern as certifications: a title only when languages exist, then one card per
        // language, with any blank field left at the layout's default text.
        if (HelperUtils.isViewableInSettings(appSettings, "Tab_KnownLanguages")) {
            if (knownList.size() > 0) {
                View titleView = inflater.inflate(R.layout.title_view, cardsContainer, false);
                ((TextView) titleView.findViewById(R.id.title)).setText("Known Languages");

                cardsContainer.addView(titleView);
                hasAtLeastOne = true;
            }

            for (int n = 0; n < knownList.size(); n++) {
                KnownLanguage language = knownList.get(n);

                View v = inflater.inflate(R.layout.profile_other_languages, cardsContainer, false);

                //language Name
                if (!StringUtil.isNullOrEmpty(language.getLanguage())) {
                    ((TextView) v.findViewById(R.id.language_name_value)).setText(language.getLanguage());
                }

                //Proficient to Speak
                if (!StringUtil.isNullOrEmpty(language.getSpeak())) {
                    ((TextView) v.findViewById(R.id.language_speak_value)).setText(language.getSpeak());
                }

                //Proficient in reading
                if (!StringUtil.isNullOrEmpty(language.getRead())) {
                    ((TextView) v.findViewById(R.id.language_read_value)).setText(language.getRead());
                }

                //Proficient in writing
                if (!StringUtil.isNullOrEmpty(language.getWrite())) {
                    ((TextView) v.findViewById(R.id.language_write_value)).setText(language.getWrite());
                }

                cardsContainer.addView(v);

                hasAtLeastOne = true;
            }
        }

        // Unlike the other sections, this card is inflated and hasAtLeastOne is set even when the
        // document list is empty, so an allowed tab always suppresses the no-records view.
        if (HelperUtils.isViewableInSettings(appSettings, "Tab_JoiningDocuments")) {

            View v = inflater.inflate(R.layout.profile_join_doc, cardsContainer, false);
            LinearLayout layout = (LinearLayout) v.findViewById(R.id.others_jd_container);

            for (int i = 0; i < joiningDocumentList.size(); i++) {
                JoiningDocument document = joiningDocumentList.get(i);

                // Each row is inflated against the inner document container, not the outer card
                // list, so its layout parameters match the parent it is added to.
                View keyValueView = inflater.inflate(R.layout.profile_key_value, layout, false);

                //Document Name
                if (!StringUtil.isNullOrEmpty(document.getDocumentName())) {
                    ((TextView) keyValueView.findViewById(R.id.profile_key)).setText(document.getDocumentName());
                }

                // Every row gets a value: the localized yes string when the document was given,
                // the no string otherwise.
                if (document.getGiven()) {
                    ((TextView) keyValueView.findViewById(R.id.profile_value)).setText(getString(R.string.yes));
                } else {
                    ((TextView) keyValueView.findViewById(R.id.profile_value)).setText(getString(R.string.no));
                }

                layout.addView(keyValueView);

            }

            cardsContainer.addView(v);

            hasAtLeastOne = true;
        }

        // Reached only when no section added a view, so the screen shows a no-records message
        // instead of staying blank.
        if (!hasAtLeastOne) {
            View error = inflater.inflate(R.layout.no_records_found, cardsContainer, false);
            cardsContainer.addView(error);
        }
    }
}
