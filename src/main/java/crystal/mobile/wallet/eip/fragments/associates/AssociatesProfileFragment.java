/*
 * Shows a searchable, endlessly scrolling list of associate profiles fetched page by page from
 * EmployeeService, with call and mail actions on each row. Typing is debounced and starts a fresh
 * search, while scrolling appends the next page for the current text. Every request carries an
 * increasing id, and callbacks whose id is not the latest are dropped. Results go into a shared
 * list that the inner adapter reads directly, with duplicates filtered by a code-and-name key. The
 * mail action either opens a message dialog sent through EIPApiDataService or hands off to an
 * installed mail app.
 */
package crystal.mobile.wallet.eip.fragments.associates;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.EndlessScrollListener;
import crystal.mobile.wallet.core.util.RequestUtilHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.core.views.AssociateImageView;
import crystal.mobile.wallet.eip.beans.associates.ApiAssociateProfile;
import crystal.mobile.wallet.eip.beans.associates.ApiProfileField;
import crystal.mobile.wallet.eip.services.EIPApiDataService;
import crystal.mobile.wallet.olms.services.EmployeeService;
import crystal.mobile.wallet.ui.HelperUtils;
import crystal.mobile.wallet.util.Helper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AssociatesProfileFragment extends Fragment implements EmployeeService.AssociateProfileListener {
    EmployeeService service;
    ListView mEmployeeListView;
    AutoCompleteTextView mSearchText;
    EmployeeAdapter subEmpAdapter;
    ProgressBar mProgressBar;
    /**
     * Rows currently shown; the adapter reads this list directly, so every change must be followed
     * by notifyDataSetChanged.
     */
    private List<ApiAssociateProfile> employeeList = new ArrayList<>();
    /**
     * Holds only the most recent page returned by the service, replaced on each accepted response.
     */
    private List<ApiAssociateProfile> completeList = new ArrayList<>();
    /**
     * Keys of the form "code #name" for rows already in employeeList, used to skip repeats across
     * pages.
     */
    private Set<String> alreadyPresent = new HashSet<>();
    private TextWatcher mSearchWatcher;
    /**
     * Id of the latest request; responses carrying any other id are stale and ignored.
     */
    private int loadDrawId = 0;

    /**
     * Page size sent to the service for both the first page and each scroll load.
     */
    public static final int LOAD_EMPLOYEE_PER_PAGE = 10;
    public static final String TAG = AssociatesProfileFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service and both lists are created once per fragment instance; later searches reuse
        // them.
        service = new EmployeeService(getActivity());
        employeeList = new ArrayList<>();
        completeList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.associates_profile_list, container, false);
        mSearchText = fragmentView.findViewById(R.id.editEmployee);
        mEmployeeListView = fragmentView.findViewById(R.id.employeeList);
        mProgressBar = fragmentView.findViewById(R.id.progress);
        subEmpAdapter = new EmployeeAdapter(getActivity());
        mEmployeeListView.setAdapter(subEmpAdapter);

        // When the list nears its end, the scroll listener asks for more rows using the current
        // search text.
        mEmployeeListView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(final int page, int totalItemsCount) {
                onScrollLoadData(page, totalItemsCount);
                return true;
            }
        });

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without the required permissions nothing is wired or loaded, so the list stays empty
        // until a later resume passes this check.
        if (!RequestUtilHelper.checkPermission(getContext(), RequestUtilHelper.WALLETHR_ALL_PERMISSIONS, RequestUtilHelper.WALLETHR_ALL_MESSAGES)) {
            return;
        }
        // The previous watcher is detached before clearing the box, so the reset text does not
        // queue a delayed search, and a second watcher is not stacked on each resume.
        mSearchText.removeTextChangedListener(mSearchWatcher);
        mSearchText.setText("");
        mSearchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is lowercased here, and the delayed check compares it
                // case-insensitively against the box's live contents.
                final String searchText = s.toString().toLowerCase();
                setSearchResultPost(searchText);
            }
        };
        mSearchText.addTextChangedListener(mSearchWatcher);

        // Loads the first unfiltered page, since the box was just cleared.
        setSearchResult("");
    }

    @Override
    public void onPause() {
        super.onPause();
        Helper.hideSoftKeyboard(getActivity(), getActivity());
    }

    private void setSearchResultPost(final String searchText) {
        if (!RequestUtilHelper.checkPermission(getContext(), RequestUtilHelper.WALLETHR_ALL_PERMISSIONS, RequestUtilHelper.WALLETHR_ALL_MESSAGES)) {
            return;
        }
        // Debounce: each edit schedules a check 500 ms later, which searches only if the box still
        // holds the same text. Typing "a" and then "ab" within that window skips the "a" search,
        // because the box reads "ab" when it fires.
        mSearchText.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been detached during the delay, so nothing touches it once
                // it has no activity.
                if (getActivity() == null) {
                    return;
                }
                if (searchText.equalsIgnoreCase(mSearchText.getText().toString())) {
                    setSearchResult(searchText);
                }
            }
        }, 500);
    }

    private void onScrollLoadData(int page, int totalItemsCount) {
        if (!RequestUtilHelper.checkPermission(getContext(), RequestUtilHelper.WALLETHR_ALL_PERMISSIONS, RequestUtilHelper.WALLETHR_ALL_MESSAGES)) {
            return;
        }
        // The page number from the scroll listener is turned into an offset of page times
        // LOAD_EMPLOYEE_PER_PAGE.
        requestDataFromWeb(mSearchText.getText().toString().toLowerCase().trim(), page * LOAD_EMPLOYEE_PER_PAGE, LOAD_EMPLOYEE_PER_PAGE);
    }

    private void requestDataFromWeb(String searchText, int startOffset, int limit) {
        mProgressBar.setVisibility(View.VISIBLE);
        // The id is bumped before the call, so any earlier request still in flight becomes stale.
        // The offset sent is the number of rows already listed, so each load continues after what
        // is shown, and a new search starts at 0 because setSearchResult empties the list first.
        service.getAssociatesProfileFromServer(++loadDrawId, searchText, employeeList.size(), limit, AssociatesProfileFragment.this);
    }

    private void setSearchResult(String filter) {
        // Both the rows and the duplicate keys are cleared, so results from a new search are not
        // filtered against the old ones.
        employeeList.clear();
        alreadyPresent.clear();
        // Refreshes at once so old rows vanish while the new first page loads.
        subEmpAdapter.notifyDataSetChanged();
        requestDataFromWeb(filter.trim(), 0, LOAD_EMPLOYEE_PER_PAGE);
    }

    @Override
    public void onSuccess(int id, String message, List<ApiAssociateProfile> ListCompleted) {
        // Drops late replies. For example, if a search sends id 3 and a scroll then sends id 4, a
        // reply for 3 is ignored.
        if (id != loadDrawId) {
            return;
        }
        completeList = ListCompleted;
        // Only unseen keys are appended, so a page that overlaps rows already shown adds nothing
        // twice.
        for (ApiAssociateProfile item : completeList) {
            String itemKey = item.getAssociateCode() + " #" + item.getAssociateName();
            if (!alreadyPresent.contains(itemKey)) {
                employeeList.add(item);
                alreadyPresent.add(itemKey);
            }
        }
        subEmpAdapter.notifyDataSetChanged();
        // The spinner is hidden only when the reply matches the latest id, so it stays visible
        // while a newer request is pending.
        if (mProgressBar.getVisibility() == View.VISIBLE) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(int id, String message, int code) {
        // Stale errors are ignored, and a current one only stops the spinner; the list keeps
        // whatever rows it had.
        if (id != loadDrawId) {
            return;
        }
        if (mProgressBar.getVisibility() == View.VISIBLE) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    private void showMailOptionPicker(final Context context, final String mailId, final String associateCode, final int associateId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Choose: ");

        // Item index 0 writes a message inside the app, and index 1 hands the address to an
        // external mail app.
        builder.setItems(new String[]{"Simple text mail", "Open Mail App"}, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    showDialogAndSendMail(context, associateCode,associateId);
                } else if (which == 1) {
                    showMailProviderPicker(context, mailId);
                }
            }
        });
        builder.show();
    }

    private void showMailProviderPicker(Context context, String mailId) {
        // SENDTO with a mailto: URI targets mail handlers, and the recipient is passed as the
        // EXTRA_EMAIL array.
        Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
        mailIntent.setType("message/rfc822");
        mailIntent.setData(Uri.parse("mailto:"));
        mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailId});

        Intent openInChooser = Intent.createChooser(mailIntent, "Send email");

        // The raw intent is checked for a handler before launching the chooser; if none exists, a
        // toast appears instead.
        if (mailIntent.resolveActivity(context.getPackageManager()) != null) {
            startActivity(openInChooser);
        } else {
            Util.showToast(context, "Found no app to send mail", Toast.LENGTH_LONG);
        }
    }

    private void showDialogAndSendMail(Context context, String associateCode, int associateId) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(getString(R.string.msg_title));
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.eip_wishes_popup_layout, null, false);
            final EditText message = dialogView.findViewById(R.id.editTextMessage);
            builder.setView(dialogView);
            builder.setNegativeButton(getString(R.string.cancel), null);
            builder.setPositiveButton(getString(R.string.send), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // A blank or whitespace-only message is not sent, and a toast asks for details
                    // instead.
                    if (message.getText().toString().trim().equals("")) {
                        if (context!=null) {
                            Util.showToast(context, getString(R.string.fill_details), Toast.LENGTH_SHORT);
                        }
                    } else {
                        dialogInterface.dismiss();
                        EIPApiDataService dataService = new EIPApiDataService(context);
                        // The message goes out through the data service under the R.string.msg
                        // title, with the associate's code and id. Either outcome shows the
                        // server's message as a toast.
                        dataService.SendWishes(-1, getString(R.string.msg), associateCode, message.getText().toString(), associateId, null,
                                new RequestListener<Object>() {
                                    @Override
                                    public void onSuccess(String message, Object data) {
                                        if (context!=null) {
                                            Util.showToast(context, message, Toast.LENGTH_SHORT);
                                        }
                                    }

                                    @Override
                                    public void onError(String message, int errorCode) {
                                        if (context!=null) {
                                            Util.showToast(context, message, Toast.LENGTH_SHORT);
                                        }
                                    }
                                });
                    }
                }
            });
            // Back does not close the dialog, but a touch outside it does, and Cancel dismisses
            // without sending.
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } catch (Exception any) {
            // Any failure while building or showing the dialog is logged, and no dialog appears.
            CrystalLog.e(TAG, "Alert Dialog failed", any);
        }
    }

    /**
     * Row adapter over the fragment's employeeList; it keeps no list of its own and only holds the
     * context for inflation and the row actions.
     */
    private class EmployeeAdapter extends BaseAdapter {

        Context context;
        LayoutInflater inflater;

        EmployeeAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return employeeList.size();
        }

        @Override
        public Object getItem(int i) {
            // Positions past the end return null rather than throwing.
            if (i < employeeList.size()) {
                return employeeList.get(i);
            }
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // Recycled rows still hold the previous profile's texts, listeners and visibility, so
            // each one is explicitly reset below.
            if (view == null) {
                view = inflater.inflate(R.layout.fragment_eip_associate_profile_filtered, viewGroup, false);
            }

            if (i < employeeList.size()) {
                final ApiAssociateProfile profile = employeeList.get(i);
                AssociateImageView imageView = view.findViewById(R.id.profile_image);
                imageView.setAssociateCode(profile.AssociateCode);
                TextView name = view.findViewById(R.id.name);

                // The name shows as "Name (CODE)", as "Name" when the code is empty, or as "--"
                // when the name is empty.
                if (StringUtil.isNullOrEmpty(profile.getAssociateName())) {
                    name.setText("--");
                } else {
                    String name_view = profile.getAssociateName();
                    if(!StringUtil.isNullOrEmpty(profile.getAssociateCode())) {
                        name_view += " (" + profile.getAssociateCode() + ")";
                    }
                    name.setText(name_view);
                }

                // Designation and department are filled from the profile fields below
                TextView designation_view = view.findViewById(R.id.designation);
                designation_view.setText("");
                TextView department_view = view.findViewById(R.id.department);
                department_view.setText("");

                //Icon
                ImageView callView = view.findViewById(R.id.phone_call);
                // Call and mail icons appear only when the phone number or office mail id is
                // present, and their listeners are replaced on every bind.
                if (!StringUtil.isNullOrEmpty(profile.getPhone())) {
                    callView.setVisibility(View.VISIBLE);
                    callView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            HelperUtils.makeCall(context, profile.getPhone());
                        }
                    });
                } else {
                    callView.setVisibility(View.GONE);
                }

                ImageView emailView = view.findViewById(R.id.mail_option);
                if (!StringUtil.isNullOrEmpty(profile.getOffMailId())) {
                    emailView.setVisibility(View.VISIBLE);
                    emailView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showMailOptionPicker(context, profile.getOffMailId(), profile.getAssociateCode(), profile.getAssociateId());
                        }
                    });
                } else {
                    emailView.setVisibility(View.GONE);
                }

                //Fields View
                LinearLayout dynamicFieldsContainer = view.findViewById(R.id.dynamic_fields_container);
                // Extra field rows from the last bind are removed first, or a recycled view would
                // keep adding them.
                dynamicFieldsContainer.removeAllViews();
                List<ApiProfileField> fields = profile.getFieldLst();

                for (int j = 0; j < fields.size(); j++) {
                    final ApiProfileField field = fields.get(j);
                    // Fields whose short name is Designation or Department, in any letter case,
                    // fill the fixed text views. Other fields become label-and-value rows only
                    // when the long name is non-empty and the value is not null.
                    if (field.getShortName().equalsIgnoreCase("Designation")) {
                        designation_view.setText(field.getValue());
                    } else if (field.getShortName().equalsIgnoreCase("Department")) {
                        department_view.setText(field.getValue());
                    } else if (!StringUtil.isNullOrEmpty(field.getLongName()) && field.getValue()!=null) {
                        View sView = inflater.inflate(R.layout.eip_card_element_value_field, dynamicFieldsContainer, false);
                        ((TextView) sView.findViewById(R.id.element)).setText(field.getLongName());
                        ((TextView) sView.findViewById(R.id.value)).setText(field.getValue());
                        dynamicFieldsContainer.addView(sView);
                    }
                }
            }
            // Positions beyond the list return the row unfilled, as it was inflated or recycled.
            return view;
        }
    }
}
