/*
 * Runs a stored-procedure call. call prepares a CallableStatement on the connection from open, the
 * setters and registerOutParameter bind it, exec or executeQuery runs it, and the index getters
 * then read OUT values. Only the first SQLException is kept, and the run methods skip execution
 * once one is recorded.
 */
package elvolio.jaf.database;

import java.sql.CallableStatement;
import java.sql.SQLException;

/**
 * The IPrepareCall of CDatabase.createPrepareCall.
 */
class CPrepareCall extends CSqlWork implements IPrepareCall {

	CPrepareCall(CDatabase database) {
		super(database);
	}

	private CallableStatement cs() {
		return (CallableStatement) stmt;
	}

	public void call(String sql) {
		sqlClose();
		try {
			stmt = connection().prepareCall(sql);
		} catch (SQLException e) {
			fail(e);
		}
	}

	public void registerOutParameter(int index, int sqlType) {
		try {
			cs().registerOutParameter(index, sqlType);
		} catch (SQLException e) {
			fail(e);
		}
	}

	public IPrepareCall exec() {
		if (error == null) {
			try {
				cs().execute();
			} catch (SQLException e) {
				fail(e);
			}
		}
		return this;
	}

	public IPrepareCall executeQuery() {
		if (error == null) {
			try {
				rs = cs().executeQuery();
			} catch (SQLException e) {
				fail(e);
			}
		}
		return this;
	}

	public String getString(int index) {
		try {
			return cs().getString(index);
		} catch (SQLException e) {
			// On failure the getters return null or 0, so the value alone cannot tell a failure
			// from a real zero.
			fail(e);
			return null;
		}
	}

	public int getInt(int index) {
		try {
			return cs().getInt(index);
		} catch (SQLException e) {
			fail(e);
			return 0;
		}
	}

	public float getFloat(int index) {
		try {
			return cs().getFloat(index);
		} catch (SQLException e) {
			fail(e);
			return 0;
		}
	}

	public void callClose() {
		sqlClose();
	}
}
