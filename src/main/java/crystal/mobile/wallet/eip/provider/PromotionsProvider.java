/*
 * Supplies promotion cards to the dashboard when the Promotion_Enabled module setting reads true.
 * getDataFromDB reads that stored flag and asks the data service for promotions only if it is on.
 * It returns each promotion entry the user has not dismissed.
 */
package crystal.mobile.wallet.eip.provider;

import android.content.Context;

import crystal.mobile.wallet.beans.ApiModuleSettingModel;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.IDashboardItemProvider;
import crystal.mobile.wallet.eip.beans.cards.ApiPromotionEmployee;
import crystal.mobile.wallet.eip.services.EIPApiDataService;

import java.util.ArrayList;
import java.util.List;

public class PromotionsProvider implements IDashboardItemProvider {
    /**
     * AllEipCardProvider matches this id case-insensitively against enabled card settings.
     */
    public final static String PROVIDER_ID = "2434AC86-8B28-439B-9A86-462469D2ECAC";
    Context context;

    public PromotionsProvider(Context context) {
        this.context = context;
    }

    @Override
    public List<AbstractDashboardCard> getDataFromDB() {
        EIPApiDataService dataService = new EIPApiDataService(context);
        List<ApiModuleSettingModel> settings = WalletDatabase.getHelper(context).getTableHelper(ApiModuleSettingModel.class)
                .getList("Name IN ( \"Promotion_Enabled\" )", null, null, null);

        // The first matching row's value must equal "true" ignoring case. With no row, the module
        // is treated as disabled.
        boolean isModuleEnabled = settings != null && settings.size() > 0 && settings.get(0).getValue().toLowerCase().equals("true");


        // When disabled, the service is never called and the list stays null.
        List<ApiPromotionEmployee> promotions = isModuleEnabled ? dataService.getPromotion() : null;


        List<AbstractDashboardCard> cards = new ArrayList<>();

        if (promotions != null && promotions.size() > 0) {
            for (ApiPromotionEmployee item : promotions) {
                // Entries are filtered only by dismissal; no active flag is checked here.
                if (item != null && !item.getDismissed())
                    cards.add(item);
            }
        }
        // The result is empty rather than null when the module is off or every entry was
        // dismissed.
        return cards;
    }
}
