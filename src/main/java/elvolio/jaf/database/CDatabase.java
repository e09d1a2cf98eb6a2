package elvolio.jaf.database;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import elvolio.jaf.common.ILogger;

/**
 * A data source found by its JNDI name, and the one connection that the queries, statements and calls
 * made from it share, so that they commit or roll back together.
 */
public class CDatabase implements ILogger {

	private String dataSourceName;
	private DataSource dataSource;
	private Connection connection;

	public CDatabase() {
	}

	/**
	 * Looks the name up in JNDI, as java:comp/env/name first and then as it is.
	 */
	public void setDataSource(String name) {
		dataSourceName = name;
		dataSource = null;
		try {
			InitialContext ctx = new InitialContext();
			try {
				dataSource = (DataSource) ctx.lookup("java:comp/env/" + name);
			} catch (NamingException e) {
				dataSource = (DataSource) ctx.lookup(name);
			}
		} catch (NamingException e) {
			log.error("[CDatabase] data source not found: " + name);
		}
	}

	/**
	 * The shared connection, opened on first use.
	 */
	public Connection getConnection() throws SQLException {
		if (connection == null || connection.isClosed()) {
			if (dataSource == null) {
				throw new SQLException("Data source not found: " + dataSourceName);
			}
			connection = dataSource.getConnection();
		}
		return connection;
	}

	/**
	 * ORACLE, DB2, MSSQL, INFORMIX, or the database's own product name.
	 */
	public String getVendor() {
		String name;
		try {
			name = getConnection().getMetaData().getDatabaseProductName();
		} catch (SQLException e) {
			return "";
		}
		String upper = name.toUpperCase();
		if (upper.indexOf("ORACLE") > -1) {
			return "ORACLE";
		} else if (upper.indexOf("DB2") > -1) {
			return "DB2";
		} else if (upper.indexOf("SQL SERVER") > -1) {
			return "MSSQL";
		} else if (upper.indexOf("INFORMIX") > -1) {
			return "INFORMIX";
		}
		return name;
	}

	public IQuery createQuery() {
		return new CQuery(this);
	}

	public IStatement createStatement() {
		return new CStatement(this);
	}

	public IPrepareCall createPrepareCall() {
		return new CPrepareCall(this);
	}

	public void close() {
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				log.error("[CDatabase] close: " + e.getMessage());
			}
			connection = null;
		}
	}
}
