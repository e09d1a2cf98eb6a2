package elvolio.jaf.database;

import java.sql.ResultSet;
import java.sql.SQLException;

import elvolio.jaf.lang.CINT;

/**
 * A PreparedStatement on the connection of a CDatabase. Errors are kept, not thrown: getDataSet and
 * getINT report them.
 */
public interface IQuery {

	void setAutoCommit(boolean autoCommit);
	void open();
	CDatabase getDatabase();
	void setInsensitive(Boolean insensitive);
	/** Prepares sql, closing the statement before it. */
	void setSQL(String sql);

	void setNull(int index, int sqlType);
	void setInt(int index, int value);
	void setLong(int index, long value);
	void setFloat(int index, float value);
	void setDouble(int index, double value);
	void setString(int index, String value);
	/** yyyy-MM-dd or yyyyMMdd; null or "" sets NULL. */
	void setDate(int index, String value);
	/** HH:mm:ss or HHmmss; null or "" sets NULL. */
	void setTime(int index, String value);
	/** yyyy-MM-dd HH:mm:ss[.f] or yyyyMMddHHmmss; null or "" sets NULL. */
	void setTimestamp(int index, String value);
	void setObject(int index, Object value);

	void batchOpen();
	void setBatchNull(int index, int sqlType);
	void setBatchInt(int index, int value);
	void setBatchLong(int index, long value);
	void setBatchFloat(int index, float value);
	void setBatchDouble(int index, double value);
	void setBatchString(int index, String value);
	void setBatchDate(int index, String value);
	void setBatchTime(int index, String value);
	void setBatchTimestamp(int index, String value);
	void addBatch();

	IQuery select();
	IQuery exec();
	IQuery batch();
	IDataSet getDataSet();
	IDataSet getDataSet(int start, int count);
	ResultSet getResultSet();
	CINT getINT();

	void sqlClose();
	void commit() throws SQLException;
	void rollback() throws SQLException;
	void close();
}
