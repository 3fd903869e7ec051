/*
 * Fragment that inflates the company_info layout and keeps references to its title, address and
 * contact TextViews. It sets no text itself, so those views show whatever the layout defines
 * unless other code writes through the fields. LoginActivity places it in its fl_company_info
 * container.
 */
package crystal.mobile.wallet.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import crystal.mobile.wallet.R;

public class CompanyInfoFragment extends Fragment {

    /**
     * The three fields are package-visible and stay null until onViewCreated has run.
     */
    TextView tv_company_info_title;
    TextView tv_company_info_address;
    TextView tv_company_info_contact;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.company_info, container, false);
    }

    /**
     * The views are looked up only after the layout has been inflated, so code that uses the
     * fields must run after this call.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tv_company_info_contact = (TextView) view.findViewById(R.id.tv_company_info_contact);
        tv_company_info_title = (TextView) view.findViewById(R.id.tv_company_info_title);
        tv_company_info_address = (TextView) view.findViewById(R.id.tv_company_info_address);
    }
}
