/*
 * Callback that receives a finished request's code, status, parsed response and headers.
 */
package crystal.mobile.wallet.core.web;

import org.apache.http.Header;

public interface RequestCompletedListener {

	void onRequestCompleted(int id, int statusCode, Object response,
			Header[] responseHeaders);
}
