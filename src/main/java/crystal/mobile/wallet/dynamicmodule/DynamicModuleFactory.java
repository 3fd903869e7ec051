/*
 * Manages on-demand feature modules through the Play split-install API. For each installed module
 * it creates a manager object and registers it with the bean factory and ChatBotFactory. It starts
 * installs for missing modules, reports the outcome through an IDynamicInstallation callback, and
 * can request deferred removal of all installed modules. One shared instance comes from
 * getInstance, and install keeps its manager, session id and state listener in fields so the next
 * call can detach the earlier listener.
 */
package crystal.mobile.wallet.dynamicmodule;

import android.content.Context;

import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;

import crystal.mobile.wallet.beans.IDynamicInstallation;
import crystal.mobile.wallet.chatbot.ChatBotFactory;
import crystal.mobile.wallet.core.AbstractDynamicModuleManager;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.ClassHelper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class DynamicModuleFactory {
    String TAG = "DynamicModuleFactory";
    /**
     * Holds the session id of the latest install request, set when startInstall succeeds. State
     * updates for any other session are ignored.
     */
    private int mySessionId = 0;
    List<AbstractDynamicModuleManager> installedModuleList;

    public DynamicModuleFactory() {
    }

    /**
     * Static map from a module name to an id string, shared by all callers and filled once in the
     * static block below.
     */
    public static Hashtable<String, String> dynamicFeatureActions = new
            Hashtable<String, String>();

    static {
        dynamicFeatureActions.put("taskmanager", "9189935f-9e4f-46ac-8269-fe3a1a2e1be0");
    }

    private static DynamicModuleFactory _singleton;
    SplitInstallManager manager;
    SplitInstallStateUpdatedListener installStateUpdatedListener;

    public static DynamicModuleFactory getInstance() {
        if (_singleton == null)
            _singleton = new DynamicModuleFactory();

        return _singleton;
    }

    public List<AbstractDynamicModuleManager> getInstalledModules(Context context) {
        List<AbstractDynamicModuleManager> list = new ArrayList<>();
        SplitInstallManager installedModuleManager = SplitInstallManagerFactory.create(context);
        // Each installed module name becomes a class name. For example, "taskmanager" becomes
        // crystal.mobile.wallet.taskmanager.DynamicModuleManager, which is then instantiated with
        // the context.
        for (String moduleName : installedModuleManager.getInstalledModules()) {
            try {
                /* Code to create instance of module class
                 * DynamicModuleManager is a common class in dynamic feature module
                 * */
                AbstractDynamicModuleManager dynamicFeature = (AbstractDynamicModuleManager) ClassHelper.getObject(
                        "crystal.mobile.wallet." + moduleName + ".DynamicModuleManager", context);
                // The manager is added to the list before its registrations run, so a failure in
                // registerBeanFactory or ChatBotFactory.register still leaves it in the result.
                list.add(dynamicFeature);
                dynamicFeature.registerBeanFactory();
                /*To register module in ChatBotFactory*/
                ChatBotFactory.register(dynamicFeature);
            } catch (Exception e) {
                // A module whose class cannot be created or cast is logged and skipped, and the
                // loop goes on with the remaining modules.
                CrystalLog.d(TAG, "dynamic_module Exception getInstalledModules() " + e);
            }
        }
        return list;
    }

    /*
     * Dynamic module install method,
     * moduleName - module name of dynamic feature module
     * listener - Callback for notifying installation status
     * */
    public void install(Context context, String moduleName, IDynamicInstallation listener) {
        // The old manager is kept so the previous state listener can be unregistered from it,
        // leaving a single listener attached after each install call.
        SplitInstallManager previousManager = manager;
        manager = SplitInstallManagerFactory.create(
                context);

        installedModuleList = getInstalledModules(context);


        // A module that is already installed is reported as a success at once, and no request is
        // started or listener registered.
        if (manager.getInstalledModules().contains(moduleName)) {
            listener.onSuccess(moduleName);
            return;
        }

        SplitInstallRequest request = SplitInstallRequest.newBuilder().addModule(moduleName)
                .build();

        manager.startInstall(request).addOnSuccessListener(new com.google.android.play.core.tasks.OnSuccessListener<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                // The session id arrives here asynchronously, and the state listener below filters
                // on it.
                mySessionId = integer;
            }
        }).addOnFailureListener(e -> {
            listener.onFailed(e.toString());
        });

        if (previousManager != null && installStateUpdatedListener != null)
            previousManager.unregisterListener(installStateUpdatedListener);

        installStateUpdatedListener = new SplitInstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(SplitInstallSessionState state) {

                if (state.sessionId() == mySessionId) {
                    switch (state.status()) {
                        case SplitInstallSessionStatus.DOWNLOADING:
                            state.totalBytesToDownload();
                            state.bytesDownloaded();

                            break;
                        case SplitInstallSessionStatus.INSTALLED:
                            /*Refresh the installed module instance list once the module is installed*/
                            installedModuleList = getInstalledModules(context);

                            listener.onSuccess(moduleName);
                            break;
                        case SplitInstallSessionStatus.FAILED:
                            listener.onFailed("FAILED");
                            break;
                        case SplitInstallSessionStatus.CANCELED:
                            listener.onFailed("CANCELED");
                            break;
                    }
                }
            }
        };

        manager.registerListener(installStateUpdatedListener);
    }

    public void unInstall(Context contexts, IDynamicInstallation listener) {
        // A local manager is created here, separate from the one that install stores in its field.
        SplitInstallManager manager = SplitInstallManagerFactory.create(contexts);
        if (manager.getInstalledModules().size() > 0) {

            List<String> installedModules = new ArrayList<>();  // Includes all installed modules.
            for (String module : manager.getInstalledModules()) {
                installedModules.add(module);
            }

            // All installed modules are requested for deferred removal in one call, and on success
            // the listener receives an empty module name. When nothing is installed, no request is
            // made and the listener is never called.
            manager.deferredUninstall(installedModules)
                    .addOnSuccessListener(aVoid -> {
                        listener.onSuccess("");
                    })
                    .addOnFailureListener(e -> {
                        listener.onFailed(e.toString());
                    });
        }
    }
}
