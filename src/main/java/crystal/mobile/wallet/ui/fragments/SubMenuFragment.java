/*
 * Abstract fragment that puts a list of titled child fragments behind a spinner owned by the host
 * activity, and swaps the chosen fragment into its own container. In onCreate, the subclass's
 * buildList fills reportList. onCreateView then finds and shows the activity's spinner, and
 * onViewCreated binds the item titles to it with this fragment as the selection listener. A
 * selection maps the spinner position back to the matching Item, and showFragment replaces the
 * child container through the child fragment manager. The host must be an AppCompatActivity with a
 * support action bar and a view with id spinner. The class also offers helpers to show and hide a
 * progress dialog.
 */
package crystal.mobile.wallet.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.StringUtil;

import java.util.ArrayList;

public abstract class SubMenuFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    public static final String TAG = "SubMenuFragment";
    /**
     * Slide-in timings in milliseconds, used by ReportSelectionAdapter.getView to stagger each
     * row's duration and start offset by its position.
     */
    private static final int IN_ITEM_INTERVAL = 50;
    private static final int TOTAL_IN_ANIM = 600;
    /**
     * Belongs to the host activity's layout, not this fragment's, and is looked up again on each
     * onCreateView.
     */
    public AppCompatSpinner spinner;
    protected ArrayList<String> titleList = new ArrayList<>();
    /**
     * List order defines the spinner positions, so a selected position indexes this list directly.
     */
    protected ArrayList<Item> reportList;
    protected TextView mTitle;
    protected ProgressDialog progressDialog;
    private ReportSelectionAdapter adapter;
    private Context mContext;
    private ArrayList<Animation> mAnimList;
    private long lastFragmentTrigger = 0;
    private ArrayAdapter<String> spinnerArrayAdapter;

    public SubMenuFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both lists are recreated here so populateList and buildList always start from empty
        // lists when the fragment is created.
        reportList = new ArrayList<>();
        mAnimList = new ArrayList<>();
        populateList();
        // Without this, onPrepareOptionsMenu below would not be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the activity has no view with this id, setVisibility on the next line throws.
        spinner = getActivity().findViewById(R.id.spinner);
        spinner.setVisibility(View.VISIBLE);
        return inflater.inflate(R.layout.fragment_base, container, false);
    }

    public void hideTitle() {
        mTitle.setVisibility(View.GONE);
    }

    public void showTitle() {
        mTitle.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The position matches reportList because the spinner's titles come from getTitleList in
        // the same order.
        Item item = reportList.get(i);
        showItem(item);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onResume() {
        super.onResume();
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        // The cast fails if the host is not an AppCompatActivity, and the call fails if it has no
        // support action bar.
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setSpinnerAdapter();
    }

    protected void setSpinnerAdapter() {

        // With an empty list the spinner gets no adapter or listener from this fragment.
        if (reportList.size() > 0) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, getTitleList());
            adapter.setDropDownViewResource(R.layout.simple_dropdown_list_item);
            if (spinner != null) {
                spinner.setAdapter(adapter);
                spinner.setOnItemSelectedListener(this);
            }
        }
    }

    /**
     * Shows the first item, or does nothing when the list is empty.
     */
    protected void showDefaultFragment(){
        if(reportList.size() > 0) {
            Item item = reportList.get(0);
            showItem(item);
        }
    }

    protected ArrayList<String> getTitleList() {
        // A fresh list is built on each call, so the titles reflect reportList at the time of the
        // call.
        titleList = new ArrayList<>();
        for (SubMenuFragment.Item item : reportList) {
            titleList.add(item.title);
        }
        return titleList;
    }

    protected void showItem(Item item) {
        showFragment(item.getFragment(), item.title, false);
    }

    protected abstract void buildList();

    private void populateList() {
        reportList.clear();
        buildList();
    }

    /**
     * Replaces whatever is in fragmentContainer; a null or empty title leaves both the breadcrumb
     * and mTitle unchanged.
     */
    public void showFragment(Fragment fragment, String title, boolean addToBackStack) {
        try {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.fragmentContainer, fragment);
            if (!StringUtil.isNullOrEmpty(title)) {
                transaction.setBreadCrumbTitle(title);
                if (mTitle != null)
                    mTitle.setText(title);
            }
            if (addToBackStack) {
                // The back stack name uses Class.toString, so for a fragment class a.B the name is
                // "fragment_class a.B".
                transaction.addToBackStack("fragment_" + fragment.getClass());
            }
            // Committing allows state loss, so the transaction can be dropped if the fragment's
            // state was already saved; any exception is only logged, and the old content stays.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            CrystalLog.e(TAG, "Fragment Commit Failed", e);
        }
    }

    public ProgressDialog showProgress(String message) {
        return showProgress(message, null);
    }

    public ProgressDialog showProgress(String message, DialogInterface.OnCancelListener onCancelListener) {
        // An earlier dialog is dismissed before the field is replaced.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The dialog is indeterminate and cancelable with the back key but not by a touch
            // outside it; with no activity, the old reference is kept and returned.
            progressDialog = ProgressDialog.show(activity, null, message, true, true);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        // progressDialog can still be null here when there is no activity and no earlier dialog
        // existed.
        if (onCancelListener != null && progressDialog != null) {
            progressDialog.setOnCancelListener(onCancelListener);
        }
        return progressDialog;
    }

    /**
     * Returns whether a dialog was visible before this call, and always clears the field.
     */
    public boolean hideProgress() {
        boolean wasProgressShowing = false;
        if (progressDialog != null) {
            wasProgressShowing = progressDialog.isShowing();
            progressDialog.dismiss();
        }
        progressDialog = null;
        return wasProgressShowing;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        activity.getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    private boolean triggerWithinPeriod(long interval) {
        // True when no more than interval milliseconds have passed since lastFragmentTrigger.
        return (((System.currentTimeMillis() - lastFragmentTrigger) <= interval));
    }

    /**
     * Adapter over reportList; getItem returns null for any position at or beyond the count.
     */
    private class ReportSelectionAdapter extends BaseAdapter {
        Context mContext;
        LayoutInflater inflater;

        public ReportSelectionAdapter(Context context) {
            mContext = context;
            inflater = LayoutInflater.from(mContext);
        }

        public int getCount() {
            return reportList.size();
        }

        public Item getItem(int position) {
            if (position < getCount()) {
                return reportList.get(position);
            }
            return null;
        }

        public long getItemId(int position) {
            return position;
        }


        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.report_item, parent, false);
                TextView title = (TextView) convertView.findViewById(R.id.report_title);
                title.setText(reportList.get(position).title);
                ImageView image = (ImageView) convertView.findViewById(R.id.report_icon);
            }

            if (convertView != null) {
                // Each row slides down from one row height above its final place to that place.
                Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                slide.setInterpolator(new AccelerateDecelerateInterpolator());
                // Worked example: position 0 runs for 600 ms starting at 550 ms, and position 2
                // runs for 500 ms starting at 450 ms, so later rows start earlier and finish
                // sooner.
                slide.setDuration(TOTAL_IN_ANIM - (position * IN_ITEM_INTERVAL));
                slide.setStartOffset(TOTAL_IN_ANIM - (IN_ITEM_INTERVAL * (position + 1)));
                convertView.setAnimation(slide);
                mAnimList.add(slide);
            }
            return convertView;
        }
    }

    /**
     * Pairs a spinner title with the fragment shown for it; as a non-static inner class it can
     * only be created through a SubMenuFragment instance.
     */
    public class Item {
        public String title;
        public Fragment fragment;

        public Item(String title, Fragment fragment) {
            this.title = title;
            this.fragment = fragment;
        }

        public Fragment getFragment() {
            return fragment;
        }
    }
}
