/*
 * A Runnable that sends one web request to the login service's base URL plus "/" plus URL, then
 * delivers the outcome to its listener. A secure request without a session first calls autoLogin;
 * onLoginComplete then runs it again, and a 401 response clears the session and logs in again.
 * Each send increments retry, and once MAX_RETRY is reached the listener gets -5. After any final
 * result the caller hands itself back to its ObjectPool, clearing its fields; reuse fills them
 * again. Subclasses build the actual request in createRequest.
 */
package crystal.mobile.wallet.core.web;

import android.content.Context;

import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.ObjectPool;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.apache.http.Header;

public abstract class MethodCaller implements Runnable, RequestCompletedListener, LoginListener {
    public static final String TAG = "MethodCaller";

    /**
     * Request type passed to createRequest; onRequestCompleted acts only on responses of this
     * type.
     */
    private static final int METHOD_REQUEST = 1;
    /**
     * retry starts at 0 and is incremented on each send, so at most five requests go out; the
     * sixth run reports -5.
     */
    private static final int MAX_RETRY = 5;

    protected Context context;
    protected IRequestContent object;
    protected RequestCompletedListener listener;
    protected int RequestCode;
    protected boolean isSecure;
    /**
     * Request URL
     */
    protected String URL;
    /**
     * Supplies the session, the base URL and automatic login; the base URL is also updated from a
     * Redirect header.
     */
    private LoginService loginService;

    private int retry = 0;
    /**
     * Taken from the login service on each run, and cleared in place when a 401 arrives.
     */
    private Map<String,String> sessionInfo;
    private boolean abort = false;
    private MethodCallerController controller;
    private RequestBase post;
    private WebService service;

    public MethodCaller(Context context,IRequestContent object, RequestCompletedListener listener, int requestCode, boolean isSecure, String URL, LoginService loginService){
        this.context = context;
        this.object = object;
        this.listener = listener;
        this.RequestCode = requestCode;
        this.isSecure = isSecure;
        this.URL = URL;
        this.loginService = loginService;
        controller = null;
        retry = 0;
        abort = false;
        post = null;
        service = WebService.connect(context);
    }
    /**
     * Same setup as the constructor, for an instance taken from the pool.
     */
    protected void reuse(Context context,IRequestContent object, RequestCompletedListener listener, int requestCode, boolean isSecure, String URL, LoginService loginService){
        this.context = context;
        this.object = object;
        this.listener = listener;
        this.RequestCode = requestCode;
        this.isSecure = isSecure;
        this.URL = URL;
        this.loginService = loginService;
        controller = null;
        retry = 0;
        abort = false;
        post = null;
        service = WebService.connect(context);
    }
    /**
     * Drops every reference so a pooled caller holds nothing. It also clears the controller's weak
     * reference, so abort through an old controller does nothing.
     */
    protected void makeReusable(){
        context = null;
        object = null;
        listener = null;
        RequestCode = 0;
        isSecure = false;
        URL = null;
        loginService = null;
        retry = 0;
        abort = false;
        post = null;
        if (controller!=null)
            controller.caller.clear();
        controller = null;
    }

    /**
     * After this call the instance belongs to the pool and must not be used by the previous owner.
     */
    public void recycle(){
        ObjectPool pool = ObjectPool.getPool(getClass());
        makeReusable();
        pool.recycle(this);
    }

    public void run() {
        // Read again on each run, so a session created by a login that just finished is used.
        sessionInfo = loginService.getSessionInfo();
        // A secure request without a session logs in first. If autoLogin returns false, -7 is
        // reported at once; otherwise the login callbacks continue the flow.
        if (isSecure && (sessionInfo == null || sessionInfo.size() == 0)) {

            if(!authenticate()) {
                listener.onRequestCompleted(RequestCode, -7, null, null);
                recycle();
            }
        } else if (retry<MAX_RETRY){
            retry++;
            String webUrl = loginService.getBaseURL() + "/" + URL;

            RequestBase _post = createRequest(context, METHOD_REQUEST,webUrl , object, this);

            post = _post;

            if(sessionInfo!=null){
                _post.setCookie(sessionInfo);
            }

            // On the synchronization thread the request runs inline; on any other thread it gets a
            // new thread.
            if(SynchronizationThread.isCurrentThread()){
                _post.run();
            }else{
                new Thread(_post).start();
            }

        } else {
            // Retries are used up.
            listener.onRequestCompleted(RequestCode, -5, null, null);
            recycle();
        }
    }

    public boolean authenticate(){
        return loginService.autoLogin(this);
    }

    /**
     * A successful login reruns the request, which reads the new session.
     */
    @Override
    public void onLoginComplete(String result, String baseURL) {
        run();
    }

    @Override
    public void onLoginFailed(String result) {
        listener.onRequestCompleted(RequestCode, -7, null, null);
        recycle();
    }

    public void onRequestCompleted(int requestType, int requestState, Object _Object, Header[] headers){
        // A Redirect header is applied to the base URL before the status is looked at.
        checkRedirectURL(URL,headers);
        if(requestType == METHOD_REQUEST){
            // Unauthorized: clear the session and log in again. A successful login sends again,
            // counting toward MAX_RETRY.
            if(requestState == 401){
                if (sessionInfo != null)
                    sessionInfo.clear();

                if(!authenticate()) {
                    listener.onRequestCompleted(RequestCode, -7, null, null);
                    recycle();
                }
            } else {
                // Any other state, success or error, goes to the listener unchanged, and the
                // caller is then recycled.
                listener.onRequestCompleted(RequestCode, requestState, _Object, headers);
                recycle();
            }
        }
    }

    private void checkRedirectURL(String url,Header[] headers){
        String path = getHeaderValue(headers, "Redirect");
        if (url != null && path != null){
            String baseUrl = findBaseUrl(url, path);
            if (baseUrl != null && baseUrl.length()>0){
                CrystalLog.v(TAG,"Base Url is updated to :" + baseUrl);
                loginService.setBaseUrl(baseUrl);
            }
        }
    }

    /**
     * Cuts the request path off the redirect target. For example, URL "api/pay" and path
     * "base/v2/api/pay" give "base/v2"; a path without "/api/pay" gives null.
     */
    private String findBaseUrl(String url,String path){
        int index = path.lastIndexOf("/" + url);
        if (index >= 0)
            return path.substring(0,index);
        else
            return null;
    }

    protected abstract RequestBase createRequest(Context context, int type, String url, IRequestContent params, RequestCompletedListener listener);

    /**
     * Returns the value of the first header whose name matches key exactly, including case. It
     * returns null for null or empty input, and when an exception is thrown during the search.
     */
    public static String getHeaderValue(Header[] headers,String key){
        try {
            if (headers != null && key != null && headers.length != 0) {
                for (Header header : headers) {
                    if (header.getName().equals(key))
                        return header.getValue();
                }
            }
        }catch (Exception e){}
        return null;
    }

    /**
     * Cancels the request in flight, if one has been created.
     */
    public void abort(){
        abort = true;
        if (post != null)
            post.cancel();
    }

    public void setController(MethodCallerController controller) {
        this.controller = controller;
    }

    public MethodCallerController getController() {
        return controller;
    }

    /**
     * Lets other code abort a caller without keeping it alive. Once the caller is recycled or
     * garbage collected, abort does nothing.
     */
    public static class MethodCallerController{
        private WeakReference<MethodCaller> caller;
        public MethodCallerController(MethodCaller method){
            caller = new WeakReference<MethodCaller>(method);
        }

        public void abort(){
            MethodCaller c = caller.get();
            if (c != null)
                c.abort();
        }
    }
}
