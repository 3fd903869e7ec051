/*
 * Shows a profile's asset entries as a stack of cards, one per asset, in the container of the
 * profile_assets layout. The profile travels through the fragment arguments from create to
 * onCreate, and onCreateView finds the container. On every resume where the permission check
 * returns true, the container is emptied and refilled from the profile's asset list. An empty list
 * yields one no-records view.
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
import crystal.mobile.wallet.eip.beans.profile.AssetEntry;

import java.util.List;

public class AssetDetailsProfileFragment extends Fragment {
    public static final String TAG = "AssetDetailsProfileFragment";

    /**
     * Same string as in the other profile fragments; create and onCreate must agree on it for the
     * profile to be found.
     */
    private static final String PROFILE = "AssociateProfile";

    /**
     * Null when the fragment was not created through create; loadAssetDetails reads it without a
     * null check.
     */
    private ApiProfile mProfile = null;

    LinearLayout assetsCardsContainer;

    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null && getArguments().containsKey(PROFILE)) {
            // Reading from the arguments keeps the profile across fragment recreation, since the
            // framework restores them.
            mProfile = (ApiProfile) getArguments().getSerializable(PROFILE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching because the returned view is added to the container by the
        // fragment manager.
        view = inflater.inflate(R.layout.profile_assets, container, false);
        setUpView();
        return view;
    }

    private void setUpView() {
        assetsCardsContainer = view.findViewById(R.id.assets_cards_container);
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean isValid = RequestUtilHelper.checkPermission(getContext(), RequestUtilHelper.WALLETHR_ALL_PERMISSIONS,
                RequestUtilHelper.WALLETHR_ALL_MESSAGES);

        // A resume that fails the check leaves whatever cards the previous load built.
        if(isValid) loadAssetDetails();
    }

    private void loadAssetDetails() {
        List<AssetEntry> assets = mProfile.getAssetDetails().getAssetEntries();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Without this, each resume would add another full set of cards after the old ones.
        assetsCardsContainer.removeAllViews();
        // True after the first iteration, so false means the list had zero entries.
        boolean flag = false;
        for(int i = 0; i < assets.size(); i++) {
            flag = true;
            AssetEntry asset = assets.get(i);
            // Inflate and add view content based on the entries returned from the API
            View v = inflater.inflate(R.layout.profile_assets_entry, assetsCardsContainer, false);
            // Text fields are set only for non-null, non-empty values; otherwise the layout's
            // default text remains.
            if (!StringUtil.isNullOrEmpty(asset.getAssetName())) {
                ((TextView) v.findViewById(R.id.assets_name_value)).setText(asset.getAssetName());
            }
            if (!StringUtil.isNullOrEmpty(asset.getSerialNumber())) {
                ((TextView) v.findViewById(R.id.assets_serialno_value)).setText(asset.getSerialNumber());
            }
            if (!StringUtil.isNullOrEmpty(asset.getMake())) {
                ((TextView) v.findViewById(R.id.assets_make_value)).setText(asset.getMake());
            }
            if (!StringUtil.isNullOrEmpty(asset.getModel())) {
                ((TextView) v.findViewById(R.id.assets_model_value)).setText(asset.getModel());
            }
            if (!StringUtil.isNullOrEmpty(asset.getColour())) {
                ((TextView) v.findViewById(R.id.assets_color_value)).setText(asset.getColour());
            }
            if (!StringUtil.isNullOrEmpty(asset.getInchargeName())) {
                ((TextView) v.findViewById(R.id.assets_incharge_name_value)).setText(asset.getInchargeName());
            }
            if (!StringUtil.isNullOrEmpty(asset.getAssetRemarks())) {
                ((TextView) v.findViewById(R.id.assets_remark_value)).setText(asset.getAssetRemarks());
            }
            // Unlike the other fields, released is always written, as "Yes" when true and "No"
            // when false, so this row never keeps the layout's default.
            if (asset.getReleased()) {
                ((TextView) v.findViewById(R.id.assets_released_value)).setText("Yes");
            } else {
                ((TextView) v.findViewById(R.id.assets_released_value)).setText("No");
            }
            // Add generated view into the visible container
            assetsCardsContainer.addView(v);
        }

        // Only reached with zero assets; a placeholder view stands in so the container is never
        // blank.
        if(!flag) {
            View v = inflater.inflate(R.layout.no_records_found, assetsCardsContainer, false);
            assetsCardsContainer.addView(v);
        }
    }

    /**
     * Builds the fragment with the profile serialized into its arguments, which is what gives
     * onCreate a profile to read.
     */
    public static AssetDetailsProfileFragment create(ApiProfile profile) {
        AssetDetailsProfileFragment fragment = new AssetDetailsProfileFragment();
        Bundle args = new Bundle();
        args.putSerializable(PROFILE, profile);
        fragment.setArguments(args);
        return fragment;
    }
}
