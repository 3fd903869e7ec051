/*
 * Lists geo punch records from getSubTimeLogGeoForApprovals so each can be approved, rejected or
 * shown on a map. onCreate inflates the same layout as MyGeoPunchApprovalStatusActivity, sets up
 * the toolbar, creates the TimeLogService and binds the ListView; onResume then requests the
 * records with this activity as listener. onSuccess builds a PunchStatusAdapter for each result
 * and onError shows a toast. Each row's approve and reject buttons send GeoPunchApproval through a
 * new TimeLogService, while the location button goes through the adapter's own onClick using the
 * row index tagged on it.
 */
package crystal.mobile.wallet.virtualpunch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.MapHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.core.util.ViewHolderMap;
import crystal.mobile.wallet.olms.services.TimeLogService;

import java.util.ArrayList;
import java.util.List;

public class SubGeoPunchApprovalRequestActivity extends AppCompatActivity implements RequestListener<List<ApiSubTimeLogGeoApprovalModel>> {
    ListView mListView;
    PunchStatusAdapter mAdapter;

    TimeLogService service;
    private Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_geopunch_approval);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar must run first so that getSupportActionBar returns the action bar
        // for this toolbar.
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        service = new TimeLogService(this);

        // mListView has to be bound before onResume starts the load, because onSuccess sets the
        // adapter on it.
        mListView = (ListView) findViewById(R.id.lv_approval_punches);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Loading on every resume refreshes the list whenever the activity returns to the front.
        loadData(0);
    }

    private void loadData(int location) {
        service.getSubTimeLogGeoForApprovals(this);
    }

    @Override
    public void onSuccess(String status, List<ApiSubTimeLogGeoApprovalModel> punches) {
        // A null result leaves the current adapter in place, so rows already shown stay
        // on screen.
        if(punches != null) {
            // Unlike the status fragment, an empty list still replaces the adapter here, which
            // clears any rows shown before.
            mAdapter = new PunchStatusAdapter(this, punches);
            mListView.setAdapter(mAdapter);
        }

    }

    @Override
    public void onError(String error, int errorCode) {
        Util.showToast(this, error, Toast.LENGTH_SHORT);
    }

    public static class PunchStatusAdapter extends BaseAdapter implements View.OnClickListener {

        /**
         * Holds its own list of the record references; the constructor expects a non-null list.
         */
        private List<ApiSubTimeLogGeoApprovalModel> arrayData = new ArrayList<>();
        private LayoutInflater inflater;
        private Context context;

        public PunchStatusAdapter(Context context, List<ApiSubTimeLogGeoApprovalModel> data) {
            this.context = context;
            arrayData.addAll(data);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return arrayData.size();
        }

        @Override
        public ApiSubTimeLogGeoApprovalModel getItem(int i) {
            return arrayData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled views are reused, so every field and listener below is set again on each
            // call.
            if (view == null) {
                view = inflater.inflate(R.layout.adapter_sub_geo_punch_approve, viewGroup, false);
            }
            // Populate the data into the template view using the data object.
            final ApiSubTimeLogGeoApprovalModel timeLog = arrayData.get(i);
            ViewHolderMap holder = ViewHolderMap.getViewHolder(view);

            // A blank name is written as "" rather than skipped, so a recycled row never keeps the
            // previous employee's name.
            if (StringUtil.isNullOrWhitespace(timeLog.getEmployeeName())) {
                holder.getTextView(R.id.textEmployeeName).setText("");
            } else {
                holder.getTextView(R.id.textEmployeeName).setText(timeLog.getEmployeeName());
            }

            holder.getTextView(R.id.text_timeLog).setText(DateTimeHelper.MMM_DD_YYYY_HH_MM_12_HOURS.format(timeLog.getInOutDateTime()).toUpperCase());
            // InOut 1 shows the punch-in text and any other value shows punch-out.
            holder.getTextView(R.id.textPunchType).setText((timeLog.getInOut() == 1) ? context.getString(R.string.punch_in) : context.getString(R.string.punch_out));
            holder.getTextView(R.id.textPunchAddress).setText((StringUtil.isNullOrEmpty(timeLog.getAddress())) ? context.getString(R.string.unkown) : timeLog.getAddress());

            // Blank remarks hide the view with GONE so the row shrinks instead of showing an empty
            // line.
            if (!StringUtil.isNullOrWhitespace(timeLog.getRemarks())) {
                holder.getTextView(R.id.textRemarks).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.textRemarks).setText(timeLog.getRemarks());
            } else {
                holder.getTextView(R.id.textRemarks).setVisibility(View.GONE);
            }

            // Hide the location button when no position was recorded
            if (Math.abs(timeLog.getLatitude()) < 0.000000001D && Math.abs(timeLog.getLongitude()) < 0.000000001D) {
                holder.getView(R.id.buttonLocation).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.buttonLocation).setVisibility(View.VISIBLE);
            }

            // The tag carries the row index to the shared onClick; setting it again keeps a
            // recycled button pointing at the current row.
            Util.setPositionForView(holder.getView(R.id.buttonLocation), i);
            holder.getView(R.id.buttonLocation).setOnClickListener(this);

            if (i % 2 == 0) {
                view.setBackgroundColor(context.getResources().getColor(R.color.even_list_color));
            } else {
                view.setBackgroundColor(context.getResources().getColor(R.color.odd_list_color));
            }

            // New listeners are attached on each bind and capture this row's timeLog, so approve
            // and reject act on the record now shown even after the view is recycled.
            holder.getView(R.id.buttonApprove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    approveIt(timeLog);
                }
            });

            holder.getView(R.id.buttonReject).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rejectIt(timeLog);
                }
            });

            return view;
        }

        @Override
        public void onClick(View v) {
            int position = Util.getPositionFromView(v);
            // A negative position means no usable row tag, so nothing happens.
            if (position >= 0) {
                final ApiSubTimeLogGeoApprovalModel timeLog = arrayData.get(position);

                Intent mapIntent = MapHelper.showLocationIntent(timeLog.getLatitude(), timeLog.getLongitude(), DateTimeHelper.TimeFormat.format(timeLog.getInOutDateTime()));

                // startActivity throws if no app handles the map intent; the error is logged
                // instead of escaping the click handler.
                try {
                    context.startActivity(mapIntent);
                } catch (Exception e) {
                    CrystalLog.e(TAG, "showLocation on click: ", e);
                }
            }
        }

        /**
         * Reject sends false with the rejected string resource as remark, while approve sends true
         * with an empty remark; each call builds its own TimeLogService from the adapter's
         * context.
         */
        private void rejectIt(ApiSubTimeLogGeoApprovalModel timeLog) {
            new TimeLogService(context).GeoPunchApproval(timeLog, false, context.getString(R.string.rejected));
        }

        private void approveIt(ApiSubTimeLogGeoApprovalModel timeLog) {
            new TimeLogService(context).GeoPunchApproval(timeLog, true, "");
        }

    }
    private static final String TAG = SubGeoPunchApprovalRequestActivity.class.getSimpleName();

}
