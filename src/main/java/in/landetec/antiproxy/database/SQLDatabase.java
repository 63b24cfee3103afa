/*
 * Base class for pooled SQL backends. It holds a HikariConfig, a data source that this class never
 * assigns, and one cached Connection that getConnection revalidates or replaces. execute, query
 * and update each accept either SQL text with a parameter binder or a ready PreparedStatement.
 * Each has an Async twin that runs the blocking form on CompletableFuture's common pool, prints
 * any SQLException, and completes with false, null or 0 instead of failing. Most forms that
 * prepare their own statement close it. The exception is query(String, binder) and its async
 * wrappers, which hand back an open ResultSet.
 */
package in.landetec.antiproxy.database;

import com.google.common.base.Preconditions;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.CompletableFuture;

public abstract class SQLDatabase extends Database {

    protected final HikariConfig config;
    protected HikariDataSource dataSource;
    /**
     * Every call shares this one connection, so statements from concurrent async tasks all run on
     * the same Connection.
     */
    protected Connection connection;
    private final int retries = 5;

    public SQLDatabase(DatabaseType type, HikariConfig config) {
        super(type);
        this.config = config;
    }

    @Override
    public boolean isConnected() {
        try {
            // isValid(3) waits up to three seconds for the driver to answer, and any exception
            // counts as disconnected.
            return connection != null && !connection.isClosed() && connection.isValid(3);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * synchronized so that two threads cannot both replace the shared connection at once. An
     * SQLException from closing the old connection or from the pool uses up one of five tries. If
     * the pool fails five times in a row, the caller gets "Could not get connection after 5
     * tries!" with the last failure chained through setNextException.
     */
    public synchronized Connection getConnection() throws SQLException {
        int tries = 0;
        SQLException exception = null;
        // Reuse the current connection while valid, otherwise fetch a new one from the pool
        while (tries < retries) {
            try {
                if (!isConnected()) {
                    if (connection != null) {
                        // Closing a stale Hikari connection hands it back to the pool before a new
                        // one is borrowed.
                        connection.close();
                    }
                    connection = dataSource.getConnection();
                }
                return connection;
            } catch (SQLException e) {
                tries++;
                exception = e;
            }
        }
        SQLException throwable = new SQLException("Could not get connection after " + retries + " tries!");
        throwable.setNextException(exception);
        throw throwable;
    }

    @Override
    public void disconnect() throws Exception {
        // Calling this while not connected throws IllegalArgumentException, and the data source
        // then stays open.
        Preconditions.checkArgument(isConnected(), "Database is not connected!");
        connection.close();
        connection = null;
        dataSource.close();
    }

    public boolean execute(String query) throws SQLException {
        return execute(query, statement -> {
        });
    }

    public boolean execute(String query, SQLConsumer<PreparedStatement> use) throws SQLException {
        // try-with-resources closes the statement after it runs, but the shared connection stays
        // open for reuse.
        try (PreparedStatement statement = getConnection().prepareStatement(query)) {
            use.accept(statement);
            // Following JDBC, this is true when the first result is a ResultSet and false for an
            // update count or no result.
            return statement.execute();
        }
    }

    /**
     * The caller owns this statement, and it is not closed here.
     */
    public boolean execute(PreparedStatement statement) throws SQLException {
        return statement.execute();
    }

    public CompletableFuture<Boolean> executeAsync(String query) {
        return executeAsync(query, statement -> {});
    }

    public CompletableFuture<Boolean> executeAsync(String query, SQLConsumer<PreparedStatement> use) {
        // No executor is passed, so this runs on the common ForkJoinPool. An SQLException gives
        // false, but a runtime exception thrown from the binder completes the future
        // exceptionally.
        return CompletableFuture.supplyAsync(() -> {
            try {
                return execute(query, use);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return false;
        });
    }

    public CompletableFuture<Boolean> executeAsync(PreparedStatement statement) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                return execute(statement);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return false;
        });
    }

    public ResultSet query(String query) throws SQLException {
        return query(query, statement -> {
        });
    }

    public ResultSet query(String query, SQLConsumer<PreparedStatement> use) throws SQLException {
        PreparedStatement statement = getConnection().prepareStatement(query);
        use.accept(statement);
        // closeOnCompletion closes the statement when the returned ResultSet is closed, so the
        // caller has to close that ResultSet to release it.
        statement.closeOnCompletion();
        return statement.executeQuery();
    }

    public <R> R query(String query, SQLConsumer<PreparedStatement> use, SQLFunction<ResultSet, R> mapper) throws SQLException {
        try (PreparedStatement statement = getConnection().prepareStatement(query)) {
            use.accept(statement);
            // The mapper must read everything it needs before returning, because the ResultSet and
            // the statement are closed right after.
            try (ResultSet resultSet = statement.executeQuery()) {
                return mapper.apply(resultSet);
            }
        }
    }

    public ResultSet query(PreparedStatement statement) throws SQLException {
        return statement.executeQuery();
    }

    public <R> R query(PreparedStatement statement, SQLFunction<ResultSet, R> mapper) throws SQLException {
        try (ResultSet resultSet = statement.executeQuery()) {
            return mapper.apply(resultSet);
        }
    }

    public void query(String query, SQLConsumer<PreparedStatement> use, SQLConsumer<ResultSet> consumer) throws SQLException {
        try (PreparedStatement statement = getConnection().prepareStatement(query)) {
            use.accept(statement);
            try (ResultSet resultSet = statement.executeQuery()) {
                // The consumer gets the ResultSet only for the length of this call, after which it
                // and the statement are closed.
                consumer.accept(resultSet);
            }
        }
    }

    public void query(PreparedStatement statement, SQLConsumer<ResultSet> consumer) throws SQLException {
        try (ResultSet resultSet = statement.executeQuery()) {
            consumer.accept(resultSet);
        }
    }

    public CompletableFuture<ResultSet> queryAsync(String query) {
        return queryAsync(query, statement -> {
        });
    }

    public CompletableFuture<ResultSet> queryAsync(String query, SQLConsumer<PreparedStatement> use) {
        // On success the future holds an open ResultSet that the caller must close, and on
        // SQLException it holds null.
        return CompletableFuture.supplyAsync(() -> {
            try {
                return query(query, use);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return null;
        });
    }

    public <R> CompletableFuture<R> queryAsync(String query, SQLConsumer<PreparedStatement> use, SQLFunction<ResultSet, R> mapper) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                return query(query, use, mapper);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return null;
        });
    }

    public CompletableFuture<ResultSet> queryAsync(PreparedStatement statement) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                return query(statement);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return null;
        });
    }

    public <R> CompletableFuture<R> queryAsync(PreparedStatement statement, SQLFunction<ResultSet, R> mapper) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                return query(statement, mapper);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return null;
        });
    }

    public CompletableFuture<Void> queryAsync(String query, SQLConsumer<PreparedStatement> use, SQLConsumer<ResultSet> consumer) {
        // The future completes with null both on success and after a printed SQLException, so its
        // value does not show which happened.
        return CompletableFuture.supplyAsync(() -> {
            try {
                query(query, use, consumer);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return null;
        });
    }

    public CompletableFuture<Void> queryAsync(PreparedStatement statement, SQLConsumer<ResultSet> consumer) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                query(statement, consumer);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return null;
        });
    }

    public int update(String query) throws SQLException {
        return update(query, statement -> {
        });
    }

    public int update(String update, SQLConsumer<PreparedStatement> use) throws SQLException {
        try (PreparedStatement statement = getConnection().prepareStatement(update)) {
            use.accept(statement);
            // Returns the row count reported by executeUpdate.
            return statement.executeUpdate();
        }
    }

    public int update(PreparedStatement statement) throws SQLException {
        return statement.executeUpdate();
    }

    public CompletableFuture<Integer> updateAsync(String query) {
        return updateAsync(query, statement -> {
        });
    }

    public CompletableFuture<Integer> updateAsync(String query, SQLConsumer<PreparedStatement> use) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                return update(query, use);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // On failure the result is 0, which looks the same as an update that matched no rows.
            return 0;
        });
    }

    public CompletableFuture<Integer> updateAsync(PreparedStatement statement) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                return update(statement);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return 0;
        });
    }
}
