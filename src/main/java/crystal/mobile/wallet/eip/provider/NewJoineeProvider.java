/*
 * Supplies new-joinee cards to the dashboard using two stored module settings, one enabling the
 * module and one giving a day window. getDataFromDB reads both rows and passes the window to the
 * data service only when the module is enabled. It returns the entries the user has not dismissed.
 */
package crystal.mobile.wallet.eip.provider;

import android.content.Context;

import crystal.mobile.wallet.beans.ApiModuleSettingModel;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.IDashboardItemProvider;
import crystal.mobile.wallet.eip.beans.cards.ApiNewJoineesEmployee;
import crystal.mobile.wallet.eip.services.EIPApiDataService;

import java.util.ArrayList;
import java.util.List;

public class NewJoineeProvider implements IDashboardItemProvider {
    /**
     * AllEipCardProvider looks this id up, lowercased, among the enabled card settings.
     */
    public final static String PROVIDER_ID = "B6173813-FCC2-4D34-B9FD-1F5B30F51F5F";
    Context context;

    public NewJoineeProvider(Context context) {
        this.context = context;
    }

    @Override
    public List<AbstractDashboardCard> getDataFromDB() {
        EIPApiDataService dataService = new EIPApiDataService(context);
        List<ApiModuleSettingModel> settings = WalletDatabase.getHelper(context).getTableHelper(ApiModuleSettingModel.class)
                .getList("Name IN ( \"NewJoinees_Enabled\", \"NewJoinees_BeforeDays\" )", null, null, null);

        // Seven days is used when no NewJoinees_BeforeDays row is stored.
        int beforeDays = 7;
        boolean isModuleEnabled = false;
        if (settings != null && settings.size() > 0) {
            // Rows are handled in any order. Because the query matches only two names, every row
            // other than the day window is the enabled flag, and once a "true" value is seen it
            // stays on.
            for (ApiModuleSettingModel item : settings) {
                if (item.getName().equals("NewJoinees_BeforeDays")) {
                    // If several day-window rows exist, the last one read wins.
                    beforeDays = Integer.parseInt(item.getValue());
                } else {
                    if (item.getValue().toLowerCase().equals("true")) {
                        isModuleEnabled = true;
                    }
                }
            }
        }

        // For example, rows NewJoinees_Enabled = "TRUE" and NewJoinees_BeforeDays = "14" lead to
        // getNewJoinees(14). A lone BeforeDays row of "3" leaves the module off, so no call is
        // made.
        List<ApiNewJoineesEmployee> newJoinees = isModuleEnabled ? dataService.getNewJoinees(beforeDays) : null;
        List<AbstractDashboardCard> cards = new ArrayList<>();

        if (newJoinees != null && newJoinees.size() > 0) {
            for (ApiNewJoineesEmployee item : newJoinees) {
                // Only dismissal filters entries; there is no active check.
                if (item != null && !item.getDismissed())
                    cards.add(item);
            }
        }
        // When the module is off or no entries qualify, the list is empty rather than null.
        return cards;
    }
}
