/*
 * Holds one holiday that is read from JSON by Gson, stored as a row of the AttendanceHoliday table
 * in WalletDatabase, and shown as a dashboard card by extending AbstractDashboardCard. Only
 * getBody draws content, placing the formatted date and the holiday name into the
 * dashboard_holiday layout; the header is fixed text and the sub-header is empty. The card has no
 * footer and no click, dismiss or mail action: those overrides return null or do nothing, and the
 * view and item type ids are 0.
 */
package crystal.mobile.wallet.timeattendance.beans;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.models.CardDismissal;
import crystal.mobile.wallet.core.db.annotations.FieldName;
import crystal.mobile.wallet.core.db.annotations.IsID;
import crystal.mobile.wallet.core.db.annotations.Table;
import crystal.mobile.wallet.core.util.DateTimeHelper;

import java.util.Date;

@Table(name = "AttendanceHoliday", dataSet = WalletDatabase.class,
        autoIncrementID = true, version = 43)
public class ApiHolidayList extends AbstractDashboardCard{
    public static final String $TYPE = "Holiday";
    /**
     * Row key for the table, marked IsID with autoIncrementID set on the table; it carries no
     * SerializedName key.
     */
    @IsID
    private int _id;
    @SerializedName("HolidayName")
    @FieldName("HolidayName")
    private String HolidayName;
    @SerializedName("HolidayDate")
    @FieldName("HolidayDate")
    private Date HolidayDate;
    @SerializedName("HolidayTypeId")
    @FieldName("HolidayTypeId")
    private String HolidayTypeId;
    @SerializedName("HolidayType")
    @FieldName("HolidayType")
    private String HolidayType;

    public String getHolidayName() {
        return HolidayName;
    }

    public void setHolidayName(String holidayName) {
        HolidayName = holidayName;
    }

    public Date getHolidayDate() {
        return HolidayDate;
    }

    public void setHolidayDate(Date holidayDate) {
        HolidayDate = holidayDate;
    }

    public String getHolidayTypeId() {
        return HolidayTypeId;
    }

    public void setHolidayTypeId(String holidayTypeId) {
        HolidayTypeId = holidayTypeId;
    }

    public String getHolidayType() {
        return HolidayType;
    }

    public void setHolidayType(String holidayType) {
        HolidayType = holidayType;
    }

    @Override
    public View getBody(Context context, LayoutInflater layoutInflater, ViewGroup dashHead, CardDismissal dashboardDismissal) {
        // Because dashHead is passed as root, inflate attaches the layout to dashHead and returns
        // dashHead itself, so the lookups below search within dashHead and the returned view is
        // the container.
        final View view = layoutInflater.inflate(R.layout.dashboard_holiday, dashHead);
        TextView dateTextView = (TextView) view.findViewById(R.id.holidayDate);
        TextView holidayNameTextView  = (TextView) view.findViewById(R.id.holidayName);
        // HolidayDate must be non-null here, since formatting a null date throws; the text follows
        // DateTimeHelper.DATE_FORMAT.
        dateTextView.setText(DateTimeHelper.DATE_FORMAT.format(getHolidayDate()));
        holidayNameTextView.setText(getHolidayName());
        return view;
    }

    @Override
    public String getSubHeader() {
        return "";
    }

    /**
     * Returns the same English text whatever the context.
     */
    @Override
    public String getHeader(Context context) {
        return "Upcoming Holiday";
    }

    @Override
    public View getFooter(Context context, ViewGroup dashboardFooter) {
        return null;
    }

    @Override
    public void onDismiss() {

    }

    @Override
    public int getViewId() {
        return 0;
    }

    @Override
    public void onClick(Context context) {

    }

    @Override
    public int getItemTypeId() {
        return 0;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }
    @Override
    public void mailWish(Context context, CardDismissal dashboardDismissal) {

    }
}
