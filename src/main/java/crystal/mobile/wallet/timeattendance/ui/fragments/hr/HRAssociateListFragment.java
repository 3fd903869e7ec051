/*
 * Shows a searchable, paged list of employees loaded from a server, and opens an attendance report
 * for the employee the user taps. On resume, the fragment attaches a text watcher and loads the
 * first page for an empty query. Each text change waits 500 ms, then clears the list and requests
 * page 0. Scrolling near the end requests later pages of 10 at page × 10. Every request carries an
 * increasing draw id, and only the response for the newest id is applied. Rows are de-duplicated
 * by code and name, and the adapter adds a progress row while a request is in flight.
 */
package crystal.mobile.wallet.timeattendance.ui.fragments.hr;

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

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.util.DialogHelper;
import crystal.mobile.wallet.core.util.EndlessScrollRecyclListener;
import crystal.mobile.wallet.core.web.MethodCaller;
import crystal.mobile.wallet.models.ApiEmployeeInfo;
import crystal.mobile.wallet.olms.services.EmployeeService;
import crystal.mobile.wallet.util.BaseFragment;
import crystal.mobile.wallet.util.Helper;
import crystal.mobile.wallet.utils.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements the service's listener, so results come back through onSuccess and onError along with
 * the draw id that was sent.
 */
public class HRAssociateListFragment extends BaseFragment implements EmployeeService.EmployeeRequestListener {

    EmployeeService service;
    SearchView searchView;
    RecyclerView mEmployeeListView;
    AutoCompleteTextView mSearchText;
    ProgressBar mProgressBar;
    EmployeeAdapter subEmpAdapter;
    public static final int LOAD_EMPLOYEE_PER_PAGE = 10;
    /**
     * Rows the adapter displays, in arrival order; a new search empties it and each accepted page
     * appends to it.
     */
    private List<ApiEmployeeInfo> employeeList = new ArrayList<ApiEmployeeInfo>();
    private List<ApiEmployeeInfo> completeList = new ArrayList<ApiEmployeeInfo>();
    /**
     * Holds a "code #name" key for every row in employeeList, so an employee returned again on a
     * later page is not added twice; it is cleared together with the list.
     */
    private Set<String> alreadyPresent = new HashSet<String>();
    private MethodCaller.MethodCallerController lastRequest;
    private TextWatcher searchWatcher;
    /**
     * Kept so the next text change can remove the still-scheduled search before posting a new one.
     */
    private Runnable pendingSearch;

    /**
     * Maps a tapped position to employeeList; the bounds check skips the trailing progress row,
     * which sits at index size() while loading.
     */
    public RecyclerItemClickListener mSubordinateClickListener = new RecyclerItemClickListener(getActivity(), mEmployeeListView, new RecyclerItemClickListener.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // For example, with 10 employees loaded and a request in flight there are 11 rows, and
            // a tap on position 10 does nothing.
            if (position < employeeList.size()) {
                ApiEmployeeInfo employee = employeeList.get(position);
                Fragment fragment = new HRAttendanceReportFragment();
                Bundle bundle = new Bundle();
                // The chosen employee is handed to the report fragment as a serializable argument
                // under "API_EMPLOYEE".
                bundle.putSerializable("API_EMPLOYEE", employee);
                fragment.setArguments(bundle);
                showFragment(fragment, getString(R.string.report), true);
            }
        }

        @Override
        public void onLongItemClick(View view, int position) {
        }
    });

    public static HRAssociateListFragment newInstance() {
        HRAssociateListFragment fragment = new HRAssociateListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The service is built with the hosting activity, so it is created here in onCreate, after
        // attach.
        service = new EmployeeService(getActivity());
        employeeList = new ArrayList<ApiEmployeeInfo>();
        completeList = new ArrayList<ApiEmployeeInfo>();
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.employee_list, container, false);

        mSearchText = view.findViewById(R.id.editEmployee);
        mEmployeeListView = view.findViewById(R.id.employeeList);
        mProgressBar = view.findViewById(R.id.progress);

        subEmpAdapter = new EmployeeAdapter(getActivity());
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        mEmployeeListView.setLayoutManager(llm);
        mEmployeeListView.setAdapter(subEmpAdapter);

        mEmployeeListView.addOnItemTouchListener(mSubordinateClickListener);
        // onLoadMore only forwards the page number; onScrollLoadData turns it into a start index.
        mEmployeeListView.addOnScrollListener(new EndlessScrollRecyclListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                onScrollLoadData(page, totalItemsCount);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mSearchText.setText("");
        // The watcher is stored so onPause can remove this exact instance; otherwise every resume
        // would add one more watcher and each keystroke would trigger several searches.
        mSearchText.addTextChangedListener(searchWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                final String searchText = s.toString().toLowerCase();
                setSearchResultPost(searchText);
            }
        });
        setSearchResult("");
    }

    @Override
    public void onPause() {
        super.onPause();
        mSearchText.removeTextChangedListener(searchWatcher);
        Helper.hideSoftKeyboard(getActivity(), getActivity());
    }

    private void setSearchResultPost(final String searchText) {

        // A text change cancels any pending search and schedules a new one 500 ms later, which
        // clears the list and starts again from index 0.
        mSearchText.removeCallbacks(pendingSearch);
        pendingSearch = new Runnable() {
            @Override
            public void run() {
                // If the fragment has lost its activity by the time the 500 ms delay ends, the
                // search is skipped.
                if (getActivity() == null) {
                    return;
                }
                setSearchResult(searchText);
            }
        };
        mSearchText.postDelayed(pendingSearch, 500);
    }

    private void onScrollLoadData(int page, int totalItemsCount) {
        // Uses the same lowercase, trimmed text as the search that filled the list, so later pages
        // match the first one.
        String searchText = mSearchText.getText().toString().toLowerCase().trim();
        // Start index = page × 10; for example, page 2 requests the items starting at index 20.
        requestDataFromWeb(searchText, page * LOAD_EMPLOYEE_PER_PAGE);
    }

    /**
     * Incremented for every request; responses whose id is not the latest value are dropped.
     */
    private int loadDrawId = 0;

    private void requestDataFromWeb(String searchText, int iStartIndex) {

        // While this is true, getItemCount adds one progress row; only the handler for the current
        // request sets it back to false.
        loading = true;
        // For example, a scroll sends id 5 and a keystroke then sends id 6; when the reply for 5
        // arrives it is ignored, so old results never mix into the new search.
        int drawId = ++loadDrawId;
        String orgId = "ff1c1a44-2cf6-4335-9c76-4c9fea003a8e";
        lastRequest = service.getEmployeesFromServer(
                drawId,
                searchText, iStartIndex,
                LOAD_EMPLOYEE_PER_PAGE,
                orgId,
                this);
    }

    private boolean loading = false;

    /**
     * Starts a fresh search: the visible rows and the dedupe keys are cleared before requesting
     * from index 0. Text-watcher input arrives lowercased but untrimmed and is trimmed here.
     */
    private void setSearchResult(String searchText) {
        employeeList.clear();
        alreadyPresent.clear();

        subEmpAdapter.notifyDataSetChanged();
        searchText = searchText.trim();

        requestDataFromWeb(searchText, 0);
    }

    @Override
    public void onSuccess(int requestId, String message, List<ApiEmployeeInfo> completeList) {

        if (requestId != loadDrawId) {
            return;
        }
        this.completeList = completeList;

        for (ApiEmployeeInfo employee : completeList) {
            // For example, code "A12" and name "Ann" give the key "A12 #Ann", and a later page
            // containing the same pair is skipped.
            String name = employee.getAssociateCode() + " #" + employee.getAssociateName();

            if (!alreadyPresent.contains(name)) {
                employeeList.add(employee);
                alreadyPresent.add(name);
            }
        }
        loading = false;
        subEmpAdapter.notifyDataSetChanged();
    }

    @Override
    public void onError(int requestId, String message, int statusCode) {

        if (requestId != loadDrawId) {
            return;
        }
        loading = false;
        subEmpAdapter.notifyDataSetChanged();
        DialogHelper.showDialog(getActivity(), null, message);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(R.menu.search_menu, menu);

        MenuItem searchItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchItem.getActionView();

        SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                setSearchResultPost(newText.toLowerCase());
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        };
        searchView.setOnQueryTextListener(textChangeListener);
    }

    public SearchView getSearchView() {
        return searchView;
    }

    /**
     * Reads the fragment's employeeList and loading fields directly; there is one row per employee
     * plus a single progress row while loading.
     */
    private class EmployeeAdapter extends RecyclerView.Adapter<EmployeeAdapter.ViewHolder> {

        Context context;
        LayoutInflater inflater;
        public static final int PROGRESS = 0;
        public static final int ITEM = 1;

        EmployeeAdapter(Context context) {
            this.context = context;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view;
            // ITEM rows use the employee layout, and every other view type gets the progress
            // layout.
            if (viewType == ITEM) {
                view = inflater.inflate(R.layout.employee_list_item, parent, false);
            } else {
                view = inflater.inflate(R.layout.progress_item, parent, false);
            }
            ViewHolder vh = new ViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            getItemViewType(position);
            // The progress row has no employee behind it, so nothing is bound.
            if (position >= employeeList.size()) {
                return;
            }
            holder.showData(employeeList.get(position));
        }

        @Override
        public int getItemViewType(int position) {
            // A null entry inside the list is also drawn as a progress row.
            if (position < employeeList.size() && employeeList.get(position) != null) {
                return ITEM;
            }
            return PROGRESS;
        }

        @Override
        public int getItemCount() {
            // For example, 10 employees while loading gives 11 rows, and the last one is the
            // progress row.
            int progress = loading ? 1 : 0;
            return employeeList.size() + progress;
        }

        @Override
        public long getItemId(int position) {
            // The item id is just the position, so it does not follow an employee when the list is
            // rebuilt.
            return position;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            View convertView;

            ViewHolder(View itemView) {
                super(itemView);
                convertView = itemView;
            }

            /**
             * Looks the views up again on every bind. Missing designation, department or location
             * is set to empty text, so a recycled row never keeps the previous employee's values.
             */
            void showData(ApiEmployeeInfo employee) {

                TextView lblEmployeeName = convertView.findViewById(R.id.person_name);
                TextView lblEmployeeId = convertView.findViewById(R.id.person_id);
                TextView lblLocation = convertView.findViewById(R.id.location);

                lblEmployeeName.setText(employee.getAssociateName());
                lblEmployeeId.setText(employee.getAssociateCode());

                // The designation is wrapped in parentheses; for example, "Manager" is shown as
                // "(Manager)".
                if (employee.getDesignation() != null)
                    lblLocation.setText("(" + employee.getDesignation() + ")");
                else
                    lblLocation.setText("");

                TextView perDept = (TextView) convertView.findViewById(R.id.perDept);
                if (employee.getDepartment() != null) {
                    perDept.setText(employee.getDepartment());
                } else {
                    perDept.setText("");
                }

                TextView perLoc = (TextView) convertView.findViewById(R.id.perLoc);
                if (employee.getLocation() != null) {
                    perLoc.setText(employee.getLocation());
                } else {
                    perLoc.setText("");
                }
            }
        }
    }
}
