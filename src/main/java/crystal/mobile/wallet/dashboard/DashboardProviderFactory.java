/*
 * Builds the list of dashboard card providers from the stored card settings. getProviders reads
 * every CardSettingModel row and the enabled rows, and fills validCardsSet with the enabled
 * provider ids in lower case. It then picks one of two provider sets by the result of
 * ApiService.loadTimeAttendanceSetting. Each candidate is added only when its card id is enabled
 * or when the settings table has no rows. addEIPProviders applies the same test to a group of
 * providers common to both sets and reads the fields getProviders has just reset, so it must run
 * after them; the returned list keeps the order of the adds.
 */
package crystal.mobile.wallet.dashboard;

import android.content.Context;

import crystal.mobile.wallet.beans.CardSettingModel;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.dashboard.IDashboardItemProvider;
import crystal.mobile.wallet.core.dashboard.IDashboardProviderFactory;
import crystal.mobile.wallet.core.db.TableHelper;
import crystal.mobile.wallet.dashboard.providers.MineAttendanceProvider;
import crystal.mobile.wallet.dashboard.providers.MineAttendanceSubSummaryProvider;
import crystal.mobile.wallet.dashboard.providers.MineSubordinatesSummaryProvider;
import crystal.mobile.wallet.dashboard.providers.MyAggregateProvider;
import crystal.mobile.wallet.eip.provider.AnnouncementProvider;
import crystal.mobile.wallet.eip.provider.BirthdayProvider;
import crystal.mobile.wallet.eip.provider.EventProvider;
import crystal.mobile.wallet.eip.provider.NewJoineeProvider;
import crystal.mobile.wallet.eip.provider.PollProvider;
import crystal.mobile.wallet.eip.provider.PromotionsProvider;
import crystal.mobile.wallet.eip.provider.ServiceAnniversaryProvider;
import crystal.mobile.wallet.eip.provider.ThoughtsProvider;
import crystal.mobile.wallet.eip.provider.WeddingAnniversaryProvider;
import crystal.mobile.wallet.olms.provider.MineDatewiseOndutyProvider;
import crystal.mobile.wallet.olms.provider.MineHourlyOndutyProvider;
import crystal.mobile.wallet.olms.provider.MineLeaveProvider;
import crystal.mobile.wallet.olms.provider.MinePermissionProvider;
import crystal.mobile.wallet.olms.provider.SubDateWiseODProvider;
import crystal.mobile.wallet.olms.provider.SubHourlyODProvider;
import crystal.mobile.wallet.olms.provider.SubLeaveProvider;
import crystal.mobile.wallet.olms.provider.SubPermissionProvider;
import crystal.mobile.wallet.olms.provider.SubRegularizationProvider;
import crystal.mobile.wallet.olms.provider.SubTimeLogGeoProvider;
import crystal.mobile.wallet.service.ApiService;
import crystal.mobile.wallet.timeattendance.providers.MineAttendanceFieldPunchProvider;
import crystal.mobile.wallet.timeattendance.providers.MineAttendanceLeaveProvider;
import crystal.mobile.wallet.timeattendance.providers.MineAttendanceOnDutyProvider;
import crystal.mobile.wallet.timeattendance.providers.MineAttendancePermissionProvider;
import crystal.mobile.wallet.timeattendance.providers.MineAttendancePresentProvider;
import crystal.mobile.wallet.timeattendance.providers.SubAttendanceFieldPunchProvider;
import crystal.mobile.wallet.timeattendance.providers.SubAttendanceRequestProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DashboardProviderFactory implements IDashboardProviderFactory {
    /**
     * Used both to open the wallet database and as the constructor argument of every provider
     * created here.
     */
    private Context context;
    /**
     * Rebuilt on each getProviders call and filled by both getProviders and addEIPProviders, which
     * append to it in turn.
     */
    private List<IDashboardItemProvider> providers = new ArrayList<>();
    /**
     * Holds lower-cased card provider ids of enabled rows only; every id check lowercases its
     * literal too, so matching ignores case, e.g. a stored upper-case id matches a literal written
     * in either case.
     */
    private Set<String> validCardsSet = new HashSet<>();
    /**
     * True only when the settings table has no rows at all; a table whose rows are all disabled
     * leaves this false and validCardsSet empty, so no provider is added.
     */
    private boolean noCardInTable;

    public DashboardProviderFactory(Context context) {
        this.context = context;
    }

    @Override
    public List<IDashboardItemProvider> getProviders() {
        // Both queries below go through the same table helper; the first takes no filter and
        // counts all rows, the second keeps only enabled rows.
        TableHelper helper = WalletDatabase.getHelper(context).getTableHelper(CardSettingModel.class);
        List<CardSettingModel> allCardsList = helper.getList(null, null, null, null);
        List<CardSettingModel> cardsList = helper.getList("IsEnabled = 1",null,null,null);
        // Reset here so a second call on the same factory does not keep ids from an earlier call.
        validCardsSet = new HashSet<>();
        for (CardSettingModel model : cardsList) {
            validCardsSet.add(model.getCardProviderId().toString().toLowerCase());
        }
        // With no card settings stored, every card is shown
        noCardInTable = allCardsList.size() == 0;
        // A fresh list per call, so providers from a previous call are not repeated; the list is
        // also what addEIPProviders appends to.
        providers = new ArrayList<>();

        ApiService apiService = new ApiService(context);
        // A false result selects the first provider set and a true result selects the attendance
        // set; both place the common group right after their two summary cards.
        if(!apiService.loadTimeAttendanceSetting()) {

            if (noCardInTable || validCardsSet.contains("F5DFEDF3-97B8-4846-9719-FCECDE7399F3".toLowerCase()))
                providers.add(new MyAggregateProvider(context));

            if (noCardInTable || validCardsSet.contains("C6043E2E-EF6D-4397-88D1-2EB7065B1D1A".toLowerCase())) {
                MineSubordinatesSummaryProvider mineSubordinatesSummaryProvider = new MineSubordinatesSummaryProvider(context);
                // The summary card is added only when the provider already has at least one row of
                // data from the database; an enabled card with no data, or a null result, is left
                // out.
                if(mineSubordinatesSummaryProvider.getDataFromDB() != null && mineSubordinatesSummaryProvider.getDataFromDB().size() >0){
                    providers.add(new MineSubordinatesSummaryProvider(context));
                }
            }


            // Appends the common group here, so it sits between the summary cards and the
            // remaining cards of this set.
            addEIPProviders();

            if (noCardInTable || validCardsSet.contains("74494238-5A90-490E-9D63-0AB4329D2B19".toLowerCase()))
                providers.add(new MineLeaveProvider(context));

            if (noCardInTable || validCardsSet.contains("A84DCF4E-48A7-41D7-AE17-D79DA7D96EAC".toLowerCase()))
                providers.add(new MinePermissionProvider(context));

            if (noCardInTable || validCardsSet.contains("A571F6C8-54B4-4813-9901-5639AB73DDB0".toLowerCase()))
                providers.add(new MineHourlyOndutyProvider(context));

            if (noCardInTable || validCardsSet.contains("658F721C-3040-4D4A-8E84-CBB7D827982F".toLowerCase()))
                providers.add(new MineDatewiseOndutyProvider(context));

            if (noCardInTable || validCardsSet.contains("f9e4772c-fbb7-4e9f-8ee4-81ce12d55d6d".toLowerCase()))
                providers.add(new SubLeaveProvider(context));

            if (noCardInTable || validCardsSet.contains("bc6b8857-7d52-43d8-ac81-94629c7eac79".toLowerCase()))
                providers.add(new SubPermissionProvider(context));

            if (noCardInTable || validCardsSet.contains("c99d4917-58f0-4839-8ed4-6aaaa92f3e49".toLowerCase()))
                providers.add(new SubDateWiseODProvider(context));

            if (noCardInTable || validCardsSet.contains("54129930-b434-4fe7-9ed4-9abaa2f22fb7".toLowerCase()))
                providers.add(new SubHourlyODProvider(context));

            if (noCardInTable || validCardsSet.contains("a3b12df6-ff35-4866-8605-b088b2bba67f".toLowerCase()))
                providers.add(new SubRegularizationProvider(context));

            if (noCardInTable || validCardsSet.contains("6226809d-1a99-42a0-98bc-74464d86296a".toLowerCase()))
                providers.add(new SubTimeLogGeoProvider(context));

        }else {

            if (noCardInTable || validCardsSet.contains("F5DFEDF3-97B8-4846-9719-FCECDE7399F3".toLowerCase()))
                providers.add(new MineAttendanceProvider(context));

            if (noCardInTable || validCardsSet.contains("C6043E2E-EF6D-4397-88D1-2EB7065B1D1A".toLowerCase())) {
                MineAttendanceSubSummaryProvider mineSubordinatesSummaryProvider = new MineAttendanceSubSummaryProvider(context);
                // The same rule as the other set: the sub-summary card is added only when its
                // database data is non-null and non-empty.
                if(mineSubordinatesSummaryProvider.getDataFromDB() != null && mineSubordinatesSummaryProvider.getDataFromDB().size() >0){
                    providers.add(new MineAttendanceSubSummaryProvider(context));
                }
            }

            addEIPProviders();

            // These four checks test one and the same card id, so enabling that single card adds
            // all four attendance providers together and disabling it drops all four.
            if (noCardInTable || validCardsSet.contains("0DF5D451-BA9A-40B4-8709-D510F811A792".toLowerCase()))
                providers.add(new MineAttendanceLeaveProvider(context));

            if (noCardInTable || validCardsSet.contains("0DF5D451-BA9A-40B4-8709-D510F811A792".toLowerCase()))
                providers.add(new MineAttendancePermissionProvider(context));

            if (noCardInTable || validCardsSet.contains("0DF5D451-BA9A-40B4-8709-D510F811A792".toLowerCase()))
                providers.add(new MineAttendanceOnDutyProvider(context));

            if (noCardInTable || validCardsSet.contains("0DF5D451-BA9A-40B4-8709-D510F811A792".toLowerCase()))
                providers.add(new MineAttendancePresentProvider(context));

            if (noCardInTable || validCardsSet.contains("8C9607CB-2B3B-4C40-8E8B-E82844C3AAE5".toLowerCase()))
                providers.add(new MineAttendanceFieldPunchProvider(context));

            if (noCardInTable || validCardsSet.contains("2EBC7C9A-7740-49E6-9D77-00B982B04DCD".toLowerCase()))
                providers.add(new SubAttendanceRequestProvider(context));

            if (noCardInTable || validCardsSet.contains("CDBB373C-E5BB-46E3-8F30-C12848CE0315".toLowerCase()))
                providers.add(new SubAttendanceFieldPunchProvider(context));
        }
        // The caller gets the field itself, which the next getProviders call replaces with a new
        // list rather than changing this one.
        return providers;
    }

    /**
     * Appends to the shared providers list using noCardInTable and validCardsSet as getProviders
     * last set them; a call before getProviders would find an empty set and a false flag and add
     * nothing.
     */
    private void addEIPProviders() {
        if (noCardInTable || validCardsSet.contains("FB8784B4-5A49-45F2-BCF9-A563F753E63E".toLowerCase()))
            providers.add(new AnnouncementProvider(context));

        if (noCardInTable || validCardsSet.contains("4F133BA7-77A2-4399-BC3B-D3BF864CB2CF".toLowerCase()))
            providers.add(new EventProvider(context));

        if (noCardInTable || validCardsSet.contains("40400F38-0B07-44AA-AA48-82466EED222A".toLowerCase()))
            providers.add(new ThoughtsProvider(context));

        if (noCardInTable || validCardsSet.contains("76A46F0B-94EF-458F-BBC1-6869A0BB68AF".toLowerCase()))
            providers.add(new PollProvider(context));

        if (noCardInTable || validCardsSet.contains("4D8B9D7A-2721-46D2-90E6-1E66383E81B7".toLowerCase()))
            providers.add(new BirthdayProvider(context));

        if (noCardInTable || validCardsSet.contains("B6173813-FCC2-4D34-B9FD-1F5B30F51F5F".toLowerCase()))
            providers.add(new NewJoineeProvider(context));

        if (noCardInTable || validCardsSet.contains("2434AC86-8B28-439B-9A86-462469D2ECAC".toLowerCase()))
            providers.add(new PromotionsProvider(context));

        if (noCardInTable || validCardsSet.contains("93272D09-6A42-48BE-84AF-71DAAB0D9012".toLowerCase()))
            providers.add(new ServiceAnniversaryProvider(context));

        if (noCardInTable || validCardsSet.contains("2958B5FE-914F-40EB-A075-A036B3D62E65".toLowerCase()))
            providers.add(new WeddingAnniversaryProvider(context));


    }
}
