/*
 * Base Runnable for tasks posted to the web service thread; each instance owns a JsonParser that
 * turns strings or streams into objects.
 */
package crystal.mobile.wallet.core.web;

import java.io.IOException;
import java.io.InputStream;

public abstract class WebServiceRunner implements Runnable {
	
	public JsonParser jsonParser;
	
	public WebServiceRunner() {
		jsonParser = new JsonParser();
	}
	
	public Object getObject(String data) throws IOException {
		return jsonParser.getObject(data);
	}
	
	public Object getObject(InputStream stream) throws IOException {
		return jsonParser.getObject(stream);
	}
}
