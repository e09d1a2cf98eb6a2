package elvolio.jaf.database;

import java.sql.SQLException;

/**
 * A CallableStatement on the connection of a CDatabase. Errors are kept, not thrown.
 */
public interface IPrepareCall {

	void setAutoCommit(boolean autoCommit);
	void open();
	/** Prepares the call sql. */
	void call(String sql);
	void registerOutParameter(int index, int sqlType);

	void setNull(int index, int sqlType);
	void setInt(int index, int value);
	void setLong(int index, long value);
	void setFloat(int index, float value);
	void setString(int index, String value);

	/** Runs the call; OUT parameters are then read with the getters. */
	IPrepareCall exec();
	/** Runs the call for the rows it returns. */
	IPrepareCall executeQuery();
	IDataSet getDataSet();

	String getString(int index);
	int getInt(int index);
	float getFloat(int index);

	void callClose();
	void commit() throws SQLException;
	void rollback() throws SQLException;
	void close();
}
