/*
 * Drives the app's start and login screens through AppTestSupport, which owns the HR server
 * replacement and the Robolectric application, and starts LoginActivity, submits addresses and
 * credentials and waits for started activities. Each test gets a new support object in setUp and
 * stops it in tearDown. The tests cover the start screen, checks on the server address and company
 * loading, a wrong or right login, an expired password, a stored login across restarts and the
 * help mail. dialogMessage and loadModules read outcomes: the text of the alert now showing, or
 * the modules call's response or error code.
 */
package crystal.mobile.wallet.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import crystal.mobile.wallet.AppTestSupport;
import crystal.mobile.wallet.CoreAppApplication;
import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.ApiModuleModel;
import crystal.mobile.wallet.beans.CompanyItemModel;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.WalletHRServiceClient;
import crystal.mobile.wallet.core.beans.SyncResponse;
import crystal.mobile.wallet.core.web.LoginService;
import crystal.mobile.wallet.service.ApiService;
import crystal.mobile.wallet.service.CoreAppLoginService;
import crystal.mobile.wallet.sync.SyncUtil;
import crystal.mobile.wallet.ui.activities.DashboardActivity;
import crystal.mobile.wallet.ui.activities.LoginActivity;
import crystal.mobile.wallet.ui.fragments.CompanyInfoFragment;
import crystal.mobile.wallet.ui.fragments.LoginFragment;
import crystal.mobile.wallet.ui.fragments.PasswordResetFragment;
import crystal.mobile.wallet.ui.fragments.ServerLoginFragment;

import java.net.ServerSocket;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The app's start, server address, login and the login screen's help, against the HR server replacement. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * The support object, not the Application itself; its app field holds the Application.
     */
    private AppTestSupport app;

    @Before
    public void setUp() throws Exception {
        app = new AppTestSupport();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    @Test
    public void startShowsServerAddressScreenAndCompanyInfo() throws Exception {
        LoginActivity activity = app.start();
        assertTrue(app.app instanceof CoreAppApplication);
        // The application's client must already be connected to WalletHRService when the first
        // screen appears.
        assertTrue(WalletHRServiceClient.getInstance(app.app).isServiceConnected());
        assertTrue(AppTestSupport.screen(activity) instanceof ServerLoginFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_company_info) instanceof CompanyInfoFragment);
        assertNotNull(activity.findViewById(R.id.tv_company_info_title));
    }

    @Test
    public void serverAddressLoadsCompanies() throws Exception {
        LoginActivity activity = app.start();
        // An empty address is refused locally with a dialog before any request is sent.
        app.connect(activity, "");
        assertEquals(activity.getString(R.string.url_cant_be_empty), dialogMessage());
        int closed;
        // Opening and closing a socket on a free port gives a port with nothing listening, so the
        // next connect is expected to end in the host-not-available dialog.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        app.connect(activity, "http://127.0.0.1:" + closed);
        AppTestSupport.await(() -> activity.getString(R.string.REQUEST_HOST_NOT_AVAILABLE).equals(dialogMessage()));
        assertTrue(AppTestSupport.screen(activity) instanceof ServerLoginFragment);

        // The server's real address moves the screen on to login, stores the base URL and loads
        // the one company into the spinner.
        app.connect(activity, app.url());
        AppTestSupport.await(() -> AppTestSupport.screen(activity) instanceof LoginFragment);
        assertEquals(app.url(), CoreAppLoginService.getSingleton().getBaseURL());
        List<CompanyItemModel> companies = WalletDatabase.getHelper(activity).getTableHelper(CompanyItemModel.class).getList(null, null, null, null);
        assertEquals(1, companies.size());
        Spinner spinner = activity.findViewById(R.id.spn_company_names);
        assertEquals(companies.get(0).getCompanyId(), ((CompanyItemModel) spinner.getSelectedItem()).getCompanyId());
    }

    @Test
    public void logInOpensDashboard() throws Exception {
        LoginActivity activity = app.toLoginScreen();

        // A wrong password shows the server's error text in a dialog.
        app.logIn(activity, "asha", "wrong");
        AppTestSupport.await(() -> dialogMessage() != null);
        assertEquals("Invalid username or password", dialogMessage());

        app.logIn(activity, "asha", "asha123");
        AppTestSupport.awaitStarted(DashboardActivity.class);
        CoreAppLoginService login = CoreAppLoginService.getSingleton();
        assertEquals("asha", login.getUsername());
        assertEquals("asha123", login.getPassword());
        assertEquals(Integer.valueOf(1001), login.getUserId());
        // A successful login leaves exactly one sync account and synced modules.
        assertEquals(1, AccountManager.get(activity).getAccountsByType(SyncUtil.ACCOUNT_TYPE).length);
        assertTrue(WalletDatabase.getHelper(activity).getTableHelper(ApiModuleModel.class).getList(null, null, null, null).size() > 0);
    }

    @Test
    @Config(qualifiers = "h800dp") // a screen on which the login form leaves its container's lower part empty
    public void expiredPasswordIsChangedBeforeTheDashboard() throws Exception {
        LoginActivity activity = app.toLoginScreen();
        app.logIn(activity, "kiran", "kiran123");
        // This user's password is expired, so login stops at the reset form.
        AppTestSupport.await(() -> AppTestSupport.screen(activity) instanceof PasswordResetFragment);
        // the reset form lies over the login form: on top, as high as their container, opaque, and it takes the touches
        View reset = AppTestSupport.screen(activity).getView();
        ViewGroup container = activity.findViewById(R.id.fl_authLoginContainer);
        // Sizes are compared only once the reset view has been laid out.
        AppTestSupport.await(() -> reset.getHeight() > 0);
        // Being the container's last child means it is drawn above the login form.
        assertEquals(reset, container.getChildAt(container.getChildCount() - 1));
        assertEquals(container.getHeight(), reset.getHeight());
        assertEquals(PixelFormat.OPAQUE, reset.getBackground().getOpacity());
        assertTrue(reset.isClickable());
        ((TextView) activity.findViewById(R.id.et_old_password)).setText("kiran123");
        ((TextView) activity.findViewById(R.id.et_new_passoword)).setText("kiran456");
        ((TextView) activity.findViewById(R.id.et_confirm_password)).setText("kiran456");
        activity.findViewById(R.id.btn_reset).performClick();
        AppTestSupport.awaitStarted(DashboardActivity.class);
        // After the reset, the stored password is the new one and no longer marked expired.
        assertEquals("kiran456", CoreAppLoginService.getSingleton().getPassword());
        assertFalse(CoreAppLoginService.getSingleton().isPasswordExpired());
    }

    @Test
    public void storedLoginGoesStraightOnAndRenewsItsSession() throws Exception {
        // A stored login is set up without going through the screens.
        app.logIn("asha", "asha123");
        restart();
        // With a fresh login service and no server sessions, the modules call still succeeds, so
        // the stored credentials renewed the session.
        assertEquals(SyncResponse.class, loadModules().getClass());
        assertNotNull(CoreAppLoginService.getSingleton().getSessionInfo());

        // The password was changed elsewhere: the silent login is refused and the next start asks for it.
        app.server.find("people", "UserName", "asha").addProperty("Password", "changed");
        restart();
        // The modules call now ends with error code -7 instead of a response.
        assertEquals(-7, loadModules());
        LoginActivity activity = app.start();
        assertTrue(AppTestSupport.screen(activity) instanceof LoginFragment);
        TextView user = activity.findViewById(R.id.et_username);
        assertEquals("asha", user.getText().toString());
        // The next start shows the login form with the user name filled in and locked.
        assertFalse(user.isEnabled());
    }

    /** A later start: the session cookies were in memory only, and the server has ended its sessions. */
    private void restart() throws Exception {
        // A new login service drops the cookies the old one kept, and dropSessions ends the
        // sessions on the server; the start is then expected to reach the dashboard.
        LoginService.setInstance(new CoreAppLoginService(app.app));
        app.server.dropSessions();
        app.start();
        AppTestSupport.awaitStarted(DashboardActivity.class);
    }

    /** The modules call (secure) gives its SyncResponse or its error code. */
    private Object loadModules() throws Exception {
        // The slot holds either the SyncResponse or the boxed error code, and the wait ends on
        // either outcome.
        Object[] result = new Object[1];
        new ApiService(app.app).getModules(new RequestListener<SyncResponse>() {
            @Override
            public void onSuccess(String message, SyncResponse response) {
                result[0] = response;
            }

            @Override
            public void onError(String message, int code) {
                result[0] = code;
            }
        });
        AppTestSupport.await(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void loginHelpMailsTheLogs() throws Exception {
        LoginActivity activity = app.start();
        activity.findViewById(R.id.login_cannot_access_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The mail arrives wrapped in a chooser intent, so the chooser is awaited and the mail
        // read from its EXTRA_INTENT.
        Intent mail = AppTestSupport.awaitStarted(i -> Intent.ACTION_CHOOSER.equals(i.getAction())).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("Error Log", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail carries a single attached stream.
        assertEquals(1, mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    private static String dialogMessage() {
        // Idling first lets a dialog posted to the main looper appear before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The result is null unless the latest dialog is an AppCompat alert that is showing, so
        // callers can poll until the message appears.
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing())
            return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
