/*
 * Builds the dashboard's combined card list from stored card settings. getAllEipCards reads the
 * card-setting table and decides which of nine item providers to construct. It then asks each
 * chosen provider for its cards and concatenates the results. Providers are added in a fixed
 * order, and that order is also the order of the returned cards.
 */
package crystal.mobile.wallet.eip.provider;

import android.content.Context;

import crystal.mobile.wallet.beans.CardSettingModel;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.dashboard.IDashboardItemProvider;
import crystal.mobile.wallet.core.db.TableHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AllEipCardProvider {

    /**
     * Passed to every provider this class constructs and used to reach the wallet database.
     */
    Context context;

    public AllEipCardProvider(Context context) {
        this.context = context;
    }


    /**
     * Each provider still applies its own module-enabled check, so a provider selected here can
     * contribute no cards.
     */
    public List<AbstractDashboardCard> getAllEipCards() {
        TableHelper tableHelper = WalletDatabase.getHelper(context).getTableHelper(CardSettingModel.class);
        // All stored rows are read only so the code can tell whether any setting exists, whichever
        // rows are enabled.
        List<CardSettingModel> settings = tableHelper.getList(null, null, null, null);
        // Only rows passing the "IsEnabled = 1" filter feed the set of enabled provider ids.
        List<CardSettingModel> enableSettings = tableHelper.getList("IsEnabled = 1", null, null, null);
        Set<String> enabledSet = new HashSet<>();
        for (CardSettingModel setting : enableSettings) {
            // Ids are lowercased here and each PROVIDER_ID is lowercased at lookup, so stored ids
            // match regardless of letter case.
            enabledSet.add(setting.getCardProviderId().toString().toLowerCase());
        }
        // With no card settings stored yet, every provider is shown
        boolean noSettingsSaved = settings.size() == 0 ? true : false;
        // Once any setting row exists, only providers whose id is in the enabled set are added.
        // For example, if two rows are stored and only the one for EventProvider is enabled, the
        // list holds EventProvider alone, even though seven other providers have no row at all.
        List<IDashboardItemProvider> providers = new ArrayList<>();

        //Announcement
        if (noSettingsSaved || enabledSet.contains(AnnouncementProvider.PROVIDER_ID.toLowerCase()))
            providers.add(new AnnouncementProvider(context));

        //Event
        if (noSettingsSaved || enabledSet.contains(EventProvider.PROVIDER_ID.toLowerCase()))
            providers.add(new EventProvider(context));

        //Thoughts
        if (noSettingsSaved || enabledSet.contains(ThoughtsProvider.PROVIDER_ID.toLowerCase()))
            providers.add(new ThoughtsProvider(context));

        //Poll
        if (noSettingsSaved || enabledSet.contains(PollProvider.PROVIDER_ID.toLowerCase()))
            providers.add(new PollProvider(context));

        //Birthday
        if (noSettingsSaved || enabledSet.contains(BirthdayProvider.PROVIDER_ID.toLowerCase()))
            providers.add(new BirthdayProvider(context));

        //NewJoinee
        if (noSettingsSaved || enabledSet.contains(NewJoineeProvider.PROVIDER_ID.toLowerCase()))
            providers.add(new NewJoineeProvider(context));

        //Promotion
        if (noSettingsSaved || enabledSet.contains(PromotionsProvider.PROVIDER_ID.toLowerCase()))
            providers.add(new PromotionsProvider(context));

        //ServiceAnniversary
        if (noSettingsSaved || enabledSet.contains(ServiceAnniversaryProvider.PROVIDER_ID.toLowerCase()))
            providers.add(new ServiceAnniversaryProvider(context));

        //WeddingAnniversary
        if (noSettingsSaved || enabledSet.contains(WeddingAnniversaryProvider.PROVIDER_ID.toLowerCase()))
            providers.add(new WeddingAnniversaryProvider(context));

        // An empty provider list, or providers that all return nothing, gives an empty list rather
        // than null.
        List<AbstractDashboardCard> cards = new ArrayList<>();

        for (IDashboardItemProvider provider : providers) {
            // Each provider's cards are appended as one block, so cards are grouped by provider in
            // the order the providers were added.
            cards.addAll(provider.getDataFromDB());
        }

        return cards;
    }
}
