package elvolio.jaf.database;

import java.sql.SQLException;

import elvolio.jaf.lang.CINT;

/**
 * A plain Statement on the connection of a CDatabase. Errors are kept, not thrown.
 */
public interface IStatement {

	void setAutoCommit(boolean autoCommit);
	void open();
	CDatabase getDatabase();
	void setInsensitive(Boolean insensitive);
	void setSQL(String sql);

	IStatement select();
	IStatement select(String sql);
	IStatement exec();
	IDataSet getDataSet();
	IDataSet getDataSet(int start, int count);
	CINT getINT();

	void sqlClose();
	void commit() throws SQLException;
	void rollback() throws SQLException;
	void close();
}
