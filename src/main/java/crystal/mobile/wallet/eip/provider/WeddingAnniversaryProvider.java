/*
 * Supplies wedding-anniversary cards to the dashboard when the Anniversary_Enabled module setting
 * reads true. getDataFromDB checks that stored flag, fetches wedding anniversaries from the data
 * service only if it is on, and keeps every entry not marked dismissed.
 */
package crystal.mobile.wallet.eip.provider;

import android.content.Context;

import crystal.mobile.wallet.beans.ApiModuleSettingModel;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.IDashboardItemProvider;
import crystal.mobile.wallet.eip.beans.cards.ApiWeddingAnniversaryEmployee;
import crystal.mobile.wallet.eip.services.EIPApiDataService;

import java.util.ArrayList;
import java.util.List;

public class WeddingAnniversaryProvider implements IDashboardItemProvider {
    /**
     * AllEipCardProvider matches this id case-insensitively against the enabled card settings.
     */
    public final static String PROVIDER_ID = "2958B5FE-914F-40EB-A075-A036B3D62E65";
    Context context;

    public WeddingAnniversaryProvider(Context context) {
        this.context = context;
    }

    @Override
    public List<AbstractDashboardCard> getDataFromDB() {
        EIPApiDataService dataService = new EIPApiDataService(context);
        // This reads "Anniversary_Enabled", not "Service_Anniversary_Enabled", which belongs to
        // the service anniversary provider.
        List<ApiModuleSettingModel> settings = WalletDatabase.getHelper(context).getTableHelper(ApiModuleSettingModel.class)
                .getList("Name IN ( \"Anniversary_Enabled\" )", null, null, null);

        // Only the first matched row counts, and its value must be "true" in some letter case.
        boolean isModuleEnabled = settings != null && settings.size() > 0 && settings.get(0).getValue().toLowerCase().equals("true");


        // When the module is disabled, the list stays null and the service is skipped.
        List<ApiWeddingAnniversaryEmployee> weddingAnniversaries = isModuleEnabled ? dataService.getWeddingAnniversary() : null;


        List<AbstractDashboardCard> cards = new ArrayList<>();

        if (weddingAnniversaries != null && weddingAnniversaries.size() > 0) {
            for (ApiWeddingAnniversaryEmployee item : weddingAnniversaries) {
                // Only dismissal filters entries; there is no active check.
                if (item != null && !item.getIsDismissed())
                    cards.add(item);
            }
        }
        // An empty list comes back when the module is off or all entries were dismissed.
        return cards;
    }
}
