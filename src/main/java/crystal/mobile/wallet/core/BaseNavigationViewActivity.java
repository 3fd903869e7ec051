/*
 * Base for the navigation-drawer screen. It lays out the drawer, toolbar and navigation view,
 * hands menu setup to the subclass, and swaps fragments into mainContainer while setting the
 * toolbar title to the fragment's title. withBack decides whether each swap goes on the back
 * stack.
 */
package crystal.mobile.wallet.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.splitcompat.SplitCompat;

import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.StringUtil;

public abstract class BaseNavigationViewActivity extends BaseSplitActivity {
    /**
     * Static, so it keeps counting across activity instances; it keeps each back stack name
     * unique.
     */
    public static long fragmentCounter = 0;
    private static final String TAG = "BaseNavigationViewActivity";
    public ActionBarDrawerToggle toggle;
    public boolean withBack = false;
    public DrawerLayout drawer;
    public Toolbar toolbar;
    public NavigationView navigationView;
    public Fragment currentFragment;
    public AppCompatSpinner spinner;
    LinearLayout lay_view_pager;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Lets this activity load code and resources from feature splits installed after launch.
        SplitCompat.install(BaseNavigationViewActivity.this);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawer = findViewById(R.id.drawer_layout);
        toolbar = findViewById(R.id.toolbar);
        navigationView = findViewById(R.id.nav_view);
        // Runs before setSupportActionBar, so the subclass's menu setup cannot use the support
        // action bar yet.
        setNavigationViewMenu();
        spinner = findViewById(R.id.spinner);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Dashboard");
        // The toggle ties the toolbar's drawer icon to the drawer, and syncState sets the icon to
        // match the drawer's current open or closed state.
        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // A null tint keeps each menu icon's own colours.
        navigationView.setItemIconTintList(null);
        lay_view_pager = findViewById(R.id.lay_view_pager);
        lay_view_pager.setVisibility(View.GONE);
    }

    /**
     * Returns true without inflating anything, so the options menu has no items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the home entry checked each time the activity resumes, whatever was checked
        // before.
        navigationView.setCheckedItem(R.id.home);
    }

    private void startActivity(Class<?> cls) {
        Intent intent = new Intent(BaseNavigationViewActivity.this, cls);
        startActivity(intent);
    }

    public abstract void setNavigationViewMenu();

    public void showFragment(Fragment fragment, String title) {
        // Returning early while finishing avoids committing into an activity that is being torn
        // down.
        try {
            if (isFinishing())
                return;

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The title also serves as the fragment tag, so the fragment can later be found by
            // that title.
            transaction.replace(R.id.mainContainer, fragment, title);
            currentFragment = fragment;
            if (!StringUtil.isNullOrEmpty(title)) {
                transaction.setBreadCrumbTitle(title);
                getSupportActionBar().setTitle(title);

            }
            if (withBack) {
                // Example: with the counter at 3 the entry name is "fragment_", then the class
                // text, then "_3", and the counter becomes 4.
                transaction.addToBackStack("fragment_" + fragment.getClass() + "_" + fragmentCounter++);
            }
            // Allows the commit after onSaveInstanceState instead of throwing; the change may then
            // be lost if the activity is restored.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            CrystalLog.e(TAG, "Fragment Commit Failed", e);
        }
    }

}
