package crystal.mobile.wallet.core;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the activities that host code from split modules. BaseNavigationViewActivity installs
 * SplitCompat in attachBaseContext.
 */
public abstract class BaseSplitActivity extends AppCompatActivity {
}
