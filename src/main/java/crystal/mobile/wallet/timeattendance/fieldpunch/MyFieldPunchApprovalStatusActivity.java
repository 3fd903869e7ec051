/*
 * Shows the field punch approval requests returned by
 * AttendanceTimeLogService.getMyFieldPunchApprovals as a list. onCreate builds the service,
 * onCreateView inflates the layout and keeps the ListView, and each onResume calls loadData, which
 * hands a fresh PunchStatusAdapter to the list. The adapter keeps its own copy of the rows and
 * binds status, time, punch type, address, remarks and a map button for each one. It tags every
 * map button with its row position, so one shared onClick handler can find the row and open a map
 * intent for its coordinates.
 */
package crystal.mobile.wallet.timeattendance.fieldpunch;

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

import androidx.appcompat.widget.Toolbar;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.MapHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.core.util.Util;
import crystal.mobile.wallet.core.util.ViewHolderMap;
import crystal.mobile.wallet.timeattendance.beans.EventRequestStatusEnum;
import crystal.mobile.wallet.timeattendance.service.AttendanceTimeLogService;
import crystal.mobile.wallet.util.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class MyFieldPunchApprovalStatusActivity extends BaseFragment {

    private static final String TAG = MyFieldPunchApprovalStatusActivity.class.getSimpleName();
    ListView mListView;
    PunchStatusAdapter mAdapter;

    AttendanceTimeLogService service;
    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance and reused by every loadData call on resume.
        service = new AttendanceTimeLogService(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_my_geopunch_approval,
                container, false);
        // loadData in onResume relies on this field, which is safe because a fragment's
        // onCreateView runs before its onResume.
        mListView = (ListView) rootView.findViewById(R.id.lv_approval_punches);
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so coming back to this screen rebuilds the adapter from whatever
        // the service returns at that moment.
        loadData(0);

    }


    private void loadData(int skip) {
        final List<ApiMyFieldPunchApproval> myFieldPunchApprovals = service.getMyFieldPunchApprovals();


        // A null or empty result leaves the list's current adapter in place, so rows from an
        // earlier load stay on screen.
        if (myFieldPunchApprovals != null && myFieldPunchApprovals.size() > 0) {

            mAdapter = new PunchStatusAdapter(getActivity(), myFieldPunchApprovals);

            mListView.setAdapter(mAdapter);
        }

    }


    /**
     * Binds field punch approvals to list rows and also acts as the click listener for each row's
     * map button.
     */
    public static class PunchStatusAdapter extends BaseAdapter implements View.OnClickListener {
        private List<ApiMyFieldPunchApproval> arrayData = new ArrayList<ApiMyFieldPunchApproval>();
        private Context context;
        private LayoutInflater inflater;

        public PunchStatusAdapter(Context context, List<ApiMyFieldPunchApproval> aData) {
            this.context = context;

            // Copies the references into the adapter's own list, so later changes to the caller's
            // list do not change what getCount and getItem see.
            arrayData.addAll(aData);

            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return arrayData.size();
        }

        @Override
        public ApiMyFieldPunchApproval getItem(int position) {
            return arrayData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row keeps its old state, so every view whose look depends on the item is
            // set again below.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_my_geo_punch_approval_status, parent, false);

            }
            ApiMyFieldPunchApproval timeLogObject = arrayData.get(position);
            ViewHolderMap holder = ViewHolderMap.getViewHolder(convertView);

            // A status that matches none of the three enum values leaves this empty, and the
            // status line shows blank.
            SpannableStringBuilder statusBuilder = new SpannableStringBuilder();
            if (timeLogObject.getStatus() == EventRequestStatusEnum.PENDING.getStatus()) {
                String statusHtml = "<font color='" + "#333333" + "'><b><i>" + "Pending " + "</i></b></font>";
                CharSequence sequence = Html.fromHtml(statusHtml);
                statusBuilder.append(sequence);
            } else if (timeLogObject.getStatus() == EventRequestStatusEnum.APPROVED.getStatus()) {
                String statusHtml = "<font color='" + "#049e25" + "'><b><i>" + "Approved " + "</i></b></font>";
                CharSequence sequence = Html.fromHtml(statusHtml);
                statusBuilder.append(sequence);
            } else if (timeLogObject.getStatus() == EventRequestStatusEnum.REJECTED.getStatus()) {
                String statusHtml = "<font color='" + "#FF0000" + "'><b><i>" + "Rejected " + "</i></b></font>";
                CharSequence sequence = Html.fromHtml(statusHtml);
                statusBuilder.append(sequence);
            }

            // Approval remarks are appended only for a rejection, after a " - " separator.
            if (timeLogObject.getStatus() == EventRequestStatusEnum.REJECTED.getStatus() && !StringUtil.isNullOrEmpty(timeLogObject.getApprovalRemarks())) {
                statusBuilder.append(" - " + timeLogObject.getApprovalRemarks());
            }
            holder.getTextView(R.id.text_status).setText(statusBuilder);


            holder.getTextView(R.id.text_timeLog).setText(DateTimeHelper.MMM_DD_YYYY_HH_MM_12_HOURS.format(timeLogObject.getInOutDateTime()).toUpperCase());
            // Only the exact value "I" shows Punch In; any other value, null included, shows Punch
            // Out.
            holder.getTextView(R.id.textPunchType).setText("I".equals(timeLogObject.getInOut()) ? "Punch In" : "Punch Out");
            holder.getTextView(R.id.textPunchAddress).setText(StringUtil.isNullOrEmpty(timeLogObject.getAddress()) ? context.getString(R.string.unkown) : timeLogObject.getAddress());

            // Null, empty or whitespace-only remarks hide the view. The else branch must set
            // VISIBLE again, because a recycled row may still be GONE from an earlier item.
            if (StringUtil.isNullOrWhitespace(timeLogObject.getRemarks())) {
                holder.getTextView(R.id.textRemarks).setVisibility(View.GONE);
            } else {
                holder.getTextView(R.id.textRemarks).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.textRemarks).setText(timeLogObject.getRemarks());
            }


            // hide the map button when no coordinates were recorded
            if (Math.abs(timeLogObject.getLatitude()) < 1E-9 && Math.abs(timeLogObject.getLongitude()) < 1E-9) {
                // The button is hidden only when both values are within 1E-9 of zero; for example
                // (0.0, 12.5) still shows it.
                holder.getView(R.id.buttonLocation).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.buttonLocation).setVisibility(View.VISIBLE);
            }

            // Set on every bind, because a recycled button can move to another position and
            // onClick reads this value to find its item.
            Util.setPositionForView(holder.getView(R.id.buttonLocation), position);
            holder.getView(R.id.buttonLocation).setOnClickListener(this);

            // Rows alternate colours: positions 0, 2 and 4 get the even colour, and 1, 3 and 5 the
            // odd one.
            if (position % 2 == 0) {
                convertView.setBackgroundColor(context.getResources().getColor(R.color.even_list_color));
            } else {
                convertView.setBackgroundColor(context.getResources().getColor(R.color.odd_list_color));
            }
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Reads back the position stored in getView; a negative value makes the tap do
            // nothing.
            int position = Util.getPositionFromView(v);
            if (position >= 0) {
                ApiMyFieldPunchApproval timeLogObject = arrayData.get(position);
                Intent intent;

                intent = MapHelper.showLocationIntent(timeLogObject.getLatitude(), timeLogObject.getLongitude(), DateTimeHelper.TimeFormat.format(timeLogObject.getInOutDateTime()));

                // Any exception from startActivity is logged and the tap is dropped. For example,
                // this happens when no installed app can handle the intent.
                try {
                    context.startActivity(intent);
                } catch (Exception ex) {
                    CrystalLog.e(TAG, "showLocation on click: ", ex);
                }
            }

        }
    }
}
