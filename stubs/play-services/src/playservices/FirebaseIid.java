// Stand-in for Firebase Instance ID (the token service of Firebase Cloud Messaging, a cloud service), for Robolectric tests: a shadow of FirebaseInstanceId that makes the id and token on the device.
package playservices;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;

/**
 * The library asks Firebase's servers for the token of an instance of the app; here the one
 * instance gets a fresh random id, and its token is that id followed by a random key, as the
 * service's tokens are. A test lists the shadow in {@code @Config(shadows = ...)}.
 */
@Implements(FirebaseInstanceId.class)
public class FirebaseIid {
    private static FirebaseInstanceId instance;
    private final String id = UUID.randomUUID().toString();
    private final String token = id + ":" + UUID.randomUUID().toString().replace("-", "");

    @Implementation
    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = Shadow.newInstanceOf(FirebaseInstanceId.class);
        return instance;
    }

    @Implementation
    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(new InstanceIdResult() {
            public String getId() { return id; }
            public String getToken() { return token; }
        });
    }

    @Implementation
    public String getToken() {
        return token;
    }

    @Resetter
    public static synchronized void reset() {
        instance = null;
    }
}
