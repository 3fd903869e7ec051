/*
 * Lists a profile's extra fields as key/value rows, keeping only fields whose short name is a key
 * in the profile settings. The profile arrives through the bundle that create fills in.
 * onCreateView finds the field card and two containers. Each onResume that passes the permission
 * check removes the views added last time, which addedViews tracks, and then rebuilds the rows.
 * Date-typed values are parsed and reformatted. When no field qualifies, the card is hidden and a
 * "no records" layout is placed in the outer container.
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
import crystal.mobile.wallet.eip.beans.profile.NewFields;
import crystal.mobile.wallet.eip.beans.profile.SettingsItem;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class NewFieldsProfileFragment extends Fragment {
	public static final String TAG = "NewFieldsProfileFragment";
    private static final String PROFILE = "AssociateProfile";
	LinearLayout newFieldsContainer;
    LinearLayout newFieldsCardContainer;
    CardView newFieldsCard;
    private View view;
	private ApiProfile mProfile = null;
	/**
	 * Holds every view this fragment inserted, so a rebuild removes only those and leaves the
	 * layout's own children in place.
	 */
	private final List<View> addedViews = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        if(getArguments() != null && getArguments().containsKey(PROFILE)) {
            mProfile = (ApiProfile) getArguments().getSerializable(PROFILE);
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view =  inflater.inflate(R.layout.profile_new_fields, container, false);
		setUpView();
		return view;
	}

	private void setUpView() {
        newFieldsCard = view.findViewById(R.id.new_fields_card);
        newFieldsContainer = view.findViewById(R.id.new_fields_container);
        newFieldsCardContainer = view.findViewById(R.id.new_fields_card_container);
	}

	@Override
	public void onResume() {
		super.onResume();
        if(RequestUtilHelper.checkPermission(getContext(), RequestUtilHelper.WALLETHR_ALL_PERMISSIONS, RequestUtilHelper.WALLETHR_ALL_MESSAGES)) {
            loadNewFields();
        }
	}

	private void loadNewFields() {
		for (View v : addedViews) {
			// Each tracked view is removed from whichever parent holds it, because field rows and
			// the "no records" view sit in different containers.
			if (v.getParent() != null) {
				((ViewGroup) v.getParent()).removeView(v);
			}
		}
		addedViews.clear();
		// mProfile must have been set through create; this reads it without a null check.
		List<NewFields> newFields = mProfile.getNewFields().getNewFields();
        HashMap<String, SettingsItem> settings = mProfile.getSettings();
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View item = null;
		boolean value = false;
		for(int i = 0; i < newFields.size(); i ++) {
			NewFields nf = newFields.get(i);
            // The settings map acts as an allow-list here: only the presence of the short name as
            // a key matters, not its SettingsItem.
            if(settings.containsKey(nf.getElementShortName())) {
                item = inflater.inflate(R.layout.profile_key_value, newFieldsContainer, false);
                if (!StringUtil.isNullOrEmpty(nf.getElementLongName())) {
                    ((TextView) item.findViewById(R.id.profile_key)).setText(nf.getElementLongName());
                }

                if (nf.getValue() != null) {
                    // A data type starting with "D" is read as a date: the value is parsed with
                    // ISO_FORMAT_TYPE_2 and shown with MMM_DD_YYYY. Other types are shown as plain
                    // text when they are non-empty.
                    if(nf.getElementDataType().startsWith("D")) {
                        try {
                            Date dt = DateTimeHelper.ISO_FORMAT_TYPE_2.parse(nf.getValue());
                            ((TextView) item.findViewById(R.id.profile_value)).setText(DateTimeHelper.MMM_DD_YYYY.format(dt));
                        } catch (ParseException e) {
                            // an unparseable date leaves the value empty
                        }
                    } else if (!StringUtil.isNullOrEmpty(nf.getValue())) {
                        ((TextView) item.findViewById(R.id.profile_value)).setText(nf.getValue());
                    }
                }
                newFieldsContainer.addView(item);
                addedViews.add(item);
                value = true;
            }
		}
		if (!value) {
            // With no qualifying fields, the field card is hidden and the "no records" view goes
            // into the outer container instead.
            newFieldsCard.setVisibility(View.GONE);
			item = inflater.inflate(R.layout.no_records_found, newFieldsCardContainer, false);
            newFieldsCardContainer.addView(item);
            // Tracked like the rows, so the next rebuild removes it before adding anything new.
            addedViews.add(item);
		}
	}

    /**
     * The profile is passed through the arguments bundle under PROFILE and read back in onCreate.
     */
    public static NewFieldsProfileFragment create(ApiProfile profile) {
        NewFieldsProfileFragment fragment = new NewFieldsProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(PROFILE, profile);
        fragment.setArguments(bundle);
        return fragment;
    }
}
