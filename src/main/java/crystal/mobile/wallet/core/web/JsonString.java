/*
 * Carries ready-made JSON text as a web service object.
 */
package crystal.mobile.wallet.core.web;

public class JsonString implements WebServiceObject{
    public String JSON;
    public JsonString(String json){
        JSON = json;
    }
}
