/*
 * Hosts a set of child fragments chosen from a drop-down list in the action bar. onCreate clears
 * reportList and calls the subclass's buildList to fill it with Items. onPrepareOptionsMenu builds
 * the spinner entries from the Item titles and registers this fragment as the list navigation
 * listener, and a selection shows the matching Item's fragment in the child container. Spinner
 * positions index straight into reportList, so the two lists share one order.
 */
package crystal.mobile.wallet.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.StringUtil;

import java.util.ArrayList;

public abstract class ActionMenuFragment extends Fragment implements ActionBar.OnNavigationListener {
    public static final String TAG = "ActionMenuFragment";
    /**
     * Rebuilt from reportList on each getTitleList call.
     */
    protected ArrayList<String> titleList = new ArrayList<>();
    /**
     * Optional header view; showFragment sets its text only when it is non-null.
     */
    protected TextView mTitle;
    protected ArrayList<Item> reportList;
    private ArrayAdapter<String> spinnerArrayAdapter;
    private Context mContext;

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }

    /**
     * The host must be an AppCompatActivity with a support action bar, or the cast or the
     * getSupportActionBar call fails. setHasOptionsMenu is what makes onPrepareOptionsMenu run.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        setHasOptionsMenu(true);
        reportList = new ArrayList<>();
        populateList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base, container, false);
    }

    /**
     * Titles come out in reportList order, so spinner position n stands for reportList.get(n).
     */
    protected ArrayList<String> getTitleList() {

        titleList = new ArrayList<>();
        for (Item i : reportList) {
            titleList.add(i.title);
        }
        return titleList;

    }

    /**
     * Shown without a back stack entry, so switching items adds nothing to back navigation.
     */
    protected void showItem(Item i) {
        showFragment(i.getFragment(), i.title, false);
    }

    private void populateList() {
        reportList.clear();
        buildList();
    }

    protected abstract void buildList();

    /**
     * Navigate to the a new fragment
     *
     * @param fragment - the fragment object
     * @param title    - the fragment title that will appear in the header and breadcrumb
     * @param backable - true for being able to navigate back, false otherwise
     */
    public void showFragment(Fragment fragment, String title, boolean backable) {
        // replace swaps whatever sits in fragmentContainer of fragment_base, and a null or empty
        // title leaves the breadcrumb and header unchanged. commit throws IllegalStateException
        // after the state is saved; the catch below logs it.
        try {
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragmentContainer, fragment);
            if (!StringUtil.isNullOrEmpty(title)) {
                transaction.setBreadCrumbTitle(title);
                if (mTitle != null)
                    mTitle.setText(title);
            }
            if (backable) {
                // The back stack name is built from the fragment class, so repeated entries of one
                // class share a name.
                transaction.addToBackStack("fragment_" + fragment.getClass());
            }
            transaction.commit();
        } catch (Exception e) {
            CrystalLog.e(TAG, "Fragment Commit Failed", e);
        }
    }


    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Rebuilt on every menu preparation, so changes to reportList show up the next time the
        // menu is prepared.
        spinnerArrayAdapter = new ArrayAdapter<>(this.getActivity(), R.layout.simple_spinner_item, getTitleList());
        spinnerArrayAdapter.setDropDownViewResource(R.layout.simple_dropdown_list_item);
        ((AppCompatActivity) getActivity()).getSupportActionBar().
                setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        ((AppCompatActivity) getActivity()).getSupportActionBar().
                setListNavigationCallbacks(spinnerArrayAdapter, this);

    }

    public boolean onNavigationItemSelected(int position, long id) {

        // The spinner position indexes reportList directly.
        showItem(reportList.get(position));

        return true;
    }

    /**
     * Inner class, so each Item keeps a reference to its enclosing fragment.
     */
    public class Item {
        public int bkg;
        public int icon;
        public String title;
        public Fragment fragment;

        public Item(String title, Fragment fragment) {
            this.icon = icon;
            this.title = title;
            this.fragment = fragment;
            this.bkg = bkg;
        }

        public Fragment getFragment() {
            return fragment;
        }

    }
}
