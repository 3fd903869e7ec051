/*
 * Callback that reports either a typed result or an integer error code.
 */
package crystal.mobile.wallet.core;

public interface RequestListener<T> {
	void onSuccess(String command, T result);
	void onError(String command, int code);
}
