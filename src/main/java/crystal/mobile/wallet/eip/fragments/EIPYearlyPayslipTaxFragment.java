/*
 * Shows one year's payslips as a list of cards ordered by month, and for each card downloads a
 * payslip or tax sheet file and opens it in another app. The list given to createFragment is kept
 * in the arguments and is copied, sorted and handed to the inner Adapter by loadData on each
 * resume that passes the permission check. A card button calls the service, which reports back
 * through a RequestListener. A progress dialog is shown only when the request was accepted and its
 * listener has not already run. The requestCompleted flag is shared by both download paths.
 */
package crystal.mobile.wallet.eip.fragments;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.IBackListener;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.util.DialogHelper;
import crystal.mobile.wallet.core.util.FileTypeHelper;
import crystal.mobile.wallet.core.util.RequestUtilHelper;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.eip.beans.pay.ApiPayDetails;
import crystal.mobile.wallet.eip.services.EIPApiDataService;

import java.io.File;
import java.net.HttpURLConnection;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * The host can forward back presses here; onBackPressed pops this fragment's child back stack
 * before letting the host handle the press.
 */
public class EIPYearlyPayslipTaxFragment extends Fragment implements IBackListener {
    private Adapter adapter;
    private ListView list;
    private TextView yearValue;
    /**
     * Bundle key under which createFragment stores the payslip list and loadData reads it back.
     */
    private static final String TYPE = "PAYSLIP_YEAR";
    private EIPApiDataService service;
    /**
     * Rows the adapter displays, rebuilt by loadData from the sorted copy.
     */
    private ArrayList<ApiPayDetails> year_paySlip_List_All = new ArrayList<ApiPayDetails>();
    /**
     * The list as read from the arguments; it is never sorted, so its order stays as given.
     */
    private ArrayList<ApiPayDetails> year_paySlip_List = new ArrayList<ApiPayDetails>();
    /**
     * Working copy that is sorted by month before it is copied into the displayed list.
     */
    private ArrayList<ApiPayDetails> monthWise_payslip_List = new ArrayList<ApiPayDetails>();
    /**
     * Set false before each download request and true by that request's listener. It is tested
     * right after the service call returns, so if the listener already ran, no progress dialog is
     * opened.
     */
    private boolean requestCompleted = false;
    /**
     * ArrayList is Serializable, so the whole list can go into the arguments bundle.
     */
    public static EIPYearlyPayslipTaxFragment createFragment(ArrayList<ApiPayDetails> value) {
        EIPYearlyPayslipTaxFragment fragment = new EIPYearlyPayslipTaxFragment();

        Bundle args = new Bundle();
        args.putSerializable(TYPE, value);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        service = new EIPApiDataService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.eip_yearpayslip_layout, container, false);
        yearValue = (TextView) rootView.findViewById(R.id.year_value);
        list = (ListView) rootView.findViewById(R.id.list);
        adapter = new Adapter(getActivity());
        list.setAdapter(adapter);
        list.setDividerHeight(0);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // loadData runs only when the permission check returns true, and it runs again on every
        // resume, so the rows are rebuilt each time.
        if (RequestUtilHelper.checkPermission(getContext(), RequestUtilHelper.WALLETHR_ALL_PERMISSIONS, RequestUtilHelper.WALLETHR_ALL_MESSAGES))
            loadData();
    }

    private void loadData() {
          // Both lists are cleared before refilling so that repeated resumes do not duplicate
          // rows.
          monthWise_payslip_List.clear();
          year_paySlip_List_All.clear();
        // Without arguments, year_paySlip_List keeps its current contents, which start out as an
        // empty list, so the screen shows no rows.
        if (getArguments() != null && getArguments().containsKey(TYPE))
            year_paySlip_List = (ArrayList<ApiPayDetails>) getArguments().getSerializable(TYPE);
        monthWise_payslip_List.addAll(year_paySlip_List);

        // Orders by calendar month. For example, "March" gives 2 and "January" gives 0, so compare
        // returns 2 and March sorts after January. Unknown or null months give -1 and sort first.
        // Collections.sort is stable, so rows with equal indexes keep their given order.
        Collections.sort(monthWise_payslip_List, new Comparator<ApiPayDetails>() {
            @Override
            public int compare(ApiPayDetails payment1, ApiPayDetails payment2) {

                int monthIndex1 = getMonthIndex(payment1.getMonth());
                int monthIndex2 = getMonthIndex(payment2.getMonth());

                // Indexes lie in -1..11, so the subtraction cannot overflow.
                return monthIndex1 - monthIndex2;
            }
        });

        year_paySlip_List_All.addAll(monthWise_payslip_List);

        // The heading shows only the first row's year; with no rows it keeps whatever text it
        // already had.
        if(year_paySlip_List_All.size() >0){
            yearValue.setText(getString(R.string.Payslips_tax) + year_paySlip_List_All.get(0).getYear());
        }
        // Makes the ListView re-read getCount and rebind rows from the rebuilt list.
        adapter.notifyDataSetChanged();
    }

    /**
     * Matching ignores case, so "MARCH" and "March" both give 2. A null month or any name not in
     * the list returns -1.
     */
    private int getMonthIndex(String month) {
        String[] months = { "january", "february", "march", "april", "may", "june",
                "july", "august", "september", "october", "november", "december" };
        if (month == null)
            return -1;
        month = month.toLowerCase();
        for (int index = 0; index < months.length; index++) {
            if (month.equals(months[index])) {
                return index;
            }
        }

        return -1;
    }


    @Override
    public boolean onBackPressed() {
        // Uses the child manager, so only fragments nested in this one are popped.
        FragmentManager fm = getChildFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            // True tells the caller the press was handled; false lets it proceed.
            return true;
        }
        return false;
    }

    /**
     * Non-static inner class, so it reads the fragment's displayed list and service directly.
     */
    public class Adapter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * Progress dialog for a payslip download; the tax sheet path has its own below.
         */
        private ProgressDialog dialog;
        private ProgressDialog taxSheetDialog;
        // Items whose download is in progress; repeated taps on the same item are ignored
        ApiPayDetails lastTaxSheet = null;
        ApiPayDetails lastApiPayDetails = null;

        public Adapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return year_paySlip_List_All.size();
        }

        @Override
        public Object getItem(int position) {
            return year_paySlip_List_All.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // Row views are recycled, so listeners and visibility are set again on every bind to
            // match the current item.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.eip_payslips_of_year_card_layout, parent, false);
            final ApiPayDetails paySlip = (ApiPayDetails) getItem(position);
            // Formats net pay as currency in the en-IN locale.
            NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("en", "IN"));
            final Button btnViewPayslip = convertView.findViewById(R.id.btn_view_payslip);
            final Button btnViewTaxSheet = convertView.findViewById(R.id.btn_view_tax_sheet);
                btnViewPayslip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The toast appears only when both flags are false; if either is true, the
                        // download is started.
                        if (!paySlip.isHasPayslip() && !paySlip.getShowPayslip()) {
                            Util.showToast(getActivity(), "Payslip not available", Toast.LENGTH_LONG);
                        } else {
                            downloadPayslip(parent, position, paySlip.getId());
                        }
                    }
                });

            btnViewTaxSheet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tax sheet path is gated by isHasTaxsheet and getShowPF rather than by
                    // any payslip flag.
                    if (!paySlip.isHasTaxsheet() && !paySlip.getShowPF()) {
                        Util.showToast(getActivity(), "Taxsheet not available", Toast.LENGTH_LONG);
                    } else {
                        downloadTaxSheet(parent, position, paySlip.getId());
                    }

                }
            });

            // Visibility must be set in both branches, because a recycled view may carry the
            // previous row's state.
            if (paySlip.getShowPayslip())
                btnViewPayslip.setVisibility(View.VISIBLE);
            else
                btnViewPayslip.setVisibility(View.GONE);

            if (paySlip.getShowPF())
                btnViewTaxSheet.setVisibility(View.VISIBLE);
            else
                btnViewTaxSheet.setVisibility(View.GONE);

            TextView textTitleMonth = (TextView) convertView.findViewById(R.id.textTitleMonth);
            if (paySlip.getMonth() != null)
                textTitleMonth.setText(paySlip.getMonth());

            TextView textNetpay = (TextView) convertView.findViewById(R.id.textNetpay);
            // A null net pay shows the plain text "0.0", without currency formatting.
            if (paySlip.getNetPay() != null)
                textNetpay.setText(format.format(paySlip.getNetPay()));
            else
                textNetpay.setText("0.0");
            return convertView;
        }

        protected void downloadTaxSheet(View v, int position, int id) {
            // The item is taken from the adapter by position. The identity check against
            // lastTaxSheet ignores taps on the same item while its download is running.
            final ApiPayDetails requestTaxSheet = (ApiPayDetails) adapter.getItem(position);
            if (lastTaxSheet == requestTaxSheet) {
                return;
            }

            lastTaxSheet = requestTaxSheet;
            // Reset here so the test after the service call reflects only this request.
            requestCompleted = false;
            final Context context = getActivity();
            boolean requested = service.DownloadTaxSheet(requestTaxSheet, new RequestListener<File>() {
                @Override
                public void onSuccess(String message, File response) {
                    // A reply for an earlier item is dropped. For example, after tapping January
                    // and then February, lastTaxSheet is February, so January's reply returns
                    // here.
                    if (lastTaxSheet != requestTaxSheet)
                        return;

                    // The context is captured when the request starts; if the fragment had no
                    // activity then, the reply is ignored.
                    if (context == null)
                        return;
                    if (taxSheetDialog != null)
                        taxSheetDialog.dismiss();
                    taxSheetDialog = null;
                    try {
                        // Opens the downloaded file in another app; if no app can handle it, a
                        // toast is shown instead.
                        context.startActivity(FileTypeHelper.getIntentForFile(context, response));
                    } catch (ActivityNotFoundException e) {
                        Util.showToast(context, context.getString(R.string.no_app_for_taxsheet), Toast.LENGTH_LONG);
                    }
                    requestCompleted = true;
                    // Clearing the marker lets the same item be downloaded again.
                    lastTaxSheet = null;
                }

                @Override
                public void onError(String message, int statusCode) {
                    if (lastTaxSheet != requestTaxSheet)
                        return;

                    if (context == null)
                        return;
                    if (taxSheetDialog != null)
                        taxSheetDialog.dismiss();
                    taxSheetDialog = null;
                    // A 404 shows the file-missing message. Any other status shows the error message
                    // instead.
                    if (statusCode == HttpURLConnection.HTTP_NOT_FOUND)
                        DialogHelper.showDialog(context, null, context.getString(R.string.file_missing));
                    else
                        DialogHelper.showDialog(context, null, message);
                    lastTaxSheet = null;
                    requestCompleted = true;
                }
            });

            if (requested && !requestCompleted && context != null) {
                // The dialog is indeterminate and cancelable, titled with the tax sheet label plus
                // month and year.
                taxSheetDialog = ProgressDialog.show(
                        context,
                        getString(R.string.taxsheet) + requestTaxSheet.getMonth() + " "+ requestTaxSheet.getYear(),
                        getString(R.string.downloading),
                        true, true
                );
            }

        }

        protected void downloadPayslip(View v, int position, long id) {
            // Same guard as the tax sheet path, but it uses lastApiPayDetails, so a payslip and a
            // tax sheet can download at the same time.
            final ApiPayDetails requestApiPayDetails = (ApiPayDetails) adapter.getItem(position);
            if (lastApiPayDetails == requestApiPayDetails) {
                return;
            }

            lastApiPayDetails = requestApiPayDetails;
            requestCompleted = false;
            final Context context = getActivity();
            boolean requested = service.DownloadPaySlip(requestApiPayDetails,new RequestListener<File>() {
                @Override
                public void onSuccess(String message, File response) {
                    if (lastApiPayDetails != requestApiPayDetails)
                        return;

                    if (context == null)
                        return;
                    // Here requestCompleted is set before the dialog is dismissed, whereas the tax
                    // sheet path sets it after opening the file.
                    requestCompleted = true;
                    if (dialog != null)
                        dialog.dismiss();
                    dialog = null;
                    try {
                        context.startActivity(FileTypeHelper.getIntentForFile(context, response));
                    } catch (ActivityNotFoundException e) {
                        Util.showToast(context, context.getString(R.string.no_app_for_payslip), Toast.LENGTH_LONG);
                    }
                    lastApiPayDetails = null;
                }

                @Override
                public void onError(String message, int statusCode) {
                    if (lastApiPayDetails != requestApiPayDetails)
                        return;

                    if (context == null)
                        return;
                    requestCompleted = true;
                    if (dialog != null)
                        dialog.dismiss();
                    dialog = null;
                    // As in the tax sheet path, a 404 shows the file-missing text and any other
                    // status shows the service's message.
                    if (statusCode == HttpURLConnection.HTTP_NOT_FOUND)
                        DialogHelper.showDialog(context, null, context.getString(R.string.file_missing));
                    else
                        DialogHelper.showDialog(context, null, message);
                    lastApiPayDetails = null;
                }
            });

            if (requested && !requestCompleted && context != null) {
                // Same dialog as the tax sheet path, titled with the payslip label plus month and
                // year.
                dialog = ProgressDialog.show(
                        context,
                        getString(R.string.payslip) + requestApiPayDetails.getMonth() + " " + requestApiPayDetails.getYear(),
                        getString(R.string.downloading),
                        true, true
                );
            }
        }
    }
}
