package crystal.mobile.wallet.core.db.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a data-set class: name is the SQLite file, version the schema version. The class lists its
 * tables in a public static TABLES array.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DataSet {
    public String name();

    public int version();
}
