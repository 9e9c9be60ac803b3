// Stand-in for the host's ResultSetHandler: turns a query's ResultSet into a value; may throw SQLException.
package kd.bos.db;

import java.sql.ResultSet;
import java.sql.SQLException;

@FunctionalInterface
public interface ResultSetHandler<T> {
    T handle(ResultSet rs) throws SQLException;
}
