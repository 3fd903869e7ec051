/*
 * Supplies service-anniversary cards to the dashboard when the Service_Anniversary_Enabled module
 * setting reads true. getDataFromDB checks that stored flag and fetches anniversaries from the
 * data service only when it is on. It keeps every entry not marked dismissed.
 */
package crystal.mobile.wallet.eip.provider;

import android.content.Context;

import crystal.mobile.wallet.beans.ApiModuleSettingModel;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.IDashboardItemProvider;
import crystal.mobile.wallet.eip.beans.cards.ApiServiceAnniversaryEmployee;
import crystal.mobile.wallet.eip.services.EIPApiDataService;

import java.util.ArrayList;
import java.util.List;

public class ServiceAnniversaryProvider implements IDashboardItemProvider {
    /**
     * AllEipCardProvider compares this id, lowercased, with the ids of enabled card settings.
     */
    public final static String PROVIDER_ID = "93272D09-6A42-48BE-84AF-71DAAB0D9012";
    Context context;

    public ServiceAnniversaryProvider(Context context) {
        this.context = context;
    }

    @Override
    public List<AbstractDashboardCard> getDataFromDB() {
        EIPApiDataService dataService = new EIPApiDataService(context);
        // This setting name is distinct from "Anniversary_Enabled", which gates the wedding
        // anniversary provider.
        List<ApiModuleSettingModel> settings = WalletDatabase.getHelper(context).getTableHelper(ApiModuleSettingModel.class)
                .getList("Name IN ( \"Service_Anniversary_Enabled\" )", null, null, null);

        // Only the first returned row is read, and it must hold "true" in any letter case.
        boolean isModuleEnabled = settings != null && settings.size() > 0 && settings.get(0).getValue().toLowerCase().equals("true");


        // A disabled module skips the service and leaves null, handled below.
        List<ApiServiceAnniversaryEmployee> serviceAnniversaries = isModuleEnabled ? dataService.getServiceAnniversary() : null;


        List<AbstractDashboardCard> cards = new ArrayList<>();

        if (serviceAnniversaries != null && serviceAnniversaries.size() > 0) {
            for (ApiServiceAnniversaryEmployee item : serviceAnniversaries) {
                // Dismissal is the only filter; there is no active check.
                if (item != null && !item.getIsDismissed())
                    cards.add(item);
            }
        }
        // The result is never null.
        return cards;
    }
}
