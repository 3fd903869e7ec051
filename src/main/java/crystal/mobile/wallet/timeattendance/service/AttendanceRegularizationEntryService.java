/*
 * Sends a regularization request that the caller has already built as JSON, and turns the raw
 * web-service callback into calls on the caller's RequestListener.
 */
package crystal.mobile.wallet.timeattendance.service;

import android.content.Context;

import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.beans.ErrorJsonModel;
import crystal.mobile.wallet.core.beans.SuccessJsonModel;
import crystal.mobile.wallet.core.web.RequestCompletedListener;
import crystal.mobile.wallet.timeattendance.web.AttendanceRegularizeEntryWebService;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Service for regularization Entry
 */

public class AttendanceRegularizationEntryService {
    private Context context;

    public AttendanceRegularizationEntryService(Context context) {
        this.context = context;
    }

    /**
     * @return webService
     */
    public AttendanceRegularizeEntryWebService getWebService() {
        return new AttendanceRegularizeEntryWebService(context);
    }


    /**
     * The result object decides the outcome: a SuccessJsonModel goes to onSuccess with its
     * message, an ErrorJsonModel goes to onError with code 0, and any other value, including null,
     * reaches neither callback.
     */
    public void ApplyRegularization(JSONObject jSubmit, final RequestListener<SuccessJsonModel> requestListener) {

        RequestCompletedListener regularizationEntryListener = new RequestCompletedListener() {
            @Override
            public void onRequestCompleted(int i, int i1, Object o, Header[] headers) {

                if (o instanceof SuccessJsonModel) {
                    SuccessJsonModel successJsonModel = (SuccessJsonModel) o;
                    requestListener.onSuccess(successJsonModel.getMessage(), successJsonModel);
                } else if (o instanceof ErrorJsonModel) {
                    ErrorJsonModel error = (ErrorJsonModel) o;
                    requestListener.onError(error.getMessage(), 0);
                }
            }
        };
            AttendanceRegularizeEntryWebService webService = getWebService();
            // Hands jSubmit unchanged to the web service; the status codes and headers that reach
            // the callback are not used.
            webService.ApplyRegularization(jSubmit, regularizationEntryListener);
   }
}
