/*
 * Runs a sync that reports to a listener, and queries stored T items with SQL-style arguments.
 */
package crystal.mobile.wallet.core.sync;

import java.util.List;

public interface ISyncServiceHelper<T> {

    void sync(SyncListener listener);

    List<T> getList(String selection, String[] selectionArgs, String groupBy, String orderBy);
}
