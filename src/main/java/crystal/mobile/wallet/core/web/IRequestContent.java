/*
 * A request payload contract that exposes the body both as an OkHttp RequestBody and as an Apache
 * HttpEntity, plus extra headers.
 */
package crystal.mobile.wallet.core.web;

import java.util.List;

import okhttp3.RequestBody;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

public interface IRequestContent
{
	RequestBody getRequestBody();
	
	HttpEntity getEntity();
	
	List<NameValuePair> getHeaders();
}
