/*
 * Shows the user's leave balances as a list with one meter row per leave type that has an opening.
 * On resume it either runs a manual sync, when the last sync is over an hour old and the network
 * is up, or calls loadData(false); the service reports back through onSuccess or onError, since
 * the fragment is its RequestListener. One progressDialog field is shared by loading, refreshing
 * and every callback, and each finishing path dismisses and nulls it. The adapter reads the shared
 * list, which onSuccess refills before notifying.
 */
package crystal.mobile.wallet.olms.ui.fragments.my;

import android.app.ProgressDialog;
import android.content.Context;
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.sync.ManualSync;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.DialogHelper;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.core.util.ViewHolderMap;
import crystal.mobile.wallet.core.views.MeterView;
import crystal.mobile.wallet.core.web.NetworkHelper;
import crystal.mobile.wallet.olms.beans.ApiLeaveType;
import crystal.mobile.wallet.olms.services.LeaveTypeService;
import crystal.mobile.wallet.util.BaseFragment;
import crystal.mobile.wallet.util.Helper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyLeaveBalanceFragment extends BaseFragment implements RequestListener<List<ApiLeaveType>> {
    private LeaveTypeService service;

    /**
     * Null whenever no dialog is open; every path that ends a load or sync dismisses it and sets
     * it back to null so the next step can open its own.
     */
    private ProgressDialog progressDialog;
    /**
     * Backing data for LeaveAdapter, holding only the leave types with an opening; it is replaced
     * wholesale in onSuccess.
     */
    private ArrayList<ApiLeaveType> list = new ArrayList<ApiLeaveType>();
    private LeaveAdapter adapter;
    private TextView textLastSync;
    private ListView listView;
    /**
     * Cleared at the start of each load and set once its result or error arrives, so loadData
     * opens no loading dialog when the callback already ran.
     */
    private boolean requestCompleted;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here because onResume reads getLastSync from it before any load.
        service = new LeaveTypeService(getActivity());
        adapter = new LeaveAdapter();
        // Needed for onCreateOptionsMenu to run, which adds the refresh action.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.leave_balance_layout, container, false);
        listView = view.findViewById(R.id.list);
        textLastSync = view.findViewById(R.id.textLastSync);

        listView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setTitle(getResources().getString(R.string.leave_balance));
        // This value only drives the staleness test; fillLastSync reads it again itself for the
        // label.
        Date lastSync = service.getLastSync();
        fillLastSync();

        // Refresh online when the last sync is older than one hour
        if (DateTimeHelper.isManualRefreshRequired(lastSync, 3600000L) && NetworkHelper.isNetworkAvailable(getActivity()))
            onRefreshClicked();
        else
            loadData(false);
    }

    @Override
    public void onPause() {
        // Dismissed here so the dialog does not outlive the visible fragment; it is nulled so the
        // next resume opens a fresh one.
        if (progressDialog != null)
            progressDialog.dismiss();

        progressDialog = null;
        super.onPause();
    }

    private void fillLastSync() {
        Date lastSync = service.getLastSync();

        if (lastSync == null)
            textLastSync.setText(R.string.not_yet_synced);
        else
            textLastSync.setText(Helper.formatLastSync(getActivity(), lastSync));
    }

    private void loadData(boolean fetchOnline) {
        requestCompleted = false;

        // A dialog is only considered when this returns true; the callback may already have run
        // during the call, which requestCompleted reveals.
        if (service.getLeaveTypes(fetchOnline, this)) {
            if (requestCompleted)
                return;

            // Keeps a second dialog from stacking on one that is already showing.
            if (progressDialog == null || !progressDialog.isShowing()) {
                FragmentActivity activity = getActivity();

                // getActivity can be null if the fragment is no longer attached, so the dialog is
                // skipped then.
                if (activity != null) {
                    progressDialog = ProgressDialog.show(activity, null, getString(R.string.loading), true, true);
                    progressDialog.setCanceledOnTouchOutside(true);
                }
            }
        }
    }

    @Override
    public void onSuccess(String tag, List<ApiLeaveType> data) {
        requestCompleted = true;

        if (progressDialog != null)
            progressDialog.dismiss();

        progressDialog = null;
        // Cleared first so repeated results do not append duplicate rows.
        list.clear();

        for (ApiLeaveType leaveType : data){
            // Types without an opening are dropped, so the list can be shorter than data.
            if (leaveType.getHasOpening()) {
                list.add(leaveType);
            }
        }

        adapter.notifyDataSetChanged();
        fillLastSync();
    }

    @Override
    public void onError(String error, int errorCode) {
        requestCompleted = true;

        if (progressDialog != null)
            progressDialog.dismiss();

        progressDialog = null;
        fillLastSync();
        // The list keeps whatever rows it showed before; only the message and the sync label
        // change.
        DialogHelper.showDialog(getActivity(), null, error);
    }

    private void onRefreshClicked() {
        Context context = getActivity().getApplicationContext();

        ManualSync manualSync = new ManualSync(getActivity()) {
            @Override
            protected void syncCompleted() {
                // The refreshing dialog is closed and nulled first so loadData can open its own
                // loading dialog.
                if (progressDialog != null)
                    progressDialog.dismiss();

                progressDialog = null;
                // Fetches online now that the sync has finished, and the result arrives through
                // onSuccess or onError.
                loadData(true);
                fillLastSync();
            }

            @Override
            protected void syncFailed() {
                if (progressDialog != null)
                    progressDialog.dismiss();

                progressDialog = null;
                showToast(getString(R.string.unable_to_refresh));
            }
        };

        List<SyncTask> syncTasks = new ArrayList<SyncTask>();
        // Only the leave type sync task is run, built from the application context taken above.
        syncTasks.add(service.getSyncHelper().getSyncTask(context, manualSync, false));

        // Shown before start so a sync that ends at once can still dismiss it.
        if (progressDialog == null || !progressDialog.isShowing())
            progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.refreshing), true, true);

        manualSync.start(syncTasks);
    }

    private void showToast(String msg) {
        FragmentActivity activity = getActivity();

        if (activity != null)
            Util.showToast(activity, msg, Toast.LENGTH_SHORT);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_refresh, menu);
        menu.findItem(R.id.action_help).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh)
            onRefreshClicked();

        // The superclass result is returned even when refresh was handled here.
        return super.onOptionsItemSelected(item);
    }

    private class LeaveAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public LeaveAdapter() {
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled row is reused as is; every field below is set again so no old values
            // remain.
            if (view == null)
                view = inflater.inflate(R.layout.leavetype_list_item, parent, false);

            ViewHolderMap viewHolderMap = ViewHolderMap.getViewHolder(view);
            ApiLeaveType leaveType = (ApiLeaveType) getItem(position);

            viewHolderMap.getTextView(R.id.text_decsription).setText(leaveType.getDescription());

            MeterView meterView = (MeterView) viewHolderMap.getView(R.id.meter);
            // The meter total is the opening balance unless it is zero, in which case credit days
            // are used; for example opening 0, credit 12 and used 3 gives a meter of 3 out of 12.
            if(leaveType.getOpeningBalance().doubleValue() != 0){
                meterView.setTotal(leaveType.getOpeningBalance());
            }else{
                meterView.setTotal(leaveType.getCreditDays());
            }
            meterView.setValue(leaveType.getUsedLeaves());
            meterView.setValueText("Used");
            // Uses the default locale's number format, so a closing balance of 7.5 shows as
            // "Closing(7.5)" in an English locale.
            viewHolderMap.getTextView(R.id.text_balance).setText("Closing(" + NumberFormat.getInstance().format(leaveType.getClosingBalance()) + ")");

            // A short name "cl" becomes "  CL "; a null or empty name sets empty text so a
            // recycled row does not keep the previous label.
            if(leaveType.getShortName() != null && leaveType.getShortName().length() != 0)
                viewHolderMap.getTextView(R.id.text_shortName).setText("  "+leaveType.getShortName().toUpperCase()+" ");
            else
                viewHolderMap.getTextView(R.id.text_shortName).setText("");
            return view;
        }
    }
}
