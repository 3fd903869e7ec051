package crystal.mobile.wallet.core.db.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a class to the table name in the data set dataSet. With autoIncrementID the database
 * assigns the IsID value; without it the IsID value from the object is the row key.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    public String name();

    public Class<?> dataSet();

    /**
     * The data-set version that (re)introduced the table.
     */
    public int version();

    public boolean autoIncrementID();
}
