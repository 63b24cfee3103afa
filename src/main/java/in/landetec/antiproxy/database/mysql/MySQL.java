/*
 * Points the Hikari config at a MySQL server when built; connect then opens a pool from that
 * config and keeps one connection from it.
 */
package in.landetec.antiproxy.database.mysql;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import in.landetec.antiproxy.database.DatabaseType;
import in.landetec.antiproxy.database.SQLDatabase;

public class MySQL extends SQLDatabase {

    public MySQL(HikariConfig config, String host, int port, String database, String username, String password, String params) {
        super(DatabaseType.MYSQL, config);
        config.setJdbcUrl("jdbc:mysql://" + host + ":" + port + "/" + database + (params == null || params.isEmpty() ? "" : "?" + params));
        config.setUsername(username);
        config.setPassword(password);
    }

    @Override
    public void connect() throws Exception {
        dataSource = new HikariDataSource(config);
        connection = dataSource.getConnection();
    }
}
