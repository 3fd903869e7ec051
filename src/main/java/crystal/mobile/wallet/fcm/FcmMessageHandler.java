/*
 * Base for message handlers: a ContextWrapper with one callback that takes the type, the raw
 * bundle and the parsed data or null.
 */
package crystal.mobile.wallet.fcm;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

public abstract class FcmMessageHandler extends ContextWrapper
{
	public FcmMessageHandler(Context context) {
		super(context);
	}

	public abstract void processFcm(String type, Bundle bundle, Object parsedObject);
}
