/*
 * Base fragment that loads a manager's subordinates through ApiService, keeps the full result, and
 * shows a filtered copy in a RecyclerView. An AutoCompleteTextView in the layout and a SearchView
 * in the options menu both feed setSearchResult. That method rebuilds subordinatesList from
 * completeList by a case-insensitive match on name or code. The adapter reads subordinatesList
 * directly, so each rebuild is followed by notifyDataSetChanged. A tapped row is passed to the
 * subclass's onClick.
 */
package crystal.mobile.wallet.ui.fragments;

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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.ApiMySubordinate;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.util.DialogHelper;
import crystal.mobile.wallet.service.ApiService;
import crystal.mobile.wallet.util.BaseFragment;
import crystal.mobile.wallet.util.Helper;
import crystal.mobile.wallet.utils.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link AbstractMySubordinatesListFragment} is a common fragment for
 * managers to view their subordinates list and subclass must implements
 * onClick() method
 */
public abstract class AbstractMySubordinatesListFragment extends BaseFragment implements RequestListener<List<ApiMySubordinate>> {

    private RecyclerView mEmployeeListView;
    private AutoCompleteTextView mSearchText;
    private ProgressBar mProgressBar;
    EmployeeAdapter subEmpAdapter;
    /**
     * Rows now displayed. Each filter pass replaces this list rather than editing it, and the
     * adapter and tap listener index into it by position.
     */
    private List<ApiMySubordinate> subordinatesList = new ArrayList<ApiMySubordinate>();
    /**
     * Full server result and the only source each filter pass reads from.
     */
    private List<ApiMySubordinate> completeList = new ArrayList<ApiMySubordinate>();
    /**
     * Null until onCreateOptionsMenu runs, which is why onSuccess checks it before reading the
     * query.
     */
    private SearchView searchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the search item from search_menu appears in the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.subordinates_list, container, false);
        mSearchText = (AutoCompleteTextView) view.findViewById(R.id.editEmployee);
        // Every edit to the field filters the list again, using the lower-cased text.
        mSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setSearchResult(s.toString().toLowerCase());
            }
        });

        mEmployeeListView = (RecyclerView) view.findViewById(R.id.employeeList);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
        mProgressBar.setVisibility(View.VISIBLE);
        subEmpAdapter = new EmployeeAdapter(getActivity());
        mEmployeeListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mEmployeeListView.setAdapter(subEmpAdapter);
        mEmployeeListView.addOnItemTouchListener(mSubordinateClickListener);
        // The request is sent each time the view is created, so returning to this fragment reloads
        // the list.
        loadEmployees();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard when the user leaves, since either search input may have opened
        // it.
        Helper.hideSoftKeyboard(getActivity(), getActivity());
    }

    /**
     * Both lists start empty again, and the spinner stays visible until onSuccess or onError hides
     * it.
     */
    private void loadEmployees() {
        subordinatesList = new ArrayList<ApiMySubordinate>();
        completeList = new ArrayList<ApiMySubordinate>();
        mProgressBar.setVisibility(View.VISIBLE);
        new ApiService(getActivity()).getMySubordinates(false, this);
    }

    /**
     * The keyword is trimmed and lower-cased, and an empty keyword keeps every row. For example,
     * "ab " becomes "ab" and keeps a row named "Abel" or coded "XAB1".
     */
    private void setSearchResult(String searchKeyword) {
        mProgressBar.setVisibility(View.VISIBLE);
        subordinatesList = new ArrayList<ApiMySubordinate>();
        searchKeyword = searchKeyword.trim().toLowerCase();
        for (ApiMySubordinate item : completeList) {
            if (searchKeyword.length() == 0 || item.getAssociateName().toLowerCase().contains(searchKeyword) || item.getAssociateCode().toLowerCase().contains(searchKeyword))
                subordinatesList.add(item);
        }
        subEmpAdapter.notifyDataSetChanged();
        if (mProgressBar.getVisibility() == View.VISIBLE) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccess(String message, List<ApiMySubordinate> data) {
        // completeList keeps the returned list itself, while subordinatesList is rebuilt from it
        // using the active search keyword.
        completeList = data;
        // A non-empty SearchView query wins; otherwise the text field is used. This way a fresh
        // result keeps whichever filter the user has typed.
        String keyword = (searchView != null && searchView.getQuery().length() > 0)
                ? searchView.getQuery().toString() : mSearchText.getText().toString();
        setSearchResult(keyword);
        subEmpAdapter.notifyDataSetChanged();
        if (mProgressBar.getVisibility() == View.VISIBLE) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(String message, int statusCode) {
        // Hides the spinner and shows the server message in a dialog with no title.
        mProgressBar.setVisibility(View.GONE);
        DialogHelper.showDialog(getActivity(), null, message);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflates through the activity's menu inflater instead of the one passed in.
        getActivity().getMenuInflater().inflate(R.menu.search_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchItem.getActionView();
        // Each query change filters the list. Returning false from submit leaves the default
        // SearchView handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                setSearchResult(query);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
    }

    /**
     * Null until the options menu has been created.
     */
    public SearchView getSearchView() {
        return searchView;
    }

    /**
     * Adapter over the enclosing fragment's subordinatesList, which is read again on every bind
     * and count.
     */
    private class EmployeeAdapter extends RecyclerView.Adapter<EmployeeAdapter.ViewHolder> {

        LayoutInflater inflater;
        Context context;

        EmployeeAdapter(Context context) {
            super();
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.subordinates_list_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(itemView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.showData(subordinatesList.get(position));
        }

        @Override
        public int getItemCount() {
            return subordinatesList.size();
        }

        /**
         * The ID is the position, so it does not follow a subordinate when the filter changes.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }


        /**
         * Keeps the row view and looks up its TextViews again on each bind.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            ViewHolder(View v) {
                super(v);
                convertView = v;
            }

            /**
             * Optional fields are cleared when null. A designation "Manager" is shown as
             * "(Manager)".
             */
            void showData(ApiMySubordinate item) {
                TextView tv = (TextView) convertView.findViewById(R.id.person_name);
                tv.setText(item.getAssociateName());
                tv = (TextView) convertView.findViewById(R.id.person_id);
                tv.setText(item.getAssociateCode());
                // The designation is written to the perLocation view, and the location to perLoc
                // below.
                tv = (TextView) convertView.findViewById(R.id.perLocation);
                if ((item.getDesignation()) != null) {
                    tv.setText("(" + item.getDesignation() + ")");
                } else {
                    tv.setText("");
                }
                tv = (TextView) convertView.findViewById(R.id.perDept);
                if ((item.getDepartment()) != null) {
                    tv.setText(item.getDepartment());
                } else {
                    tv.setText("");
                }
                tv = (TextView) convertView.findViewById(R.id.perLoc);
                if ((item.getLocation()) != null) {
                    tv.setText(item.getLocation());
                } else {
                    tv.setText("");
                }
            }

            View convertView;
        }
    }

    /**
     * The position is looked up in subordinatesList when the tap happens, so the item comes from
     * the current filtered rows. Long presses do nothing.
     */
    RecyclerItemClickListener mSubordinateClickListener = new RecyclerItemClickListener(getActivity(),
            mEmployeeListView, new RecyclerItemClickListener.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            ApiMySubordinate subordinate = subordinatesList.get(position);
            AbstractMySubordinatesListFragment.this.onClick(subordinate);
        }

        @Override
        public void onLongItemClick(View view, int position) {

        }
    });

    /**
     * Override this method to implement the click functionality
     * @param subordinate  object is passed as argument
     */
    protected abstract void onClick(ApiMySubordinate subordinate);

}
