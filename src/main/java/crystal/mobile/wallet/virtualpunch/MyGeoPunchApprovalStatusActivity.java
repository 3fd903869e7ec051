/*
 * Shows geo punch records returned by getMyTimeLogGeoApprovals, each with its approval state, in a
 * list. onCreate builds the TimeLogService and onCreateView binds the ListView. Each onResume then
 * asks the service for the records, passing this fragment as the RequestListener. The service
 * answers through onSuccess, which wraps the list in a PunchStatusAdapter, or through onError,
 * which shows a short toast. The adapter draws each record and is also the click listener for
 * every row's location button, opening a map intent for the row index tagged on the tapped button.
 */
package crystal.mobile.wallet.virtualpunch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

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
import crystal.mobile.wallet.util.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class MyGeoPunchApprovalStatusActivity extends BaseFragment implements RequestListener<List<ApiTimeLogApprovalModel>>{
    ListView mListView;
    PunchStatusAdapter mAdapter;

    TimeLogService service;
    private Toolbar toolbar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The service is created once per fragment instance and reused by every reload from
        // onResume.
        service = new TimeLogService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_my_geopunch_approval, container, false);

        // mListView must be bound here before any onSuccess call, since onSuccess installs the
        // adapter on it.
        mListView = (ListView) view.findViewById(R.id.lv_approval_punches);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Loading in onResume rather than onCreate refreshes the list each time the fragment comes
        // back to the front, for example after returning from the map.
        loadData(0);
    }

    private void loadData(int location) {
        service.getMyTimeLogGeoApprovals(this);
    }

    @Override
    public void onSuccess(String status, List<ApiTimeLogApprovalModel> punches) {
        // A null or empty result keeps whatever adapter is already set, so a reload that returns
        // nothing leaves the previous rows on screen instead of clearing them.
        if(punches != null && punches.size() > 0) {
            mAdapter = new PunchStatusAdapter(getActivity(), punches);
            mListView.setAdapter(mAdapter);
        }

    }

    @Override
    public void onError(String error, int errorCode) {
        Util.showToast(getActivity(), error, Toast.LENGTH_SHORT);
    }

    public static class PunchStatusAdapter extends BaseAdapter implements View.OnClickListener {

        /**
         * The adapter keeps its own list of the record references, so later changes to the list
         * handed to the constructor do not change what is shown; the constructor needs non-null
         * data, which onSuccess ensures.
         */
        private List<ApiTimeLogApprovalModel> arrayData = new ArrayList<>();
        private LayoutInflater inflater;
        private Context context;

        public PunchStatusAdapter(Context context, List<ApiTimeLogApprovalModel> data) {
            this.context = context;
            arrayData.addAll(data);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return arrayData.size();
        }

        @Override
        public ApiTimeLogApprovalModel getItem(int i) {
            return arrayData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled rows arrive in view and are reused, so every field below is set again on
            // each call and no value from an earlier row stays behind.
            if (view == null) {
                view = inflater.inflate(R.layout.adapter_my_geo_punch_approval_status, viewGroup, false);
            }

            // Populate the data into the template view using the data object.
            final ApiTimeLogApprovalModel timeLog = arrayData.get(i);
            ViewHolderMap holder = ViewHolderMap.getViewHolder(view);

            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            // Status 0, 1 and -1 map to Pending, Approved and Rejected labels, each in its own
            // color; any other value leaves the builder empty and the status text blank.
            if (timeLog.getApprovalStatus() == 0) {
                spannableStringBuilder.append(Html.fromHtml("<font color='#333333'><b><i>Pending </i></b></font>"));
            } else if (timeLog.getApprovalStatus() == 1) {
                spannableStringBuilder.append(Html.fromHtml("<font color='#049e25'><b><i>Approved </i></b></font>"));
            } else if (timeLog.getApprovalStatus() == -1) {
                spannableStringBuilder.append(Html.fromHtml("<font color='#FF0000'><b><i>Rejected </i></b></font>"));
            }

            // Only rejected records get the remark appended, e.g. status -1 with remark "late"
            // gives "Rejected " followed by " - late".
            if (timeLog.getApprovalStatus() == -1 && !StringUtil.isNullOrEmpty(timeLog.getRejectRemark())) {
                spannableStringBuilder.append(" - " + timeLog.getRejectRemark());
            }

                holder.getTextView(R.id.text_status).setText(spannableStringBuilder);
                holder.getTextView(R.id.text_timeLog).setText(DateTimeHelper.MMM_DD_YYYY_HH_MM_12_HOURS.format(timeLog.getInOutDateTime()).toUpperCase());
                // InOut 1 shows the punch-in text; every other value shows punch-out.
                holder.getTextView(R.id.textPunchType).setText(timeLog.getInOut() == 1 ? context.getString(R.string.punch_in) : context.getString(R.string.punch_out));
                holder.getTextView(R.id.textPunchAddress).setText(StringUtil.isNullOrEmpty(timeLog.getAddress()) ? context.getString(R.string.unkown) : timeLog.getAddress());
                // Null, empty or whitespace-only remarks hide the view with GONE, so the row
                // collapses instead of keeping a blank line.
                if (!StringUtil.isNullOrWhitespace(timeLog.getRemarks())) {
                    holder.getTextView(R.id.textRemarks).setVisibility(View.VISIBLE);
                    holder.getTextView(R.id.textRemarks).setText(timeLog.getRemarks());
                } else {
                    holder.getTextView(R.id.textRemarks).setVisibility(View.GONE);
                }

                // Hide the location button when no position was recorded
                if(Math.abs(timeLog.getLatitude()) < 0.000000001D && Math.abs(timeLog.getLongitude()) < 0.000000001D && timeLog.getAccuracy() < 0.000000001D) {
                    holder.getView(R.id.buttonLocation).setVisibility(View.GONE);
                }
                else {
                    holder.getView(R.id.buttonLocation).setVisibility(View.VISIBLE);
                }

                // The shared onClick learns which row was tapped from this tag; it is set again on
                // each bind because a recycled button still carries the previous row's index.
                Util.setPositionForView(holder.getView(R.id.buttonLocation), i);
                holder.getView(R.id.buttonLocation).setOnClickListener(this);

            // Even indexes take even_list_color and odd ones odd_list_color, so rows 0, 2, 4 share
            // one stripe.
            if (i % 2 == 0) {
                view.setBackgroundColor(context.getResources().getColor(R.color.even_list_color));
            } else {
                view.setBackgroundColor(context.getResources().getColor(R.color.odd_list_color));
            }

            return view;
        }

        @Override
        public void onClick(View v) {
            int position = Util.getPositionFromView(v);
            // A negative position means the button has no usable row tag, so the click is ignored.
            if (position >= 0) {
                final ApiTimeLogApprovalModel timeLog = arrayData.get(position);

                // The label passed with the coordinates is the punch time in
                // DateTimeHelper.TimeFormat.
                Intent mapIntent = MapHelper.showLocationIntent(timeLog.getLatitude(), timeLog.getLongitude(), DateTimeHelper.TimeFormat.format(timeLog.getInOutDateTime()));

                // startActivity throws when no app can handle the map intent; the exception is
                // logged and the tap simply does nothing.
                try {
                    context.startActivity(mapIntent);
                } catch (Exception e) {
                    CrystalLog.e(TAG, "showLocation on click: ", e);
                }
            }
        }

    }
    private static final String TAG = MyGeoPunchApprovalStatusActivity.class.getSimpleName();

}
