/*
 * Marks a type, through an annotation read at runtime, with a preference key and a value class
 * that defaults to String.
 */
package crystal.mobile.wallet.core.web.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface GetPreference {
    String key();
    Class<?> type() default String.class;
}
