/*
 * Runtime-visible type annotation naming the column that flags rows to send;
 * TwoWaySyncServiceHelper selects rows where that column equals 1, using "toSync" when unset.
 */
package crystal.mobile.wallet.core.sync.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface TwoWaySync {
    public String toSyncColumn() default "toSync";
}
