/*
 * Writes one error entry and one web-tagged info entry through the app's static logger, then reads
 * them back through two SQLite-backed loggers built on the application context, one for the
 * "General" store and one for "Web". The checks show which store each entry lands in.
 */
package crystal.mobile.wallet.core.log;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import crystal.mobile.wallet.core.log.impl.sqlite.SqliteLogger;

@RunWith(RobolectricTestRunner.class)
public class LogStoreTest {

    /** The app's logger stores each entry; web tags go to their own table, the rest by level. */
    @Test
    public void entriesWrittenThroughCrystalLogAreReadBack() {
        CrystalLog.e("Login", "Server not reachable");
        CrystalLog.i("Web", "POST Account/Version");

        // Exactly one error row is expected here, so the info-level web entry must not show up
        // among the general store's error rows.
        LogEntry[] errors = new SqliteLogger(RuntimeEnvironment.getApplication(), "General")
                .getLogs(LogEntry.LogLevel.ERROR);
        assertEquals(1, errors.length);
        assertEquals("Login", errors[0].getTag());
        assertEquals("Server not reachable", errors[0].getText());
        assertEquals(LogEntry.LogLevel.ERROR, errors[0].getLevel());

        LogEntry[] web = new SqliteLogger(RuntimeEnvironment.getApplication(), "Web")
                .getLogs(LogEntry.LogLevel.INFO);
        // The last row is read instead of index zero, so the check holds whatever other web rows
        // come before it.
        assertEquals("POST Account/Version", web[web.length - 1].getText());
    }
}
