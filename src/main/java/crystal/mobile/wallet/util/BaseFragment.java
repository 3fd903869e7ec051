/*
 * Base fragment that resets the host's action bar to standard navigation with a visible title when
 * created. It hides the activity's spinner once its view exists, and swaps other fragments into
 * the main container. The casts and view lookups need the host to be an AppCompatActivity whose
 * layout holds both the spinner and the main container ids.
 */
package crystal.mobile.wallet.util;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.StringUtil;

public class BaseFragment extends Fragment
{
    private static final String TAG = BaseFragment.class.getSimpleName();

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The cast throws unless the host is an AppCompatActivity. A host with no support action
        // bar skips the settings.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Hide the activity's spinner
        AppCompatSpinner spinner = ((AppCompatSpinner)this.getActivity().findViewById(R.id.spinner));
        // The lookup result is used directly, so the host layout must contain this spinner id or
        // this line throws.
        spinner.setVisibility(View.GONE);
    }

    public void showFragment(Fragment fragment, String label, boolean addToBack)
    {
        try
        {
            FragmentTransaction fragmentTransaction = getActivity()
                    .getSupportFragmentManager().beginTransaction();

            // Replace removes whatever fragment currently sits in the main container before adding
            // the new one.
            fragmentTransaction.replace(
                    R.id.mainContainer, fragment);
            if (!StringUtil.isNullOrEmpty(label))
            {
                // The action bar title changes only for a non-empty label and only when the
                // activity has an action bar. Any other exception here is logged and the
                // transaction is never committed.
                fragmentTransaction.setBreadCrumbTitle(label);
                ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (actionBar != null)
                    actionBar.setTitle(label);
            }

            // The back stack entry is named from the fragment's class, so two fragments of the
            // same class share a name.
            if (addToBack)
                fragmentTransaction.addToBackStack(
                        "fragment_" + fragment.getClass());
            // Committing with state loss allowed lets this run after the activity has saved its
            // state. The change may then be lost if the activity is restored.
            fragmentTransaction.commitAllowingStateLoss();
        }
        catch(Exception ex)
        {
            CrystalLog.e(TAG, "Fragment Commit Failed", ex);
        }
    }
}
