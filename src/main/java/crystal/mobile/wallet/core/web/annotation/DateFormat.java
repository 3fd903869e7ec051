/*
 * Marks a field, through an annotation read at runtime, with a date pattern that defaults to
 * day/month/year.
 */
package crystal.mobile.wallet.core.web.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface DateFormat{
    String format() default "dd/MM/yyyy";
}
