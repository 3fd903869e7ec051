package crystal.mobile.wallet.core.web;

import android.content.Context;

import java.util.Map;

import okhttp3.Request;

/**
 * Sends the content as the body of a POST to the URL, with the headers RequestBase collected.
 */
public class HttpPostRequest extends RequestBase {

    public HttpPostRequest(Context context, int requestCode, String url,
                           IRequestContent content, RequestCompletedListener listener) {
        super(context, requestCode, url, content, listener);
    }

    @Override
    protected Request getRequest(Map<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(URL);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return builder.post(content.getRequestBody()).build();
    }
}
