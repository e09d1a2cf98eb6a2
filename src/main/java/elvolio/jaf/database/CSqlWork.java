package elvolio.jaf.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import elvolio.jaf.lang.CINT;

/**
 * What a query, a statement and a call share: the connection of their CDatabase, the result set of the
 * last select, and the first error met since the last open or setSQL, which getDataSet then returns as an
 * error dataset and getINT as an error result.
 */
abstract class CSqlWork {

	protected final CDatabase database;
	protected Connection conn;
	protected Statement stmt;
	protected ResultSet rs;
	protected boolean autoCommit = true;
	protected boolean insensitive = true;
	protected SQLException error;
	protected CINT count;

	CSqlWork(CDatabase database) {
		this.database = database;
	}

	public void setAutoCommit(boolean autoCommit) {
		this.autoCommit = autoCommit;
	}

	public void open() {
		error = null;
		try {
			conn = database.getConnection();
			conn.setAutoCommit(autoCommit);
		} catch (SQLException e) {
			error = e;
		}
	}

	public CDatabase getDatabase() {
		return database;
	}

	/**
	 * true gives a scroll-insensitive cursor, false a forward-only one.
	 */
	public void setInsensitive(Boolean insensitive) {
		this.insensitive = insensitive == null || insensitive.booleanValue();
	}

	/**
	 * The open connection; an error when open has not given one.
	 */
	protected Connection connection() throws SQLException {
		if (conn == null) {
			throw new SQLException("Connection not open");
		}
		return conn;
	}

	protected PreparedStatement ps() {
		return (PreparedStatement) stmt;
	}

	protected int resultSetType() {
		return insensitive ? ResultSet.TYPE_SCROLL_INSENSITIVE : ResultSet.TYPE_FORWARD_ONLY;
	}

	// The parameter setters of a query and of a call.

	public void setNull(int index, int sqlType) {
		try {
			ps().setNull(index, sqlType);
		} catch (SQLException e) {
			fail(e);
		}
	}

	public void setInt(int index, int value) {
		try {
			ps().setInt(index, value);
		} catch (SQLException e) {
			fail(e);
		}
	}

	public void setLong(int index, long value) {
		try {
			ps().setLong(index, value);
		} catch (SQLException e) {
			fail(e);
		}
	}

	public void setFloat(int index, float value) {
		try {
			ps().setFloat(index, value);
		} catch (SQLException e) {
			fail(e);
		}
	}

	public void setDouble(int index, double value) {
		try {
			ps().setDouble(index, value);
		} catch (SQLException e) {
			fail(e);
		}
	}

	public void setString(int index, String value) {
		try {
			ps().setString(index, value);
		} catch (SQLException e) {
			fail(e);
		}
	}

	protected void fail(SQLException e) {
		if (error == null) {
			error = e;
		}
	}

	protected IDataSet errorSet() {
		return new CDataSet(error.getErrorCode(), error.getMessage(), getClass().getName(), error.getClass().getName());
	}

	/**
	 * Every row of the last select; an empty dataset when nothing was selected.
	 */
	public IDataSet getDataSet() {
		return getDataSet(1, 0);
	}

	/**
	 * count rows of the last select from row start (from 1); its row count is the total of the select.
	 */
	public IDataSet getDataSet(int start, int count) {
		if (error == null && rs != null) {
			try {
				return new CDataSet(rs, start, count);
			} catch (SQLException e) {
				fail(e);
			}
		}
		return error != null ? errorSet() : new CDataSet();
	}

	public ResultSet getResultSet() {
		return rs;
	}

	/**
	 * The count of the last update, or its error.
	 */
	public CINT getINT() {
		if (error != null) {
			return new CINT(error.getErrorCode(), error.getMessage());
		}
		return count == null ? new CINT(0) : count;
	}

	/**
	 * Closes the result set and the statement; the connection stays open for the commit.
	 */
	public void sqlClose() {
		try {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		} catch (SQLException e) {
			fail(e);
		}
		rs = null;
		stmt = null;
	}

	public void commit() throws SQLException {
		if (conn != null && !conn.isClosed()) {
			conn.commit();
		}
	}

	public void rollback() throws SQLException {
		if (conn != null && !conn.isClosed()) {
			conn.rollback();
		}
	}

	public void close() {
		sqlClose();
		database.close();
		conn = null;
	}
}
