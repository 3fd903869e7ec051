/*
 * Serves subordinate records and module settings from the local WalletDatabase, and forwards the
 * module-list request to ApiWebService. Each method obtains its own table helper per call, and the
 * class holds no state besides the Context. The subordinate lookup also prunes the table, deleting
 * rows whose separation date has passed as it reads them.
 */
package crystal.mobile.wallet.service;

import android.content.Context;

import crystal.mobile.wallet.beans.ApiModuleSettingModel;
import crystal.mobile.wallet.beans.ApiMySubordinate;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.beans.SyncResponse;
import crystal.mobile.wallet.core.db.DataSetHelper;
import crystal.mobile.wallet.core.db.TableHelper;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.core.web.RequestCompletedListenerWrapper;
import crystal.mobile.wallet.web.ApiWebService;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ApiService {

    public static final String TAG = "ApiService";
    private final Context context;


    public ApiService(Context context) {
        this.context = context;
    }

    /**
     * Reads every subordinate row and keeps those with no separation date or one not earlier than
     * DateTimeHelper.getTodayDate(), compared in milliseconds. It deletes the rest by "_id". For
     * example, a separation date of tomorrow is kept and one of last week is removed. The listener
     * gets the kept list with an empty message. If reading or deleting throws, the error is logged
     * and the listener is never called.
     */
    public boolean getMySubordinates(boolean forceRefresh, final RequestListener<List<ApiMySubordinate>> listener) {
        try {
            final TableHelper<ApiMySubordinate> dal = getSubordinateDatabase();
            final List<ApiMySubordinate> all = dal.getList(null, null, "AssociateCode", null);
            final List<ApiMySubordinate> subordinates = new ArrayList<ApiMySubordinate>();
            for (final ApiMySubordinate subordinate : all) {
                if (subordinate.getSeparationDate() == null || subordinate.getSeparationDate().getTime() >= DateTimeHelper.getTodayDate().getTime()) {
                    subordinates.add(subordinate);
                } else //delete separated subordinates
                {
                    dal.delete(null, "_id = ?", new String[]{Integer.toString(subordinate.getAssociateId())});
                }

            }

            listener.onSuccess("", subordinates);

        } catch (Exception ex) {
            CrystalLog.e(TAG, "getMySubordinates Fail", ex);
        }
        return false;
    }

    /**
     * Looks up a single row by AssociateCode, passing the code as a string selection argument.
     */
    public ApiMySubordinate getMySubordinate(int associateCode) {
        TableHelper<ApiMySubordinate> dal = getSubordinateDatabase();
        String where = "AssociateCode = ?";
        return dal.getItem(dal.getReadableDatabase(), where, new String[]{String.valueOf(associateCode)}, null);

    }


    private TableHelper<ApiMySubordinate> getSubordinateDatabase() {
        return DataSetHelper.getTableHelper(context, WalletDatabase.class, ApiMySubordinate.class);
    }

    public void getModules(final RequestListener<SyncResponse> listener) {
        final ApiWebService service = new ApiWebService(context);
        service.getModules(new RequestCompletedListenerWrapper<SyncResponse>(context, listener));
    }

    /**
     * Returns true only when an "AttendanceBeginDate" setting exists, parses with
     * ISO_FORMAT_TYPE_2, and is not later than today's date. A missing row, a null value or
     * unparsable text all give false. For example, a begin date one week ahead gives false until
     * that day arrives.
     */
    public boolean loadTimeAttendanceSetting() {
        boolean isAttendanceGenerated = false;
        TableHelper<ApiModuleSettingModel> dal = DataSetHelper.getTableHelper(context, WalletDatabase.class, ApiModuleSettingModel.class);
        ApiModuleSettingModel settingModel = dal.getItem(dal.getReadableDatabase(), "Name IN ( \"AttendanceBeginDate\" )", null, null);
        if (settingModel != null && settingModel.getValue() != null) {
            Date attendFrom = null;
            try {
                attendFrom = DateTimeHelper.ISO_FORMAT_TYPE_2.parse(settingModel.getValue());
                isAttendanceGenerated = DateTimeHelper.getTodayDate().getTime() >= attendFrom.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        return isAttendanceGenerated;
    }

    /**
     * Returns the value of the first "Mobile_SendLog_CcMailId" setting. When there is no such row,
     * or its value is null or empty, it returns an empty string, so callers never get null.
     */
    public String getCCMails() {
        String ccMails = "";
        final WalletDatabase db = WalletDatabase.getHelper(context);
        final TableHelper<ApiModuleSettingModel> dal = db.getTableHelper(ApiModuleSettingModel.class);
        List<ApiModuleSettingModel> settings = dal.getList("Name IN ( \"Mobile_SendLog_CcMailId\" )",
                null, null, null);
        if (settings != null && settings.size() > 0 && !StringUtil.isNullOrEmpty(settings.get(0).getValue()))
            ccMails = settings.get(0).getValue();
        return ccMails;
    }

}
