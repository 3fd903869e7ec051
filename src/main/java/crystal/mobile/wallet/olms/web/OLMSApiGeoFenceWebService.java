/*
 * Binds geo-fence calls to the OLMS module's ApiGeoFence service through the getModuleName and
 * getServiceName overrides, and holds the SyncGeoFences method name as a constant. The
 * one-argument constructor uses the shared LoginService instance, and the other takes one from the
 * caller.
 */
package crystal.mobile.wallet.olms.web;

import android.content.Context;

import crystal.mobile.wallet.core.web.LoginService;
import crystal.mobile.wallet.core.web.ModuleWebService;

public class OLMSApiGeoFenceWebService extends ModuleWebService {
    public static final String METHOD_GEO_FENCE = "SyncGeoFences";

    public static final String MODULE_NAME = "OLMS";
    public static final String SERVICE_NAME = "ApiGeoFence";

    public OLMSApiGeoFenceWebService(Context context) {
        super(context, LoginService.getInstance());
    }

    public OLMSApiGeoFenceWebService(Context context, LoginService login) {
        super(context, login);
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }
}
