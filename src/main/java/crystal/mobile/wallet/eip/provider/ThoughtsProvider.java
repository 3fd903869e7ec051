/*
 * Supplies thought cards to the dashboard when the Thoughts_Enabled module setting reads true.
 * getDataFromDB reads that stored flag, fetches active thoughts from the data service only when it
 * is on, and keeps those that are undismissed and marked active.
 */
package crystal.mobile.wallet.eip.provider;

import android.content.Context;

import crystal.mobile.wallet.beans.ApiModuleSettingModel;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.IDashboardItemProvider;
import crystal.mobile.wallet.eip.beans.cards.ApiThoughts;
import crystal.mobile.wallet.eip.services.EIPApiDataService;

import java.util.ArrayList;
import java.util.List;

public class ThoughtsProvider implements IDashboardItemProvider {
    /**
     * AllEipCardProvider looks this id up, lowercased, among enabled card settings.
     */
    public final static String PROVIDER_ID = "40400F38-0B07-44AA-AA48-82466EED222A";
    Context context;

    public ThoughtsProvider(Context context) {
        this.context = context;
    }

    @Override
    public List<AbstractDashboardCard> getDataFromDB() {
        EIPApiDataService dataService = new EIPApiDataService(context);
        List<ApiModuleSettingModel> settings = WalletDatabase.getHelper(context).getTableHelper(ApiModuleSettingModel.class)
                .getList("Name IN ( \"Thoughts_Enabled\" )", null, null, null);

        // The first matched row decides; an absent row or any value other than "true", ignoring
        // case, means off.
        boolean isModuleEnabled = settings != null && settings.size() > 0 && settings.get(0).getValue().toLowerCase().equals("true");


        // The service is not called when the module is off.
        List<ApiThoughts> thoughts = isModuleEnabled ? dataService.getActiveThoughts() : null;


        List<AbstractDashboardCard> cards = new ArrayList<>();

        if (thoughts != null && thoughts.size() > 0) {
            for (ApiThoughts item : thoughts) {
                // Both flags are checked, so a dismissed thought is dropped even if active, and an
                // inactive thought is dropped even if never dismissed.
                if (item != null && !item.getIsDismissed() && item.getActive())
                    cards.add(item);
            }
        }
        // When no thought qualifies, the list is empty rather than null.
        return cards;
    }
}
