/*
 * Shows a list of magazines and, on a tap, downloads the chosen magazine's file and opens it in
 * another app. On resume, when permissions are granted, it either forces a server refresh (the
 * last sync is stale and a network is available) or loads without forcing. EIPApiDataService
 * delivers the list back through this fragment's RequestListener callbacks, which fill
 * mMagazinesList for the adapter. A true return from a service call leads to a progress dialog
 * unless a callback has already set requestCompleted. The list load and the download both share
 * that flag. Two separate dialogs are kept: progressDialog for the list and dialog for downloads.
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
import android.widget.TextView;
import android.widget.Toast;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.DialogHelper;
import crystal.mobile.wallet.core.util.FileTypeHelper;
import crystal.mobile.wallet.core.util.RequestUtilHelper;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.core.web.NetworkHelper;
import crystal.mobile.wallet.eip.beans.files.ApiMagazine;
import crystal.mobile.wallet.eip.services.EIPApiDataService;
import crystal.mobile.wallet.util.BaseFragment;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * EIP Magazine fragment
 */

public class EIPMagazineFragment extends BaseFragment implements RequestListener<List<ApiMagazine>>, AdapterView.OnItemClickListener {


    /**
     * The adapter reads mMagazinesList directly, so the list must be created in onCreate before
     * any view binds. It must also be updated in place, never replaced.
     */
    MagazineAdapter mAdapter;
    ListView mListView;
    List<ApiMagazine> mMagazinesList;

    protected ProgressDialog progressDialog;

    EIPApiDataService service;

    /**
     * Shared by list loading and magazine downloads: callbacks set it true, and onItemClick resets
     * it to false before starting a download.
     */
    private boolean requestCompleted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mAdapter = new MagazineAdapter(getActivity());
        service = new EIPApiDataService(getActivity());
        mMagazinesList = new ArrayList<>();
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
        if (RequestUtilHelper.checkPermission(getContext(), RequestUtilHelper.WALLETHR_ALL_PERMISSIONS, RequestUtilHelper.WALLETHR_ALL_MESSAGES))
        {
            populateData();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_refresh, menu);
        menu.findItem(R.id.action_help).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            onRefershClicked();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The list is cleared and refilled in place because the adapter holds a reference to this
     * exact list object. A null result would make addAll throw.
     */
    @Override
    public void onSuccess(String source, List<ApiMagazine> result) {
        requestCompleted = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Clearing the field lets the next loadData create a fresh dialog instead of reusing a
        // dismissed one.
        progressDialog = null;
        mMagazinesList.clear();
        mMagazinesList.addAll(result);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onError(String errorResponse, int statusCode) {
        requestCompleted = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        // The server's error text is shown as is, whatever the status code.
        DialogHelper.showDialog(getActivity(), null, errorResponse);
    }

    /**
     * When the network is down, a stale cache still falls through to the non-forced load instead
     * of failing.
     */
    private void populateData() {
        // refresh from the server when the last sync is older than one hour
        if (DateTimeHelper.isManualRefreshRequired(service.getMagazinesLastSync(), 3600000L) && NetworkHelper.isNetworkAvailable(getActivity())) {
            onRefershClicked();
        } else {
            loadData(false);

        }
    }

    public void loadData(boolean force) {
        // The spinner appears only when the service call returns true. If a callback has already
        // set requestCompleted, the method returns without showing it.
        if (service.getAllMagazines(force, this)) {
            if (requestCompleted) {
                return;
            }
            getActivity();

            // An existing dialog is reused, so repeated loads never stack spinners. The last two
            // arguments make it indeterminate and cancelable.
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


    /**
     * Compared by reference: a second tap on the same item while its download is pending is
     * ignored. Both callbacks reset the field to null, so the magazine can be opened again later.
     */
    ApiMagazine lastMagazine = null;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final ApiMagazine requestMagazine = (ApiMagazine) mAdapter.getItem(position);
        if (lastMagazine == requestMagazine) {
            return;
        }
        lastMagazine = requestMagazine;
        requestCompleted = false;
        // Captured at tap time and used inside the callbacks; it is null if the fragment was
        // detached when tapped, and then both callbacks return early.
        final Context context = getActivity();
        if (service.DownloadMagazine(requestMagazine,
                new RequestListener<File>() {
                    @Override
                    public void onSuccess(String source, File result) {
                        // A reply for a magazine other than the most recently tapped one is
                        // dropped, so only the latest tap opens a file.
                        if (lastMagazine != requestMagazine)
                            return;
                        if (context == null)
                            return;
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        dialog = null;
                        try {
                            // The file is handed to an external app by its type; if none can open
                            // it, a long toast is shown instead.
                            context.startActivity(FileTypeHelper.getIntentForFile(context, result));
                        } catch (ActivityNotFoundException e) {
                            if (context != null)
                                Util.showToast(context, context.getString(R.string.no_app_for_magazine), Toast.LENGTH_LONG);
                        }
                        requestCompleted = true;
                        lastMagazine = null;
                    }

                    @Override
                    public void onError(String errorResponse, int statusCode) {
                        if (lastMagazine != requestMagazine)
                            return;
                        if (context == null)
                            return;
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        dialog = null;
                        // A 404 shows the local file_missing text; any other status shows the
                        // server's error text.
                        if (statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                            DialogHelper.showDialog(context, null, context.getString(R.string.file_missing));
                        } else {
                            DialogHelper.showDialog(context, null, errorResponse);
                        }
                        lastMagazine = null;
                        requestCompleted = true;
                    }
                })) {
            // requestCompleted was reset just above, so if a callback has already run by now, no
            // download dialog is opened.
            if (!requestCompleted && context != null) {
                dialog = ProgressDialog.show(context, requestMagazine.getMagazineName(), getString(R.string.downloading), true, true);
            }
        }
    }

    /**
     * Kept apart from progressDialog so a download spinner and a list-loading spinner never
     * dismiss each other.
     */
    private ProgressDialog dialog;

    /**
     * An inner class so it can read the fragment's mMagazinesList; the item id is simply the
     * position.
     */
    public class MagazineAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public MagazineAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mMagazinesList.size();
        }

        @Override
        public Object getItem(int position) {
            return mMagazinesList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Recycles convertView when given one, so every row must reset both its text and its
            // background.
            if (view == null) {
                view = inflater.inflate(R.layout.eip_list_item, parent, false);
            }
            ApiMagazine magazine = (ApiMagazine) getItem(position);
            TextView nameView = (TextView) view.findViewById(R.id.item_name);
            nameView.setText(magazine.getMagazineName());

            // Rows alternate colors by position parity: position 0 gets the even color, 1 the odd.
            // getResources() throws if the fragment is not attached.
            if (position % 2 == 0) {
                view.setBackgroundColor(getResources().getColor(R.color.even_list_color));
            } else {
                view.setBackgroundColor( getResources().getColor(R.color.odd_list_color));
            }
            return view;
        }
    }
}
