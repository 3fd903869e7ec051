/*
 * Shows a searchable, paged list of employees fetched from the server, and opens a report screen
 * for the row that is tapped. Each change to the search text schedules a new search 500 ms later,
 * which clears the list and asks for the first page; scrolling near the end asks for further pages
 * with the current text. Every request gets a new id from loadDrawId, and both callbacks drop any
 * response whose id is not the newest, while alreadyPresent keeps repeated employees out of
 * employeeList. The loading flag adds a trailing progress row to the adapter until the matching
 * response or error arrives.
 */
package crystal.mobile.wallet.olms.ui.fragments.hr;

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

public class HREmployeeListFragment extends BaseFragment implements EmployeeService.EmployeeRequestListener {

    /**
     * Page size sent with every request, for the first page and for each scroll page.
     */
    public static final int LOAD_EMPLOYEE_PER_PAGE = 10;

    AutoCompleteTextView mSearchText;

    RecyclerView mEmployeeListView;

    ProgressBar mProgressBar;

    EmployeeService service;

    EmployeeAdapter subEmpAdapter;

    SearchView searchView;

    /**
     * Rows the adapter shows, in arrival order; cleared on each new search and appended to on each
     * page.
     */
    private List<ApiEmployeeInfo> employeeList = new ArrayList<>();
    /**
     * Replaced by the latest page in onSuccess, so it holds only that page, not the accumulated
     * rows.
     */
    private List<ApiEmployeeInfo> completeList = new ArrayList<>();
    /**
     * Holds the "code #name" key of every row in employeeList, so a page that overlaps an earlier
     * one adds no duplicates.
     */
    private Set<String> alreadyPresent = new HashSet<>();
    /**
     * Kept so onPause can detach the same watcher that onResume attached; otherwise each resume
     * would stack another watcher.
     */
    private TextWatcher mSearchWatcher;

    public static HREmployeeListFragment newInstance() {
        return new HREmployeeListFragment();
    }


    /**
     * A tap opens HRReportFragment with that employee under "API_EMPLOYEE"; the bounds check
     * ignores the trailing progress row, whose position equals employeeList.size().
     */
    public RecyclerItemClickListener mSubordinateClickListener = new  RecyclerItemClickListener (getActivity(), mEmployeeListView, new RecyclerItemClickListener.OnItemClickListener() {
        @Override public void onItemClick(View view, int position) {
            if (position < employeeList.size()) {
                ApiEmployeeInfo emp = employeeList.get(position);
                Fragment fragment = new HRReportFragment();
                Bundle b = new Bundle();
                b.putSerializable("API_EMPLOYEE", emp);
                fragment.setArguments(b);
                showFragment(fragment, getString(R.string.report), true);

            }
        }

        @Override public void onLongItemClick(View view, int position) {
        }
    }) ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        service = new crystal.mobile.wallet.olms.services.EmployeeService(getActivity());
        employeeList = new ArrayList<>();
        completeList = new ArrayList<>();
        this.setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.employee_list, container, false);
        mSearchText = (AutoCompleteTextView) v.findViewById(R.id.editEmployee);

        mEmployeeListView = (RecyclerView) v.findViewById(R.id.employeeList);
        mProgressBar = (ProgressBar)v.findViewById(R.id.progress);
        subEmpAdapter = new EmployeeAdapter(getActivity());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mEmployeeListView.setLayoutManager(layoutManager);
        mEmployeeListView.setAdapter(subEmpAdapter);
        mEmployeeListView.addOnItemTouchListener(mSubordinateClickListener);
        // Near the end of the list the listener reports a page number, which onScrollLoadData
        // turns into the next request offset.
        mEmployeeListView.addOnScrollListener(new EndlessScrollRecyclListener() {
            @Override
            public void onLoadMore(int current_page, int totalItemsCount) {
                onScrollLoadData(current_page, totalItemsCount);
            }
        });

        return v;
    }

    public void onResume() {
        super.onResume();
        // The text is cleared before the watcher is attached, so this reset posts no delayed
        // search; setSearchResult("") below loads the first unfiltered page at once.
        mSearchText.setText("");
        mSearchText.addTextChangedListener(mSearchWatcher = new TextWatcher() {

            public void afterTextChanged(Editable s) {
                setSearchResultPost(s.toString().toLowerCase());
            }
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        setSearchResult("");
    }

    public void onPause() {
        super.onPause();
        // Without removal, text changes while paused would still post searches, and the next
        // resume would add a second watcher.
        mSearchText.removeTextChangedListener(mSearchWatcher);
        Helper.hideSoftKeyboard(getActivity(), getActivity());
    }

    /**
     * Each change posts its own run; earlier posts are not cancelled, so fast typing issues
     * several searches in turn, and only the last one's response passes the loadDrawId check.
     */
    private void setSearchResultPost(final String searchText) {
        mSearchText.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the search once the fragment is no longer attached to an activity by the
                // end of the delay.
                if (getActivity() == null) return;
                setSearchResult(searchText);
            }
        }, 500);
    }


    // called for each scroll
    private void onScrollLoadData(int current_page, int totalItemsCount) {
        // Offset is the page number times 10, e.g. page 3 asks from result 30; the text is
        // lowercased and trimmed as in the search path.
        int firstResult = current_page*10;
        requestDataFromWeb(mSearchText.getText().toString().toLowerCase().trim(), firstResult);
    }

    /**
     * Id of the newest request; each request increments it, so responses to older requests no
     * longer match and are dropped.
     */
    private int loadDrawId = 0;
    /**
     * True from a request until its matching response or error; getItemCount uses it to add the
     * progress row.
     */
    private boolean loading = false;
    /**
     * Handle the service returns for the newest request.
     */
    private MethodCaller.MethodCallerController lastRequest;

    private void requestDataFromWeb(String searchText,int firstResult) {
        this.loading = true;
        loadDrawId+=1;

       // The fragment is the listener, so results come back to onSuccess or onError carrying the
       // id passed here.
       lastRequest = service.getEmployeesFromServer(loadDrawId, searchText,
                firstResult, LOAD_EMPLOYEE_PER_PAGE,
                "E4E5B55D-9734-4A01-9E93-534F94994E5D", this);
    }

    private void setSearchResult(String searchText) {
        // The list and the key set are emptied first so the new search starts from no rows; the
        // notify removes old rows before the response arrives.
        employeeList.clear();
        alreadyPresent.clear();
        subEmpAdapter.notifyDataSetChanged();
        requestDataFromWeb(searchText.trim(), 0);
    }


    /**
     * Reads employeeList and the fragment's loading flag directly instead of keeping its own copy.
     */
    private class EmployeeAdapter extends RecyclerView.Adapter<EmployeeAdapter.ViewHolder> {

        Context context;
        LayoutInflater inflater;

        // View Types
        public static final int PROGRESS = 0;
        public static final int ITEM = 1;


        EmployeeAdapter(Context context) {
            this.context = context;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v ;
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            if (viewType == ITEM)
                 v  = layoutInflater.inflate(R.layout.employee_list_item, parent, false);

            else
                v = layoutInflater.inflate(R.layout.progress_item, parent, false);

            ViewHolder viewHolder = new ViewHolder(v);
            return viewHolder;
        }

        class ViewHolder  extends RecyclerView.ViewHolder{

            View convertView;
            ViewHolder(View itemView) {
                super(itemView);
                this.convertView = itemView;
            }

            /**
             * Views are looked up on each bind; missing designation, department or location are
             * blanked so a recycled row shows no stale text.
             */
            void showData(final ApiEmployeeInfo employee) {
                TextView name = (TextView) convertView.findViewById(R.id.person_name);
                TextView id = (TextView) convertView.findViewById(R.id.person_id);
                TextView location = (TextView) convertView.findViewById(R.id.location);
                name.setText(employee.getAssociateName());
                id.setText(employee.getAssociateCode());
                // Designation, department and location are optional. Null values clear the view's
                // text.
                if (employee.getDesignation() != null)
                    location.setText("(" + employee.getDesignation() + ")");
                else
                    location.setText("");

                TextView perDept = (TextView) convertView.findViewById(R.id.perDept);
                if (employee.getDepartment() != null)
                    perDept.setText(employee.getDepartment());
                else
                    perDept.setText("");

                TextView perLoc = (TextView) convertView.findViewById(R.id.perLoc);
                if (employee.getLocation() != null)
                    perLoc.setText(employee.getLocation());
                else
                    perLoc.setText("");

            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            getItemViewType(position);

            // The progress row has no entry in the list, so nothing is bound for it.
            if (position < employeeList.size())
                holder.showData(employeeList.get(position));

        }

        @Override
        public int getItemViewType(int position) {
            // A position past the list, or a null entry, gets the progress view type.
            if (position < employeeList.size() && employeeList.get(position) != null)
                return  ITEM;
            else
                return  PROGRESS;
        }

        @Override
        public int getItemCount() {
            // E.g. 10 employees while a request is pending gives 11 items, the last being the
            // progress row.
            return employeeList.size() + ((HREmployeeListFragment.this.loading) ? 1 : 0);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }

    @Override
    public void onSuccess(int reqId, String data, List<ApiEmployeeInfo> empList) {

        // ignore responses to requests superseded by a newer one
        if (reqId != loadDrawId) {
            return;
        }

        completeList = empList;
            for (ApiEmployeeInfo emp : empList) {
                 // Skip employees already in the list
                String personInfo = emp.getAssociateCode() + " #" + emp.getAssociateName();
                if (!alreadyPresent.contains(personInfo)) {
                    employeeList.add(emp);
                    alreadyPresent.add(personInfo);
                }
            }

        // The flag is cleared before notifying so the progress row disappears in the same refresh.
        loading = false;
        subEmpAdapter.notifyDataSetChanged();
    }

    @Override
    public void onError(int reqId, String errorMessage, int code) {

        // Same stale-response filter as onSuccess, so errors from superseded requests show no
        // dialog.
        if (reqId != loadDrawId) {
            return;
        }
        loading = false;
        subEmpAdapter.notifyDataSetChanged();

        DialogHelper.showDialog(getActivity(), null, errorMessage);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(R.menu.search_menu, menu);

        MenuItem item = menu.findItem(R.id.search);
        final SearchView searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override public boolean onQueryTextChange(String newText) {
                // Menu queries go through the same delayed search as the text field; returning
                // false leaves the default handling in place.
                setSearchResultPost(newText.toLowerCase());
                return false;
            }
        });

        // Stored for getSearchView, which returns null until this menu has been created.
        this.searchView = searchView;
    }

    public SearchView getSearchView()
    {
        return this.searchView;
    }

}
