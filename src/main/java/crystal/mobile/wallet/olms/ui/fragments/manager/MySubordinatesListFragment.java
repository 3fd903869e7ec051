/*
 * Fetches a list of subordinates through ApiService, shows it in a RecyclerView and filters it as
 * the user types in either the layout's text field or the options-menu SearchView. The fragment is
 * its own request listener: loadEmployees empties both lists and starts the call, and onSuccess
 * stores the full result in completeList and copies its elements into subordinatesList. The inner
 * adapter reads subordinatesList directly. Filtering always rebuilds subordinatesList from
 * completeList, so the full result is never narrowed. Tapping a row opens one of two report
 * fragments, chosen by the tag given to newInstance, with the tapped subordinate as its argument.
 */
package crystal.mobile.wallet.olms.ui.fragments.manager;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.ApiMySubordinate;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.util.DialogHelper;
import crystal.mobile.wallet.service.ApiService;
import crystal.mobile.wallet.timeattendance.ui.fragments.manager.SubAttendanceReportFragment;
import crystal.mobile.wallet.util.BaseFragment;
import crystal.mobile.wallet.util.Helper;
import crystal.mobile.wallet.utils.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * List of Subordinates
 */
public class MySubordinatesListFragment extends BaseFragment implements RequestListener<List<ApiMySubordinate>> {

	private RecyclerView mEmployeeListView;
	private ProgressBar mProgressBar;
	private String tag;
	private SearchView searchView;
	EmployeeAdapter subEmpAdapter;
	private AutoCompleteTextView mSearchText;

	public MySubordinatesListFragment() {
		// Required empty public constructor
	}

	/**
	 * Rows the adapter shows and that clicks index into. Each filter pass replaces this list, so
	 * the adapter must be notified after every reassignment.
	 */
	private List<ApiMySubordinate> subordinatesList = new ArrayList<>();
	/**
	 * Unfiltered server result that every search starts from. It stays empty until onSuccess, so
	 * typing before the response arrives gives an empty list.
	 */
	private List<ApiMySubordinate> completeList = new ArrayList<>();

	/**
	 * The position comes from the visible, filtered list, so after a search it picks the
	 * subordinate shown in that row, not the one at the same index of the full result. A tag of
	 * exactly "OLMS" opens SubordinatesReportFragment, and any other tag opens
	 * SubAttendanceReportFragment. Both receive the subordinate under the "APIMYSUBORDINATE" key.
	 */
	RecyclerItemClickListener mSubordinateClickListener = new RecyclerItemClickListener(getActivity(),mEmployeeListView,new RecyclerItemClickListener.OnItemClickListener() {
		@Override
		public void onItemClick(View view, int position) {
			Fragment reportFragment = null;
			ApiMySubordinate subordinate = subordinatesList.get(position);

			if (tag.equals("OLMS")) {
				reportFragment = new SubordinatesReportFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("APIMYSUBORDINATE", subordinate);
				reportFragment.setArguments(bundle);
			} else {
				reportFragment = new SubAttendanceReportFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("APIMYSUBORDINATE", subordinate);
				reportFragment.setArguments(bundle);
			}
			showFragment(reportFragment, "", true);

		}
		@Override
		public void onLongItemClick(View view, int position) {

		}

	});

	/**
	 * The tag is stored under "Tag" and read back in onCreate. It only decides which report
	 * fragment a row click opens.
	 */
	public static MySubordinatesListFragment newInstance(String data) {
		MySubordinatesListFragment fragment = new MySubordinatesListFragment();
		Bundle args = new Bundle();
		args.putString("Tag", data);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			tag = getArguments().getString("Tag");
		}
		// Without this, onCreateOptionsMenu is not called, and that is where the SearchView filter
		// is attached.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.subordinates_list, container, false);
		mSearchText = (AutoCompleteTextView) view.findViewById(R.id.editEmployee);
		mSearchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				String searchText = editable.toString().toLowerCase();
				setSearchResult(searchText);

			}
		});

		mEmployeeListView = (RecyclerView) view.findViewById(R.id.employeeList);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
		mProgressBar.setVisibility(View.VISIBLE);
		subEmpAdapter = new EmployeeAdapter(getActivity());
		mEmployeeListView.setLayoutManager(new LinearLayoutManager(getActivity()));
		mEmployeeListView.setAdapter(subEmpAdapter);
		mEmployeeListView.addOnItemTouchListener(mSubordinateClickListener);
		// The request starts after the adapter is attached, so onSuccess has an adapter to notify.
		loadEmployees();
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the soft keyboard, which either search field may have opened, when the fragment
		// pauses.
		Helper.hideSoftKeyboard(getActivity(), getActivity());
	}

	/**
	 * Both lists are emptied first, so the adapter shows nothing until onSuccess fills them.
	 */
	private void loadEmployees() {
		subordinatesList = new ArrayList<>();
		completeList = new ArrayList<>();
		mProgressBar.setVisibility(View.VISIBLE);
		new ApiService(getActivity()).getMySubordinates(false, this);
	}

	/**
	 * Keeps every subordinate whose name or code contains the trimmed, lowercased term, and an
	 * empty term keeps all of them. For example " Ra " becomes "ra" and keeps both a name "Ravi"
	 * and a code "RA102". A new list is built rather than cleared, and then the adapter is told
	 * the whole data set changed.
	 */
	private void setSearchResult(String searchTerm) {

		mProgressBar.setVisibility(View.VISIBLE);
		subordinatesList = new ArrayList<>();
		String lowerCaseTerm = searchTerm.trim().toLowerCase();
		for (ApiMySubordinate subordinate : completeList) {
			if (lowerCaseTerm.length() == 0 || subordinate.getAssociateName().toLowerCase().contains(lowerCaseTerm) || subordinate.getAssociateCode().toLowerCase().contains(lowerCaseTerm)) {
				subordinatesList.add(subordinate);
			}
		}
		subEmpAdapter.notifyDataSetChanged();
		if (mProgressBar.getVisibility() == View.VISIBLE){
			mProgressBar.setVisibility(View.GONE);
		}
	}
	@Override
	public void onSuccess(String requestID, List<ApiMySubordinate> mSubordinatesList) {
		// completeList becomes the very list passed in. subordinatesList, emptied by
		// loadEmployees, receives its elements, so later filtering never touches the full result.
		this.completeList = mSubordinatesList;
		subordinatesList.addAll(mSubordinatesList);
		subEmpAdapter.notifyDataSetChanged();
		if (mProgressBar.getVisibility() == View.VISIBLE){
			mProgressBar.setVisibility(View.GONE);
		}

	}

	@Override
	public void onError(String errorMsg, int errorCode) {
		mProgressBar.setVisibility(View.GONE);
		DialogHelper.showDialog(getActivity(), null, errorMsg);
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		MenuInflater menuInflater = getActivity().getMenuInflater();
		menuInflater.inflate(R.menu.search_menu, menu);
		MenuItem searchItem = menu.findItem(R.id.search);
		searchView = (SearchView) searchItem.getActionView();
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {
				setSearchResult(newText);
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}
		});
	}

	/**
	 * Returns null until onCreateOptionsMenu has run.
	 */
	public SearchView getSearchView() {
		return searchView;
	}



	/**
	 * Reads the outer subordinatesList field on every call, so replacing that field and calling
	 * notifyDataSetChanged is all a refresh needs.
	 */
	private class EmployeeAdapter extends RecyclerView.Adapter<EmployeeAdapter.ViewHolder> {
		LayoutInflater inflater;
		Context context;

		EmployeeAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}


		@NonNull
		@Override
		public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.subordinates_list_item, parent, false);
			return new ViewHolder(v);
		}

		@Override
		public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
			holder.showData(subordinatesList.get(position));

		}

		@Override
		public int getItemCount() {
			return subordinatesList.size();
		}

		@Override
		public long getItemId(int i) {
			// Uses the position as the id, so an id names a row slot, not a subordinate.
			return i;
		}
		/**
		 * The views are looked up again on every bind rather than kept in fields.
		 */
		class ViewHolder extends RecyclerView.ViewHolder {

			View convertView;
			ViewHolder(View itemView) {
				super(itemView);
				this.convertView = itemView;
			}

			/**
			 * Designation, department and location are written only when non-null. Otherwise the
			 * view is cleared.
			 */
			void showData(ApiMySubordinate subordinate) {
				TextView employeeName = convertView.findViewById(R.id.person_name);
				employeeName.setText(subordinate.getAssociateName());

				TextView employeeID = convertView.findViewById(R.id.person_id);
				employeeID.setText(subordinate.getAssociateCode());

				TextView designation = convertView.findViewById(R.id.perLocation);
				if (subordinate.getDesignation()!= null) {
					// The designation is wrapped in parentheses, so "Manager" shows as
					// "(Manager)". It goes into the view with id perLocation.
					designation.setText("(" + subordinate.getDesignation() + ")");
				} else {
					designation.setText("");
				}

				TextView department = convertView.findViewById(R.id.perDept);
				if (subordinate.getDepartment()!= null) {
					department.setText(subordinate.getDepartment());
				} else {
					department.setText("");
				}

				TextView location = convertView.findViewById(R.id.perLoc);
				if (subordinate.getLocation()!= null) {
					location.setText(subordinate.getLocation());
				} else {
					location.setText("");
				}

			}
		}

	}

}
