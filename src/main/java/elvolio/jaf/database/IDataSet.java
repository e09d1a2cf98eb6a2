package elvolio.jaf.database;

import java.util.Vector;

import elvolio.jaf.common.CParam;
import elvolio.jaf.exception.CSQLException;

/**
 * Rows of named columns with a cursor, or an error. A service call's result is one row whose columns
 * are the table ids and whose values are the child datasets.
 */
public interface IDataSet {

	boolean isError();
	int getErrorCode();
	String getErrorMessage();
	String getErrorClass();
	String getErrorException();

	/** Puts the cursor before row 1. */
	void first();
	/** Moves to the next row; false after the last. */
	boolean next();
	void last();
	/** Puts the cursor on row (from 1). */
	void move(int row);

	String[] getColumnName();
	/** The child dataset stored under column id, or null. */
	IDataSet getFindDataSet(String id);

	/** The value of col in the current row. */
	CParam getParam(String col);
	/** The value of the column at index col (from 0) in the current row. */
	CParam getParam(int col);
	/** The value of col in row (from 1). */
	CParam getParam(int row, String col);
	void setParam(String col, String value);

	/** Adds one row. */
	void addNewRow(String col, Object value);
	void addNewRow(String[] cols, Object[] values);

	/** The total of the query. */
	int getRowCount();
	void setRowCount(int rowCount);
	/** The rows held. */
	int getMaxRowCount();
	void setMaxRowCount(int maxRowCount);

	void setPage(int page);
	/** The rows asked for a page, 0 when the whole result was read. */
	int getLines();
	int getMaxPage();

	String getViewType();
	void setViewType(String viewType);
	String getMsgCode();
	String getMessage();
	void setMessage(String message);

	Vector getVector();
	void setVector(Vector rows);

	/** Throws the error of an error dataset; returns this dataset otherwise. */
	IDataSet throwException() throws CSQLException;
}
