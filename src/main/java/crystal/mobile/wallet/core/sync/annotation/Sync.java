/*
 * Runtime-visible type annotation that ties a class to a sync ID, the SyncHelper subclass to use,
 * the web service class and the method to call. Unless set, requests are not secure and repeat
 * every DEFAULT_SYNC_EVERY.
 */
package crystal.mobile.wallet.core.sync.annotation;

import static crystal.mobile.wallet.core.util.Constants.DEFAULT_SYNC_EVERY;

import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.web.BaseWebService;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Sync {
    public String syncID();

    public Class<? extends SyncHelper> syncHelper();

    public Class<? extends BaseWebService> webService();

    public String methodName();

    public boolean isSecure() default false;

    /**
     * Defaults to 15 * 60 * 1000 = 900000 milliseconds, that is 15 minutes.
     */
    public long syncEvery() default DEFAULT_SYNC_EVERY;
}
