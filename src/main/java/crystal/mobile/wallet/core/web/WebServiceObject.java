package crystal.mobile.wallet.core.web;

/**
 * Marker interface for web service objects.
 */
public interface WebServiceObject {

}
