/*
 * Callback with one no-argument method that reports a successful operation.
 */
package crystal.mobile.wallet.ui;

public interface SuccessListener {
    void onSuccess();
}
