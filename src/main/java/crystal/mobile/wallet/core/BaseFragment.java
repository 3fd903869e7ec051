/*
 * An empty Fragment subclass that adds nothing to Fragment.
 */
package crystal.mobile.wallet.core;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
}
