/*
 * Sets up an H2 file database in MySQL compatibility mode on the inherited HikariConfig; connect
 * builds a pool from that config and keeps one connection from it in the inherited fields.
 */
package in.landetec.antiproxy.database.h2;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import in.landetec.antiproxy.database.DatabaseType;
import in.landetec.antiproxy.database.SQLDatabase;

import java.io.File;

public class H2 extends SQLDatabase {

    public H2(File file) {
        super(DatabaseType.H2, new HikariConfig());
        // MySQL mode runs the plug-in's MySQL statements unchanged
        config.setDriverClassName("org.h2.Driver");
        // H2 adds its own file suffix to this path.
        config.setJdbcUrl("jdbc:h2:" + file.getAbsolutePath() + ";MODE=MySQL;DATABASE_TO_LOWER=TRUE");
    }

    @Override
    public void connect() throws Exception {
        dataSource = new HikariDataSource(config);
        connection = dataSource.getConnection();
    }
}
