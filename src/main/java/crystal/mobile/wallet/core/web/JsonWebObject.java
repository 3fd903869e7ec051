/*
 * Builds a JSONObject, or a subclass of it, from alternating name and value arguments.
 */
package crystal.mobile.wallet.core.web;

import crystal.mobile.wallet.core.util.ClassHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonWebObject extends JSONObject {
    public static JsonWebObject constructObject(Object... fields){
        return constructObject(JsonWebObject.class,fields);
    }

    public static JsonWebObject constructObject(Class<? extends JsonWebObject> clazz, Object... fields){
        JsonWebObject result;
        try {
            // The requested subclass is created through ClassHelper; any failure becomes a
            // RuntimeException.
            result = (JsonWebObject) ClassHelper.getObject(clazz);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        if (fields != null && fields.length > 0){
            int index = 0;
            // Steps two arguments at a time and stops before the last index. An odd count
            // therefore drops the trailing name: ("a",1,"b") gives only a:1.
            for (; index < fields.length - 1; ){
                if (fields[index] instanceof String){
                    try {
                        result.put((String) fields[index], fields[index+1]);
                        index+=2;
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }else{
                    // Every even-indexed argument must be a String name.
                    throw new IllegalArgumentException("Argument at " + index + " must be a String");
                }
            }
        }
        return result;
    }
}
