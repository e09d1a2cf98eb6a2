/*
 * Holds a table as a column-name list plus a Vector of Hashtable rows, built empty, as an error
 * dataset, or from a window of a ResultSet. Reading is cursor based: next() advances a 1-based
 * cursor, the getParam and setParam methods act on the current row, and before the first next()
 * they act on row 1. The row count, the maximum row count and the page size feed getMaxPage, and
 * throwException turns the error state into a CSQLException.
 */
package elvolio.jaf.database;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import elvolio.jaf.common.CParam;
import elvolio.jaf.exception.CSQLException;

/**
 * The dataset: a Vector of rows, each a Hashtable from column name to value (a SQL NULL is held as "").
 */
public class CDataSet implements IDataSet {

	private final ArrayList<String> columns = new ArrayList<String>();
	private Vector rows = new Vector();
	/**
	 * 0 means before the first row; next() moves it up to rows.size(), and currentRow treats 0 as
	 * row 1.
	 */
	private int cursor = 0;
	/**
	 * -1 means unset, so getRowCount falls back to getMaxRowCount and from there to the number of
	 * rows held.
	 */
	private int rowCount = -1;
	private int maxRowCount = -1;
	private int page = 0;
	/**
	 * The page size the rows were read with; 0 means unpaged, and getMaxPage then gives 1.
	 */
	private int lines = 0;
	private String viewType = "NONE";
	private String message = "";

	private boolean error = false;
	private int errorCode = 0;
	private String errorMessage = "";
	private String errorClass = "";
	private String errorException = "";

	public CDataSet() {
	}

	/**
	 * An error dataset.
	 */
	public CDataSet(int errorCode, String errorMessage, String errorClass, String errorException) {
		this.error = true;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage == null ? "" : errorMessage;
		this.errorClass = errorClass;
		this.errorException = errorException;
	}

	/**
	 * All the rows of rs.
	 */
	public CDataSet(ResultSet rs) throws SQLException {
		this(rs, 1, 0);
	}

	/**
	 * count rows of rs from row start (from 1; a start before row 1, as a request without _PAGE gives,
	 * is row 1), or all from start when count is 0; the row count is the total of rs.
	 */
	CDataSet(ResultSet rs, int start, int count) throws SQLException {
		start = Math.max(start, 1);
		ResultSetMetaData md = rs.getMetaData();
		int n = md.getColumnCount();
		for (int i = 1; i <= n; i++) {
			columns.add(md.getColumnLabel(i));
		}
		int total = 0;
		boolean scroll = rs.getType() != ResultSet.TYPE_FORWARD_ONLY;
		// A scrollable result jumps to just before start; when rs has fewer than start - 1 rows,
		// absolute fails and total becomes the last row number, or 0 for an empty result, so the
		// loop below finds nothing to keep.
		if (scroll && start > 1) {
			total = start - 1;
			if (!rs.absolute(start - 1)) {
				total = rs.last() ? rs.getRow() : 0;
			}
		}
		while (rs.next()) {
			total++;
			// Example: start 11, count 10 keeps rows 11 to 20; on row 21 a scrollable result jumps
			// to its last row to take the total, while a forward-only one keeps reading just to
			// count.
			if (total < start || (count > 0 && total >= start + count)) {
				if (scroll) {
					total = rs.last() ? rs.getRow() : total;
					break;
				}
				continue;
			}
			Hashtable row = new Hashtable();
			for (int i = 1; i <= n; i++) {
				String value = rs.getString(i);
				// A Hashtable cannot hold null, so a SQL NULL is stored as "".
				row.put(columns.get(i - 1), value == null ? "" : value);
			}
			rows.add(row);
		}
		rowCount = total;
		lines = count;
	}

	public boolean isError() {
		return error;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getErrorClass() {
		return errorClass;
	}

	public String getErrorException() {
		return errorException;
	}

	public void first() {
		cursor = 0;
	}

	public boolean next() {
		// At the end the cursor stays put and false is returned, so repeated calls are harmless.
		if (cursor < rows.size()) {
			cursor++;
			return true;
		}
		return false;
	}

	public void last() {
		cursor = rows.size();
	}

	public void move(int row) {
		cursor = row;
	}

	public String[] getColumnName() {
		return columns.toArray(new String[columns.size()]);
	}

	public IDataSet getFindDataSet(String id) {
		Object value = value(1, id);
		return value instanceof IDataSet ? (IDataSet) value : null;
	}

	/**
	 * The value of col in row; the column name is matched exactly first, then ignoring case. Before the
	 * first next() the current row is row 1.
	 */
	private Object value(int row, String col) {
		if (row < 1 || row > rows.size() || col == null) {
			return null;
		}
		Hashtable r = (Hashtable) rows.get(row - 1);
		Object value = r.get(col);
		if (value == null) {
			for (Object key : r.keySet()) {
				if (col.equalsIgnoreCase((String) key)) {
					return r.get(key);
				}
			}
		}
		return value;
	}

	private int currentRow() {
		return cursor < 1 ? 1 : cursor;
	}

	public CParam getParam(String col) {
		return new CParam(value(currentRow(), col));
	}

	public CParam getParam(int col) {
		return new CParam(col < 0 || col >= columns.size() ? null : value(currentRow(), columns.get(col)));
	}

	public CParam getParam(int row, String col) {
		return new CParam(value(row, col));
	}

	public void setParam(String col, String value) {
		int row = currentRow();
		// On an empty dataset nothing is written and no column is added.
		if (row <= rows.size()) {
			addColumn(col);
			((Hashtable) rows.get(row - 1)).put(col, value == null ? "" : value);
		}
	}

	private void addColumn(String col) {
		if (!columns.contains(col)) {
			columns.add(col);
		}
	}

	public void addNewRow(String col, Object value) {
		addNewRow(new String[] { col }, new Object[] { value });
	}

	public void addNewRow(String[] cols, Object[] values) {
		Hashtable row = new Hashtable();
		for (int i = 0; i < cols.length; i++) {
			addColumn(cols[i]);
			// A null value is stored as "" because a Hashtable rejects null values.
			row.put(cols[i], values[i] == null ? "" : values[i]);
		}
		rows.add(row);
	}

	public int getRowCount() {
		return rowCount < 0 ? getMaxRowCount() : rowCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public int getMaxRowCount() {
		return maxRowCount < 0 ? rows.size() : maxRowCount;
	}

	public void setMaxRowCount(int maxRowCount) {
		this.maxRowCount = maxRowCount;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getLines() {
		return lines;
	}

	public int getMaxPage() {
		return lines > 0 ? (getRowCount() + lines - 1) / lines : 1;
	}

	public String getViewType() {
		return viewType;
	}

	public void setViewType(String viewType) {
		this.viewType = viewType;
	}

	public String getMsgCode() {
		return "";
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message == null ? "" : message;
	}

	public Vector getVector() {
		return rows;
	}

	/**
	 * The rows; a column that a row holds and the dataset does not is added.
	 */
	public void setVector(Vector rows) {
		// The given Vector itself becomes the rows, and columns are only ever added, never
		// removed.
		this.rows = rows;
		for (Object row : rows) {
			for (Object col : ((Hashtable) row).keySet()) {
				addColumn((String) col);
			}
		}
	}

	public IDataSet throwException() throws CSQLException {
		if (error) {
			// A dataset without error returns itself, so a call can be chained onto a query
			// result.
			throw new CSQLException(errorCode, errorMessage);
		}
		return this;
	}
}
