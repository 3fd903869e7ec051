/*
 * Shows the list returned by ApiService.getMySubordinates, loaded once per resume, and filters it
 * locally as the user types in either the text box or the toolbar SearchView. completeList keeps
 * the full response, and subordinatesList holds the rows the adapter shows. Every filter rebuilds
 * subordinatesList from completeList, so narrowing the search never loses rows. Tapping a row
 * opens the subordinate's profile only when the network is available, and the mail icon opens a
 * dialog that sends that subordinate a message.
 */
package crystal.mobile.wallet.eip.fragments;

import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.ApiMySubordinate;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.DialogHelper;
import crystal.mobile.wallet.core.util.RequestUtilHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.core.web.NetworkHelper;
import crystal.mobile.wallet.eip.fragments.profile.LoadProfileFragment;
import crystal.mobile.wallet.eip.services.EIPApiDataService;
import crystal.mobile.wallet.service.ApiService;
import crystal.mobile.wallet.ui.HelperUtils;
import crystal.mobile.wallet.util.BaseFragment;
import crystal.mobile.wallet.util.Helper;
import crystal.mobile.wallet.utils.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ManagerAssociateProfileFragment extends BaseFragment implements RequestListener<List<ApiMySubordinate>> {
    public static final String TAG = "ManagerAssociateProfileFragment";
    AutoCompleteTextView mSearchText;
    /**
     * Rows the adapter shows. Each filter or response replaces the list rather than editing it.
     */
    private List<ApiMySubordinate> subordinatesList = new ArrayList<>();
    /**
     * Full last response and the source every filter reads from.
     */
    private List<ApiMySubordinate> completeList = new ArrayList<>();
    private TextWatcher mSearchWatcher;
    EmployeeAdapter subEmpAdapter;
    RecyclerView mEmployeeListView;
    ProgressBar mProgressBar;
    SearchView searchView;
    /**
     * setHasOptionsMenu makes the host call onCreateOptionsMenu, which installs the search field.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.subordinates_list, parent, false);
        mSearchText = view.findViewById(R.id.editEmployee);

        mEmployeeListView = view.findViewById(R.id.employeeList);
        mProgressBar = view.findViewById(R.id.progress);
        // Stays visible from the start until the first response hides it.
        mProgressBar.setVisibility(View.VISIBLE);
        subEmpAdapter = new EmployeeAdapter(getActivity());
        mEmployeeListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mEmployeeListView.setAdapter(subEmpAdapter);
        mEmployeeListView.addOnItemTouchListener(mSubordinateClickListener);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(RequestUtilHelper.checkPermission(getContext(),RequestUtilHelper.WALLETHR_ALL_PERMISSIONS,RequestUtilHelper.WALLETHR_ALL_MESSAGES)) {
            // Removing before adding keeps a single watcher after repeated resumes.
            mSearchText.removeTextChangedListener(mSearchWatcher);
            mSearchText.addTextChangedListener(
                    mSearchWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Each edit filters immediately, with no network request, because
                            // filtering reads only completeList.
                            setSearchResult(s.toString().toLowerCase());
                        }
                    });
            // Reloads the full list on every resume; the text box is not cleared here.
            loadEmployees();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Helper.hideSoftKeyboard(getActivity(), getActivity());
    }


    /**
     * Fresh lists are assigned before the request.
     */
    private void loadEmployees() {
        subordinatesList = new ArrayList<>();
        completeList = new ArrayList<>();
        mProgressBar.setVisibility(View.VISIBLE);
        ApiService service = new ApiService(getActivity());
        // The response arrives in this fragment's onSuccess or onError.
        service.getMySubordinates(false, this);
    }

    /**
     * Matches a case-insensitive substring of the name or code after trimming; blank text keeps
     * every row. For "an", a row named "Ann" or coded "MAN1" matches. Before the first response,
     * completeList is empty, so any filter shows nothing.
     */
    private void setSearchResult(String text) {
        if(!RequestUtilHelper.checkPermission(getContext(),RequestUtilHelper.WALLETHR_ALL_PERMISSIONS,RequestUtilHelper.WALLETHR_ALL_MESSAGES)) return;
        // The bar is shown and hidden within this call because the filtering runs synchronously.
        mProgressBar.setVisibility(View.VISIBLE);
        subordinatesList = new ArrayList<>();
        String searchText = text.trim().toLowerCase();
        boolean isEmpty = searchText.length() == 0;
        for (ApiMySubordinate subordinate : completeList) {
            if (isEmpty || subordinate.getAssociateName().toLowerCase().contains(searchText) ||
                    subordinate.getAssociateCode().toLowerCase().contains(searchText)) {
                subordinatesList.add(subordinate);
            }
        }
        subEmpAdapter.notifyDataSetChanged();
        if (mProgressBar.getVisibility() == View.VISIBLE)
            mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onSuccess(String message, List<ApiMySubordinate> result) {
        // The current search text is not applied here, so after a reload the whole result is shown
        // until the text changes.
        completeList = result;
        // Replaces the shown list, so each response shows every row exactly once.
        this.subordinatesList = new ArrayList<>(result);
        subEmpAdapter.notifyDataSetChanged();
        if (mProgressBar.getVisibility() == View.VISIBLE)
            mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onError(String msg, int errorCode) {
        // subordinatesList stays the empty list set by loadEmployees.
        DialogHelper.showDialog(getActivity(), null, msg);
    }


    /**
     * Same dialog flow: blank text shows a toast and sends nothing; otherwise the dialog is
     * dismissed, the message is sent and the server's reply is toasted. empId is an Integer taken
     * from the associate id and passed to SendWishes as given. Exceptions are logged and not
     * rethrown.
     */
    private void showDialogAndSendMail(final Context context, final String associateCode, final Integer empId) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(getString(R.string.msg_title));
            LayoutInflater inflater = LayoutInflater.from(context);
            final View myView = inflater.inflate(R.layout.eip_wishes_popup_layout, null, false);
            final EditText message = myView.findViewById(R.id.editTextMessage);
            builder.setView(myView);
            builder.setNegativeButton(getString(R.string.cancel), null);
            builder.setPositiveButton(getString(R.string.send), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (message.getText().toString().trim().equals("")) {
                        if (context != null) {
                            Util.showToast(context, getString(R.string.fill_details), Toast.LENGTH_SHORT);
                        }
                    } else {
                        dialog.dismiss();
                        EIPApiDataService service = new EIPApiDataService(context);
                        service.SendWishes(-1, getString(R.string.msg), associateCode, message.getText().toString(), empId, null, new RequestListener<Object>() {
                            @Override
                            public void onSuccess(String message, Object data) {
                                if (context != null) {
                                    Util.showToast(context, message, Toast.LENGTH_SHORT);
                                }
                            }

                            @Override
                            public void onError(String message, int errorCode) {
                                if (context != null) {
                                    Util.showToast(context, message, Toast.LENGTH_SHORT);
                                }
                            }
                        });
                    }
                }
            });
            // The outside-touch setting is applied to the created dialog because the builder has
            // no such option.
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } catch (Exception e) {
            CrystalLog.e(TAG, "Alert Dialog failed", e);
        }
    }

    /**
     * Without a network connection, a tap only shows a toast. Otherwise the bounds check skips
     * positions the filtered list no longer holds, and the profile opens with true as the third
     * argument.
     */
    public RecyclerItemClickListener mSubordinateClickListener = new RecyclerItemClickListener(getActivity(), mEmployeeListView, new RecyclerItemClickListener.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (!NetworkHelper.isNetworkAvailable(getActivity())) {
                Util.showToast(getActivity(), getString(R.string.no_internet), Toast.LENGTH_LONG);
            } else if (position < subordinatesList.size()) {
                ApiMySubordinate info = subordinatesList.get(position);
                LoadProfileFragment eipProfileFragment2 = LoadProfileFragment.create(info.getAssociateId(), info.getAssociateName(), true);
                ManagerAssociateProfileFragment.this.showFragment(eipProfileFragment2, info.getAssociateName(), true);

            }
        }

        @Override
        public void onLongItemClick(View view, int position) {
        }
    });

    private class EmployeeAdapter extends RecyclerView.Adapter<EmployeeAdapter.ViewHolder> {
        LayoutInflater inflater;
        Context context;

        EmployeeAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public EmployeeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.employee_profile_hr_list_item, parent, false);
            EmployeeAdapter.ViewHolder viewHolder = new EmployeeAdapter.ViewHolder(v);
            return viewHolder;
        }


        @Override
        public void onBindViewHolder(final EmployeeAdapter.ViewHolder viewHolder, int position) {
            // If filtering shrank the list before binding, the bounds check leaves the row
            // unchanged.
            if (position < subordinatesList.size()) {
                viewHolder.showData(subordinatesList.get(position));
            }
        }

        @Override
        public long getItemId(int i) {
            // The id is the row position, so it changes when a filter changes which rows are
            // shown.
            return i;
        }

        @Override
        public int getItemCount() {
            return subordinatesList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            View convertView;

            ViewHolder(View v) {
                super(v);
                convertView = v;
            }

            /**
             * Shows the name with the code in parentheses when a code exists, for example "Ann
             * (A1)". Both branches of each icon check set its visibility, so a recycled row never
             * keeps the previous subordinate's icon or click target.
             */
            void showData(final ApiMySubordinate apiMySubordinate) {
                TextView employeeName = convertView.findViewById(R.id.person_name);
                ImageView phone = convertView.findViewById(R.id.person_phone);
                ImageView mail = convertView.findViewById(R.id.person_mail);

                String empName = apiMySubordinate.getAssociateName();
                if (!StringUtil.isNullOrEmpty(apiMySubordinate.getAssociateCode())) {
                    empName = empName + " (" + apiMySubordinate.getAssociateCode() + ")";
                }
                employeeName.setText(empName);

                if (!StringUtil.isNullOrEmpty(apiMySubordinate.getPhoneNo())) {
                    phone.setVisibility(View.VISIBLE);
                    phone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HelperUtils.makeCall(context, apiMySubordinate.getPhoneNo());
                        }
                    });
                } else {
                    phone.setVisibility(View.GONE);
                }

                // The mail icon appears only when an official mail id exists. The message is sent
                // by associate code and associate id, not by the mail address.
                if (!StringUtil.isNullOrEmpty(apiMySubordinate.getOffMailId())) {
                    mail.setVisibility(View.VISIBLE);
                    mail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDialogAndSendMail(context, apiMySubordinate.getAssociateCode(), apiMySubordinate.getAssociateId());
                        }
                    });
                } else {
                    mail.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Inflates search_menu into the fragment's menu using the activity's inflater, and hooks the
     * SearchView so each query change runs the same filter as the text box. Returning false leaves
     * default handling in place. Submit does nothing extra because the list is already filtered
     * while typing.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(R.menu.search_menu,menu);
        MenuItem item = menu.findItem(R.id.search);
        searchView = (SearchView)item.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
            @Override
            public boolean   onQueryTextChange(String newText) {
                setSearchResult(newText);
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

}
