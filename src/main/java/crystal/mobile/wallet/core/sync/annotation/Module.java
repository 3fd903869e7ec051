/*
 * Runtime-visible type annotation giving a class a module identifier and whether it syncs by
 * default; neither value has a default.
 */
package crystal.mobile.wallet.core.sync.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Module {
    public String moduleId();

    public boolean defaultSync();
}
