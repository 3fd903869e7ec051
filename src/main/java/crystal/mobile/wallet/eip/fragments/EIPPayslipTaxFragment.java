/*
 * Lists net pay summed per year and opens that year's payslips when a row is tapped. onResume
 * checks permissions, then populateData either starts a network sync or reads the local database;
 * a successful sync also ends in loadData. loadData fills all_paySlip_List from the database and
 * builds payslip_year_List, the adapter's backing list. Row taps reach onItemClick; the chosen
 * year's records fill year_paySlip_List for a child fragment shown in layoutFrame, and
 * onBackPressed swaps the views back and pops that fragment.
 */
package crystal.mobile.wallet.eip.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.IBackListener;
import crystal.mobile.wallet.core.db.DataSetHelper;
import crystal.mobile.wallet.core.sync.ManualSync;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.RequestUtilHelper;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.core.web.NetworkHelper;
import crystal.mobile.wallet.eip.beans.pay.ApiPayDetails;
import crystal.mobile.wallet.eip.services.EIPApiDataService;
import crystal.mobile.wallet.util.BaseFragment;
import crystal.mobile.wallet.util.Helper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EIPPayslipTaxFragment extends BaseFragment implements IBackListener, AdapterView.OnItemClickListener
{

	public final static String TAG = EIPPayslipTaxFragment.class.getSimpleName();

	private ListView list;
	private Adapter adapter;
	/**
	 * Every record read from the database, kept so a year tap can pick out its payslips without
	 * another query.
	 */
	private ArrayList<ApiPayDetails> all_paySlip_List = new ArrayList<ApiPayDetails>();
	/**
	 * Reused on each tap: cleared and refilled with the chosen year's payslips before being passed
	 * to the yearly fragment.
	 */
	private ArrayList<ApiPayDetails> year_paySlip_List = new ArrayList<ApiPayDetails>();
	/**
	 * One synthetic record per year with summed net pay, sorted oldest first; the adapter reads it
	 * directly.
	 */
	private  ArrayList<ApiPayDetails> payslip_year_List=new ArrayList<ApiPayDetails>();
	private EIPApiDataService service;

	private TextView textLastSync;
	/**
	 * Non-null only while a refresh runs; the sync callbacks dismiss it and reset it to null.
	 */
	private ProgressDialog progressDialog;
	private View parentLayout;
	private View layoutFrame;

	@Override
	public void onCreate(final Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// Without this, onCreateOptionsMenu is not called and the refresh action never appears.
		setHasOptionsMenu(true);

		this.adapter = new Adapter(getActivity());

		service = new EIPApiDataService(getActivity());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.eip_paydetails_layout, container, false);
		list = (ListView) view.findViewById(R.id.list);
		list.setDividerHeight(0);
		layoutFrame = view.findViewById(R.id.layoutHRReport);
		parentLayout = view.findViewById(R.id.parentLayout);
		textLastSync = (TextView) view.findViewById(R.id.textLastSync);

		list.setAdapter(adapter);
		list.setDividerHeight(0);
		// The fragment itself handles row taps, so the adapter sets no click listeners.
		list.setOnItemClickListener(this);


		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
		((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.salary_details));
		if(RequestUtilHelper.checkPermission(getContext(), RequestUtilHelper.WALLETHR_ALL_PERMISSIONS, RequestUtilHelper.WALLETHR_ALL_MESSAGES)) {
			fillLastSync();
			populateData();
		}
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_refresh, menu);
		MenuItem help = menu.findItem(R.id.action_help);
		help.setVisible(false);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_refresh) {
			onRefershClicked();
		}

		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Position indexes payslip_year_List, the same list the adapter's getItem reads, so it
		// matches the tapped row.
		ApiPayDetails paydetails = payslip_year_List.get(position);

		// Year is an Integer; a null year would make the equals call below throw, so such rows are
		// ignored.
		if (paydetails.getYear() == null) {
			return;
		}

		if (Integer.toString(paydetails.getYear()).length() == 0) {
			return;
		}
		year_paySlip_List.clear();
		for(int i=0; i<all_paySlip_List.size(); i++)
		{
			ApiPayDetails payData = all_paySlip_List.get(i);
			// Keeps this year's records flagged to show a payslip, in database order.
			if(paydetails.getYear().equals(payData.getYear()))
			{
				if (payData.getShowPayslip()) {
                    year_paySlip_List.add(all_paySlip_List.get(i));
                }

			}
		}
		// Shows the child fragment's container in place of the year list.
		layoutFrame.setVisibility(View.VISIBLE);
		parentLayout.setVisibility(View.GONE);
		showFragment(EIPYearlyPayslipTaxFragment.createFragment(year_paySlip_List), "", true);

	}

	@Override
	public boolean onBackPressed()
	{
		FragmentManager fragmentManager=getChildFragmentManager();
		// The list is restored before the back-stack check, so it reappears even when nothing is
		// popped.
		layoutFrame.setVisibility(View.GONE);
		parentLayout.setVisibility(View.VISIBLE);

		if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            // True tells the caller back was consumed; with an empty stack false lets the host
            // handle it.
            return true;
		}

		return false;
	}


	private void populateData() {
		
		Date pay_lastSync = service.getPayslipTaxPFLastSync();
		fillLastSync();
		// 1000 * 60 * 60 = 3,600,000 ms; a last sync older than this, as judged by
		// isManualRefreshRequired, triggers an automatic refresh.
		long millisInHour = 1000 * 60 * 60;
		boolean isRefreshRequired = DateTimeHelper.isManualRefreshRequired(pay_lastSync, millisInHour);

		// A recent sync or no network both fall back to the local database, so the last synced
		// values still show offline.
		if (isRefreshRequired && NetworkHelper.isNetworkAvailable(getActivity())) {
			onRefershClicked();
		} else {
			loadData();
		}
	}

	private void onRefershClicked() {

		Context context = getActivity().getApplicationContext();
		// The overrides run when the sync ends; both clear the dialog and update the last-sync
		// text, and only success reloads the list.
		ManualSync manualSync = new ManualSync(getActivity()) {

			@Override
			protected void syncCompleted() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				progressDialog = null;
				payslip_year_List.clear();
				loadData();
				fillLastSync();

			}

			@Override
			protected void syncFailed() {
				if (progressDialog != null)
				{
					progressDialog.dismiss();
				}
				progressDialog = null;
				fillLastSync();
				showToast(getString(R.string.unable_to_refresh));
			}

		};

		List<SyncTask> tasks = new ArrayList<SyncTask>();
		// Uses the same sync helper and last-sync date as the PF screen, so refreshing either
		// screen updates both.
		tasks.add(service.getPayslipTaxPFSyncHelper().getSyncTask(context, manualSync, false));

		// Keeps a second tap during a running refresh from stacking another dialog.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.refreshing), true, true);
		}

		manualSync.start(tasks);

	}

	private void showToast(String value) {
		FragmentActivity activity = getActivity();
		// getActivity is null once the fragment is detached, for example when a sync ends after
		// the user has left.
		if (activity != null) {
			Util.showToast(activity, value, Toast.LENGTH_SHORT);
		}
	}

	private void fillLastSync() {
		Date lastSync = service.getPayslipTaxPFLastSync();
		if (lastSync == null) {
			textLastSync.setText(R.string.not_yet_synced);
		} else {
			textLastSync.setText(Helper.formatLastSync(getActivity(), lastSync));
		}
	}
	private void loadData() {
		DataSetHelper helper = DataSetHelper.createDataSet(getActivity(), WalletDatabase.class);

		SQLiteDatabase db = null;
		try {
			all_paySlip_List.clear();
			year_paySlip_List.clear();
			// All three lists are cleared, so a reload keeps no stale per-year selection.
			payslip_year_List.clear();
			db = helper.getReadableDatabase();
			all_paySlip_List.addAll(service.getActivePayDetails(helper, db));

		}
		catch (Exception ex) {
			// a failed read leaves the list empty
		}
		finally {
			if (db != null) {
				db.close();
			}
			if (helper != null) {
				helper.close();
			}
		}
		// Keyed by year as a string; e.g. two 2023 payslips with net pay 40000 and 42000 give one
		// 2023 row with 82000.
		HashMap<String, ApiPayDetails> payslipYearMap = new HashMap<>();
		for (ApiPayDetails payDetails : all_paySlip_List)
		{
			// Records flagged not to show a payslip are left out of the totals and the year list.
			if (!payDetails.getShowPayslip()) {
            continue;
        }

			String currentYear = Integer.toString(payDetails.getYear());
			ApiPayDetails payDetails_year = payslipYearMap.get(currentYear);

			if (payDetails_year == null) {
				payDetails_year = new ApiPayDetails();
				// Seeded with 0.0 so the sum starts from zero.
				payDetails_year.setNetPay(0.0);
				payDetails_year.setYear(Integer.parseInt(currentYear));
				payslipYearMap.put(currentYear, payDetails_year);
			}
	
			// A record's null net pay adds nothing to the year's total.
			if(payDetails_year.getNetPay()==null) {
               payDetails_year.setNetPay(payDetails.getNetPay()==null ? 0.0 : payDetails.getNetPay());
			} else if(payDetails.getNetPay()!=null) {
               payDetails_year.setNetPay(payDetails_year.getNetPay() + payDetails.getNetPay());
			}
		}
		for (Map.Entry<String, ApiPayDetails> entry : payslipYearMap.entrySet())
		{
			payslip_year_List.add(entry.getValue());
		}
		// HashMap order is unspecified, so the years are sorted ascending before display.
		Collections.sort(payslip_year_List, new Comparator<ApiPayDetails>() {
			@Override
			public int compare(ApiPayDetails lhs, ApiPayDetails rhs) {
				return lhs.getYear().compareTo(rhs.getYear());
			}
		});
		adapter.notifyDataSetChanged();
		fillLastSync();
	}
	public class Adapter extends BaseAdapter
	{
		private LayoutInflater inflater;

		public Adapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return payslip_year_List.size();
		}

		@Override
		public Object getItem(int position) {
			return payslip_year_List.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.eip_payslip_year_card_layout, parent, false);
			}

			ApiPayDetails paydetails = (ApiPayDetails) getItem(position);

			Locale locale = new Locale("en", "IN");
			// Net pay is shown as currency in the English-India locale.
			NumberFormat format = NumberFormat.getCurrencyInstance(locale);
			TextView textTitleYear = (TextView) view.findViewById(R.id.textTitleYear);
			TextView textTitleTotal=(TextView) view.findViewById(R.id.textTitleTotal);
			textTitleYear.setText(Integer.toString(paydetails.getYear()));
			
			SpannableStringBuilder netNetSpan = new SpannableStringBuilder();
			// The label is bold italic dark grey through Html.fromHtml, followed by the amount in
			// the same text view.
			netNetSpan.append(Html.fromHtml("<font color='#333333'><b><i>NetPay:   </i></b></font>"));
			if(paydetails.getNetPay()!=null) {
               netNetSpan.append(format.format(paydetails.getNetPay()));
			} else {
               // A null net pay shows a plain 0.0 without currency formatting.
               netNetSpan.append("0.0");
			}
       
			textTitleTotal.setText(netNetSpan);	

			// Alternating backgrounds: even positions (0, 2, 4...) use even_list_color, odd ones
			// odd_list_color.
			if((position % 2)==0) {
                view.setBackgroundColor(getResources().getColor(R.color.even_list_color));
            } else {
                view.setBackgroundColor(getResources().getColor(R.color.odd_list_color));
            }
	
			return view;
		}
	}

}
