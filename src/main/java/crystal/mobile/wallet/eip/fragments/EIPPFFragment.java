/*
 * Shows provident-fund totals per year and opens a per-year breakdown when a year is tapped.
 * onResume checks permissions, then populateData either starts a network sync or reads straight
 * from the local database; a successful sync also ends in loadData. loadData rebuilds
 * all_pfDetails_List and the sorted yearly totals in pfDetails_year_List, which the inner Adapter
 * reads directly, so the list changes only after notifyDataSetChanged. Tapping a year card filters
 * the full list into year_pfDetails_List and shows it in a child fragment inside layoutFrame.
 */
package crystal.mobile.wallet.eip.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.IBackListener;
import crystal.mobile.wallet.core.db.DataSetHelper;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.sync.ManualSync;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.RequestUtilHelper;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.core.util.ViewHolderMap;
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

public class EIPPFFragment extends BaseFragment implements IBackListener
{
	public final static String TAG = EIPPFFragment.class.getSimpleName();

	private Adapter adapter;
	private ListView list;
	/**
	 * Every record read from the database, kept so a year tap can pick out its entries without
	 * another query.
	 */
	private ArrayList<ApiPayDetails> all_pfDetails_List = new ArrayList<ApiPayDetails>();
	/**
	 * One synthetic record per year holding summed amounts, sorted oldest year first; this is the
	 * adapter's backing list.
	 */
	private ArrayList<ApiPayDetails> pfDetails_year_List = new ArrayList<ApiPayDetails>();
	/**
	 * Reused on each tap: cleared and refilled with the chosen year's records before being handed
	 * to the yearly fragment.
	 */
	private ArrayList<ApiPayDetails>year_pfDetails_List=new ArrayList<ApiPayDetails>();


	private View parentLayout;
	private View layoutFrame;
	private EIPApiDataService service;

	private TextView textLastSync;
	/**
	 * Non-null only while a refresh runs; both sync callbacks dismiss it and reset it to null, so
	 * the next refresh can show a new dialog.
	 */
	private ProgressDialog progressDialog;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this, onCreateOptionsMenu is not called and the refresh action never appears.
		setHasOptionsMenu(true);

		// Created before any view exists and reattached in onCreateView, so it outlives view
		// recreation.
		this.adapter = new Adapter(getActivity());

		service = new EIPApiDataService(getActivity());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.eip_pfdetails_layout, container, false);
		list = view.findViewById(R.id.list);
		layoutFrame = view.findViewById(R.id.layoutHRReport);
		parentLayout = view.findViewById(R.id.parentLayout);
		textLastSync = view.findViewById(R.id.textLastSync);

		list.setAdapter(adapter);
		list.setDividerHeight(0);

		return view;
	}

	public void onResume() {
		super.onResume();

		((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
		((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.pf_details));

		// Data is loaded only when the permission check passes; otherwise the list keeps what it
		// showed before.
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

	private void populateData() {

		Date manual_refresh_pfDetails = service.getPayslipTaxPFLastSync();
		fillLastSync();
		// 1000 * 60 * 60 = 3,600,000 ms; a last sync older than this, as judged by
		// isManualRefreshRequired, triggers an automatic refresh.
		long millisInHour = 1000 * 60 * 60;
		boolean isRefreshRequired = DateTimeHelper.isManualRefreshRequired(manual_refresh_pfDetails, millisInHour);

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
				pfDetails_year_List.clear();
				loadData();
				fillLastSync();

			}
			@Override
			protected void syncFailed() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				progressDialog = null;
				fillLastSync();
				showToast(getString(R.string.unable_to_refresh));
			}

		};

		List<SyncTask> tasks = new ArrayList<SyncTask>();
		// Uses the same sync helper and last-sync date as the payslip screen, so a refresh here
		// also updates that data.
		tasks.add(service.getPayslipTaxPFSyncHelper().getSyncTask(context, manualSync, false));

		// Keeps a second tap during a running refresh from stacking another dialog on the first.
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

			all_pfDetails_List.clear();
			pfDetails_year_List.clear();
			db = helper.getReadableDatabase();
			all_pfDetails_List.addAll(service.getActivePayDetails(helper, db));
		} catch (Exception ex) {
			// a failed read leaves the list empty
			CrystalLog.e(TAG, "Failed to read pay details", ex);
			showToast(getString(R.string.unable_to_refresh));
		} finally {
			if (db != null) {
				db.close();
			}
			if (helper != null) {
				helper.close();
			}
		}
		// Keyed by year as a string; e.g. two 2022 rows with PF 100 and 50 collapse into one 2022
		// entry with PF 150.
		HashMap<String, ApiPayDetails> pfYearList = new HashMap<>();
		for (ApiPayDetails payDetails : all_pfDetails_List) {

			// Records flagged not to show PF are left out of both the totals and the year list.
			if (!payDetails.getShowPF()) {
				continue;
			}
			String currentYear = Integer.toString(payDetails.getYear());
			ApiPayDetails payDetails_yearData = pfYearList.get(currentYear);

			if (payDetails_yearData == null) {
				// Totals start at 0.0 so the additions below can unbox them without a null.
				payDetails_yearData = new ApiPayDetails();
				payDetails_yearData.setPFAmount(0.0);
				payDetails_yearData.setEPFAmount(0.0);
				payDetails_yearData.setFPFAmount(0.0);

				payDetails_yearData.setYear(Integer.parseInt(currentYear));


				pfYearList.put(currentYear, payDetails_yearData);
			}

			// A null amount is skipped, so it counts as zero in the year's total.
			if (payDetails.getPFAmount() != null) {
				payDetails_yearData.setPFAmount(payDetails_yearData.getPFAmount() + payDetails.getPFAmount());
			}
			if (payDetails.getEPFAmount() != null) {
				payDetails_yearData.setEPFAmount(payDetails_yearData.getEPFAmount() + payDetails.getEPFAmount());
			}
			if (payDetails.getFPFAmount() != null) {
				payDetails_yearData.setFPFAmount(payDetails_yearData.getFPFAmount() + payDetails.getFPFAmount());
			}


		}
		for (Map.Entry<String, ApiPayDetails> entry : pfYearList.entrySet()) {
			pfDetails_year_List.add(entry.getValue());
		}
		// HashMap order is unspecified, so the years are sorted ascending before display.
		Collections.sort(pfDetails_year_List, new Comparator<ApiPayDetails>() {
			@Override
			public int compare(ApiPayDetails lhs, ApiPayDetails rhs) {
				return lhs.getYear().compareTo(rhs.getYear());
			}
		});
		adapter.notifyDataSetChanged();
		fillLastSync();
	}

	/**
	 * Renders one card per year from pfDetails_year_List and handles taps on those cards itself.
	 */
	public class Adapter extends BaseAdapter implements View.OnClickListener {

		private LayoutInflater inflater;

		public Adapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return pfDetails_year_List.size();
		}

		@Override
		public Object getItem(int position) {
			return pfDetails_year_List.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.eip_pfdetails_year_card_layout, parent, false);
			}

			ApiPayDetails payDetails = (ApiPayDetails) getItem(position);
			ViewHolderMap viewHolder = ViewHolderMap.getViewHolder(view);

			// Amounts are shown as currency in the English-India locale.
			Locale locale = new Locale("en", "IN");
			NumberFormat format = NumberFormat.getCurrencyInstance(locale);

			viewHolder.getTextView(R.id.textTitlePFYear).setText(Integer.toString(payDetails.getYear()));
			// The card total is PF + EPF + FPF; e.g. 1000 + 500 + 250 shows as 1,750 in that
			// currency.
			double sum=payDetails.getPFAmount()+payDetails.getEPFAmount()+payDetails.getFPFAmount();
			viewHolder.getTextView(R.id.textTitlePFTotal).setText(format.format(sum));
			View view1=viewHolder.getView(R.id.outer);
			// One listener serves every recycled row, so the position is attached to the clickable
			// view and read back in onClick through Util.getPositionFromView.
			Util.setPositionForView(view1, position);
			view1.setOnClickListener(this);

			return view;
		}

		@Override
		public void onClick(View v) {
			int position = Util.getPositionFromView(v);
			ApiPayDetails payDetails = (ApiPayDetails) getItem(position);
			year_pfDetails_List.clear();
			for(int i=0; i<all_pfDetails_List.size(); i++)
			{
				ApiPayDetails payData = all_pfDetails_List.get(i);
				// Keeps this year's records that are flagged to show PF, in database order.
				if(payDetails.getYear().equals(payData.getYear()))
				{
					if (payData.getShowPF()){
                        year_pfDetails_List.add(all_pfDetails_List.get(i));
                    }

				}
			}
			// Shows the child fragment's container in place of the year list.
			layoutFrame.setVisibility(View.VISIBLE);
			parentLayout.setVisibility(View.GONE);
			showFragment(EIPYearlyPFDetailsFragment.createFragment(year_pfDetails_List), "", true);

		}
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}
}
