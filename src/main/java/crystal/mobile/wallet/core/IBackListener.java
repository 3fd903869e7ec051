/*
 * A single-method callback that answers a back press with a boolean.
 */
package crystal.mobile.wallet.core;

public interface IBackListener {

    boolean onBackPressed();

}
