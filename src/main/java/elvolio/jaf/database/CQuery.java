/*
 * Binds and runs a prepared SQL statement on the connection that open took. setSQL prepares it
 * with the cursor type chosen by setInsensitive, the setters bind values, and select, exec or
 * batch runs it, leaving a result set or a row count for getDataSet and getINT. The date and time
 * setters accept compact digit forms and rewrite them to JDBC escape form first. Only the first
 * error is kept, and runs are skipped once one is recorded.
 */
package elvolio.jaf.database;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import elvolio.jaf.lang.CINT;

/**
 * The IQuery of CDatabase.createQuery.
 */
class CQuery extends CSqlWork implements IQuery {

	CQuery(CDatabase database) {
		super(database);
	}

	public void setSQL(String sql) {
		sqlClose();
		// Cleared so that a failure of an earlier statement does not block this one; open must
		// have run first, or connection throws and that error is recorded.
		error = null;
		count = null;
		try {
			stmt = connection().prepareStatement(sql, resultSetType(), ResultSet.CONCUR_READ_ONLY);
		} catch (SQLException e) {
			fail(e);
		}
	}

	public void setDate(int index, String value) {
		setObject(index, isEmpty(value) ? null : Date.valueOf(dateText(value)), Types.DATE);
	}

	public void setTime(int index, String value) {
		setObject(index, isEmpty(value) ? null : Time.valueOf(timeText(value)), Types.TIME);
	}

	public void setTimestamp(int index, String value) {
		String v = value;
		// Only exactly 14 digits are split: the first eight go through dateText and the last six
		// through timeText, joined by the space Timestamp.valueOf expects; any other text reaches
		// valueOf unchanged.
		if (!isEmpty(v) && v.matches("\\d{14}")) {
			v = dateText(v.substring(0, 8)) + " " + timeText(v.substring(8));
		}
		setObject(index, isEmpty(v) ? null : Timestamp.valueOf(v), Types.TIMESTAMP);
	}

	private static boolean isEmpty(String value) {
		return value == null || value.trim().equals("");
	}

	private static String dateText(String value) {
		String v = value.trim();
		return v.matches("\\d{8}") ? v.substring(0, 4) + "-" + v.substring(4, 6) + "-" + v.substring(6) : v;
	}

	private static String timeText(String value) {
		String v = value.trim();
		// Six digits get colons, so 123045 becomes 12:30:45; anything else is passed on trimmed
		// for Time.valueOf to parse.
		return v.matches("\\d{6}") ? v.substring(0, 2) + ":" + v.substring(2, 4) + ":" + v.substring(4) : v;
	}

	private void setObject(int index, Object value, int sqlType) {
		try {
			// Blank date or time text arrives here as null and binds SQL NULL with the given type.
			if (value == null) {
				ps().setNull(index, sqlType);
			} else {
				ps().setObject(index, value, sqlType);
			}
		} catch (SQLException e) {
			fail(e);
		} catch (IllegalArgumentException e) {
			fail(new SQLException("Invalid date or time value: " + e.getMessage()));
		}
	}

	public void setObject(int index, Object value) {
		try {
			ps().setObject(index, value);
		} catch (SQLException e) {
			fail(e);
		}
	}

	/**
	 * Batch rows take their values through the same setters, one addBatch a row; each row binds only
	 * its own values.
	 */
	public void batchOpen() {
	}

	public void setBatchNull(int index, int sqlType) {
		setNull(index, sqlType);
	}

	public void setBatchInt(int index, int value) {
		setInt(index, value);
	}

	public void setBatchLong(int index, long value) {
		setLong(index, value);
	}

	public void setBatchFloat(int index, float value) {
		setFloat(index, value);
	}

	public void setBatchDouble(int index, double value) {
		setDouble(index, value);
	}

	public void setBatchString(int index, String value) {
		setString(index, value);
	}

	public void setBatchDate(int index, String value) {
		setDate(index, value);
	}

	public void setBatchTime(int index, String value) {
		setTime(index, value);
	}

	public void setBatchTimestamp(int index, String value) {
		setTimestamp(index, value);
	}

	public void addBatch() {
		try {
			ps().addBatch();
			// Clearing after each row means a parameter left unset in the next row is not carried
			// over from this one.
			ps().clearParameters();
		} catch (SQLException e) {
			fail(e);
		}
	}

	public IQuery select() {
		if (error == null) {
			try {
				rs = ps().executeQuery();
			} catch (SQLException e) {
				fail(e);
			}
		}
		return this;
	}

	public IQuery exec() {
		if (error == null) {
			try {
				count = new CINT(ps().executeUpdate());
			} catch (SQLException e) {
				fail(e);
			}
		}
		return this;
	}

	/**
	 * Runs the batch; its count is the total of the rows' counts.
	 */
	public IQuery batch() {
		if (error == null) {
			try {
				int total = 0;
				for (int n : ps().executeBatch()) {
					// SUCCESS_NO_INFO counts as one row and any other negative code, such as
					// EXECUTE_FAILED, as none; for codes 1, SUCCESS_NO_INFO and 3 the total is 5.
					total += n == Statement.SUCCESS_NO_INFO ? 1 : Math.max(n, 0);
				}
				count = new CINT(total);
			} catch (SQLException e) {
				fail(e);
			}
		}
		return this;
	}
}
