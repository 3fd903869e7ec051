/*
 * Declares the app's local database as a DataSetHelper subclass named Wallet.db at version 54, and
 * lists in TABLES the entity classes that belong to it. Callers get an instance from an Android
 * Context through the constructor or getHelper. Entity types such as VirtualPunchSettings point
 * back to this class through the dataSet value in their @Table annotation.
 */
package crystal.mobile.wallet.beans;

import android.content.Context;

import crystal.mobile.wallet.core.db.DataSetHelper;
import crystal.mobile.wallet.core.db.annotations.DataSet;
import crystal.mobile.wallet.eip.beans.cards.ApiAnnouncement;
import crystal.mobile.wallet.eip.beans.cards.ApiBirthdayEmployee;
import crystal.mobile.wallet.eip.beans.cards.ApiEvent;
import crystal.mobile.wallet.eip.beans.cards.ApiNewJoineesEmployee;
import crystal.mobile.wallet.eip.beans.cards.ApiPolling;
import crystal.mobile.wallet.eip.beans.cards.ApiPromotionEmployee;
import crystal.mobile.wallet.eip.beans.cards.ApiServiceAnniversaryEmployee;
import crystal.mobile.wallet.eip.beans.cards.ApiThoughts;
import crystal.mobile.wallet.eip.beans.cards.ApiWeddingAnniversaryEmployee;
import crystal.mobile.wallet.eip.beans.files.ApiMagazine;
import crystal.mobile.wallet.eip.beans.files.ApiPolicy;
import crystal.mobile.wallet.eip.beans.pay.ApiPayDetails;
import crystal.mobile.wallet.eip.beans.profile.ApiProfile;
import crystal.mobile.wallet.olms.beans.ApiLeaveType;
import crystal.mobile.wallet.olms.beans.ApiMyAggregateData;
import crystal.mobile.wallet.olms.beans.ApiMyDateWiseOD;
import crystal.mobile.wallet.olms.beans.ApiMyHourlyOD;
import crystal.mobile.wallet.olms.beans.ApiMyLeave;
import crystal.mobile.wallet.olms.beans.ApiMyPermission;
import crystal.mobile.wallet.olms.beans.ApiMyRegularization;
import crystal.mobile.wallet.olms.beans.ApiMyTimeLog;
import crystal.mobile.wallet.olms.beans.ApiSubAggregateData;
import crystal.mobile.wallet.olms.beans.ApiSubDateWiseOD;
import crystal.mobile.wallet.olms.beans.ApiSubHourlyOD;
import crystal.mobile.wallet.olms.beans.ApiSubLeave;
import crystal.mobile.wallet.olms.beans.ApiSubPermission;
import crystal.mobile.wallet.olms.beans.ApiSubRegularization;
import crystal.mobile.wallet.olms.beans.CalendarSettingModel;
import crystal.mobile.wallet.olms.beans.MyOverTime;
import crystal.mobile.wallet.timeattendance.beans.ApiAttendanceEventType;
import crystal.mobile.wallet.timeattendance.beans.ApiAttendanceMyTimeLog;
import crystal.mobile.wallet.timeattendance.beans.ApiCalendarSettings;
import crystal.mobile.wallet.timeattendance.beans.ApiMyAttendanceEventEntry;
import crystal.mobile.wallet.timeattendance.beans.ApiMyTimeAttendanceData;
import crystal.mobile.wallet.timeattendance.beans.ApiSubApprovalEventEntry;
import crystal.mobile.wallet.timeattendance.beans.ApiSubAttendanceEventEntry;
import crystal.mobile.wallet.timeattendance.beans.ApiSubTimeAttendanceData;
import crystal.mobile.wallet.timeattendance.fieldpunch.ApiMyFieldPunchApproval;
import crystal.mobile.wallet.timeattendance.fieldpunch.ApiSubFieldPunchApproval;
import crystal.mobile.wallet.timeattendance.fieldpunch.AttendanceFieldPunch;
import crystal.mobile.wallet.virtualpunch.ApiSubTimeLogGeoApprovalModel;
import crystal.mobile.wallet.virtualpunch.ApiTimeLogApprovalModel;
import crystal.mobile.wallet.virtualpunch.VirtualPunch;

/**
 * This version number belongs to the database as a whole and is separate from per-table versions,
 * such as version=10 on VirtualPunchSettings.
 */
@DataSet(name="Wallet.db", version = 54)
public class WalletDatabase extends DataSetHelper<WalletDatabase> {

    public WalletDatabase(Context context) {
        // Passes the Context and this class's own Class object, the one carrying @DataSet, to the
        // generic base class.
        super(context, WalletDatabase.class);
    }

    /**
     * Entity classes from the beans, eip, olms, timeattendance and virtualpunch packages all sit
     * in this one list for the same database.
     */
    public final static Class<?>[] TABLES = new Class<?>[] {
            CompanyItemModel.class,
            ApiMenuModel.class,
            ApiModuleModel.class,
            ApiTerminologyModel.class,
            ApiMyInfo.class,
            ApiMySubordinate.class,
            ApiModuleSettingModel.class,
            ApiMyAggregateData.class,
            ApiMyDateWiseOD.class,
            ApiMyHourlyOD.class,
            ApiMyPermission.class,
            ApiMyTimeLog.class,
            ApiLeaveType.class,
            ApiMyLeave.class,
            ApiSubAggregateData.class,
            ApiSubDateWiseOD.class,
            ApiSubHourlyOD.class,
            ApiSubLeave.class,
            ApiSubPermission.class,
            ApiThoughts.class,
            ApiEvent.class,
            ApiPolling.class,
            ApiAnnouncement.class,
            ApiBirthdayEmployee.class,
            ApiNewJoineesEmployee.class,
            ApiPromotionEmployee.class,
            ApiServiceAnniversaryEmployee.class,
            ApiWeddingAnniversaryEmployee.class,
            ApiPolicy.class,
            ApiMagazine.class,
            ApiPayDetails.class,
            VirtualPunch.class,
            ApiProfile.class,
            VirtualPunchSettings.class,
            ApiGeofenceModel.class,
            ApiMyRegularization.class,
            ApiSubRegularization.class,
            ApiTimeLogApprovalModel.class,
            ApiSubTimeLogGeoApprovalModel.class,
            CardSettingModel.class,
            CalendarSettingModel.class,
            ApiMyTimeAttendanceData.class,
            ApiSubTimeAttendanceData.class,
            ApiAttendanceEventType.class,
            ApiMyAttendanceEventEntry.class,
            ApiSubAttendanceEventEntry.class,
            ApiSubApprovalEventEntry.class,
            ApiAttendanceMyTimeLog.class,
            AttendanceFieldPunch.class,
            ApiMyFieldPunchApproval.class,
            ApiSubFieldPunchApproval.class,
            ApiCalendarSettings.class,
            MyOverTime.class,
    };

    /**
     * Builds a new WalletDatabase on every call; nothing is cached here, so two calls give two
     * separate helper objects.
     */
    public static WalletDatabase getHelper(Context context) {
        return new WalletDatabase(context);
    }
}
