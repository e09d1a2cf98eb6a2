/*
 * Runs plain SQL text: setSQL stores the text and closes the previous statement, and select or
 * exec create a Statement on demand and run the stored text, leaving a result set or an update
 * count.
 */
package elvolio.jaf.database;

import java.sql.ResultSet;
import java.sql.SQLException;

import elvolio.jaf.lang.CINT;

/**
 * The IStatement of CDatabase.createStatement.
 */
class CStatement extends CSqlWork implements IStatement {

	private String sql;

	CStatement(CDatabase database) {
		super(database);
	}

	public void setSQL(String sql) {
		sqlClose();
		error = null;
		count = null;
		this.sql = sql;
	}

	private boolean create() {
		try {
			// The Statement is kept across runs until setSQL or sqlClose discards it.
			if (stmt == null) {
				stmt = connection().createStatement(resultSetType(), ResultSet.CONCUR_READ_ONLY);
			}
			return true;
		} catch (SQLException e) {
			fail(e);
			return false;
		}
	}

	public IStatement select() {
		if (error == null && create()) {
			try {
				rs = stmt.executeQuery(sql);
			} catch (SQLException e) {
				fail(e);
			}
		}
		return this;
	}

	public IStatement select(String sql) {
		setSQL(sql);
		return select();
	}

	public IStatement exec() {
		if (error == null && create()) {
			try {
				count = new CINT(stmt.executeUpdate(sql));
			} catch (SQLException e) {
				fail(e);
			}
		}
		return this;
	}
}
