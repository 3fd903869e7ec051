/*
 * Lets a running task end the run, ask for the next task, or add tasks.
 */
package crystal.mobile.wallet.core.sync;

import java.util.List;

public interface ISyncController {

    public void stopSync();

    public void nextSync();

    public void addAllTask(List<SyncTask> task);
}
