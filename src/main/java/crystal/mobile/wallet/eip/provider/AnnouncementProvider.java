/*
 * Supplies announcement cards to the dashboard, gated by a module setting in the local database.
 * getDataFromDB reads the Announcement_Enabled row and fetches active announcements through the
 * data service only when that row reads true. It keeps the announcements that are not dismissed
 * and are marked active.
 */
package crystal.mobile.wallet.eip.provider;

import android.content.Context;

import crystal.mobile.wallet.beans.ApiModuleSettingModel;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.IDashboardItemProvider;
import crystal.mobile.wallet.eip.beans.cards.ApiAnnouncement;
import crystal.mobile.wallet.eip.services.EIPApiDataService;

import java.util.ArrayList;
import java.util.List;

public class AnnouncementProvider implements IDashboardItemProvider {

    /**
     * AllEipCardProvider compares this id, lowercased, against the provider ids of enabled card
     * settings.
     */
    public static final String PROVIDER_ID = "FB8784B4-5A49-45F2-BCF9-A563F753E63E";
    Context context;

    public AnnouncementProvider(Context context) {
        this.context = context;
    }


    @Override
    public List<AbstractDashboardCard> getDataFromDB() {
        EIPApiDataService dataService = new EIPApiDataService(context);
        List<ApiModuleSettingModel> settings = WalletDatabase.getHelper(context).getTableHelper(ApiModuleSettingModel.class)
                .getList("Name IN ( \"Announcement_Enabled\" )", null, null, null);

        // Only the first matched row is read, and its value must equal "true" ignoring case. A
        // missing row or any other text, such as "1", leaves the module off.
        boolean isModuleEnabled = settings != null && settings.size() > 0 && settings.get(0).getValue().toLowerCase().equals("true");


        // When the module is off, no service call is made and the null list leads to an empty
        // result.
        List<ApiAnnouncement> apiAnnouncement = isModuleEnabled ? dataService.getActiveAnnouncements() : null;


        List<AbstractDashboardCard> cards = new ArrayList<>();

        if (apiAnnouncement != null && apiAnnouncement.size() > 0) {
            for (ApiAnnouncement item : apiAnnouncement) {
                // A card is kept only when it is present, not dismissed and active. An active but
                // dismissed announcement is dropped.
                if (item != null && !item.getIsDismissed() && item.getActive())
                    cards.add(item);
            }
        }
        // The result is never null.
        return cards;
    }
}
