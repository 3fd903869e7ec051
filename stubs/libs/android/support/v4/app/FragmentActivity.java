// Compile-time stand-in for the Android support library's FragmentActivity, written for this app so that Glide 3.7.0's with(..) overloads resolve.
package android.support.v4.app;

import android.app.Activity;

/**
 * Only its name is needed: Glide 3.7.0 declares Glide.with(android.support.v4.app.FragmentActivity)
 * and tests contexts with instanceof against it. The app's activities are not of this type, so
 * Glide treats them as plain activities.
 */
public class FragmentActivity extends Activity {
}
