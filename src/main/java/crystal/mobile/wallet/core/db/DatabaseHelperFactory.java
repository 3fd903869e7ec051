package crystal.mobile.wallet.core.db;

import android.content.Context;

import crystal.mobile.wallet.core.db.annotations.Database;
import crystal.mobile.wallet.core.db.annotations.Table;

/**
 * Gives the helper that stores a class: its table in its data set for Table, its own database for
 * Database.
 */
public class DatabaseHelperFactory {

    public static <T> IDatabaseHelper<T> createInstance(Context context, Class<T> cls) {
        Table table = cls.getAnnotation(Table.class);
        if (table != null) {
            return DataSetHelper.getTableHelper(context, table.dataSet(), cls);
        }
        if (cls.isAnnotationPresent(Database.class)) {
            return new DatabaseHelper<>(context, cls);
        }
        throw new IllegalArgumentException(cls.getName() + " carries neither Table nor Database");
    }
}
