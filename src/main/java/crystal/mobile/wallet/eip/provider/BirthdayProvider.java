/*
 * Supplies birthday cards to the dashboard when the Birthday_Enabled module setting reads true.
 * getDataFromDB checks that stored setting and asks the data service for birthdays only if it is
 * on. It then returns each birthday entry the user has not dismissed.
 */
package crystal.mobile.wallet.eip.provider;

import android.content.Context;

import crystal.mobile.wallet.beans.ApiModuleSettingModel;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.IDashboardItemProvider;
import crystal.mobile.wallet.eip.beans.cards.ApiBirthdayEmployee;
import crystal.mobile.wallet.eip.services.EIPApiDataService;

import java.util.ArrayList;
import java.util.List;

public class BirthdayProvider implements IDashboardItemProvider {
    /**
     * AllEipCardProvider looks this id up, lowercased, among the enabled card settings.
     */
    public final static String PROVIDER_ID = "4D8B9D7A-2721-46D2-90E6-1E66383E81B7";
    Context context;

    public BirthdayProvider(Context context) {
        this.context = context;
    }

    @Override
    public List<AbstractDashboardCard> getDataFromDB() {
        EIPApiDataService dataService = new EIPApiDataService(context);
        List<ApiModuleSettingModel> settings = WalletDatabase.getHelper(context).getTableHelper(ApiModuleSettingModel.class)
                .getList("Name IN ( \"Birthday_Enabled\" )", null, null, null);

        // The first matching row decides. Its value must be "true" in any letter case, and an
        // absent row counts as disabled.
        boolean isModuleEnabled = settings != null && settings.size() > 0 && settings.get(0).getValue().toLowerCase().equals("true");


        // When the module is disabled, the service is skipped entirely.
        List<ApiBirthdayEmployee> birthdays = isModuleEnabled ? dataService.getBirthdays() : null;


        List<AbstractDashboardCard> cards = new ArrayList<>();

        if (birthdays != null && birthdays.size() > 0) {
            for (ApiBirthdayEmployee item : birthdays) {
                // Unlike announcements, there is no active flag here; any non-null entry that is
                // not dismissed becomes a card.
                if (item != null && !item.getDismissed())
                    cards.add(item);
            }
        }
        // An empty list is returned when the module is off or nothing qualifies.
        return cards;
    }
}
