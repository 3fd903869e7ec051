/*
 * A callback that receives a finished request's method path, HTTP status, id, result and response
 * headers.
 */
package crystal.mobile.wallet.core.web;

import org.apache.http.Header;

public interface FieldPunchCompletedListener
{
	void onRequestCompleted(String serviceMethod, int httpStatus, int id, Object result, Header[] headers);
}
