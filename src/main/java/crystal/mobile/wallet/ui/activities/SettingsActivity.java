package crystal.mobile.wallet.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import crystal.mobile.wallet.ui.fragments.SettingsFragment;

/**
 * Opened from the drawer's settings item; shows SettingsFragment, a framework PreferenceFragment,
 * as the whole screen.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
