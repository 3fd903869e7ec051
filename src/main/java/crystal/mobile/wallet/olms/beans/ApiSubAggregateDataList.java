/*
 * Builds a dashboard card titled Team that lists, for each aggregate entry, a subordinate's name
 * and code with an attendance status: late, absent or no in-punch. The constructor indexes the
 * subordinate list by employee id. getBody looks up each aggregate entry in that map and fills one
 * inflated row per entry. getFooter adds a forward button that opens the subordinate list screen.
 */
package crystal.mobile.wallet.olms.beans;

import android.content.Context;
import android.text.Html;
import android.util.Log;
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
import crystal.mobile.wallet.olms.ui.fragments.manager.MySubordinatesListFragment;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ApiSubAggregateDataList extends AbstractDashboardCard {

    /**
     * Rows to show, one per entry, in list order.
     */
    List<ApiSubAggregateData> subAggregateDataList;
    /**
     * Subordinates keyed by employee id; if two share an id, the later one in the constructor's
     * list wins.
     */
    HashMap<Integer, ApiMySubordinate> subordinates;
    /**
     * False when an empty subordinate list was passed; getBody then returns null and draws
     * nothing, even if aggregate data exists.
     */
    boolean hasBody = true;

    public ApiSubAggregateDataList(List<ApiSubAggregateData> subAggregateDataList, List<ApiMySubordinate> subordinates) {
        this.subAggregateDataList = subAggregateDataList;
        this.subordinates = new HashMap<>();
        for(ApiMySubordinate mySubordinate : subordinates)
            this.subordinates.put(mySubordinate.getEmployeeId(), mySubordinate);
        if (subordinates.size() <= 0) {
            hasBody = false;
        }
    }

    @Override
    public int getItemTypeId() {
        return 10;  // Sub aggregate data
    }

    @Override
    public String getHeader(Context context) {
        return "Team";
    }

    @Override
    public String getSubHeader() {
        // Shows the current device date, formatted each time the header is asked for, not a date
        // taken from the data.
        return DateTimeHelper.MMM_DD_YYYY.format(new Date());
    }

    @Override
    public int getViewId() {
        return 2;
    }

    @Override
    public View getBody(Context context, LayoutInflater inflater, ViewGroup container, CardDismissal dismissal) {
        if (!hasBody) {
            return null;
        }
        // The table is attached to the container first and the rows are added to it afterwards.
        // Each row is inflated with attachToRoot false, so it takes the table's layout params but
        // joins the table only through the explicit addView.
        TableLayout layout = new TableLayout(context);
        layout.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView textEmployeeHeader, textdescription;
        container.addView(layout);
        for (ApiSubAggregateData item : subAggregateDataList) {
            // An entry with no matching subordinate still gets a row, with a blank name and code.
            ApiMySubordinate subordinate = subordinates.get(item.getEmployeeId());

            // get layout for individual employees
            View empLay = inflater.inflate(R.layout.dashboard_sub_agg_data_item, layout, false);
            // For dual shift separate flow of text handling
            if (!item.isDualShift()) {
                if (subordinate != null && subordinate.getAssociateName() != null
                        && subordinate.getAssociateName().length() > 0) {
                    textEmployeeHeader = empLay.findViewById(R.id.textEmployeeName);
                    textEmployeeHeader.setText(subordinate.getAssociateName());
                } else {
                    textEmployeeHeader = empLay.findViewById(R.id.textEmployeeName);
                    textEmployeeHeader.setText("");

                }
                if (subordinate != null && subordinate.getAssociateCode() != null
                        && subordinate.getAssociateCode().length() > 0) {
                    textEmployeeHeader = empLay.findViewById(R.id.textEmployeeCode);
                    textEmployeeHeader.setText("(" + subordinate.getAssociateCode() + ")");
                } else {
                    textEmployeeHeader = empLay.findViewById(R.id.textEmployeeCode);
                    textEmployeeHeader.setText("");

                }

                // Single-shift status follows one priority order: first-half leave, then no
                // in-punch, then late. An entry matching none gets an empty description. For
                // example, an entry with both a first-half leave and a late time shows only Absent
                // In First Half.
                String description = "";
                if(item.isHasLeaveFH()){
                    description = " <b>Absent In First Half </b>";
                    Log.e("Att_date","Att_date First Half " + description);
                } else if(item.getFirstInPunch() == null) {
                    description = "<b>No In Punch</b>";
                    Log.e("Att_date","Att_date In Punch " + description);
                }else if (item.getLate() != null) {
                    description = " <b>Late by " + DateTimeHelper.HH_MM_24_HOURS.format(item.getLate()) + "</b>";
                }

                TextView textInTime = empLay.findViewById(R.id.textInTime);
                if(item.getFirstInPunch() != null)
                    textInTime.setText(Html.fromHtml(" <b>" + DateTimeHelper.HH_MM_24_HOURS.format(item.getFirstInPunch()) + "</b>"));
                else
                    textInTime.setText("");

                textdescription = empLay.findViewById(R.id.textdescription);
                textdescription.setText(Html.fromHtml(description));

                // The whole description is red; the dual-shift branch instead colours each part
                // through font tags.
                textdescription.setTextColor(context.getResources().getColor(R.color.red));

                layout.addView(empLay);
            } else {      // For Dual Shift
                if (subordinate != null && subordinate.getAssociateName() != null
                        && subordinate.getAssociateName().length() > 0) {
                    textEmployeeHeader = empLay.findViewById(R.id.textEmployeeName);
                    textEmployeeHeader.setText(subordinate.getAssociateName());
                } else {
                    textEmployeeHeader = empLay.findViewById(R.id.textEmployeeName);
                    textEmployeeHeader.setText("");

                }
                if (subordinate != null && subordinate.getAssociateCode() != null
                        && subordinate.getAssociateCode().length() > 0) {
                    textEmployeeHeader = empLay.findViewById(R.id.textEmployeeCode);
                    textEmployeeHeader.setText("(" + subordinate.getAssociateCode() + ")");
                } else {
                    textEmployeeHeader = empLay.findViewById(R.id.textEmployeeCode);
                    textEmployeeHeader.setText("");

                }

                // Each shift starts as a green Present and is overwritten in the order absent, no
                // in-punch, late, so a shift with an in-punch and no late time stays Present.
                String firstShift = "<font color=\"#049e25\"><b>Present</b></font>";
                if(item.isHasLeaveFH())
                    firstShift = "<font color=\"#FF0000\"><b>Absent</b></font>";
                else {
                    if (item.getFS_ShiftPunchIn() == null) {
                        firstShift = "<font color=\"#FF0000\"><b>No In Punch </b></font>";
                    } else if (item.getFS_Late() != null) {
                            firstShift = "<font color=\"#FF0000\"><b>Late by " + DateTimeHelper.HH_MM_24_HOURS.format(item.getFS_Late()) + "</b></font>";
                        }
                    }

                String secondShift = "<font color=\"#049e25\"><b>Present</b></font>";
                if(item.isHasLeaveSH())
                    secondShift = "<font color=\"#FF0000\"><b>Absent</b></font>";
                else {
                    if (item.getSS_ShiftPunchIn() == null) {
                        secondShift = "<font color=\"#FF0000\"><b>No In Punch </b></font>";
                    } else if (item.getSS_Late() != null) {
                        secondShift = "<font color=\"#FF0000\"><b>Late by " + DateTimeHelper.HH_MM_24_HOURS.format(item.getSS_Late()) + "</b></font>";
                    }
                }

                textdescription = empLay.findViewById(R.id.textdescription);
                // Both shift lines go into the one description view, separated by a line break;
                // this branch leaves the in-time view as inflated.
                textdescription.setText(Html.fromHtml(firstShift + "<br />" + secondShift));
                layout.addView(empLay);
            }
        }
        return layout;
    }

    @Override
    public View getFooter(final Context context, ViewGroup layout) {
        // Passing layout as root attaches the footer to it, and inflate then returns layout
        // itself, so the lookups below search within that parent.
        View footerView = LayoutInflater.from(context).inflate(R.layout.dashboard_footer, layout);
        TextView footerText = footerView.findViewById(R.id.tvFooter);
        footerView.findViewById(R.id.footer_layout).setVisibility(View.VISIBLE);
        AppCompatImageView imageView = footerView.findViewById(R.id.forward);
        View.OnClickListener mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the team list with the OLMS argument under the title Team Reports; the
                // final true is passed to showFragment unchanged.
                showFragment(context, MySubordinatesListFragment.newInstance("OLMS"), "Team Reports", true);
            }
        };
        imageView.setOnClickListener(mClickListener);
        return footerView;
    }

    /**
     * Card tap, dismissal and mail actions do nothing for this card; only the footer button
     * reacts.
     */
    @Override
    public void onClick(Context context) {

    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void mailWish(Context context, CardDismissal d) {

    }
}
