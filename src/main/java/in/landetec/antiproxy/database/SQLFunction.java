/*
 * Mapping from T to R like Function, except that apply may throw SQLException.
 */
package in.landetec.antiproxy.database;

import java.sql.SQLException;

public interface SQLFunction<T, R> {

    R apply(T t) throws SQLException;

}
