/*
 * Base for storage back ends: holds the subclass's DatabaseType and leaves connect, disconnect and
 * isConnected to it.
 */
package in.landetec.antiproxy.database;

public abstract class Database {

    protected final DatabaseType type;

    public Database(DatabaseType type) {
        this.type = type;
    }

    public abstract void connect() throws Exception;

    public abstract void disconnect() throws Exception;

    public abstract boolean isConnected();
}
