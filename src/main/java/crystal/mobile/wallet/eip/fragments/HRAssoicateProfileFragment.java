/*
 * Lists employees fetched from the server page by page for the module id passed to newInstance,
 * narrowed by the search box. Typing is debounced by 500 ms; setSearchResult then clears the shown
 * rows and requests the first page, and scrolling requests the next page at an offset equal to the
 * rows already loaded. Each request gets a new id in loadDrawId_, and onSuccess and onError drop
 * any response whose id is not the latest, so a slow answer to an old search cannot mix into a new
 * one. Rows are de-duplicated across pages by code and name. Tapping a row opens its profile, and
 * the mail icon opens a dialog that sends a message to that employee.
 */
package crystal.mobile.wallet.eip.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.DialogHelper;
import crystal.mobile.wallet.core.util.EndlessScrollRecyclListener;
import crystal.mobile.wallet.core.util.RequestUtilHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.eip.fragments.profile.LoadProfileFragment;
import crystal.mobile.wallet.eip.services.EIPApiDataService;
import crystal.mobile.wallet.models.ApiEmployeeInfo;
import crystal.mobile.wallet.olms.services.EmployeeService;
import crystal.mobile.wallet.ui.HelperUtils;
import crystal.mobile.wallet.util.BaseFragment;
import crystal.mobile.wallet.util.Helper;
import crystal.mobile.wallet.utils.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HRAssoicateProfileFragment extends BaseFragment implements EmployeeService.EmployeeRequestListener {
    public static final String TAG = "HRAssoicateProfileFragment";

    /**
     * Page size for every server request, both for the first page and for each page loaded on
     * scroll.
     */
    public static final int LOAD_EMPLOYEE_PER_PAGE = 10;
    // Store instance variables
    private String moduleId;
    AutoCompleteTextView mSearchText;
    /**
     * Rows shown by the adapter; the list grows as pages arrive and is emptied only by
     * setSearchResult.
     */
    private List<ApiEmployeeInfo> employeeList_ = new ArrayList<>();
    /**
     * Holds the most recent accepted page and is replaced by each accepted response.
     */
    private List<ApiEmployeeInfo> completeList_ = new ArrayList<>();
    /**
     * Keys of the form code + " #" + name for rows already in employeeList_, used to skip repeats
     * across pages; cleared together with employeeList_.
     */
    private Set<String> alreadyPresent = new HashSet<>();
    EmployeeAdapter subEmpAdapter;
    RecyclerView mEmployeeListView;
    EmployeeService service_;
    ProgressBar mProgressBar;
    private TextWatcher searchWatcher_;

    /**
     * Id of the newest request. It is incremented before each call, so only the response carrying
     * the current value is accepted.
     */
    private int loadDrawId_ = 0;


    int firstVisibleItem, visibleItemCount, totalItemCount;
    private int previousTotal = 0;
    private boolean loading = true;
    private int visibleThreshold = 5;

    /**
     * Stores the module id under "ModuleId"; onCreate reads it back with the same key, and every
     * server request sends it.
     */
    public static HRAssoicateProfileFragment newInstance(String moduleId) {
        HRAssoicateProfileFragment fragment = new HRAssoicateProfileFragment();
        Bundle args = new Bundle();
        args.putString("ModuleId", moduleId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            moduleId = getArguments().getString("ModuleId");
        }
        // One service instance serves every request this fragment makes.
        service_ = new EmployeeService(getActivity());
        employeeList_ = new ArrayList<>();
        completeList_ = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.employee_list, parent, false);
        mSearchText = (AutoCompleteTextView) view.findViewById(R.id.editEmployee);
        mEmployeeListView = view.findViewById(R.id.employeeList);
        mProgressBar = view.findViewById(R.id.progress);
        mEmployeeListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        subEmpAdapter = new EmployeeAdapter(getActivity());
        mEmployeeListView.setAdapter(subEmpAdapter);
        mEmployeeListView.addOnItemTouchListener(mSubordinateClickListener);
        // The scroll listener's total item count becomes the offset of the next page: with 20 rows
        // loaded, the next request asks for offset 20 and limit 10.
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
        // Without the required permissions, nothing is wired or loaded, and the list stays as it
        // was.
        if(RequestUtilHelper.checkPermission(getContext(),RequestUtilHelper.WALLETHR_ALL_PERMISSIONS,RequestUtilHelper.WALLETHR_ALL_MESSAGES)) {
            // The previous watcher is removed first so that repeated resumes never stack watchers.
            // The box is cleared before the new watcher is added, so clearing it does not start a
            // search.
            if (searchWatcher_ != null) mSearchText.removeTextChangedListener(searchWatcher_);
            mSearchText.setText("");
            mSearchText.addTextChangedListener(
                    searchWatcher_ = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            setSearchResultPost(s.toString().toLowerCase());
                        }
                    });
            // Loads the first unfiltered page on every resume.
            setSearchResult("");
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Helper.hideSoftKeyboard(getActivity(), getActivity());
    }

    /**
     * Debounces typing: each change schedules a check 500 ms later and searches only if the box
     * still holds the same text. Typing "ab" then "abc" within 500 ms makes the "ab" check see
     * "abc" and do nothing, so only one request goes out. The comparison ignores case because
     * newText was lowercased.
     */
    private void setSearchResultPost(final String newText) {
        if(!RequestUtilHelper.checkPermission(getContext(),RequestUtilHelper.WALLETHR_ALL_PERMISSIONS,RequestUtilHelper.WALLETHR_ALL_MESSAGES)) return;
        mSearchText.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    //closed the app, no activity exists.
                    return;
                }
                if (newText.equalsIgnoreCase(mSearchText.getText().toString())) {
                    setSearchResult(newText);
                }
            }
        }, 500);
    }

    /**
     * Called by the scroll listener. The search text is trimmed the same way as in
     * setSearchResult, so later pages match the first.
     */
    private void onScrollLoadData(int page, int totalItemsCount) {
        if(!RequestUtilHelper.checkPermission(getContext(),RequestUtilHelper.WALLETHR_ALL_PERMISSIONS,RequestUtilHelper.WALLETHR_ALL_MESSAGES)) return;
        String searchInput = mSearchText.getText().toString().trim();
        requestDataFromWeb(searchInput, totalItemsCount, LOAD_EMPLOYEE_PER_PAGE);
    }

    /**
     * Only the response carrying the latest id hides the progress bar again.
     */
    private void requestDataFromWeb(String searchInput, int offset, int limit) {
        mProgressBar.setVisibility(View.VISIBLE);
        // Pre-increment: the id passed here equals loadDrawId_ after this line, so this request
        // becomes the only one whose response is accepted.
        service_.getEmployeesFromServer(++loadDrawId_, searchInput, offset, limit, moduleId, this);
    }

    /**
     * Starts a new search. The shown rows and the dedupe keys are cleared and the view refreshed
     * before the first page, at offset 0, is requested.
     */
    private void setSearchResult(String newText) {
        employeeList_.clear();
        alreadyPresent.clear();
        subEmpAdapter.notifyDataSetChanged();
        requestDataFromWeb(newText.trim(), 0, LOAD_EMPLOYEE_PER_PAGE);
    }

    @Override
    public void onSuccess(int requestId, String msg, List<ApiEmployeeInfo> result) {
        if (requestId != loadDrawId_) {
            //ignore as it is outdated
            return;
        }

        completeList_ = result;
        // Appends only rows whose key is new. For code "A1" and name "Ann" the key is "A1 #Ann",
        // so the same row returned on a later page is skipped.
        for (ApiEmployeeInfo info : result) {
            String key = info.getAssociateCode() + " #" + info.getAssociateName();
            if (!alreadyPresent.contains(key)) {
                employeeList_.add(info);
                alreadyPresent.add(key);
            }
        }
        subEmpAdapter.notifyDataSetChanged();
        if (mProgressBar.getVisibility() == View.VISIBLE)
            mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onError(int requestId, String msg, int errorCode) {
        if (requestId != loadDrawId_) {
            //ignore as it is outdated
            return;
        }

        // Stale errors were dropped above, so the dialog reports only a failure of the current
        // request.
        if (mProgressBar.getVisibility() == View.VISIBLE)
            mProgressBar.setVisibility(View.GONE);
        DialogHelper.showDialog(getActivity(), null, msg);
    }
    /**
     * Shows a dialog with a text box. Send with blank or whitespace-only text shows a toast and
     * sends nothing; otherwise the dialog is dismissed and the message goes out for associateCode
     * and empId. The server's reply message, success or error, is shown as a toast. Any exception
     * while building or showing the dialog is logged and not rethrown.
     */
    private void showDialogAndSendMail(final Context context, final String associateCode, final int empId) {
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
                        EIPApiDataService eipApiDataService = new EIPApiDataService(context);
                        eipApiDataService.SendWishes(-1, getString(R.string.msg), associateCode, message.getText().toString(), empId, null, new RequestListener<Object>() {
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
            // The outside-touch setting is applied after create because it belongs to the dialog,
            // not the builder.
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } catch (Exception e) {
            CrystalLog.e(TAG, "Alert Dialog failed", e);
        }
    }

    /**
     * The bounds check ignores a tap on a position the list no longer holds after a new search
     * cleared it. The profile opens with the associate's id and name and false as the third
     * argument, where the manager screen passes true.
     */
    RecyclerItemClickListener mSubordinateClickListener = new RecyclerItemClickListener(getActivity(), mEmployeeListView, new RecyclerItemClickListener.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (position < employeeList_.size()) {
                ApiEmployeeInfo info = employeeList_.get(position);
                LoadProfileFragment eipProfileFragment2 = LoadProfileFragment.create(info.getAssociateId(), info.getAssociateName(), false);
                HRAssoicateProfileFragment.this.showFragment(eipProfileFragment2, info.getAssociateName(), true);
            }
        }

        @Override
        public void onLongItemClick(View view, int position) {
        }
    });


    // -----should be at the end of the class--Inner Class----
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
            // If the list shrank before binding, the bounds check leaves the row unchanged.
            if (position < employeeList_.size()) {
                viewHolder.showData(employeeList_.get(position));
            }
        }

        /**
         * The id is the row position, so it follows the index rather than the employee.
         */
        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getItemCount() {
            return employeeList_.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            View convertView;

            ViewHolder(View v) {
                super(v);
                convertView = v;
            }

            /**
             * Shows the name with the code in parentheses when a code exists, for example "Ann
             * (A1)". Each bind sets every icon to visible or gone, so a recycled row never keeps
             * the previous employee's icon or click target.
             */
            void showData(final ApiEmployeeInfo employee) {
                TextView employeeName = convertView.findViewById(R.id.person_name);
                ImageView phone = convertView.findViewById(R.id.person_phone);
                ImageView mail = convertView.findViewById(R.id.person_mail);

                String empName = employee.getAssociateName();
                if (!StringUtil.isNullOrEmpty(employee.getAssociateCode())) {
                    empName = empName + " (" + employee.getAssociateCode() + ")";
                }
                employeeName.setText(empName);

                // The call icon appears only when a phone number exists, and tapping it dials that
                // number.
                if (!StringUtil.isNullOrEmpty(employee.getPhoneNo())) {
                    phone.setVisibility(View.VISIBLE);
                    phone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HelperUtils.makeCall(context, employee.getPhoneNo());
                        }
                    });
                } else {
                    phone.setVisibility(View.GONE);
                }

                // The mail icon appears only when an official mail id exists. Its tap opens the
                // message dialog, which sends by code and employee id rather than by the mail
                // address.
                if (!StringUtil.isNullOrEmpty(employee.getOffMailId())) {
                    mail.setVisibility(View.VISIBLE);
                    mail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDialogAndSendMail(context, employee.getAssociateCode(), employee.getEmployeeId());
                        }
                    });
                } else {
                    mail.setVisibility(View.GONE);
                }
            }
        }
    }
}
