/*
 * Wraps an object as a JSON request body for either Apache HttpClient (getEntity) or OkHttp
 * (getRequestBody). Each call serializes the object again with
 * WebService.serializeWebServiceObject and logs the resulting JSON at verbose level.
 */
package crystal.mobile.wallet.core.web;

import crystal.mobile.wallet.core.log.CrystalLog;

import java.io.UnsupportedEncodingException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;

public class JsonRequestContent implements IRequestContent {
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    private final Object data;

    public JsonRequestContent(Object object){
        data = object;
    }

    /**
     * If serialization fails, "{}" is sent so the request still goes out. A null entity is
     * returned only if the UTF-8 encoding is rejected.
     */
    @Override
    public HttpEntity getEntity() {
        String json = null;
        try {
            json = WebService.serializeWebServiceObject(data);
        } catch (JSONException e) {
            CrystalLog.e("HttpPost", "Serialize Error: ", e);
            json = "{}";
        }

        CrystalLog.v("HttpPost", "Request Json");
        CrystalLog.v("HttpPost", json);
        StringEntity stringEntity;
        try {
            stringEntity = new StringEntity(json, "application/json", "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            return null;
        }
        // Resets the content type header to plain "application/json".
        stringEntity.setContentType("application/json");
        return stringEntity;
    }

    /**
     * Same serialization and "{}" fallback as getEntity, sent with the UTF-8 JSON media type.
     */
    @Override
    public RequestBody getRequestBody() {
        String json = null;
        try {
            json = WebService.serializeWebServiceObject(data);
        } catch (JSONException e) {
            CrystalLog.e("HttpPost", "Serialize Error: ", e);
            json = "{}";
        }

        CrystalLog.v("HttpPost", "Request Json");
        CrystalLog.v("HttpPost", json);

        return RequestBody.create(MEDIA_TYPE_JSON,json);
    }

    /**
     * This content adds no extra headers.
     */
    @Override
    public List<NameValuePair> getHeaders() {
        return null;
    }
}
