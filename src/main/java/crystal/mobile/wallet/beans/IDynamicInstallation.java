/*
 * Callback that reports success with a module name or failure with a reason.
 */
package crystal.mobile.wallet.beans;

/**
 * Dynamic Installation Interface
 * */

public interface IDynamicInstallation {
    void onSuccess(String moduleName);

    void onFailed(String reason);
}
