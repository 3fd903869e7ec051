/*
 * Adapts the raw completion callback into a typed RequestListener. A status other than 200 or an
 * error model becomes onError with a message, and recognised response types go to onSuccess with
 * an unchecked cast to T. Anything unrecognised, including a null response with status 200, is
 * reported as a generic processing error.
 */
package crystal.mobile.wallet.core.web;

import android.content.Context;

import crystal.mobile.wallet.core.R;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.beans.Attachment;
import crystal.mobile.wallet.core.beans.ErrorJsonModel;
import crystal.mobile.wallet.core.beans.HolidayResponse;
import crystal.mobile.wallet.core.beans.SuccessJsonDataModel;
import crystal.mobile.wallet.core.beans.SuccessJsonModel;
import crystal.mobile.wallet.core.beans.SyncResponse;
import crystal.mobile.wallet.core.beans.TaskAttachment;

import java.util.List;

import org.apache.http.Header;

public class RequestCompletedListenerWrapper<T> implements RequestCompletedListener
{
	private Context context;
	private RequestListener<T> listener = null;

	public RequestCompletedListenerWrapper(Context context, RequestListener<T> listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * This method will be called upon web request completion and the
	 * listener set in call will notify with appropriate response
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void onRequestCompleted(int requestCode, int statusCode, Object response, Header[] headers) {
		// Return the web service error message to request listener if the http status code
		// is not 200 (response successful)
		if (statusCode != WebService.REQUEST_SUCCESSFUL) {
			// Local failure codes map to localized text, for example -2 gives the
			// REQUEST_NO_NETWORK string and an unlisted code gives the generic HTTP error text.
			String error = WebService.getErrorMessage(context, statusCode);
			this.listener.onError(error, statusCode);

		} else if (response instanceof ErrorJsonModel) { // If some business logic error occurred
			String error = ((ErrorJsonModel)response).getMessage();
			this.listener.onError(error, statusCode);
		} else if(response instanceof FileResponseList){
			// These response types are handed over whole with an empty message; only the List
			// branch uses "Success" as its message.
			this.listener.onSuccess("",(T) response);
		}else if(response instanceof SyncResponse){
			this.listener.onSuccess("",(T) response);
		} else if(response instanceof Attachment) {
			this.listener.onSuccess("", (T) response);
		} else if (response instanceof TaskAttachment) {
			this.listener.onSuccess("", (T) response);
		} else if (response instanceof List) {
			this.listener.onSuccess("Success", (T) response);
		} else if (response instanceof HolidayResponse) {
			this.listener.onSuccess("", (T) response);
		} else if (response instanceof SuccessJsonModel) {
			String message;
			T data;
			try {
				// Tested inside the SuccessJsonModel branch, so a response must pass both checks
				// to have its data unwrapped; otherwise onSuccess gets the message with null data.
				if (response instanceof SuccessJsonDataModel) {
					SuccessJsonDataModel successResponse = (SuccessJsonDataModel) response;
					message = successResponse.getMessage();
					data = (T) successResponse.getData();
				} else {
					SuccessJsonModel successResponse = (SuccessJsonModel) response;
					message = successResponse.getMessage();
					data = null;
				}
			} catch (Exception e) {
				// Any exception while reading the model is reported as a generic error, and the
				// return keeps onSuccess from also being called.
				this.listener.onError(
						context.getString(R.string.UnableToProcessRequest), statusCode);
				return;
			}
			this.listener.onSuccess(message, data);
		} else {
			this.listener.onError(context.getString(R.string.UnableToProcessRequest), statusCode);
		}		
	}
}
