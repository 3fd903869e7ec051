/*
 * Fetches pages of deleted-record notices from the web service and routes each one to the
 * installed package that owns its table namespace. doSync posts the stored sync date and
 * first-sync flag. On success, processData turns each record's "namespace.table" name into a
 * package, gets a connected DeleteSyncExecutor for that package and forwards the delete. It then
 * saves the server's sync date, and doSync runs again while the response has more. Completion or
 * failure unbinds every executor. Progress lives in preferences keyed by syncID, so each
 * syncMethod keeps its own date and flag.
 */
package crystal.mobile.wallet.SyncDelete;

import android.content.Context;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.ISyncDelete;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.beans.SyncResponse;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.sync.ISyncController;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.core.sync.SynchronizerService;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.PreferenceHelper;
import crystal.mobile.wallet.core.web.JsonRequestContent;
import crystal.mobile.wallet.core.web.LoginService;
import crystal.mobile.wallet.core.web.RequestCompletedListenerWrapper;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SyncDeleteDataSyncTask extends SyncTask {
    /**
     * Lowercased namespace to package name, loaded once per task instance by findPackages.
     */
    private Map<String,String> DeleteNamespacePackageMap=new HashMap<>();
    /**
     * Executors cached by package name and reused across pages; entries stay in the map after
     * unbind.
     */
    private Map<String,DeleteSyncExecutor> PackageDeleteSyncExecutors=new HashMap<>();
    public static final String TAG_NAME = SyncDeleteDataSyncTask.class.getSimpleName();

    private String syncMethod;
    private String syncID;

    public SyncDeleteDataSyncTask(Context context, ISyncController syncController, String syncMethod){
        super(context,syncController,false);
        // Prefix for every preference key, so tasks built with different sync methods do not share
        // state.
        this.syncID="SyncDelete_"+syncMethod;
        this.syncMethod=syncMethod;
    }

    @Override
    public boolean doSync() {

        SyncDeleteWebService service=new SyncDeleteWebService(getContext(), LoginService.getInstance());
        JSONObject params=new JSONObject();
        try {
            // Sends the last saved sync date, or the epoch on the first run, plus the first-sync
            // flag, which stays true until a sync completes.
            params.put(getContext().getString(R.string.sync_date),DateTimeHelper.ISO_FORMAT.format(getSyncDate()));
            params.put(getContext().getString(R.string.first_sync),isFirstTime());
        } catch (Exception e) {
            CrystalLog.e(TAG_NAME, "doSync() :", e);
        }
        service.callMethod(syncMethod,0,new JsonRequestContent(params),true,new RequestCompletedListenerWrapper(getContext(), new RequestListener<SyncResponse>() {

            @Override
            public void onSuccess(String message, SyncResponse response) {
                try {
                    // If processing throws, the sync fails before the hasMore check, and the sync
                    // date saved at the end of processData is not advanced, so the next run
                    // fetches the same page again.
                    processData(response);
                } catch (Exception e) {
                    CrystalLog.e("Sync", "Failed", e);
                    onSyncFailed(0, getContext().getString(R.string.internal_error));
                    return;
                }
                // Each following page is requested from inside this callback, using the sync date
                // processData just stored.
                if (response.isHasMore()) {
                    //Continue synchronization
                    doSync();
                }
                else
                    onSyncCompleted();
            }

            @Override
            public void onError(String message, int code) {
                onSyncFailed(code, message);
            }
        }));
        return true;
    }

    private void processData(SyncResponse response) {
        // An empty page returns before setSyncDate, so the stored date stays where it was.
        if(response.getData().size()==0) return;
        findPackages();
        for (ISyncDelete record: (Iterable<ISyncDelete>) (Iterable) response.getData()) {
            String tableName=record.getTableName();
            // Splits on a literal dot: "ns.Table" gives namespace "ns" and table "Table". Names
            // with no dot or with more than one dot are skipped silently.
            String[] parts=tableName.split("\\.");
            if(parts.length==2){
                String namespace=parts[0];
                tableName=parts[1];
                DeleteSyncExecutor service=getExecutor(namespace);
                // Records whose namespace has no package, or whose package did not connect in
                // time, are dropped, and the sync date still advances past them.
                if(service==null)
                    continue;
                service.processSyncDelete(record,tableName);
            }
        }
        setSyncDate(response.getSyncDate());
    }

    /**
     * Returns a connected executor for the namespace's package, or null. A cached executor that is
     * no longer connected is unbound and replaced. A new executor blocks this thread for up to ten
     * seconds while it connects, and it is cached even if the connection failed, so
     * disconnectService still unbinds it.
     */
    private DeleteSyncExecutor getExecutor(String namespace) {
        if(!DeleteNamespacePackageMap.containsKey(namespace.toLowerCase()))
            return null;
        String packageName=DeleteNamespacePackageMap.get(namespace.toLowerCase());
        DeleteSyncExecutor service;
        if(PackageDeleteSyncExecutors.containsKey(packageName)){
            service= PackageDeleteSyncExecutors.get(packageName);
            if(service.isConnected())
                return service;
            service.unbind();
        }
        service=new DeleteSyncExecutor(getContext(),packageName);
        service.connect();
        service.waitTillConnected();
        PackageDeleteSyncExecutors.put(packageName,service);
        return service.isConnected()?service:null;
    }

    private void findPackages() {
        // Loads the module map only once; if the lookup finds no modules, it is retried on every
        // page.
        if(DeleteNamespacePackageMap.size()>0) return;
        DeleteNamespacePackageMap = SynchronizerService.FindWalletHRModules(getContext());
    }
    private void setSyncDate(Date syncDate) {
        // A null server date is stored as 0, so the next request starts again from the epoch.
        PreferenceHelper.setPreference(getContext(), getSyncID()+"_"+getContext().getString(R.string.sync_date), syncDate == null ? 0 : syncDate.getTime());
    }

    public Date getSyncDate(){
        return new Date(PreferenceHelper.getPreferenceLong(getContext(), getSyncID()+"_"+getContext().getString(R.string.sync_date), 0));
    }


    private void setFirstTime(boolean isFirstTime) {
        PreferenceHelper.setPreference(getContext(), getSyncID()+"_"+getContext().getString(R.string.first_sync), isFirstTime);
    }

    public boolean isFirstTime(){
        return PreferenceHelper.getPreferenceBoolean(getContext(), getSyncID()+"_"+getContext().getString(R.string.first_sync), true);
    }


    @Override
    public void onSyncCompleted() {
        // Releases the bindings and clears the first-time flag before the base class reports
        // completion.
        disconnectService();
        setFirstTime(false);
        super.onSyncCompleted();
    }

    @Override
    public void onSyncFailed(int errorCode, String errorMessage) {
        disconnectService();
        super.onSyncFailed(errorCode,errorMessage);
    }

    private void disconnectService(){
        for (Map.Entry<String,DeleteSyncExecutor> pkg : PackageDeleteSyncExecutors.entrySet()) {
            pkg.getValue().unbind();
        }
    }

    @Override
    public String getSyncID() {
        return syncID;
    }

    @Override
    public long getSyncAgainIn() {
        // 1000 * 60 = 60,000 ms, one minute.
        return 1000 * 60;
    }
}
