/*
 * Single-argument callback like Consumer, except that accept may throw the checked SQLException.
 */
package in.landetec.antiproxy.database;

import java.sql.SQLException;

public interface SQLConsumer<T> {

    void accept(T t) throws SQLException;

}
