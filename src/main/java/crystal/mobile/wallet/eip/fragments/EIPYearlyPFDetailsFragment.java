/*
 * Displays one year of provident fund figures, one row per month, taken from the arguments bundle.
 * createFragment stores the list under the PAYSLIP_YEAR key. On each resume, after a permission
 * check, loadData reads the list back, sorts it by calendar month name and copies it into the list
 * the adapter reads. It then builds a parallel list of running PF, EPF and FPF totals in the same
 * order. The adapter pairs each month's own amounts with the running totals at the same position
 * and formats money as Indian-locale currency. A back press pops this fragment's child back stack
 * when that stack has entries.
 */
package crystal.mobile.wallet.eip.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.IBackListener;
import crystal.mobile.wallet.core.util.RequestUtilHelper;
import crystal.mobile.wallet.core.util.ViewHolderMap;
import crystal.mobile.wallet.eip.beans.pay.ApiPayDetails;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class EIPYearlyPFDetailsFragment extends Fragment implements IBackListener {
    private static final String TYPE = "PAYSLIP_YEAR";
    private TextView yearValue;
    private ListView list;
    /**
     * Holds the list read from the arguments, or stays empty when no list was passed.
     */
    private ArrayList<ApiPayDetails> year_pfDetails_List = new ArrayList<>();
    /**
     * The sorted copy that the adapter counts and reads. The running totals are indexed to match
     * it.
     */
    private ArrayList<ApiPayDetails> year_pfDetails_sort_List = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.eip_yearpfdetails_layout, container, false);
        yearValue = (TextView) view.findViewById(R.id.year_value);
        list = (ListView) view.findViewById(R.id.list);
        list.setDividerHeight(0);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (RequestUtilHelper.checkPermission(getContext(), RequestUtilHelper.WALLETHR_ALL_PERMISSIONS, RequestUtilHelper.WALLETHR_ALL_MESSAGES)) {
            loadData();
        }
    }

    private void loadData() {
        // Without the key, the list from an earlier load, or the initial empty list, is sorted and
        // shown again.
        if (getArguments() != null && getArguments().containsKey(TYPE)) {
            year_pfDetails_List = (ArrayList<ApiPayDetails>) getArguments().getSerializable(TYPE);
        }
        //Sort according to month
        Collections.sort(year_pfDetails_List, new Comparator<ApiPayDetails>() {
            @Override
            public int compare(ApiPayDetails d1, ApiPayDetails d2) {
                // Months are ordered by their position in the calendar, so "March" (2) against
                // "January" (0) gives 2 and March sorts after January. An unknown name maps to -1
                // and sorts before January.
                return getMonthIndex(d1.getMonth()) - getMonthIndex(d2.getMonth());
            }
        });

        // The sorted list is copied into the adapter's list, replacing whatever was there before.
        year_pfDetails_sort_List.clear();
        year_pfDetails_sort_List.addAll(year_pfDetails_List);
        // The year heading is set only when there is at least one row, and it is taken from the
        // first row after sorting.
        if (year_pfDetails_List.size() > 0) {
            yearValue.setText(getString(R.string.pf_yearly) + year_pfDetails_List.get(0).getYear());
        }

        ArrayList<Cummulative> cummulatives = new ArrayList<>();
        // The running totals are locals, so each resume starts again from zero and does not add
        // onto the previous load.
        Double cPF = 0.0d;
        Double cEPF = 0.0d;
        Double cFPF = 0.0d;

        for (ApiPayDetails details : year_pfDetails_sort_List) {
            Cummulative cummulative = new Cummulative();
            // A null amount adds nothing but still records the running total so far. For example,
            // PF amounts 1000, null and 1500 give running totals of 1000, 1000 and 2500.
            if (details.getPFAmount() != null)
                cPF += details.getPFAmount();
            cummulative.setCummlativePF(cPF);

            if (details.getEPFAmount() != null)
                cEPF += details.getEPFAmount();
            cummulative.setCummlativeEPF(cEPF);

            if (details.getFPFAmount() != null)
                cFPF += details.getFPFAmount();
            cummulative.setCummlativeFPF(cFPF);

            cummulatives.add(cummulative);
        }

        Adapter adapter = new Adapter(getActivity(), cummulatives);
        list.setAdapter(adapter);
    }

    /**
     * Compares names case-insensitively against English month names and returns 0 to 11, or -1
     * when there is no match.
     */
    private int getMonthIndex(String month) {
        String months[] = new String[]{"january", "february", "march", "april", "may", "june", "july", "august", "september", "october", "november", "december"};
        month = month.toLowerCase();
        for (int i = 0; i < 12; i++) {
            if (month.equals(months[i])) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only when a child entry was popped, which tells the caller that this
        // fragment handled the back press.
        FragmentManager childFragmentManager = getChildFragmentManager();
        if (childFragmentManager.getBackStackEntryCount() > 0) {
            childFragmentManager.popBackStack();
            return true;
        }
        return false;
    }

    /**
     * Puts the list into the arguments bundle so that loadData can read it back under the same
     * key.
     */
    public static EIPYearlyPFDetailsFragment createFragment(ArrayList<ApiPayDetails> pfDetails) {
        EIPYearlyPFDetailsFragment fragment = new EIPYearlyPFDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(TYPE, pfDetails);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Row count and row data come from year_pfDetails_sort_List, while the running totals come
     * from the list passed in. Both are filled in the same loop, so position i refers to the same
     * month in each.
     */
    public class Adapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<Cummulative> cummulatives;

        public Adapter(Context context, ArrayList<Cummulative> cummulatives) {
            inflater = LayoutInflater.from(context);
            this.cummulatives = cummulatives;
        }

        @Override
        public int getCount() {
            return year_pfDetails_sort_List.size();
        }

        @Override
        public Object getItem(int position) {
            return year_pfDetails_sort_List.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            if (view == null) {
                view = inflater.inflate(R.layout.eip_pfdetails_of_year_card_layout, parent, false);
            }

            ApiPayDetails item = (ApiPayDetails) getItem(position);
            ViewHolderMap vh = ViewHolderMap.getViewHolder(view);
            // Money values use Indian English currency formatting. Values that are null are shown
            // as the plain text "0.0" instead.
            NumberFormat formatter = NumberFormat.getCurrencyInstance(new Locale("en", "IN"));

            vh.getTextView(R.id.textTitleMonth).setText(item.getMonth());
            // The monthly total is the sum of PF, EPF and FPF, and it is computed only when all
            // three are present. If any one is null, the total shows "0.0", even when the other
            // two have values.
            if (item.getPFAmount() != null && item.getEPFAmount() != null && item.getFPFAmount() != null) {
                double monthTotalPF = item.getPFAmount() + item.getEPFAmount() + item.getFPFAmount();
                vh.getTextView(R.id.monthTotalPF).setText(getString(R.string.total_pf) + formatter.format(monthTotalPF));

            } else {
                vh.getTextView(R.id.monthTotalPF).setText(getString(R.string.total_pf) + "0.0");
            }
            if (item.getPFAmount() != null) {
                vh.getTextView(R.id.month_value).setText(formatter.format(item.getPFAmount()));
            } else {
                vh.getTextView(R.id.month_value).setText("0.0");
            }
            if (item.getEPFAmount() != null) {
                vh.getTextView(R.id.epf_value).setText(formatter.format(item.getEPFAmount()));
            } else {
                vh.getTextView(R.id.epf_value).setText("0.0");
            }
            if (item.getFPFAmount() != null) {
                vh.getTextView(R.id.fpf_value).setText(formatter.format(item.getFPFAmount()));
            } else {
                vh.getTextView(R.id.fpf_value).setText("0.0");
            }

            // The running totals at this position include this month and every earlier month in
            // sorted order.
            vh.getTextView(R.id.cumulative_value).setText(formatter.format(cummulatives.get(position).getCummlativePF()));

            vh.getTextView(R.id.cepf_value).setText(formatter.format(cummulatives.get(position).getCummlativeEPF()));

            vh.getTextView(R.id.cfpf_value).setText(formatter.format(cummulatives.get(position).getCummlativeFPF()));

            if (item.getVPFAmount() != null) {
                vh.getTextView(R.id.monthTotalVPF).setText(getString(R.string.total_vpf) + formatter.format(item.getVPFAmount()));
            } else {
                vh.getTextView(R.id.monthTotalVPF).setText(getString(R.string.total_vpf) + "0.0");
            }

            return view;
        }
    }

    /**
     * One row's running PF, EPF and FPF totals, filled once by loadData and then only read by the
     * adapter.
     */
    private class Cummulative {
        private double cummlativePF;
        private double cummlativeEPF;
        private double cummlativeFPF;

        public double getCummlativePF() {
            return cummlativePF;
        }

        public void setCummlativePF(double cummlativePF) {
            this.cummlativePF = cummlativePF;
        }

        public double getCummlativeEPF() {
            return cummlativeEPF;
        }

        public void setCummlativeEPF(double cummlativeEPF) {
            this.cummlativeEPF = cummlativeEPF;
        }

        public double getCummlativeFPF() {
            return cummlativeFPF;
        }

        public void setCummlativeFPF(double cummlativeFPF) {
            this.cummlativeFPF = cummlativeFPF;
        }
    }
}
