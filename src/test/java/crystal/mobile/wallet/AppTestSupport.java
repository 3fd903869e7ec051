package crystal.mobile.wallet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import crystal.mobile.wallet.core.WalletHRServiceClient;
import crystal.mobile.wallet.core.web.LocalServer;
import crystal.mobile.wallet.ui.activities.DashboardActivity;
import crystal.mobile.wallet.ui.activities.LoginActivity;
import crystal.mobile.wallet.ui.fragments.LoginFragment;

import hrserver.HrServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Shared fixture for tests that run the app: the HR server replacement on a free port of
 * 127.0.0.1, the app started from its launcher with its own WalletHRService bound, and the
 * first screens driven as a user would.
 */
public class AppTestSupport {
    public final HrServer server;
    public final Application app = RuntimeEnvironment.getApplication();

    public AppTestSupport() throws IOException {
        server = new HrServer().start(0);
    }

    /** The address the user types. */
    public String url() {
        return "http://127.0.0.1:" + server.getPort();
    }

    /**
     * Launches LoginActivity as the launcher does. The host's part of the binding: a bind to
     * WalletHRService gets the binder of the real service.
     */
    public LoginActivity start() throws Exception {
        // The binding the application asked for at its start is delivered first (without a binder).
        shadowOf(Looper.getMainLooper()).idle();
        ComponentName name = new ComponentName(app, WalletHRService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name,
                Robolectric.buildService(WalletHRService.class).create().get().onBind(null));
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return controller.get();
    }

    /** Types the server address and presses Connect. */
    public void connect(LoginActivity activity, String address) throws Exception {
        ((TextView) activity.findViewById(R.id.et_server_url)).setText(address);
        activity.findViewById(R.id.btn_connect).performClick();
    }

    /** Leaves the company the list shows first, types user name and password and presses Login. */
    public void logIn(LoginActivity activity, String user, String password) {
        ((TextView) activity.findViewById(R.id.et_username)).setText(user);
        ((TextView) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
    }

    /** Starts the app and connects to the server: the login screen with the companies. */
    public LoginActivity toLoginScreen() throws Exception {
        LoginActivity activity = start();
        connect(activity, url());
        await(() -> screen(activity) instanceof LoginFragment);
        return activity;
    }

    /** Starts the app, connects and logs in (see stubs/hr-server/README.md for the users); returns once the dashboard is started. */
    public LoginActivity logIn(String user, String password) throws Exception {
        LoginActivity activity = toLoginScreen();
        logIn(activity, user, password);
        awaitStarted(DashboardActivity.class);
        return activity;
    }

    /** The fragment shown in the login container. */
    public static Fragment screen(LoginActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_authLoginContainer);
    }

    /** Runs the main looper, where replies are delivered, until done() holds. */
    public static void await(Callable<Boolean> done) throws Exception {
        LocalServer.await(done);
    }

    /** Waits until the app starts an activity the intent of which passes which, and returns that intent. */
    public static Intent awaitStarted(Predicate<Intent> which) throws Exception {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null && which.test(next[0]));
        return next[0];
    }

    /** Waits until the app starts the given activity. */
    public static Intent awaitStarted(Class<?> activity) throws Exception {
        return awaitStarted(i -> i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName()));
    }

    /** Taps the notification as the user does, the app not running: the screen then on top of the dashboard, shown with a height. */
    public static Fragment tap(Notification notification) throws Exception {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        Fragment[] top = new Fragment[1];
        await(() -> (top[0] = dashboard.getSupportFragmentManager().findFragmentById(R.id.mainContainer)) != null
                && top[0].getView() != null && top[0].getView().isShown() && top[0].getView().getHeight() > 0);
        return top[0];
    }

    /** A GPS fix, as the fused provider stand-in reads it. */
    public static void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(15f);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stops the server and forgets the process-wide service client, which holds this test's application. */
    public void stop() throws Exception {
        server.stop();
        Field singleton = WalletHRServiceClient.class.getDeclaredField("_singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }
}
