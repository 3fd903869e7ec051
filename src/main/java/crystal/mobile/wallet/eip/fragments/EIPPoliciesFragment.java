/*
 * Shows a list of policy documents and opens a policy's file when its row is tapped. On resume,
 * after a permission check, populateData chooses either a forced refresh or a normal load, and
 * both go through loadData. loadData asks EIPApiDataService for the policies with this fragment as
 * listener, and onSuccess refills mPoliciesList, which PoliciesAdapter reads directly. A tap
 * passes the chosen ApiPolicy to the service's download call and opens the returned file with an
 * intent built by FileTypeHelper. The list request, the download request and their callbacks share
 * the requestCompleted flag and two progress dialogs, so a dialog appears only while a request is
 * still outstanding.
 */
package crystal.mobile.wallet.eip.fragments;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.DialogHelper;
import crystal.mobile.wallet.core.util.FileTypeHelper;
import crystal.mobile.wallet.core.util.RequestUtilHelper;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.core.util.ViewHolderMap;
import crystal.mobile.wallet.core.web.NetworkHelper;
import crystal.mobile.wallet.eip.beans.files.ApiPolicy;
import crystal.mobile.wallet.eip.services.EIPApiDataService;
import crystal.mobile.wallet.util.BaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EIPPoliciesFragment extends BaseFragment implements RequestListener<List<ApiPolicy>>
        , AdapterView.OnItemClickListener {
    PoliciesAdapter mAdapter;
    EIPApiDataService service;
    ListView mListView;
    List<ApiPolicy> mPoliciesList;
    //Progress bar
    protected ProgressDialog progressDialog;
    /**
     * Progress dialog for a policy download started from onItemClick, kept apart from
     * progressDialog, which belongs to the list load.
     */
    private ProgressDialog dialog;
    /**
     * Set to false before a request starts and to true in its callbacks, so the caller can tell
     * whether the listener already ran before the request call returned.
     */
    private boolean requestCompleted = false;
    /**
     * Policy whose download is in flight, or null. Taps on the same policy are ignored while it is
     * set, and callbacks for a policy that is no longer this one are dropped.
     */
    ApiPolicy lastPolicy = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mAdapter = new PoliciesAdapter(getActivity());
        service = new EIPApiDataService(getActivity());
        mPoliciesList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.eip_list_layout, container, false);
        mListView = (ListView) view.findViewById(R.id.card_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Data is loaded only when the permission check passes, and it is loaded again on every
        // resume, not only the first.
        if (RequestUtilHelper.checkPermission(getContext(), RequestUtilHelper.WALLETHR_ALL_PERMISSIONS, RequestUtilHelper.WALLETHR_ALL_MESSAGES)) {
            populateData();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_refresh, menu);
        // The shared refresh menu also has a help item, which this screen hides.
        menu.findItem(R.id.action_help).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_refresh:
                onRefershClicked();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the outer mPoliciesList on every call instead of keeping its own copy, so a change to
     * that list only shows after notifyDataSetChanged.
     */
    public class PoliciesAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public PoliciesAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mPoliciesList.size();
        }

        @Override
        public Object getItem(int position) {
            return mPoliciesList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.eip_list_item, parent, false);
            }

            ApiPolicy item = (ApiPolicy) getItem(position);
            ViewHolderMap vh = ViewHolderMap.getViewHolder(view);
            vh.getTextView(R.id.item_name).setText(item.getPolicyName());

            // Rows alternate colours by position: rows 0, 2, 4 get the even colour and rows 1, 3
            // get the odd colour.
            if (position % 2 == 0) {
                view.setBackgroundColor(getResources().getColor(R.color.even_list_color));
            } else {
                view.setBackgroundColor(getResources().getColor(R.color.odd_list_color));
            }

            return view;
        }
    }

    @Override
    public void onSuccess(String tag, List<ApiPolicy> policies) {
        requestCompleted = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        // The list is cleared and refilled in place, not replaced, because the adapter holds a
        // reference to this same list object.
        mPoliciesList.clear();
        mPoliciesList.addAll(policies);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onError(String tag, int errorCode) {
        requestCompleted = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        DialogHelper.showDialog(getActivity(), null, tag);
    }

    private void populateData() {
        // Refresh from the server when the last sync is older than one hour
        if (DateTimeHelper.isManualRefreshRequired(service.getPoliciesLastSync(), 3600000L) && NetworkHelper.isNetworkAvailable(getActivity())) {
            onRefershClicked();
        } else {
            loadData(false);
        }
    }

    public void loadData(boolean forceRefresh) {
        requestCompleted = false;
        if (service.getAllPolicies(forceRefresh, this)) {
            // If a callback already ran inside getAllPolicies, the result has been handled, so no
            // progress dialog is opened that nothing would close.
            if (requestCompleted) {
                return;
            }
            // An existing dialog is reused, so calling loadData again while one is showing does
            // not stack a second dialog.
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.loading), true, true);
            }
            if (progressDialog != null) {
                progressDialog.setCanceledOnTouchOutside(true);
            }
        }
    }

    private void onRefershClicked() {
        loadData(true);
    }

    @Override
    public void onDestroy() {
        // Both dialogs are closed here so neither stays attached to an activity that is being
        // destroyed.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        final ApiPolicy requestPolicy = (ApiPolicy) mAdapter.getItem(position);

        // Identity comparison: a second tap on the row whose download is still pending does
        // nothing.
        if (lastPolicy == requestPolicy) {
            return;
        }
        lastPolicy = requestPolicy;

        requestCompleted = false;

        // The activity is captured once, and the callbacks use this reference instead of calling
        // getActivity later.
        final Context context = getActivity();
        if (service.DownloadPolicy(requestPolicy, new RequestListener<File>() {
            @Override
            public void onSuccess(String tag, File file) {
                // A callback for a policy that is no longer the pending one is ignored, so it
                // neither closes the current dialog nor opens its file.
                if (lastPolicy != requestPolicy) {
                    return;
                }
                if (context == null) {
                    return;
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialog = null;

                try {
                    context.startActivity(FileTypeHelper.getIntentForFile(context, file));
                } catch (ActivityNotFoundException e) {
                    Util.showToast(context, context.getString(R.string.no_app_for_policies), Toast.LENGTH_LONG);
                }
                requestCompleted = true;
                // Clearing lastPolicy lets the same policy be tapped and downloaded again.
                lastPolicy = null;
            }

            @Override
            public void onError(String tag, int errorCode) {
                if (lastPolicy != requestPolicy) {
                    return;
                }
                if (context == null) {
                    return;
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialog = null;
                DialogHelper.showDialog(context, null, tag);

                lastPolicy = null;
                requestCompleted = true;
            }
        })) {
            // As in loadData, no download dialog is shown if the callback already ran during
            // DownloadPolicy.
            if (requestCompleted) {
                return;
            }
            if (context != null) {
                dialog = ProgressDialog.show(context, requestPolicy.getPolicyName(), getString(R.string.downloading), true, true);
            }
        }
    }
}
