// Compile-time stand-in for the Android support library's Fragment, written for this app so that Glide 3.7.0's with(..) overloads resolve.
package android.support.v4.app;

/**
 * Only its name is needed: Glide 3.7.0 declares Glide.with(android.support.v4.app.Fragment).
 * The app has no support-library fragments, so Glide never receives one of these.
 */
public class Fragment {
}
