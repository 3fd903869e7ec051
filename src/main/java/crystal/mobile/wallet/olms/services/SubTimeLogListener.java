/*
 * Callback receiving a single time log entry or an error message.
 */
package crystal.mobile.wallet.olms.services;

import crystal.mobile.wallet.olms.beans.ITimeLog;

public interface SubTimeLogListener {
    void onSuccess(ITimeLog timelog);
    void onError(String errorMsg);
}
