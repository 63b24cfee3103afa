/*
 * Wraps a HikariCP HikariConfig in a fluent builder. Each setter forwards one value to the wrapped
 * config and returns the same builder, so calls can be chained before build hands the config back.
 * createDefault starts from a keepalive time plus a set of driver-level data source properties for
 * statement caching, batch rewriting and session-state caching. Callers then add the data source
 * class, pool sizes and timeouts.
 */
package in.landetec.antiproxy.database.hikaricp;

import com.zaxxer.hikari.HikariConfig;

import java.util.Properties;

public class HikariConfigBuilder {

    /**
     * The keepalive value is in milliseconds, so 30000 means connections are kept alive every 30
     * seconds. The addProperty entries are string pairs passed through to the JDBC driver rather
     * than read by HikariCP itself.
     */
    public static HikariConfigBuilder createDefault() {
        return new HikariConfigBuilder()
                .setKeepAliveTime(30000)
                .addProperty("useLocalSessionState", "true")
                .addProperty("rewriteBatchedStatements", "true")
                .addProperty("cachePrepStmts", "true")
                .addProperty("prepStmtCacheSize", "250")
                .addProperty("prepStmtCacheSqlLimit", "2048")
                .addProperty("useServerPrepStmts", "true")
                .addProperty("cacheServerConfiguration", "true")
                .addProperty("elideSetAutoCommits", "true")
                .addProperty("cacheResultSetMetadata", "true")
                .addProperty("maintainTimeStats", "false")
                ;
    }

    /**
     * This single config is owned by the builder for its whole life, and every setter writes
     * straight into it.
     */
    private final HikariConfig config;

    public HikariConfigBuilder() {
        this.config = new HikariConfig();
    }

    public HikariConfigBuilder addProperty(String key, String value) {
        this.config.addDataSourceProperty(key, value);
        return this;
    }

    public HikariConfigBuilder setDataSourceClassName(String className) {
        this.config.setDataSourceClassName(className);
        return this;
    }

    public HikariConfigBuilder setProperty(Properties property) {
        this.config.setDataSourceProperties(property);
        return this;
    }

    public HikariConfigBuilder setAutoCommit(boolean value) {
        this.config.setAutoCommit(value);
        return this;
    }

    public HikariConfigBuilder setConnectionTimeout(long timeout) {
        this.config.setConnectionTimeout(timeout);
        return this;
    }

    public HikariConfigBuilder setIdleTimeout(long timeout) {
        this.config.setIdleTimeout(timeout);
        return this;
    }

    public HikariConfigBuilder setKeepAliveTime(long time) {
        this.config.setKeepaliveTime(time);
        return this;
    }

    public HikariConfigBuilder setMaxLifeTime(long time) {
        this.config.setMaxLifetime(time);
        return this;
    }

    public HikariConfigBuilder setConnectionTestQuery(String query) {
        this.config.setConnectionTestQuery(query);
        return this;
    }

    public HikariConfigBuilder setMinimumIdle(int minIdle) {
        this.config.setMinimumIdle(minIdle);
        return this;
    }

    public HikariConfigBuilder setMaximumPoolSize(int size) {
        this.config.setMaximumPoolSize(size);
        return this;
    }

    public HikariConfigBuilder setMetricRegistry(Object registry) {
        this.config.setMetricRegistry(registry);
        return this;
    }

    public HikariConfigBuilder setHealthCheckRegistry(Object registry) {
        this.config.setHealthCheckRegistry(registry);
        return this;
    }

    public HikariConfigBuilder setPoolName(String name) {
        this.config.setPoolName(name);
        return this;
    }

    /**
     * Returns the live config rather than a copy, so later setter calls on this builder still
     * change it; call this only once every setting is in place.
     */
    public HikariConfig build() {
        return this.config;
    }
}
