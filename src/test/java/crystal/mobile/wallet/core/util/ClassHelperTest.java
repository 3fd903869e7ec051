/*
 * Checks that ClassHelper.getObject can build a handler whose only constructor takes a Context
 * when it is given the application object. The application's runtime class is a subclass of
 * Context, not Context itself.
 */
package crystal.mobile.wallet.core.util;

import static org.junit.Assert.assertSame;

import android.content.Context;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import crystal.mobile.wallet.fcm.FcmMessageHandler;

@RunWith(RobolectricTestRunner.class)
public class ClassHelperTest {

    /**
     * Smallest concrete subclass; processFcm does nothing because only construction is under test.
     */
    public static class Handler extends FcmMessageHandler {
        public Handler(Context context) {
            super(context);
        }

        @Override
        public void processFcm(String type, Bundle bundle, Object parsedObject) {
        }
    }

    /** Push handlers are built from the application, whose class is not the declared Context. */
    @Test
    public void buildsObjectThroughSupertypeConstructor() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Handler handler = (Handler) ClassHelper.getObject(Handler.class, app);
        // Getting back the same instance shows the application itself was passed through to the
        // constructor.
        assertSame(app, handler.getBaseContext());
    }
}
