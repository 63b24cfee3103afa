/*
 * Names three database kinds: MySQL, SQLite and H2.
 */
package in.landetec.antiproxy.database;

public enum DatabaseType {

    MYSQL,
    SQLITE,
    H2

}
