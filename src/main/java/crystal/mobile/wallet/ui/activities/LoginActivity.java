/*
 * Entry screen that waits for the wallet service connection. It then sends a user with a valid
 * session to the dashboard, or shows the login layout with a company panel and one login fragment.
 * onCreate asks WalletHRServiceClient to connect and, until the connection is up, shows a loading
 * layout and polls every 500 ms on a Handler; onDestroy drops any pending polls. continueUI picks
 * the fragment from CoreAppLoginService state and from whether the local company table has rows. A
 * version check that wipes preferences and every table is also defined here.
 */
package crystal.mobile.wallet.ui.activities;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.CompanyItemModel;
import crystal.mobile.wallet.beans.WalletDatabase;
import crystal.mobile.wallet.core.WalletHRServiceClient;
import crystal.mobile.wallet.core.db.DataSetHelper;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.PreferenceHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.service.CoreAppLoginService;
import crystal.mobile.wallet.ui.HelperUtils;
import crystal.mobile.wallet.ui.fragments.CompanyInfoFragment;
import crystal.mobile.wallet.ui.fragments.LoginFragment;
import crystal.mobile.wallet.ui.fragments.LoginHelpDialogFragment;
import crystal.mobile.wallet.ui.fragments.PasswordResetFragment;
import crystal.mobile.wallet.ui.fragments.ServerLoginFragment;
import crystal.mobile.wallet.ui.fragments.SettingsFragment;

import java.util.List;

/**
 * This class is to login with the crystal server
 * the login will be handled by @{@link LoginFragment}
 * if user is logged in already this screen will be evicted and the app will go
 * to @{@link DashboardActivity}
 *
 */
public class LoginActivity extends AppCompatActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Preference key holding the versionName stored by the last data reset in resetDataIfNewVersion.
     */
    public static final String VERSION_NUMBER = "APP_VERSION_NUMBER";

    /**
     * Created in onCreate on the main thread; it carries the 500 ms polling posts and is cleared
     * in onDestroy.
     */
    private Handler UIThread;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        UIThread = new Handler();
        // A caller can pass EXIT_APP=true to close this screen at once, with no service connection
        // and no layout.
        if (getIntent().getBooleanExtra("EXIT_APP", false)) {
            finish();
            return;
        }
        if (WalletHRServiceClient.getInstance(this).isServiceConnected())
            continueUI();
        else {
            // The loading layout stays up until waitForServiceToStart sees a connection and
            // continueUI replaces it.
            setContentView(R.layout.loading);
            WalletHRServiceClient.getInstance(this).connectIfNot(true);
            waitForServiceToStart();
        }

    }

    /**
     * Rechecks the connection and re-posts itself every 500 ms until it is connected; the number
     * of attempts has no upper limit.
     */
    private void waitForServiceToStart() {
        if (WalletHRServiceClient.getInstance(this).isServiceConnected())
            continueUI();
        else
            UIThread.postDelayed(new Runnable() {
                @Override
                public void run() {
                    waitForServiceToStart();
                }
            }, 500);
    }

    @Override
    protected void onDestroy() {
        // Removes queued polls so waitForServiceToStart cannot run continueUI on a destroyed
        // activity.
        UIThread.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void continueUI() {

        boolean isExpired = CoreAppLoginService.getSingleton().isPasswordExpired();
        boolean isSessionExpired = CoreAppLoginService.getSingleton().isRequiredLogin();
        // The dashboard opens only when all four hold: logged in, no forced re-login, the settings
        // do not ask for a password, and the password has not expired. If any one fails, the login
        // layout is built instead.
        if (alreadyLoggedIn() && !isSessionExpired && !SettingsFragment.askPassword(this) && !isExpired) {
            HelperUtils.gotoDashboardScreen(this);
            return;
        }

        setContentView(R.layout.activity_login);

        appTitle = findViewById(R.id.tv_app_title_label);

        Typeface
                .createFromAsset(getAssets(), "fonts/RibbonsAndBanners.ttf");

        mCannotAccess = (TextView) findViewById(R.id.login_cannot_access_text);
        if (mCannotAccess != null)
            mCannotAccess.setOnClickListener(mCannotLoginClickListener);

        try {
            // The company panel is added on every path. commitAllowingStateLoss lets the
            // transaction go through even after the state has been saved.
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_up_bottom, R.anim.slide_down_bottom)
                    .add(R.id.fl_company_info, new CompanyInfoFragment()).commitAllowingStateLoss();

            // Without a base URL or stored companies, the server login is shown. Otherwise, a
            // forced re-login or password prompt shows the reset screen when the password has
            // expired, and LoginFragment(true) when it has not. In all other cases
            // LoginFragment(false) is shown. For example, an expired password with a valid session
            // and no prompt still gets LoginFragment(false).
            if (CoreAppLoginService.getSingleton().hasBaseUrl() && hasCompanies()) {
                if (isSessionExpired || SettingsFragment.askPassword(this))
                    if (isExpired)
                        getSupportFragmentManager().beginTransaction()
                                .add(R.id.fl_authLoginContainer, PasswordResetFragment.getPasswordResetFragment())
                                .commitAllowingStateLoss();
                    else
                        getSupportFragmentManager().beginTransaction()
                                .add(R.id.fl_authLoginContainer, LoginFragment.getLoginFragment(true))
                                .commitAllowingStateLoss();
                else
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.fl_authLoginContainer, LoginFragment.getLoginFragment(false))
                            .commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fl_authLoginContainer, new ServerLoginFragment())
                        .commitAllowingStateLoss();
            }
        } catch (Exception e) {
            // A failed transaction is only logged, so the screen can be left without its login
            // fragment.
            CrystalLog.e(TAG, "Fragment transaction failed", e);
        }
    }

    private boolean alreadyLoggedIn() {
        return CoreAppLoginService.getSingleton().isLoggedIn();
    }

    private TextView appTitle, mCannotAccess;

    /**
     * Tapping the "cannot access" text opens the help dialog under the tag "helpDialog".
     */
    private View.OnClickListener mCannotLoginClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showHelpDialog();
        }
    };

    private void showHelpDialog() {
        LoginHelpDialogFragment dialogFragment = new LoginHelpDialogFragment();
        dialogFragment.show(getSupportFragmentManager(), "helpDialog");
    }

    /**
     * Compares the installed versionName with the stored one. When the stored value is missing or
     * differs, it clears the default shared preferences, empties the tables, and then writes the
     * current version, so the reset runs once for each version change.
     */
    private void resetDataIfNewVersion() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            String currentVersionNum = pInfo.versionName;
            String savedVersionNum = PreferenceHelper.getPreference(LoginActivity.this, VERSION_NUMBER);
            if (StringUtil.isNullOrEmpty(savedVersionNum) || !(currentVersionNum.equals(savedVersionNum))) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
                settings.edit().clear().commit();
                resetDatabase();
                PreferenceHelper.setPreference(this, VERSION_NUMBER, currentVersionNum);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used to clear all tables
     */
    private void resetDatabase() {
        // Runs once for each class listed in WalletDatabase.TABLES.
        for (Class clazz : WalletDatabase.TABLES) {
            WalletDatabase.getHelper(this).getTableHelper(clazz).delete(null, null, null);
        }
    }

    /**
     * True only when the company table returns a non-empty list; any exception counts as no
     * companies. The finally block closes the helper on every return path.
     */
    private boolean hasCompanies() {
        DataSetHelper<WalletDatabase> helper = null;
        try {
            helper = WalletDatabase.getHelper(this);
            List<CompanyItemModel> list = helper.getTableHelper(CompanyItemModel.class).getList(null, null, null, null);
            return list != null && list.size() > 0;
        } catch (Exception e) {
            CrystalLog.d(TAG, "Companies list is empty");
            return false;
        } finally {
            if (helper != null)
                helper.close();
        }
    }
}
