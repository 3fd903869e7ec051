/*
 * Runs one HTTP call with OkHttp and hands the outcome to a RequestCompletedListener, leaving
 * subclasses to build the actual Request. post first checks for cancellation, network and host,
 * then builds the client and the headers (fixed ones, a per-attempt request id, cookies, then
 * content headers) and executes the call. post follows redirects itself by rewriting URL and
 * calling post again, and it retries socket timeouts. sendResponse turns the response into a
 * status and payload: a non-JSON body becomes a temp file in a FileResponseList and a JSON body
 * goes through getObject. publishResult then delivers it on the calling thread or the UI thread.
 * URL, the cancel flag, the retry count and isRedirected are shared across these recursive calls.
 */
package crystal.mobile.wallet.core.web;

import android.content.Context;
import android.net.Uri;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.FileTypeHelper;
import crystal.mobile.wallet.core.util.ServerVersionUtil;
import crystal.mobile.wallet.core.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.TlsVersion;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.message.BasicNameValuePair;

public abstract class RequestBase extends WebServiceRunner {
    protected final Context context;
    /**
     * Mutable on purpose: a followed redirect overwrites it, so later retries and the Redirect
     * header use the new target.
     */
    protected String URL;
    private Request request;
    private OkHttpClient client;
    protected IRequestContent content;
    protected static final String TAG = "Web";
    public static final String HEADER_REDIRECT = "Redirect";
    /**
     * Passed back unchanged to the listener so it can tell which request completed.
     */
    protected int RequestCode;
    private Map<String, String> cookie;
    /**
     * Set once a redirect is followed and never reset, which makes sendResponse add a Redirect
     * header carrying the final URL.
     */
    private boolean isRedirected = false;
    /**
     * Set by cancel() and checked before sending, after reading a JSON body and again before
     * publishing, so a cancelled request always reports REQUEST_CANCELLED.
     */
    private boolean cancel = false;
    /**
     * Counts timeout retries across recursive post calls; capped at 3, so one request makes at
     * most four attempts on timeouts.
     */
    private int retryTimeOut=0;
    protected RequestCompletedListener listener;
    private void log(String tag, String message) {
        CrystalLog.v(tag, message);
    }
    private void error(String tag, String message, Exception e) {
        CrystalLog.e(tag, message, e);
    }
    /**
     * content must be non-null or an IllegalArgumentException is thrown; the listener is not
     * checked here but publishResult calls it.
     */
    public RequestBase(Context context, int requestCode, String url,
                       IRequestContent content, RequestCompletedListener listener) {
        this.URL = url;
        this.context = context;
        if (content == null) {
            throw new IllegalArgumentException(
                    "Object cannot be null. Try Empty Json instead.");
        }

        this.content = content;
        this.listener = listener;
        this.RequestCode = requestCode;
        /**
         * Initialize connection retry count to zero.
         */
        retryTimeOut=0;
    }
    public void run() {
        post();
    }
    /**
     * The checks run in order (cancelled, no network, host unreachable), and each one publishes
     * its own status with no response and stops.
     */
    public void post() {
        if (cancel) {
            // cancelled
            sendResponse(WebService.REQUEST_CANCELLED, null);
            return;
        }
        boolean networkAvailable = NetworkHelper.isNetworkAvailable(context);
        if (!networkAvailable) {
            // no network
            sendResponse(WebService.REQUEST_NO_NETWORK, null);
            return;
        }

        boolean hostAvailable = NetworkHelper.isHostAvailable(context, URL);
        if (!hostAvailable) {
            // host not reachable
            sendResponse(WebService.REQUEST_HOST_NOT_AVAILABLE, null);
            return;
        }

        int status;

        // https connections are limited to TLS 1.2 with the listed suites, while the cleartext
        // spec lets plain http URLs connect.
        ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .tlsVersions(TlsVersion.TLS_1_2)
                .cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA,
                        CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,
                        CipherSuite.TLS_DHE_RSA_WITH_AES_128_CBC_SHA,
                        CipherSuite.TLS_DHE_DSS_WITH_AES_128_CBC_SHA,
                        CipherSuite.TLS_DHE_RSA_WITH_AES_256_CBC_SHA,
                        CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA)
                .build();
        ConnectionSpec legacySpec = new ConnectionSpec.Builder(ConnectionSpec.CLEARTEXT).build();

        // Redirects are disabled so the code below can rewrite URL and re-run post with the same
        // cookie and content headers; reads may take up to 480 seconds.
        client = new OkHttpClient.Builder()
                .followRedirects(false)
                .followSslRedirects(false)
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(480, TimeUnit.SECONDS)
                .connectionSpecs(Arrays.asList(spec, legacySpec))
                .build();

        Response response = null;
        request = null;
        // This value is published as-is when execute fails with anything other than a refused
        // connection or a retried timeout, since response stays null.
        status = -10;
        try {

            Map<String,String> headers = new HashMap<>();
            headers.put("Mobile-Agent", "Android");
            headers.put("Accept", "application/json, *");

            // A fresh id is made on every post call, so each retry and each redirect hop gets its
            // own X-RequestId.
            String uniqueRequestId = UUID.randomUUID().toString();
            headers.put("X-RequestId", uniqueRequestId);

            // Joins entries as name=value with "; " between them, e.g. {a=1, b=2} gives "a=1;
            // b=2", in the map's iteration order.
            if (cookie != null) {
                boolean isFirst = true;
                StringBuilder cookieValue = new StringBuilder();
                for(Map.Entry<String, String> c : cookie.entrySet()){
                    if(isFirst)
                        isFirst=false;
                    else
                        cookieValue.append("; ");
                    cookieValue.append(c.getKey()).append("=").append(c.getValue());
                }
                headers.put("Cookie", cookieValue.toString());
                log(TAG, "Attached Cookie");
            }
            // Content headers are put after the fixed ones, so a content header named Accept or
            // Cookie replaces the value set above.
            List<NameValuePair> pairs = content.getHeaders();
            if (pairs != null) {
                log(TAG, "-- Request Headers --");
                StringBuilder headerString = new StringBuilder();
                for (NameValuePair pair : pairs) {
                    headers.put(pair.getName(), pair.getValue());
                    headerString.append(pair.getName() + " = " + pair.getValue() + "\n");
                }
                log(TAG, headerString.toString());
            }

            log(TAG, "URL: " + URL);
            log(TAG, "X-RequestId: " + uniqueRequestId);

            // The subclass gets the assembled header map and decides method, body and target from
            // URL.
            request = getRequest(headers);

            try {
                log(TAG, "Executing Request");

                response = client.newCall(request).execute();

                if (response.isRedirect()) {
                    String newUrl = response.header("location");
                    if (newUrl != null) {
                        if (newUrl.startsWith("http")) {
                            URL = newUrl;
                        } else {
                            Uri url = Uri.parse(URL);
                            Uri.Builder uriBuilder = new Uri.Builder();
                            uriBuilder.scheme(url.getScheme());
                            uriBuilder.encodedAuthority(url.getAuthority());
                            Uri newTarget = uriBuilder.build();
                            URL = newTarget.toString()+newUrl;
                        }
                        isRedirected = true;
                        // The body is closed before recursing so the connection is released, and
                        // the return keeps this call from publishing a second result.
                        response.body().close();
                        post();
                        return;
                    }
                }
            }catch (HttpHostConnectException es) {
                error(TAG, "Connection refused", null);
                status = WebService.REQUEST_CONNECTION_REFUSED;
            }catch(Exception ex){

                // A timeout re-enters post, which repeats all checks and rebuilds the client;
                // after the third retry it falls through and publishes the fallback status.
                if(ex instanceof SocketTimeoutException){

                    error(TAG, "RequestBase: SocketTimeout " + URL, ex);

                    if(retryTimeOut < 3){
                        retryTimeOut++;
                        log(TAG, "Retrying Count: " + retryTimeOut);
                        post();
                        return;
                    }
                }
                error(TAG, "Failed Web RequestBase", ex);

            }
            /**
             * Get Http response else set status code.
             */
            status = response != null ? response.code() : status;
            /**
             * Send response to appropriate handler.
             */
            sendResponse(status, response);
        } catch (Exception e) {
            // Catches failures while building headers or in getRequest, reported as a generic HTTP
            // error.
            error(TAG, "Error", e);
            sendResponse(WebService.REQUEST_HTTP_ERROR, null);
        }
}

    /**
     * Must return a Request for the current URL that includes the given headers.
     */
    protected abstract Request getRequest(Map<String,String> headers);
    /**
     * Besides setting the flag, cancelling the dispatcher makes an in-flight execute throw, and
     * sendResponse then reports REQUEST_CANCELLED because it checks the flag first. Exceptions
     * here are ignored.
     */
    public void cancel() {
        try {
            cancel = true;
            if (client != null) {
                client.dispatcher().cancelAll();
            }
        } catch (Exception e) {

        }

    }
    public void sendResponse(final int status, Response response) {
        try {
            request = null;

            if (cancel) {
                publishResult(RequestCode, WebService.REQUEST_CANCELLED, null, null);
                return;
            }
            if (response == null) {
                publishResult(RequestCode, status, null, null);
                return;
            }

            log(TAG, "Response: " + response.code() + " " + response.message());
            Headers headers = response.headers();
            // Starts from the HTTP status, but an "accessdenied" header in any letter case forces
            // 403 whatever the real code was.
            int code1 = status;
            if (headers != null) {
                log(TAG, "-- Response Headers --");
                StringBuilder headerString = new StringBuilder();
                for (int i = 0; i < headers.size(); i++) {
                    headerString.append(headers.name(i) + " = "+ headers.value(i) + "\n");
                    // The OM-Version header value is stored as the server version each time a
                    // response carries it.
                    if (headers.name(i).equalsIgnoreCase("OM-Version")) {
                        ServerVersionUtil.setVersion(context,"server_version",headers.value(i));
                    }
                    if(headers.name(i).toLowerCase().equals("accessdenied"))
                        code1=403;
                }
                log(TAG, headerString.toString());
            }
            // Headers are rebuilt through a map, so a name that appears more than once keeps only
            // its last value before the Redirect entry is added.
            if (isRedirected && headers != null) {
                Map<String,String> redirectHeaders = new HashMap<>();
                for (int i = 0; i < headers.size(); i++) {
                    redirectHeaders.put(headers.name(i),headers.value(i));
                }
                redirectHeaders.put("Redirect",URL);

                headers = Headers.of(redirectHeaders);
            }
            // Converts OkHttp headers into Apache Header objects, the form the listener receives.
            final Header[] header = new Header[headers.size()];
            for (int i = 0; i < headers.size(); i++) {
                header[i] = new CustomHeader(headers.name(i), headers.value(i));
            }

            // Any status other than success is published with headers but without reading the
            // body.
            if (code1 != WebService.REQUEST_SUCCESSFUL) {
                publishResult(RequestCode, code1, null, header);
                return;
            }
            Object res = null;
            FileResponseList list = null;
            ResponseBody body = null;
            try {
                body = response.body();
                // MediaType equality compares the full type string including parameters, so a JSON
                // type with a different charset parameter is saved as a file.
                if (!body.contentType().equals(JsonRequestContent.MEDIA_TYPE_JSON)){
                    // Non-JSON content is stored as a temporary file
                    File tempDir = FileTypeHelper.getFileInRoot(context,
                            "Temp/" + UUID.randomUUID().toString());
                    // The stream is closed in finally even when the copy fails; the file gets a
                    // random name under Temp and is the list's only entry.
                    FileOutputStream outputStream = null;
                    try {
                        outputStream = new FileOutputStream(tempDir);
                        Util.copyStream(body.byteStream(), outputStream);
                        list = new FileResponseList();
                        list.add(tempDir);
                    } finally {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    }
                    res = list;
                } else {
                    log(TAG, "-- Response is Json --");
                    try {
                        String json = body.string();
                        // Cancellation is checked again after reading the body, since reading can
                        // take up to the read timeout.
                        if (cancel) {
                            publishResult(RequestCode, WebService.REQUEST_CANCELLED, null, null);
                            return;
                        }
                        log(TAG, json);
                        res = getObject(json);
                    } catch (JsonSyntaxException e) {
                        error(TAG, "Parser failed", e);
                        res = null;
                        code1 = -4;
                    } catch (IllegalArgumentException e) {
                        error(TAG, "Parser failed", e);
                        res = null;
                        code1 = -4;
                    }
                }
            } catch (UnknownHostException e) {
                error(TAG, "Error", e);
                code1 = WebService.REQUEST_HTTP_UNKNOWN_HOST;
                res = list;
            } catch (UnsupportedEncodingException e) {
                error("HttpRequest", "Error", e);
                code1 = WebService.REQUEST_HTTP_ERROR;
                res = list;
            } catch (ClientProtocolException e) {
                error(TAG, "Error", e);
                code1 = WebService.REQUEST_HTTP_ERROR;
                res = list;
            } catch (IOException e) {
                error(TAG, "Error", e);
                code1 = WebService.REQUEST_HTTP_ERROR;
                res = list;
            } catch (JsonIOException e) {
                error(TAG, "Error", e);
                code1 = WebService.REQUEST_HTTP_ERROR;
                res = list;
            } catch (Exception e) {
                error(TAG, "Error", e);
                code1 = WebService.REQUEST_HTTP_ERROR;
                res = list;
            }finally {
                if (body != null) {
                    body.close();
                }
            }

            // A cancel that arrives while the body is being read wins over the computed result.
            if (cancel) {
                publishResult(RequestCode, WebService.REQUEST_CANCELLED, null, null);
            } else {
                publishResult(this.RequestCode, code1, res, header);
            }
        } finally {
            // Runs for every exit path, including the early returns for cancellation and
            // non-success codes.
            if (response != null && response.body() != null) {
                response.body().close();
            }
        }

    }

    /**
     * On the SynchronizationThread the listener is called directly; from any other thread the call
     * is posted through WebService.runOnUIThread, which is why the parameters are final.
     */
    protected void publishResult(final int requestCode, final int status,
                                 final Object response, final Header[] headers) {

        if (SynchronizationThread.isCurrentThread()) {
            listener.onRequestCompleted(requestCode, status, response,
                    headers);
        } else {
            WebService.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    listener.onRequestCompleted(requestCode, status, response,
                            headers);
                }
            });
        }
    }

    /**
     * The map is stored by reference and read on each post, so it applies to later retries and
     * redirects too.
     */
    public void setCookie(Map<String, String> cookie) {
        this.cookie = cookie;
    }

    public Map<String, String> getCookie() {
        return cookie;
    }
    /**
     * Adapts a name/value pair to Apache's Header interface; getElements returns null, so callers
     * get no parsed elements.
     */
    public static class CustomHeader extends BasicNameValuePair implements Header {

        public CustomHeader(String name, String value) {
            super(name, value);
        }

        @Override
        public HeaderElement[] getElements() {
            return null;
        }
    }

}
