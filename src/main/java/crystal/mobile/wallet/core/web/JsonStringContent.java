/*
 * Sends a JSON string exactly as given, for either Apache HttpClient (getEntity) or OkHttp
 * (getRequestBody), with no serialization step. Each call logs the text at verbose level.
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

public class JsonStringContent implements IRequestContent {
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    private final String data;

    public JsonStringContent(String object){
        data = object;
    }

    @Override
    public HttpEntity getEntity() {

        String json = data;
        CrystalLog.v("HttpPost", "Request Json");
        CrystalLog.v("HttpPost", json);
        StringEntity stringEntity;
        try {
            // A null entity is returned only if the UTF-8 encoding is rejected.
            stringEntity = new StringEntity(json, "application/json", "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            return null;
        }
        stringEntity.setContentType("application/json");
        return stringEntity;
    }

    @Override
    public RequestBody getRequestBody() {
        CrystalLog.v("HttpPost", "Request Json");
        CrystalLog.v("HttpPost", data);

        // The stored text becomes the body with the UTF-8 JSON media type.
        return RequestBody.create(MEDIA_TYPE_JSON,data);
    }

    @Override
    public List<NameValuePair> getHeaders() {
        return null;
    }
}
