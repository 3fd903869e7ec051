/*
 * Builds a dashboard card that lists each subordinate's attendance for the day. The constructors
 * index the subordinate details by associate id, and mark the card as having no body when that
 * list is empty. getBody walks the aggregate records in order and looks each one up in that index.
 * It inflates one table row per record, showing the name, the first in-punch time and one status
 * phrase picked by a fixed priority chain. Several status branches depend on per-associate
 * calendar settings read through getCalendarSettings, and the footer is inflated but hidden.
 */
package crystal.mobile.wallet.timeattendance.beans;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.ApiMySubordinate;
import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.models.CardDismissal;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.timeattendance.ui.fragments.manager.SubAttendanceReportFragment;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ApiSubAttendanceDataList extends AbstractDashboardCard {
    /**
     * One row is rendered per element, in list order, so the list must be non-null whenever
     * getBody builds a body.
     */
    List<ApiSubTimeAttendanceData> subAggregateDataList;
    /**
     * Keyed by associate id; when two details share an id, the later one in the input list
     * replaces the earlier one.
     */
    HashMap<Integer,ApiMySubordinate> subordinates;
    List<ApiSubAttendanceEventEntry> subAttEventEntry;
    HashMap<String, List<ApiAttendanceEventType>> subAttEventType;
    /**
     * Set to false only when the subordinate detail list is empty, even if aggregate records
     * exist; getBody then returns null.
     */
    boolean hasBody = true;

    /**
     * The detail list must be non-null because it is iterated directly; an empty list leaves the
     * card without a body.
     */
    public ApiSubAttendanceDataList(List<ApiSubTimeAttendanceData> subAggregateDataList, List<ApiMySubordinate> associatorDetail) {
        this.subAggregateDataList = subAggregateDataList;
        subordinates = new HashMap<>();
        this.subAttEventEntry = subAttEventEntry;
        this.subAttEventType = subAttEventType;

        for (ApiMySubordinate subordinate : associatorDetail) {
            subordinates.put(subordinate.getAssociateId(),subordinate);
        }

        if (associatorDetail.size()<=0) {
            hasBody = false;
        }
    }

    /**
     * Indexes subordinates the same way as the two-list constructor, and also stores the given
     * event entries and event types.
     */
    public ApiSubAttendanceDataList(List<ApiSubTimeAttendanceData> subAggregateDataList, List<ApiMySubordinate> associatorDetail, List<ApiSubAttendanceEventEntry> subAttEventEntry, HashMap<String, List<ApiAttendanceEventType>> subAttEventType) {
        this.subAggregateDataList = subAggregateDataList;
        subordinates = new HashMap<>();
        this.subAttEventEntry = subAttEventEntry;
        this.subAttEventType = subAttEventType;

        for (ApiMySubordinate subordinate : associatorDetail) {
            subordinates.put(subordinate.getAssociateId(),subordinate);
        }

        if (associatorDetail.size()<=0) {
            hasBody = false;
        }
    }


    @Override
    public String getSubHeader() {
        // Formats the device's current date, not a date taken from the attendance records.
        return DateTimeHelper.MMM_DD_YYYY.format(new Date());
    }

    @Override
    public String getHeader(Context context) {
        return "Team";
    }

    @Override
    public int getViewId() {
        return 2;
    }

    @Override
    public int getItemTypeId() {
        return 24;
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void mailWish(Context c, CardDismissal dismissal) {

    }

    @Override
    public View getBody(Context context, LayoutInflater inflater, ViewGroup parent, CardDismissal holder) {
        // With no subordinates, no table is created or attached to the parent.
        if (!hasBody) {
            return null;
        }

        TableLayout tableSchedules = new TableLayout(context);
        TableLayout.LayoutParams llp = new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        tableSchedules.setLayoutParams(llp);
        // The table is attached to parent here and also returned, so the caller receives a view
        // that already has a parent.
        parent.addView(tableSchedules);

        for (ApiSubTimeAttendanceData subAttended : subAggregateDataList) {
            String description = "";

            // A record whose associate id has no matching detail gets a row with a blank name, a
            // blank code and an empty description.
            ApiMySubordinate att = subordinates.get(subAttended.getAssociateId());
            View view = inflater.inflate(R.layout.dashboard_sub_agg_data_item, tableSchedules, false);

            // The name is shown as "Name (Code)" only when both parts are non-empty; name A with
            // code 7 gives "A (7)", while a missing code blanks the name field as well.
            if (att != null && att.getAssociateName() != null && att.getAssociateName().length() > 0 && att.getAssociateCode() != null && att.getAssociateCode().length() > 0) {
                ((TextView) view.findViewById(R.id.textEmployeeName)).setText(att.getAssociateName() + " (" + att.getAssociateCode() + ")");
            } else {
                ((TextView) view.findViewById(R.id.textEmployeeName)).setText("");
            }

            if (att != null && att.getAssociateCode() != null && att.getAssociateCode().length() > 0) {
                ((TextView) view.findViewById(R.id.textEmployeeCode)).setText("(" + att.getAssociateCode() + ")");
            } else {
                ((TextView) view.findViewById(R.id.textEmployeeCode)).setText("");
            }

            TextView tv = (TextView) view.findViewById(R.id.textInTime);

            if (subAttended.getFirstInPunch() != null) {
                // Only the first in-punch is shown, in bold, in 24-hour hours:minutes form; with
                // no punch the field is left empty.
                tv.setText(Html.fromHtml(" <b>"+DateTimeHelper.HH_MM_24_HOURS.format(subAttended.getFirstInPunch())+"</b>"));
            } else {
                tv.setText("");
            }

            // The first matching branch wins, so the order sets the priority: a week-off record
            // with late minutes shows only "WeekOff", and late minutes beat early going, early
            // coming and excess stay. Each of these setting-based branches fires only when its key
            // is in the associate's settings and its minutes are non-zero.
            if (att != null && att.getAssociateId() != null) {

                if(subAttended.isWeekOff()){
                    description = " <b>WeekOff </b>";
                }else if (getCalendarSettings(context, att.getAssociateId()).contains("late") && subAttended.getLateMins() != 0) {
                    description = " <b>Late by " + DateTimeHelper.formatHoursAndMinutes(subAttended.getLateMins()) + "</b>";
                } else if (getCalendarSettings(context, att.getAssociateId()).contains("earlyGoing") && subAttended.getEarlyGoingMins() != 0) {
                    description = " <b>Early Going by " + DateTimeHelper.formatHoursAndMinutes(subAttended.getEarlyGoingMins()) + "</b>";
                } else if (getCalendarSettings(context, att.getAssociateId()).contains("earlyExcessStay") && subAttended.getEarlyComingMins() != 0) {
                    description = " <b>Early Coming by " + DateTimeHelper.formatHoursAndMinutes(subAttended.getEarlyComingMins()) + "</b>";
                } else if (getCalendarSettings(context, att.getAssociateId()).contains("excessStay") && subAttended.getExcessStayMins() != 0) {
                    description = " <b>Excess Stay by " + DateTimeHelper.formatHoursAndMinutes(subAttended.getExcessStayMins()) + "</b>";
                } else if (subAttended.isSinglePunch()) {
                    description = "<b>Single Punch</b>";
                }else if(getCalendarSettings(context, att.getAssociateId()).contains("event_DateWise") &&  subAttended.isLeaveFH() && subAttended.isLeaveSH()) {
                    description = " <b>Leave </b>";
                }else if(getCalendarSettings(context, att.getAssociateId()).contains("event_DateWise") &&  subAttended.isLeaveFH() && !subAttended.getIsPresentSH()) {
                    description = " <b>First Half Leave</b>";
                }else if(getCalendarSettings(context, att.getAssociateId()).contains("event_DateWise") &&  subAttended.isLeaveSH() && !subAttended.getIsPresentFH()) {
                    description = " <b>Second Half Leave</b>";
                }else if((subAttended.getIsPresentFH() || subAttended.getIsPresentSH()) &&
                        (getCalendarSettings(context, att.getAssociateId()).contains("event_DateWise") || getCalendarSettings(context, att.getAssociateId()).contains("event_Hourly"))) {
                    description = "<b>Onduty</b>";
                } else if (subAttended.getIsPresentFH() && subAttended.getIsPresentSH()) {
                    description = "<b>Present</b>";
                } else if (subAttended.getIsPresentFH()) {
                    description = "<b>Present First Half</b>";
                } else if (subAttended.getIsPresentSH()) {
                    description = "<b>Present Second Half</b>";
                } else if(subAttended.getIsAbsentFH() && subAttended.getIsAbsentSH() ){
                   description = "<b>Absent</b>";
                } else if(subAttended.getIsAbsentFH()){
                    description = "<b>Absent First Half</b>";
                }else if (subAttended.getIsAbsentSH()){
                    description = "<b>Absent Second Half</b>";
                }else if(subAttended.getFirstInPunch() == null){
                    description = "<b>No In Punch</b>";
                }
            }

            ((TextView) view.findViewById(R.id.textdescription)).setText(Html.fromHtml(description));
            // Blue only when the text contains "OD", "CL" or "Onduty", case-sensitive. Every other
            // description, including an empty one, is red.
            if (description.contains("OD") || description.contains("CL") || description.contains("Onduty")) {
                ((TextView) view.findViewById(R.id.textdescription)).setTextColor(context.getResources().getColor(R.color.text_color_blue));
            } else {
                ((TextView) view.findViewById(R.id.textdescription)).setTextColor(context.getResources().getColor(R.color.red));
            }

            // Every row goes into the same table, so rows appear in the order of
            // subAggregateDataList.
            tableSchedules.addView(view);
        }

        return tableSchedules;
    }

    /**
     * Scans every in/out entry and keeps the event type id of the last one whose type is 1, 2 or
     * 3; it returns "" when none match. The in/out list must be non-null because it is iterated
     * directly.
     */
    public String getEventTypeId(ITimeAttendance ita){
        String eventTypeId = "";
        List<ApiInOutData> apiInOutDataList = ita.getInOutData();
        for (ApiInOutData punch : apiInOutDataList) {
            if (punch.getType() == 1 || punch.getType() == 2 || punch.getType() == 3) {
                eventTypeId = punch.getEventTypeId();
            }
        }
        return eventTypeId;
    }


    @Override
    public View getFooter(Context context, ViewGroup parent) {
        // With a non-null root, LayoutInflater.inflate attaches the layout to parent and returns
        // parent itself, so view is the parent and the lookups below search all of it.
        View view = LayoutInflater.from(context).inflate(R.layout.dashboard_footer, parent);
        TextView footer = (TextView) view.findViewById(R.id.tvFooter);
        AppCompatImageView forward = (AppCompatImageView) view.findViewById(R.id.forward);
        View footerView = view.findViewById(R.id.footer_layout);
        // The footer container is set to GONE, so the card shows no footer content even though the
        // layout is inflated.
        footerView.setVisibility(View.GONE);
        // The forward icon gets a listener that does nothing when tapped.
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        return view;
    }

    @Override
    public void onClick(Context context) {
    }

    /**
     * Delegates to the report fragment's static lookup. Callers test the result with
     * List.contains, so keys must match exactly: "late" matches but "Late" does not.
     */
    public List<String> getCalendarSettings(Context context, int associateId){
        return  SubAttendanceReportFragment.getCalendarSettings(context, associateId);
    }

}
