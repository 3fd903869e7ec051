/*
 * Supplies event cards to the dashboard when the Event_Enabled module setting reads true.
 * getDataFromDB reads that stored setting and fetches active events from the data service only
 * when it is on. It keeps the events that are both undismissed and marked active.
 */
package crystal.mobile.wallet.eip.provider;

import android.content.Context;

import crystal.mobile.wallet.beans.ApiModuleSettingModel;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.IDashboardItemProvider;
import crystal.mobile.wallet.eip.beans.cards.ApiEvent;
import crystal.mobile.wallet.eip.services.EIPApiDataService;

import java.util.ArrayList;
import java.util.List;

public class EventProvider implements IDashboardItemProvider {
    /**
     * AllEipCardProvider matches this id case-insensitively against enabled card settings.
     */
    public final static String PROVIDER_ID = "4F133BA7-77A2-4399-BC3B-D3BF864CB2CF";

    Context context;

    public EventProvider(Context context) {
        this.context = context;
    }

    @Override
    public List<AbstractDashboardCard> getDataFromDB() {
        EIPApiDataService dataService = new EIPApiDataService(context);
        List<ApiModuleSettingModel> settings = WalletDatabase.getHelper(context).getTableHelper(ApiModuleSettingModel.class)
                .getList("Name IN ( \"Event_Enabled\" )", null, null, null);

        // Only the first returned row is consulted, and its value must equal "true" ignoring case.
        boolean isModuleEnabled = settings != null && settings.size() > 0 && settings.get(0).getValue().toLowerCase().equals("true");


        // A disabled module produces null here, which the check below turns into an empty card
        // list.
        List<ApiEvent> events = isModuleEnabled ? dataService.getActiveEvent() : null;


        List<AbstractDashboardCard> cards = new ArrayList<>();

        if (events != null && events.size() > 0) {
            for (ApiEvent item : events) {
                // Both conditions must hold: a dismissed event is dropped even if active, and an
                // inactive one is dropped even if never dismissed.
                if (item != null && !item.getIsDismissed() && item.getActive())
                    cards.add(item);
            }
        }
        // The result is never null.
        return cards;
    }
}
