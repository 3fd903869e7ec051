/*
 * Tests how the wallet database stores and serves rows. parse builds beans from JSON as sync does;
 * the tests then write through TableHelper and read back through ApiService or PollProvider. They
 * cover replacing rows with the same key, dropping separated subordinates, keeping a poll's
 * dismissed flag across a later sync, and opening a database file from an older schema version.
 */
package crystal.mobile.wallet.core.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import crystal.mobile.wallet.beans.ApiModuleSettingModel;
import crystal.mobile.wallet.beans.ApiMySubordinate;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.dashboard.AbstractDashboardCard;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.web.BeanFactory;
import crystal.mobile.wallet.core.web.JsonParser;
import crystal.mobile.wallet.eip.beans.cards.ApiPolling;
import crystal.mobile.wallet.eip.provider.PollProvider;
import crystal.mobile.wallet.service.ApiService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class WalletDatabaseTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final Context context = RuntimeEnvironment.getApplication();

    /** A row as sync builds it from the server's JSON. */
    private static <T> T parse(Class<T> cls, String members) throws Exception {
        BeanFactory factory = new BeanFactory();
        // The factory maps the class's simple name, so the "$type" member below picks that class.
        factory.AddMapping(cls.getSimpleName(), cls);
        return cls.cast(new JsonParser(factory).getObject("{\"$type\":\"" + cls.getSimpleName() + "\"," + members + "}"));
    }

    private List<ApiMySubordinate> team() {
        final List<ApiMySubordinate> shown = new ArrayList<>();
        // The list is returned without waiting, so only results delivered during the call are
        // included.
        new ApiService(context).getMySubordinates(false, new RequestListener<List<ApiMySubordinate>>() {
            @Override
            public void onSuccess(String command, List<ApiMySubordinate> result) {
                shown.addAll(result);
            }

            @Override
            public void onError(String command, int code) {
            }
        });
        return shown;
    }

    /** The team list: rows keyed by AssociateId, ordered by code; a separated one is deleted. */
    @Test
    public void teamListIsOrderedAndDropsSeparatedSubordinates() throws Exception {
        TableHelper<ApiMySubordinate> table = WalletDatabase.getHelper(context).getTableHelper(ApiMySubordinate.class);
        SQLiteDatabase db = table.getWritableDatabase();
        // AssociateId 5 is inserted twice and 9 has a past separation date, so two rows are
        // expected: A1 replaces Z9 under id 5, and B2 stays.
        table.insertOrUpdate(db, parse(ApiMySubordinate.class, "\"AssociateId\":7,\"AssociateCode\":\"B2\""));
        table.insertOrUpdate(db, parse(ApiMySubordinate.class, "\"AssociateId\":9,\"AssociateCode\":\"C3\",\"SeparationDate\":\"2020-01-31\""));
        table.insertOrUpdate(db, parse(ApiMySubordinate.class, "\"AssociateId\":5,\"AssociateCode\":\"Z9\""));
        table.insertOrUpdate(db, parse(ApiMySubordinate.class, "\"AssociateId\":5,\"AssociateCode\":\"A1\",\"SeparationDate\":\"2999-12-31\""));
        db.close();

        List<ApiMySubordinate> shown = team();

        assertEquals(2, shown.size());
        assertEquals("A1", shown.get(0).getAssociateCode());
        // A separation date in the future does not drop the subordinate.
        assertEquals(DateTimeHelper.getISODate("2999-12-31"), shown.get(0).getSeparationDate());
        assertEquals("B2", shown.get(1).getAssociateCode());
        // Id 9 is gone from the table itself, not just hidden from the team list.
        assertNull(table.getItem(null, 9));
        assertEquals(2, table.getList(null, null, null, null).size());
    }

    private static ApiPolling poll(UUID id, String description) {
        Date today = DateTimeHelper.getTodayDate();
        ApiPolling poll = new ApiPolling();
        poll.setId(id);
        poll.setDescription(description);
        poll.setActive(true);
        // The poll is active from one day before today to one day after, so it counts as open
        // today.
        poll.setPollingStartDate(new Date(today.getTime() - DAY));
        poll.setPollingEndDate(new Date(today.getTime() + DAY));
        return poll;
    }

    /** A dismissed poll card stays dismissed when the next sync stores the poll again. */
    @Test
    public void dismissedPollStaysDismissedAfterSync() throws Exception {
        WalletDatabase database = WalletDatabase.getHelper(context);
        // The module setting turns polling on; the provider returns poll cards only when it allows
        // them.
        database.getTableHelper(ApiModuleSettingModel.class).insertOrUpdate(null,
                parse(ApiModuleSettingModel.class, "\"Id\":\"s1\",\"Name\":\"Polling_Enabled\",\"Value\":\"true\""));
        TableHelper<ApiPolling> polls = database.getTableHelper(ApiPolling.class);
        UUID id = UUID.randomUUID();
        polls.insertOrUpdate(null, poll(id, "Lunch?"));

        List<AbstractDashboardCard> cards = new PollProvider(context).getDataFromDB();
        assertEquals(1, cards.size());
        ApiPolling card = (ApiPolling) cards.get(0);
        card.setIsDismissed(true);
        // The dismissed flag is written back to the stored row before the sync-style insert.
        polls.update(null, card);
        // Same Id with new text, as a later sync would store it.
        polls.insertOrUpdate(null, poll(id, "Lunch today?"));

        assertTrue(new PollProvider(context).getDataFromDB().isEmpty());
        ApiPolling stored = polls.getItem(null, "Id = ?", new String[]{id.toString()}, null);
        assertEquals("Lunch today?", stored.getDescription());
        // The second insert updated the existing row in place, keeping its _id and the dismissed
        // flag.
        assertEquals(card.get_id(), stored.get_id());
        assertEquals(1, polls.getList(null, null, null, null).size());
    }

    /** A database stored by an older version keeps its rows and gains the columns added since. */
    @Test
    public void upgradeKeepsRowsAndAddsNewColumns() throws Exception {
        // A database file named Wallet.db is written with a three-column MySubordinate table and
        // version 7, before the app's helper opens it.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("Wallet.db"), null);
        old.execSQL("CREATE TABLE MySubordinate (_id INTEGER PRIMARY KEY, AssociateId INTEGER, AssociateCode TEXT)");
        old.execSQL("INSERT INTO MySubordinate VALUES (4, 4, '44')");
        old.setVersion(7);
        old.close();

        ApiService service = new ApiService(context);
        // Opening the file through ApiService keeps the old row, found by code 44 with AssociateId
        // 4.
        assertEquals(4, (int) service.getMySubordinate(44).getAssociateId());
        DataSetHelper.getTableHelper(context, WalletDatabase.class, ApiMySubordinate.class).insertOrUpdate(null,
                parse(ApiMySubordinate.class, "\"AssociateId\":4,\"AssociateCode\":\"44\",\"OfficialMobile\":\"555\""));
        // The OfficialMobile value is stored and read back as the phone number, so the column is
        // present after the upgrade.
        assertEquals("555", service.getMySubordinate(44).getPhoneNo());
    }
}
