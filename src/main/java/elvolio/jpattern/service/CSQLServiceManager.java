/*
 * Runs one named SQL service from an XML query definition and returns the result as an IDataSet.
 * perform reads the definition for the _SERVICE_ID of svcParam into instance fields, opens or
 * keeps a ComDB connection, and dispatches on the exec type to an execution method. Each execution
 * method rewrites the SQL text with convertDDL, adds configured pre, post and fetch text, then
 * binds or inlines arguments through setPrepareArg or setStatementArg and runs the SQL. The query,
 * statement and call objects are instance state created with auto-commit off, so several perform
 * calls on one instance share a transaction that commit or rollback ends and closes. Within one
 * execution the order is fixed: rewrite the text, set it on the query object, reset li_set_index,
 * then bind.
 */
package elvolio.jpattern.service;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import elvolio.jaf.common.CIni;
import elvolio.jaf.common.CParamSet;
import elvolio.jaf.common.CUtil;
import elvolio.jaf.common.ILogger;
import elvolio.jaf.database.CDataSet;
import elvolio.jaf.database.IDataSet;
import elvolio.jaf.database.IPrepareCall;
import elvolio.jaf.database.IQuery;
import elvolio.jaf.database.IStatement;
import elvolio.jaf.exception.CException;
import elvolio.jaf.exception.CSQLException;
import elvolio.jaf.exception.CUserException;
import elvolio.jpattern.common.bean.ComDB;
import elvolio.jpattern.xmlhandler.CXmlParser;

/**
 * <p>Title: CSQLServiceManager</p>
 */
@SuppressWarnings({ "static-access", "unchecked", "rawtypes" })
public class CSQLServiceManager implements ILogger
{
	// Private Class Variable
	private ComDB comDB = null;
	// The query and statement objects are created on first use by an execution method, with
	// auto-commit off, and then reused by later perform calls on the same instance. commit and
	// rollback act on, and then close, whichever of the three is non-null.
	private IQuery iQuery = null;
	private IStatement iStatement = null;
	// Unlike iQuery and iStatement, this object is created anew on every call() run, so commit and
	// rollback reach only the one made most recently.
	private IPrepareCall iPrepareCall = null;

	// Filled from the XML definition at the start of each perform. SQL_STATEMENT is then rewritten
	// in place by the execution methods, so its final value is the text that actually ran, and the
	// error logs in perform print that text.
	private String SQL_ID = null;
	private String SQL_EXEC_TYPE = null;
	private String SQL_VIEW_TYPE = null;
	private String SQL_PRE_ON = null;
	private String SQL_POST_ON = null;
	private String SQL_INSENSITIVE = null;
	private String SQL_MESSAGE = null;
	private String SQL_STATEMENT = null;
	private String SQL_POOL = null;
	private String SQL_SEQUENCE = null;
	// Parallel arrays indexed by argument position. Every loop runs to SQL_ARGS.length and reads
	// the other arrays with the same index, so each array must be at least as long as SQL_ARGS.
	private String[] SQL_ARGS = null;
	private String[] SQL_ARGS_TYPE = null;
	private String[] SQL_ARGS_COND = null;
	private String[] SQL_ARGS_OPTN = null;
	private String[] SQL_ARGS_MTHD = null;

	// Next 1-based JDBC parameter index used by setPrepareArg. Callers set it to 1 before each
	// binding pass, and page() advances it further to bind its row limits around the query
	// arguments.
	private int li_set_index = 1;
	// Holds the SQL with values written in for logging. perform prints it in the system log when
	// the time or row threshold is exceeded.
	private StringBuffer sqlBuffer = null;
	// Vendor string read from the open connection. It chooses the paging SQL in page and stmtPage,
	// the sequence query in insertSeq, and the suffix returned by getFetchSQL.
	private String DB_VENDOR = null;

	/**
	 * CESService Method
	 */
	public IDataSet perform(CParamSet sqlParam, CParamSet svcParam)
			throws CUserException {
		IDataSet iDataSet = null;
		long lEtime = 0, lStime = 0;

		try {
			// 1. XML Hashtable 읽어오기
			SQL_ID = svcParam.getParam("_SERVICE_ID").asString();
			// The service id selects an entry in the QUERY section. In the returned Hashtable, the
			// query-* keys hold Strings, and the query-args-* keys hold String arrays with one
			// slot per argument.
			Hashtable xmlHash = (Hashtable) CXmlParser.getXmlData("QUERY",
					SQL_ID);

			// 2. XML 정의에서 Parameter 읽어오기
			SQL_EXEC_TYPE = ((String) xmlHash.get("query-exec-type"))
					.toUpperCase();
			// Exec and view types are upper-cased and the pre and post flags lower-cased, so later
			// equals checks compare against forms such as "SELECT" and "true". A key missing from
			// the definition makes these calls throw NullPointerException, which the
			// NullPointerException catch below turns into a message.
			SQL_VIEW_TYPE = ((String) xmlHash.get("query-view-type"))
					.toUpperCase();
			SQL_PRE_ON = ((String) xmlHash.get("query-pre-on")).toLowerCase();
			SQL_POST_ON = ((String) xmlHash.get("query-post-on")).toLowerCase();
			SQL_INSENSITIVE = (String) xmlHash.get("query-insensitive");
			SQL_MESSAGE = (String) xmlHash.get("query-message");
			SQL_STATEMENT = (String) xmlHash.get("query-statement");
			SQL_POOL = (String) xmlHash.get("query-pool");
			SQL_SEQUENCE = (String) xmlHash.get("query-sequence");
			// The five argument arrays are read without a null check. The NullPointerException
			// catch reports a missing SQL_ARGS or SQL_ARGS_TYPE by name.
			SQL_ARGS = (String[]) xmlHash.get("query-args-id");
			SQL_ARGS_TYPE = (String[]) xmlHash.get("query-args-type");
			SQL_ARGS_COND = (String[]) xmlHash.get("query-args-cond");
			SQL_ARGS_OPTN = (String[]) xmlHash
					.get("query-args-option");
			SQL_ARGS_MTHD = (String[]) xmlHash
					.get("query-args-method");

			// 3. Connection Pool Open & Connection
			if (comDB != null) {
				// the services of a session share its connection
			} else if (SQL_POOL.equals("")) {
				// An existing comDB is kept, so the services run by one instance share its
				// connection. An empty pool name uses the default ComDB constructor, and any other
				// pool name is passed to the constructor.
				comDB = new ComDB();
			} else {
				comDB = new ComDB(SQL_POOL);
			}

			// ===================================================================
			// 4. Client에서 FORM 테그를 통해 직접입력된 SQL 적용
			// ===================================================================
			if (SQL_STATEMENT.trim().startsWith("FORM")) {
				// A statement that starts with FORM takes its SQL from the request. The text after
				// those four letters is used as a parameter name in sqlParam; for example,
				// "FORMsql_text" reads sqlParam's "sql_text" value as the statement.
				SQL_STATEMENT = sqlParam.getParam(
						SQL_STATEMENT.trim().substring(4)).asString();
			}

			// ===================================================================
			// 5. Query 실행(Select or Execute or Batch or Procedure)
			// ===================================================================
			lStime = System.currentTimeMillis();

			// BATCH and the two CALL types use only sqlParam. Any exec type not named in this
			// chain, such as SELECT or an update type, falls through to execute, which queries
			// only for "SELECT" and otherwise runs an update.
			if (SQL_EXEC_TYPE.equals("BATCH")) {
				iDataSet = batch(sqlParam);
			} else if (SQL_EXEC_TYPE.equals("CALL_SELECT")
					|| SQL_EXEC_TYPE.equals("CALL_UPDATE")) {
				iDataSet = call(sqlParam);
			} else {

				if (SQL_EXEC_TYPE.equals("PAGE")) {
					iDataSet = page(sqlParam, svcParam);
				} else if (SQL_EXEC_TYPE.equals("PAGE_PURE")) {
					iDataSet = pagePure(sqlParam, svcParam);
				} else if (SQL_EXEC_TYPE.equals("MULTISELECT")) {
					iDataSet = multiSelect(sqlParam, svcParam);
				} else if (SQL_EXEC_TYPE.equals("MULTI")) {
					iDataSet = multiExecute(sqlParam, svcParam);
				} else if (SQL_EXEC_TYPE.equals("INSERT_SEQ")) {
					iDataSet = insertSeq(sqlParam, svcParam);
				} else if (SQL_EXEC_TYPE.equals("STMT_SELECT")
						|| SQL_EXEC_TYPE.equals("STMT_UPDATE")) {
					iDataSet = stmtExecute(sqlParam, svcParam);
				} else if (SQL_EXEC_TYPE.equals("STMT_PAGE")) {
					iDataSet = stmtPage(sqlParam, svcParam);
				} else if (SQL_EXEC_TYPE.equals("STMT_PAGE_PURE")) {
					iDataSet = stmtPagePure(sqlParam, svcParam);
				} else {
					iDataSet = execute(sqlParam, svcParam);
				}

			}

			// The end time is taken only on success. Every catch below rethrows, so the timing and
			// threshold code after the try runs only for completed executions.
			lEtime = System.currentTimeMillis();

		} catch (CSQLException e) {
			// A CSQLException keeps its database error code in the CUserException. The other
			// catches use the fixed code 1000.
			log.error("[CSQLServiceManager at CSQLException ("
					+ SQL_EXEC_TYPE + ")] " + e.getMessage());
			log.error("[QUERY] <" + SQL_ID + "> " + SQL_STATEMENT + " "
					+ sqlParam.toProperties().toString() + " ");
			log.error("[ERRORCODE] " + e.getErrorCode());
			throw new CUserException(e.getErrorCode(), e.getMessage(), this
					.getClass().getName(), e.getClass().getName());
		} catch (NullPointerException e) {
			String lsMsg = "";
			// Picks a message from the first field that is still null, in the order the definition
			// is read. Because the fields outlive a call, a value left over from an earlier
			// perform on the same instance counts as present.
			if (SQL_ID == null)
				lsMsg = "SQL ID Not Found";
			else if (SQL_EXEC_TYPE == null)
				lsMsg = "SQL Exec Type Not Found";
			else if (SQL_STATEMENT == null)
				lsMsg = "SQL Not Found";
			else if (SQL_ARGS == null)
				lsMsg = "SQL Set Parameter Name Not Found";
			else if (SQL_ARGS_TYPE == null)
				lsMsg = "SQL Set Parameter Type Not Found";
			else
				lsMsg = "CSQLServiceManager Class NullPointerException";

			log.error("[CSQLServiceManager at NullException ("
					+ SQL_EXEC_TYPE + ")] " + lsMsg);
			log.error("[QUERY] <" + SQL_ID + "> " + SQL_STATEMENT + " "
					+ sqlParam.toProperties().toString() + " ");
			throw new CUserException(1000, lsMsg, this
					.getClass().getName(), e.getClass().getName());
		} catch (SQLException e) {
			log.error("[CSQLServiceManager at SQLExcpetion ("
					+ SQL_EXEC_TYPE + ")] " + e.getErrorCode() + ","
					+ e.getMessage());
			log.error("[QUERY] <" + SQL_ID + "> " + SQL_STATEMENT + " "
					+ sqlParam.toProperties().toString() + " ");
			throw new CUserException(1000, e.getMessage(),
					this.getClass().getName(), e.getClass().getName());
		} catch (Exception e) {
			log.error("[CSQLServiceManager at Excpetion ("
					+ SQL_EXEC_TYPE + ")] " + e.getMessage());
			log.error("[QUERY] <" + SQL_ID + "> " + SQL_STATEMENT + " "
					+ sqlParam.toProperties().toString() + " ");
			throw new CUserException(1000, e.getMessage(),
					this.getClass().getName(), e.getClass().getName());
		}
		// The threshold report goes to a separate "ucaresys" logger category, not to the class log
		// used elsewhere.
		Log systemLog = LogFactory.getLog("ucaresys");

		// Elapsed time in whole seconds by integer division: 1999 ms gives 1. The limits come from
		// CIni, with MAX_EXEC_TIME defaulting to "600" seconds and MAX_EXEC_ROW to "200" rows, so
		// a run of 601 seconds or 201 rows prints the fatal block.
		long etime = (lEtime - lStime) / 1000;
		// 실행 시간 또는 결과 건수가 기준을 넘으면 시스템 로그에 기록
		if ((etime > Integer.parseInt(((CIni.getParam("MAX_EXEC_TIME")
				.asString("600"))))) || iDataSet.getRowCount() > Integer.parseInt((((CIni.getParam("MAX_EXEC_ROW")
				.asString("200")))))){
			systemLog.fatal(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");  
			systemLog.fatal("execute time="+ etime +", execute row="+iDataSet.getRowCount()); 
			systemLog.fatal("[EXECUTE] <" + SQL_ID + "> Parameter" + sqlParam.toProperties().toString() + " ");
			systemLog.fatal("* LOG_STATEMENT   : " + sqlBuffer.toString());
			systemLog.fatal("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
		}
		
		// The warning line gives the raw start and end milliseconds and their difference, unlike
		// the whole seconds used for the threshold.
		log.warn("[" + SQL_ID + "] execute db query execute time="
				+ lStime + "-" + lEtime + "=" + (lEtime - lStime));

		// The request's _VIEW_TYPE and the definition's view type are passed together through
		// CUtil.nvlNequal to set the view type. The definition's message text is then attached
		// unchanged.
		iDataSet.setViewType(CUtil.nvlNequal(sqlParam.getParam("_VIEW_TYPE")
				.asString(), SQL_VIEW_TYPE));
		iDataSet.setMessage(SQL_MESSAGE);

		return iDataSet;
	}

	/**
	 * 시퀀스 증가및 시퀀스 조작에 대해 처리
	 */
	private IDataSet insertSeq(CParamSet sqlParam, CParamSet svcParam)
			throws CSQLException, Exception {
		// "-1" stays as the SUCCESS_COUNT when no sequence row is read, because the insert itself
		// is then skipped.
		IDataSet iDataSet = null;

		String executeFlag = "-1";
		boolean isSeqExist = false;
		boolean isSeqNext = false;

		try {

			// ===================================================================
			// 2. Statement 맞추기 Setting
			// ===================================================================
			// [START] 9. Parameter를 처리하기위한 쿼리문 정리
			SQL_STATEMENT = convertDDL(SQL_STATEMENT, SQL_ARGS_COND, SQL_ARGS,
					SQL_ARGS_OPTN, sqlParam);
			// [END] 9. Parameter를 처리하기위한 쿼리문 정리

			// ===================================================================
			// 3. 영향 받은 ROW에 대한 카운트 값 설정 Query 실행(EXEC)
			// ===================================================================

			// 3-1. DB 연결
			if (iQuery == null) {
				// Opens the shared query object on first use, with auto-commit off, so the insert
				// joins the instance transaction. The data set check raises any failure from open.
				iQuery = comDB.createQuery();
				iQuery.setAutoCommit(false);
				iQuery.open();
				iQuery.getDataSet().throwException();
			}

			// Select 할 SQL이 INFORMIX인지 ORACLE인지 판별
			DB_VENDOR = iQuery.getDatabase().getVendor();

			// 시퀀스 값 조회 쿼리 작성
			StringBuffer sql = new StringBuffer();
			
			// Builds the sequence query per vendor. "MSSQL" reads @@IDENTITY after the insert.
			// "DB2" uses "nextval for" plus the fetch suffix. Any other vendor uses the NEXTVAL
			// form; for example, sequence ORD_SEQ gives "SELECT ORD_SEQ.NEXTVAL FROM dual ".
			if (DB_VENDOR.equals("MSSQL")) {
				sql.append("SELECT @@IDENTITY");
			} else if (DB_VENDOR.equals("DB2")) {

				sql.append("SELECT nextval for ").append(SQL_SEQUENCE).append(
						" FROM SYSIBM.SYSDUMMY1");
				sql.append(getFetchSQL(DB_VENDOR, svcParam.getParam(
						"_SERVICE_ID").asString(""), sqlParam.getParam("_USERID")
						.asString("")));

			} else {
				sql.append("SELECT ").append(SQL_SEQUENCE).append(
						".NEXTVAL FROM dual ");
			}

			// Except on "MSSQL", the next value is fetched before the insert and stored in
			// sqlParam as _SEQ_NEXVAL, so the insert's arguments can bind it. "MSSQL" skips the
			// fetch and marks isSeqNext true so the insert still runs.
			if (!DB_VENDOR.equals("MSSQL")) {

				iQuery.setSQL(sql.toString());

				log
						.debug("==================================================================");
				log.debug("* LOG_STATEMENT   : " + sql.toString());
				log
						.debug("==================================================================");

				ResultSet rs = iQuery.select().getResultSet();

				if (rs.next()) {
					// Read as an int, so a sequence value beyond the int range does not fit here.
					sqlParam.setParam("_SEQ_NEXVAL", rs.getInt(1));
					log.debug("sequence nexval ==>"
							+ sqlParam.getParam("_SEQ_NEXVAL").asInt(0));
					isSeqNext = true;
				}
				rs.close();
				rs = null;
				iQuery.sqlClose();

			}else{
				isSeqNext = true;
			}

			if (isSeqNext == true) {

				// The configured pre and post sentences wrap the statement before binding, so any
				// placeholders they contain are counted with the statement's own.
				if (SQL_PRE_ON.equals("true")){
					SQL_STATEMENT = CIni.getString("SQL_PRE_SENTENCE")
							+ SQL_STATEMENT;
				}

				if (SQL_POST_ON.equals("true")) {
					SQL_STATEMENT = SQL_STATEMENT
							+ CIni.getString("SQL_POST_SENTENCE");
				}

				iQuery.setSQL(SQL_STATEMENT);
				// Binding starts at parameter 1 against the SQL just set on iQuery. setPrepareArg
				// returns the text with values written in, and that text goes into sqlBuffer for
				// logging.
				sqlBuffer = new StringBuffer();
				li_set_index = 1;
				String sql_return = setPrepareArg(sqlParam, SQL_STATEMENT);
				sqlBuffer.append(sql_return);

				log
						.debug("==================================================================");

				if (sql_return == null) {
					iQuery.batchOpen();
				}

				log.debug("* LOG_STATEMENT   : " + sqlBuffer.toString());
				log
						.debug("==================================================================");
				// The affected row count from exec becomes the string stored as SUCCESS_COUNT.
				executeFlag = iQuery.exec().getINT().throwException().toInteger()
						.toString();

				// For "MSSQL" the identity value exists only after the insert, so @@IDENTITY is
				// read on the same query object once exec has finished.
				if (DB_VENDOR.equals("MSSQL")) {
					iQuery.setSQL(sql.toString());
					log
							.debug("==================================================================");
					log.debug("* LOG_STATEMENT   : " + sql.toString());
					log
							.debug("==================================================================");

					ResultSet rs = iQuery.select().getResultSet();

					if (rs.next()) {
						sqlParam.setParam("_SEQ_NEXVAL", rs.getInt(1));
						log.debug("sequence nexval ==>"
								+ sqlParam.getParam("_SEQ_NEXVAL").asInt(0));
						isSeqExist = true;
					}
					rs.close();
					rs = null;
					iQuery.sqlClose();

				}
			}

			// ===================================================================
			// 5. 결과 값 DataSet으로 변환 출력
			// ===================================================================
			iDataSet = new CDataSet();
			// The result is a new data set with one SUCCESS_COUNT row rather than the inserted
			// data.
			iDataSet.addNewRow("SUCCESS_COUNT", executeFlag);

		} catch (CSQLException e) {
			// Rewrapping keeps only the error code and message, so the original stack trace is not
			// carried further.
			throw new CSQLException(e.getErrorCode(), e.getMessage());
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}

		return iDataSet;

	}

	/**
	 * 단순 쿼리를 실행한다.
	 */
	private IDataSet execute(CParamSet sqlParam, CParamSet svcParam)
			throws CSQLException, Exception {

		IDataSet iDataSet = null;
		// PageDS에서 사용하기위한 필드
		int li_page = svcParam.getParam("_PAGE").asInt(0);
		int li_page_rows = svcParam.getParam("_PAGE_ROW").asInt(0);
		int li_rec_rows = svcParam.getParam("_REC_ROW").asInt(0);
		int li_start_rows = svcParam.getParam("_START_ROW").asInt(0);
		// Derives the row window. _REC_ROW defaults to _PAGE_ROW, and the start row defaults to
		// the first row of the page. For example, _PAGE 3 with _PAGE_ROW 20 gives 20 rows from row
		// 20*(3-1)+1 = 41. With all values 0 the result is 0 rows from row 1, which later means
		// fetch everything.
		if (li_rec_rows == 0)
			li_rec_rows = li_page_rows;
		if (li_start_rows == 0)
			li_start_rows = li_rec_rows * (li_page - 1) + 1;

		try {

			// ===================================================================
			// 2. Statement 맞추기 Setting
			// ===================================================================

			// [START] 9. Parameter를 처리하기위한 쿼리문 정리
			SQL_STATEMENT = convertDDL(SQL_STATEMENT, SQL_ARGS_COND, SQL_ARGS,
					SQL_ARGS_OPTN, sqlParam);
			// [END] 9. Parameter를 처리하기위한 쿼리문 정리

			// ===================================================================
			// 3. 영향 받은 ROW에 대한 카운트 값 설정 Query 실행(EXEC)
			// ===================================================================

			// 3-1. DB 연결
			if (iQuery == null) {
				// Opens the shared query object on first use. convertDDL above has already removed
				// the @ markers of arguments whose values are missing.
				iQuery = comDB.createQuery();
				iQuery.setAutoCommit(false);
				iQuery.open();
				iQuery.getDataSet().throwException();
			}

			// Select 할 SQL이 INFORMIX인지 ORACLE인지 판별
			DB_VENDOR = iQuery.getDatabase().getVendor();

			// 3-2. 앞뒤 SQL 문장 추가
			if (SQL_PRE_ON.equals("true"))
				SQL_STATEMENT = CIni.getString("SQL_PRE_SENTENCE")
						+ SQL_STATEMENT;
			if (SQL_POST_ON.equals("true"))
				SQL_STATEMENT = SQL_STATEMENT
						+ CIni.getString("SQL_POST_SENTENCE");

			// The fetch suffix is added only for "SELECT" and comes after the post sentence. It
			// ends in a "--" SQL comment, so anything appended after it on the same line would be
			// commented out.
			if (SQL_EXEC_TYPE.equals("SELECT"))
				SQL_STATEMENT = SQL_STATEMENT
						+ getFetchSQL(DB_VENDOR, svcParam.getParam(
								"_SERVICE_ID").asString(""), sqlParam.getParam(
								"_USERID").asString(""));

			// new Boolean(String) is true only for "true" in any case; null or any other text
			// gives false.
			iQuery.setInsensitive(new Boolean(SQL_INSENSITIVE));
			iQuery.setSQL(SQL_STATEMENT);

			sqlBuffer = new StringBuffer();
			li_set_index = 1;
			// Binds values to the statement just given to iQuery and also returns the text with
			// those values written in. It must run after setSQL and with li_set_index reset to 1.
			String sql_return = setPrepareArg(sqlParam, SQL_STATEMENT);
			sqlBuffer.append(sql_return);

			log
					.debug("==================================================================");
			if (sql_return == null) {
				iQuery.batchOpen();
			}
			log.debug("* LOG_STATEMENT   : " + sqlBuffer.toString());
			log
					.debug("==================================================================");
			log.debug("* START_ROW   : " + li_start_rows);
			log.debug("* REC_ROW   : " + li_rec_rows);

			// With a positive row count, the data set holds only li_rec_rows rows starting at
			// li_start_rows; with 0 it holds the whole result. Any exec type other than "SELECT"
			// runs as an update and returns the affected count.
			if (SQL_EXEC_TYPE.equals("SELECT")) {
				if (li_rec_rows > 0) {
					iDataSet = iQuery.select().getDataSet(li_start_rows,
							li_rec_rows).throwException();
				} else {
					iDataSet = iQuery.select().getDataSet().throwException();
				}
				iQuery.sqlClose();
			} else {
				Integer executeCount = iQuery.exec().getINT().throwException()
						.toInteger();
				iDataSet = new CDataSet();
				iDataSet.addNewRow("SUCCESS_COUNT", executeCount.toString());
			}

		} catch (CSQLException e) {
			log.error("CSQLException error=>" + e.getErrorCode());
			String errmsg = e.getMessage();
			// The -270 code gets a longer message that names the long-text and large-object column
			// types and advises setting query-insensitive to false. The original message follows
			// at the end.
			if (e.getErrorCode() == -270) {
				errmsg = "DB2 인경우 Column Type 중 "
						+ "(LONG VARCHAR,LONG VARGRAPHIC,DATALINK,BLOB,CLOB) \n\n가 있는 경우 "
						+ "query-insensitive 옵션을 false로 주세요.\n\n[원본]:"
						+ e.getMessage();
			}
			throw new CSQLException(e.getErrorCode(), errmsg);
		} catch (CException e) {
			log.error("CException error=>" + e.getErrorCode());
			throw new CSQLException(e.getErrorCode(), e.getMessage());
		} catch (Exception e) {
			log.error("Exception error=>" + e.getMessage());
			throw new Exception(e.getMessage());
		}


		return iDataSet;
	}

	/**
	 * Statement 방식으로 단순 쿼리를 실행한다.
	 */
	private IDataSet stmtExecute(CParamSet sqlParam, CParamSet svcParam)
			throws CSQLException, Exception {

		IDataSet iDataSet = null;
		// PageDS에서 사용하기위한 필드
		int li_page = svcParam.getParam("_PAGE").asInt(0);
		int li_page_rows = svcParam.getParam("_PAGE_ROW").asInt(0);
		int li_rec_rows = svcParam.getParam("_REC_ROW").asInt(0);
		int li_start_rows = svcParam.getParam("_START_ROW").asInt(0);
		if (li_rec_rows == 0)
			li_rec_rows = li_page_rows;
		if (li_start_rows == 0)
			li_start_rows = li_rec_rows * (li_page - 1) + 1;

		try {

			// ===================================================================
			// 2. Statement 맞추기 Setting
			// ===================================================================

			// [START] 9. Parameter를 처리하기위한 쿼리문 정리
			SQL_STATEMENT = convertDDL(SQL_STATEMENT, SQL_ARGS_COND, SQL_ARGS,
					SQL_ARGS_OPTN, sqlParam);
			// [END] 9. Parameter를 처리하기위한 쿼리문 정리

			// ===================================================================
			// 3. 영향 받은 ROW에 대한 카운트 값 설정 Query 실행(EXEC)
			// ===================================================================

			// 3-1. DB 연결
			if (iStatement == null) {
				// Statement-based paths use their own lazily opened IStatement. Values are written
				// into the SQL text by setStatementArg instead of being bound.
				iStatement = comDB.createStatement();
				iStatement.setAutoCommit(false);
				iStatement.open();
				iStatement.getDataSet().throwException();
			}

			// Select 할 SQL이 INFORMIX인지 ORACLE인지 판별
			DB_VENDOR = iStatement.getDatabase().getVendor();

			// 3-2. 앞뒤 SQL 문장 추가
			if (SQL_PRE_ON.equals("true"))
				SQL_STATEMENT = CIni.getString("SQL_PRE_SENTENCE")
						+ SQL_STATEMENT;
			if (SQL_POST_ON.equals("true"))
				SQL_STATEMENT = SQL_STATEMENT
						+ CIni.getString("SQL_POST_SENTENCE");

			if (SQL_EXEC_TYPE.equals("SELECT"))
				SQL_STATEMENT = SQL_STATEMENT
						+ getFetchSQL(DB_VENDOR, svcParam.getParam(
								"_SERVICE_ID").asString(""), sqlParam.getParam(
								"_USERID").asString(""));

			// The insensitive flag is set before the SQL is built, as in execute.
			iStatement.setInsensitive(new Boolean(SQL_INSENSITIVE));

			sqlBuffer = new StringBuffer();
			// Builds the final SQL text with every argument written in. That text is both logged
			// and executed, since a plain statement has no parameters to bind.
			String sql_return = setStatementArg(sqlParam, SQL_STATEMENT);
			sqlBuffer.append(sql_return);

			log
					.debug("==================================================================");
			log.debug("* LOG_STATEMENT  (statement) : " + sqlBuffer.toString());
			log
					.debug("==================================================================");
			log.debug("* START_ROW   : " + li_start_rows);
			log.debug("* REC_ROW   : " + li_rec_rows);
			// The text with values written in replaces the template with ? marks before execution.
			iStatement.setSQL(sql_return);
			// "STMT_SELECT" reads rows with the same row window rule as execute. "STMT_UPDATE"
			// returns the affected count as SUCCESS_COUNT.
			if (SQL_EXEC_TYPE.equals("STMT_SELECT")) {
				if (li_rec_rows > 0) {
					iDataSet = iStatement.select().getDataSet(li_start_rows,
							li_rec_rows).throwException();
				} else {
					iDataSet = iStatement.select().getDataSet()
							.throwException();
				}
				iStatement.sqlClose();
			} else {
				Integer executeCount = iStatement.exec().getINT()
						.throwException().toInteger();
				iDataSet = new CDataSet();
				iDataSet.addNewRow("SUCCESS_COUNT", executeCount.toString());
			}

		} catch (CSQLException e) {
			log.error("CSQLException error=>" + e.getErrorCode());
			String errmsg = e.getMessage();
			if (e.getErrorCode() == -270) {
				errmsg = "DB2 인경우 Column Type 중 "
						+ "(LONG VARCHAR,LONG VARGRAPHIC,DATALINK,BLOB,CLOB) \n\n가 있는 경우 "
						+ "query-insensitive 옵션을 false로 주세요.\n\n[원본]:"
						+ e.getMessage();
			}
			throw new CSQLException(e.getErrorCode(), errmsg);
		} catch (CException e) {
			log.error("CException error=>" + e.getErrorCode());
			throw new CSQLException(e.getErrorCode(), e.getMessage());
		} catch (Exception e) {
			log.error("Exception error=>" + e.getMessage());
			throw new Exception(e.getMessage());
		}

	
		return iDataSet;
	}

	/**
	 * PAGE처리 함수 (INFORMIX, ORACLE 및 row_number 지원 DBMS)
	 */
	private IDataSet page(CParamSet sqlParam, CParamSet svcParam)
			throws CSQLException, Exception {
		IDataSet iDataSet = null;

		// PageDS에서 사용하기위한 필드
		int li_page = svcParam.getParam("_PAGE").asInt(0);
		int li_page_rows = svcParam.getParam("_PAGE_ROW").asInt(0);
		int li_rec_rows = svcParam.getParam("_REC_ROW").asInt(0);
		int li_start_rows = svcParam.getParam("_START_ROW").asInt(0);
		if (li_rec_rows == 0)
			li_rec_rows = li_page_rows;
		if (li_start_rows == 0)
			li_start_rows = li_rec_rows * (li_page - 1) + 1;

		try {
			// 1. Statement 사전 Setting
			// [START] 9. Parameter를 처리하기위한 쿼리문 정리
			SQL_STATEMENT = convertDDL(SQL_STATEMENT, SQL_ARGS_COND, SQL_ARGS,
					SQL_ARGS_OPTN, sqlParam);
			// [END] 9. Parameter를 처리하기위한 쿼리문 정리

			// ===================================================================
			// 3. 영향 받은 ROW에 대한 카운트 값 설정 Query 실행(EXEC)
			// ===================================================================
			if (iQuery == null) {
				// Paging runs two queries on the shared query object: first a count of all
				// matching rows, then the window of rows to return.
				iQuery = comDB.createQuery();
				iQuery.setAutoCommit(false);
				iQuery.open();
				iQuery.getDataSet().throwException();
			}

			// Select 할 SQL이 INFORMIX인지 ORACLE인지 판별
			DB_VENDOR = iQuery.getDatabase().getVendor();

			// -- Select Statement를 Count Select Statement로 변환
			// Select Count(*)
			String strTempSQL = SQL_STATEMENT;
			// li_post_length will hold the length of the trailing ORDER BY clause, which is
			// removed before the statement is wrapped as a subquery on vendors that use
			// row_number().
			String strOrderBy = "";
			int li_post_length = 0;

			// 뒤집은 문장에서 마지막 ORDER BY 위치를 찾는다
			String tempstr = new StringBuffer(SQL_STATEMENT).reverse()
					.toString();
			// The pattern is "order by" spelled backwards with any run of whitespace, matched
			// case-insensitively on the reversed text, so the first match found is the last ORDER
			// BY in the original. Example: "SELECT * FROM t ORDER BY id" has length 27; the match
			// ends at 11 in the reversed text, and substring(27-11) gives "ORDER BY id".
			String regex = "(yb)\\s{1,}(redro)";
			String orderby = "";

			Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(tempstr);
			m.find();

			// For "INFORMIX" and "ORACLE" the whole statement, ORDER BY included, is wrapped in a
			// count. Other vendors strip the ORDER BY tail and keep it for the row_number() window
			// below. These other vendors need an ORDER BY in the statement, since without a match
			// m.end() throws IllegalStateException.
			if (DB_VENDOR.equals("INFORMIX")) {
				strTempSQL = "SELECT count(*) FROM (" + SQL_STATEMENT + ") a";
			} else if (DB_VENDOR.equals("ORACLE")) {
				strTempSQL = "SELECT count(*) FROM (" + SQL_STATEMENT + ") a";
			} else {
				li_post_length = m.end();
				strOrderBy = m.group();
				orderby = SQL_STATEMENT.substring(SQL_STATEMENT.length()
						- li_post_length);
				strTempSQL = "SELECT count(*) FROM ("
						+ SQL_STATEMENT.substring(0, SQL_STATEMENT.length()
								- li_post_length) + ") a";
			}
			// The count statement carries the fetch suffix and service tag as well, so it can be
			// traced like the main query.
			strTempSQL = strTempSQL
					+ getFetchSQL(DB_VENDOR, svcParam.getParam("_SERVICE_ID")
							.asString(""), sqlParam.getParam("_USERID")
							.asString(""));

			iQuery.setInsensitive(new Boolean(SQL_INSENSITIVE));
			iQuery.setSQL(strTempSQL);

			// The count runs with the same arguments as the main query, bound from index 1, so its
			// placeholders line up with the statement's own.
			li_set_index = 1;
			String sql_return = setPrepareArg(sqlParam, strTempSQL);

			log.debug("* LOG_STATEMENT   : " + sql_return.toString());
			log
					.debug("==================================================================");

			// The data set holds only the first row. Its first column is read as the total, with 0
			// as the default if it cannot be read as an int.
			iDataSet = iQuery.select().getDataSet(1, 1).throwException();
			iDataSet.next();
			int li_return = iDataSet.getParam(0).asInt(0);
			log.debug("row count==>" + li_return);

			iQuery.sqlClose();

			// SQL 수정
			int ll_start_rows = li_start_rows;
			// Last row of the window, inclusive: start 41 with 20 rows gives 41+20-1 = 60.
			int ll_end_rows = ll_start_rows + li_rec_rows - 1;

			if (DB_VENDOR.equals("INFORMIX")) {
				// Builds the paging query. "INFORMIX" puts skip and first placeholders before the
				// statement. "ORACLE" numbers rows with rownum. Other vendors use row_number()
				// over the saved ORDER BY tail; both of those filter with BETWEEN on two trailing
				// placeholders.
				strTempSQL = "SELECT skip ? first ? *   FROM  (" + SQL_STATEMENT
						+ ") a ";
			} else if (DB_VENDOR.equals("ORACLE")) {
				strTempSQL = "SELECT * FROM  (SELECT a.*, rownum rnum "
						+ "\t    FROM  (" + SQL_STATEMENT + ") a) a "
						+ "WHERE rnum BETWEEN ? AND ?";
			} else {
				strTempSQL = "SELECT * FROM  (SELECT a.*, row_number() over("
						+ orderby + ") rnum " + "\t    FROM  ("
						+ SQL_STATEMENT.substring(0, SQL_STATEMENT.length()
								- li_post_length) + ") a) a "
						+ "WHERE rnum BETWEEN ? AND ?";
			}

			SQL_STATEMENT = strTempSQL;
			if (SQL_PRE_ON.equals("true"))
				SQL_STATEMENT = CIni.getString("SQL_PRE_SENTENCE")
						+ SQL_STATEMENT;
			if (SQL_POST_ON.equals("true"))
				SQL_STATEMENT = SQL_STATEMENT
						+ CIni.getString("SQL_POST_SENTENCE");

			// The fetch suffix is added last because it ends with a "--" SQL comment.
			SQL_STATEMENT = SQL_STATEMENT
					+ getFetchSQL(DB_VENDOR, svcParam.getParam("_SERVICE_ID")
							.asString(""), sqlParam.getParam("_USERID")
							.asString(""));

			iQuery.setSQL(SQL_STATEMENT);

			li_set_index = 1;
			sqlBuffer = new StringBuffer();

			// For "INFORMIX" the skip and first placeholders lead the text, so they are bound at
			// indexes 1 and 2 before the query arguments. Skip is start-1 and first is the row
			// count, so start 41 with 20 rows gives skip 40 first 20. setPrepareArg then continues
			// from index 3 on the text whose two limits are already written in.
			if (DB_VENDOR.equals("INFORMIX")) {
				String strBuff = SQL_STATEMENT;
				int li_st = 0;
				int li_ed = 0;

				li_st = 0;
				li_ed = strBuff.indexOf("?", li_st);
				sqlBuffer.append(strBuff.substring(li_st, li_ed));
				sqlBuffer.append(ll_start_rows - 1);

				li_st = li_ed + 1;
				if (li_st > -1) {
					li_ed = strBuff.indexOf("?", li_st);
					sqlBuffer.append(strBuff.substring(li_st, li_ed));
					sqlBuffer.append(li_rec_rows);
					li_st = li_ed + 1;
				}

				sqlBuffer.append(strBuff.substring(li_st));
				log.debug("* LOG_STATEMENT : " + SQL_STATEMENT); // Org SQL문
				iQuery.setInt(li_set_index++, ll_start_rows - 1);
				iQuery.setInt(li_set_index++, li_rec_rows);
				sql_return = setPrepareArg(sqlParam, sqlBuffer.toString()); // 해당변수에
																			// 파라미터
																			// 설정
				log.debug("* LOG_STATEMENT   : " + sql_return);

			} else {
				// For the other vendors the query arguments come first, so setPrepareArg binds
				// them from index 1. The BETWEEN bounds are then bound at the next two indexes.
				// The log text replaces the next two ? marks after the arguments with those
				// bounds, for example BETWEEN 41 AND 60.
				String strBuff = setPrepareArg(sqlParam, SQL_STATEMENT);
				log.debug("star_row=" + ll_start_rows + ",end_row="
						+ ll_end_rows);
				iQuery.setInt(li_set_index++, ll_start_rows);
				iQuery.setInt(li_set_index++, ll_end_rows);

				int li_st = 0;
				int li_ed = 0;

				li_st = 0;
				li_ed = strBuff.indexOf("?", li_st);
				sqlBuffer.append(strBuff.substring(li_st, li_ed));
				sqlBuffer.append(ll_start_rows);

				li_st = li_ed + 1;
				if (li_st > -1) {
					li_ed = strBuff.indexOf("?", li_st);
					sqlBuffer.append(strBuff.substring(li_st, li_ed));
					sqlBuffer.append(ll_end_rows);
					li_st = li_ed + 1;
				}
				log.debug("* LOG_STATEMENT   : " + sqlBuffer.toString());
			}
			log
					.debug("==================================================================");

			// The SQL already limits the rows, so the fetch reads rows 1 to li_rec_rows of that
			// result.
			iDataSet = iQuery.select().getDataSet(1, li_rec_rows)
					.throwException();
			iQuery.sqlClose();

			// Stores the full count from the first query and the page number, so the caller can
			// compute the number of pages.
			iDataSet.setRowCount(li_return); // Rowcnt
			iDataSet.setPage(li_page);

		} catch (CSQLException e) {
			log.error("CSQLException error=>" + e.getErrorCode());
			String errmsg = e.getMessage();
			if (e.getErrorCode() == -270) {
				errmsg = "DB2인경우 Column Type 중 "
						+ "(LONG VARCHAR,LONG VARGRAPHIC,DATALINK,BLOB,CLOB) \n\n가 있는 경우 "
						+ "query-insensitive 옵션을 false로 주세요.\n\n[원본]:"
						+ e.getMessage();
			}
			throw new CSQLException(e.getErrorCode(), errmsg);
		} catch (CException e) {
			log.error("CException error=>" + e.getErrorCode());
			throw new CSQLException(e.getErrorCode(), e.getMessage());
		} catch (Exception e) {
			log.error("Exception error=>" + e.getMessage());
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}

		return iDataSet;
	}

	/**
	 * Statement 방식 PAGE처리 함수 (ORACLE 및 row_number 지원 DBMS)
	 */
	private IDataSet stmtPage(CParamSet sqlParam, CParamSet svcParam)
			throws CSQLException, Exception {
		IDataSet iDataSet = null;

		// PageDS에서 사용하기위한 필드
		int li_page = svcParam.getParam("_PAGE").asInt(0);
		int li_page_rows = svcParam.getParam("_PAGE_ROW").asInt(0);
		int li_rec_rows = svcParam.getParam("_REC_ROW").asInt(0);
		int li_start_rows = svcParam.getParam("_START_ROW").asInt(0);
		if (li_rec_rows == 0)
			li_rec_rows = li_page_rows;
		if (li_start_rows == 0)
			li_start_rows = li_rec_rows * (li_page - 1) + 1;

		try {
			// 1. Statement 사전 Setting
			// [START] 9. Parameter를 처리하기위한 쿼리문 정리
			SQL_STATEMENT = convertDDL(SQL_STATEMENT, SQL_ARGS_COND, SQL_ARGS,
					SQL_ARGS_OPTN, sqlParam);
			// [END] 9. Parameter를 처리하기위한 쿼리문 정리

			// ===================================================================
			// 3. 영향 받은 ROW에 대한 카운트 값 설정 Query 실행(EXEC)
			// ===================================================================
			if (iStatement == null) {
				// Same two-query paging as page, but on the shared IStatement, with every value
				// written into the SQL text.
				iStatement = comDB.createStatement();
				iStatement.setAutoCommit(false);
				iStatement.open();
				iStatement.getDataSet().throwException();
			}

			// Select 할 SQL이 INFORMIX인지 ORACLE인지 판별
			DB_VENDOR = iStatement.getDatabase().getVendor();

			// -- Select Statement를 Count Select Statement로 변환
			// Select Count(*)
			String strTempSQL = SQL_STATEMENT;

			String strOrderBy = "";
			int li_post_length = 0;

			// 뒤집은 문장에서 마지막 ORDER BY 위치를 찾는다
			String tempstr = new StringBuffer(SQL_STATEMENT).reverse()
					.toString();
			String regex = "(yb)\\s{1,}(redro)";
			String orderby = "";

			Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(tempstr);
			m.find();

			// There is no "INFORMIX" branch here: every vendor other than "ORACLE" takes the
			// row_number() form and needs an ORDER BY in the statement.
			if (DB_VENDOR.equals("ORACLE")) {
				strTempSQL = "SELECT count(*) FROM (" + SQL_STATEMENT + ") a";
			} else {
				li_post_length = m.end();
				strOrderBy = m.group();
				orderby = SQL_STATEMENT.substring(SQL_STATEMENT.length()
						- li_post_length);
				strTempSQL = "SELECT count(*) FROM ("
						+ SQL_STATEMENT.substring(0, SQL_STATEMENT.length()
								- li_post_length) + ") a";
			}
			strTempSQL = strTempSQL
					+ getFetchSQL(DB_VENDOR, svcParam.getParam("_SERVICE_ID")
							.asString(""), sqlParam.getParam("_USERID")
							.asString(""));

			iStatement.setInsensitive(new Boolean(SQL_INSENSITIVE));

			li_set_index = 1;
			sqlBuffer = new StringBuffer();
			// The count statement is built as text with the arguments written in, and that text is
			// both logged and run.
			String sql_return = setStatementArg(sqlParam, strTempSQL);
			sqlBuffer.append(sql_return);

			log.debug("* LOG_STATEMENT  (stmpPage) : " + sqlBuffer.toString());
			log
					.debug("==================================================================");

			iStatement.setSQL(sql_return);

			// Reads the total from the first column of the first row, as in page.
			iDataSet = iStatement.select().getDataSet(1, 1).throwException();
			iDataSet.next();
			int li_return = iDataSet.getParam(0).asInt(0);
			log.debug("row count==>" + li_return);

			iStatement.sqlClose();

			// SQL 수정
			int ll_start_rows = li_start_rows;
			int ll_end_rows = ll_start_rows + li_rec_rows - 1;

			if (DB_VENDOR.equals("ORACLE")) {
				strTempSQL = "SELECT * FROM  (SELECT a.*, rownum rnum "
						+ "\t    FROM  (" + SQL_STATEMENT + ") a) a "
						+ "WHERE rnum BETWEEN ? AND ?";
			} else {
				strTempSQL = "SELECT * FROM  (SELECT a.*, row_number() over("
						+ orderby + ") rnum " + "\t    FROM  ("
						+ SQL_STATEMENT.substring(0, SQL_STATEMENT.length()
								- li_post_length) + ") a) a "
						+ "WHERE rnum BETWEEN ? AND ?";
			}

			SQL_STATEMENT = strTempSQL;
			if (SQL_PRE_ON.equals("true"))
				SQL_STATEMENT = CIni.getString("SQL_PRE_SENTENCE")
						+ SQL_STATEMENT;
			if (SQL_POST_ON.equals("true"))
				SQL_STATEMENT = SQL_STATEMENT
						+ CIni.getString("SQL_POST_SENTENCE");

			SQL_STATEMENT = SQL_STATEMENT
					+ getFetchSQL(DB_VENDOR, svcParam.getParam("_SERVICE_ID")
							.asString(""), sqlParam.getParam("_USERID")
							.asString(""));

			li_set_index = 1;
			sql_return = setStatementArg(sqlParam, SQL_STATEMENT);

			log.debug("star_row=" + ll_start_rows + ",end_row=" + ll_end_rows);

			int li_st = 0;
			int li_ed = 0;

			// A plain statement cannot bind, so the two BETWEEN placeholders left in the text are
			// replaced directly. For example, start 41 and end 60 give "BETWEEN 41 AND 60", and
			// the rest of the text, including the fetch suffix, is then appended.
			sqlBuffer = new StringBuffer();
			li_st = 0;
			li_ed = sql_return.indexOf("?", li_st);
			sqlBuffer.append(sql_return.substring(li_st, li_ed));
			sqlBuffer.append(ll_start_rows);

			li_st = li_ed + 1;
			if (li_st > -1) {
				li_ed = sql_return.indexOf("?", li_st);
				sqlBuffer.append(sql_return.substring(li_st, li_ed));
				sqlBuffer.append(ll_end_rows);
				li_st = li_ed + 1;
				sqlBuffer.append(sql_return.substring(li_st));
			}

			log.debug("* LOG_STATEMENT  (statement) : " + sqlBuffer.toString());
			log
					.debug("==================================================================");

			// The finished text is passed straight to select, so no setSQL call is needed for this
			// query.
			iDataSet = iStatement.select(sqlBuffer.toString()).getDataSet(1,
					li_rec_rows).throwException();
			iStatement.sqlClose();

			iDataSet.setRowCount(li_return); // Rowcnt
			iDataSet.setPage(li_page);

		} catch (CSQLException e) {
			log.error("CSQLException error=>" + e.getErrorCode());
			String errmsg = e.getMessage();
			if (e.getErrorCode() == -270) {
				errmsg = "DB2인경우 Column Type 중 "
						+ "(LONG VARCHAR,LONG VARGRAPHIC,DATALINK,BLOB,CLOB) \n\n가 있는 경우 "
						+ "query-insensitive 옵션을 false로 주세요.\n\n[원본]:"
						+ e.getMessage();
			}
			throw new CSQLException(e.getErrorCode(), errmsg);
		} catch (CException e) {
			log.error("CException error=>" + e.getErrorCode());
			throw new CSQLException(e.getErrorCode(), e.getMessage());
		} catch (Exception e) {
			log.error("Exception error=>" + e.getMessage());
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}

		return iDataSet;
	}

	/**
	 * DBMS별 쿼리를 다르게 구성할 수 있는 PAGE처리 함수
	 */
	private IDataSet pagePure(CParamSet sqlParam, CParamSet svcParam)
			throws CSQLException, Exception {
		IDataSet iDataSet = null;

		// The count query comes from a separate definition named after the service id plus
		// "_COUNT", upper-cased; service "emp_list" reads "EMP_LIST_COUNT". Only that entry's
		// statement and its argument ids, conditions and options are used.
		Hashtable xmlHash = (Hashtable) CXmlParser.getXmlData("QUERY",
				(svcParam.getParam("_SERVICE_ID").asString("") + "_COUNT")
						.toUpperCase());
		String countQuery = (String) xmlHash.get("query-statement");
		String[] SQL_ARGS_COUNT = (String[]) xmlHash
				.get("query-args-id");
		String[] SQL_ARGS_TYPE_COUNT = (String[]) xmlHash
				.get("query-args-type");
		String[] SQL_ARGS_COND_COUNT = (String[]) xmlHash
				.get("query-args-cond");
		String[] SQL_ARGS_OPTN_COUNT = (String[]) xmlHash
				.get("query-args-option");

		// PageDS에서 사용하기위한 필드
		int li_page = svcParam.getParam("_PAGE").asInt(0);
		int li_page_rows = svcParam.getParam("_PAGE_ROW").asInt(0);
		int li_rec_rows = svcParam.getParam("_REC_ROW").asInt(0);
		int li_start_rows = svcParam.getParam("_START_ROW").asInt(0);
		if (li_rec_rows == 0)
			li_rec_rows = li_page_rows;
		if (li_start_rows == 0)
			li_start_rows = li_rec_rows * (li_page - 1) + 1;

		try {
			// 1. Statement 사전 Setting
			// [START] 9. Parameter를 처리하기위한 쿼리문 정리
			countQuery = convertDDL(countQuery, SQL_ARGS_COND_COUNT,
					SQL_ARGS_COUNT, SQL_ARGS_OPTN_COUNT, sqlParam);
			// Both texts go through convertDDL, the count with its own argument arrays. Binding
			// below, however, walks the main query's SQL_ARGS arrays, so the count statement's
			// placeholders must follow the same argument order.
			SQL_STATEMENT = convertDDL(SQL_STATEMENT, SQL_ARGS_COND, SQL_ARGS,
					SQL_ARGS_OPTN, sqlParam);
			// [END] 9. Parameter를 처리하기위한 쿼리문 정리

			// ===================================================================
			// 3. 영향 받은 ROW에 대한 카운트 값 설정 Query 실행(EXEC)
			// ===================================================================
			if (iQuery == null) {
				iQuery = comDB.createQuery();
				iQuery.setAutoCommit(false);
				iQuery.open();
				iQuery.getDataSet().throwException();
			}

			// Select 할 SQL이 INFORMIX인지 ORACLE인지 판별
			DB_VENDOR = iQuery.getDatabase().getVendor();

			// [2] 카운트쿼리 실행
			String strTempSQL = countQuery
					+ getFetchSQL(DB_VENDOR, svcParam.getParam("_SERVICE_ID")
							.asString(""), sqlParam.getParam("_USERID")
							.asString(""));

			// The count query is run as written in its definition, with the fetch suffix added,
			// and is not wrapped the way page wraps it.
			iQuery.setInsensitive(new Boolean(SQL_INSENSITIVE));
			iQuery.setSQL(strTempSQL);

			li_set_index = 1;
			sqlBuffer = new StringBuffer();
			// li_set_index was reset just above, so the count query's arguments bind from index 1.
			String sql_return = setPrepareArg(sqlParam, strTempSQL);

			log.debug("* LOG_STATEMENT   : " + sql_return);
			log
					.debug("==================================================================");

			iDataSet = iQuery.select().getDataSet(1, 1).throwException();
			iDataSet.next();
			int li_return = iDataSet.getParam(0).asInt(0);
			log.debug("row count==>" + li_return);

			iQuery.sqlClose();

			// SQL 수정
			int ll_start_rows = li_start_rows;
			// End row is start plus count minus 1, as in page: start 1 with 10 rows gives 10.
			int ll_end_rows = ll_start_rows + li_rec_rows - 1;

			// 실제 쿼리 실행
			if (SQL_PRE_ON.equals("true"))
				SQL_STATEMENT = CIni.getString("SQL_PRE_SENTENCE")
						+ SQL_STATEMENT;
			if (SQL_POST_ON.equals("true"))
				SQL_STATEMENT = SQL_STATEMENT
						+ CIni.getString("SQL_POST_SENTENCE");

			SQL_STATEMENT = SQL_STATEMENT
					+ getFetchSQL(DB_VENDOR, svcParam.getParam("_SERVICE_ID")
							.asString(""), sqlParam.getParam("_USERID")
							.asString(""));

			iQuery.setSQL(SQL_STATEMENT);

			li_set_index = 1;
			sql_return = setPrepareArg(sqlParam, SQL_STATEMENT);

			log.debug("star_row=" + ll_start_rows + ",end_row=" + ll_end_rows);

			// The main statement is not wrapped, so its definition must end its placeholders with
			// two more for the first and last row. These are bound right after the query
			// arguments, which lets each vendor's paging SQL be written by hand.
			iQuery.setInt(li_set_index++, ll_start_rows);
			iQuery.setInt(li_set_index++, ll_end_rows);

			int li_st = 0;
			int li_ed = 0;
			sqlBuffer = new StringBuffer();

			li_st = 0;
			li_ed = sql_return.indexOf("?", li_st);
			sqlBuffer.append(sql_return.substring(li_st, li_ed));
			sqlBuffer.append(ll_start_rows);

			li_st = li_ed + 1;
			if (li_st > -1) {
				li_ed = sql_return.indexOf("?", li_st);
				sqlBuffer.append(sql_return.substring(li_st, li_ed));
				sqlBuffer.append(ll_end_rows);
				li_st = li_ed + 1;
			}

			log.debug("* LOG_STATEMENT   : " + sqlBuffer.toString());
			log
					.debug("==================================================================");

			// The SQL limits the rows itself, so rows 1 to li_rec_rows of its result are read.
			iDataSet = iQuery.select().getDataSet(1, li_rec_rows)
					.throwException();
			iQuery.sqlClose();

			iDataSet.setRowCount(li_return); // Rowcnt
			iDataSet.setPage(li_page);

		} catch (CSQLException e) {
			String errmsg = e.getMessage();
			if (e.getErrorCode() == -270) {
				errmsg = "DB2인경우 Column Type 중 "
						+ "(LONG VARCHAR,LONG VARGRAPHIC,DATALINK,BLOB,CLOB) \n\n가 있는 경우 "
						+ "query-insensitive 옵션을 false로 주세요.\n\n[원본]:"
						+ e.getMessage();
			}
			throw new CSQLException(e.getErrorCode(), errmsg);
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	

		return iDataSet;
	}

	/**
	 * DBMS별 쿼리를 다르게 구성할 수 있는 Statement 방식 PAGE처리 함수
	 */
	private IDataSet stmtPagePure(CParamSet sqlParam, CParamSet svcParam)
			throws CSQLException, Exception {
		IDataSet iDataSet = null;

		// Statement counterpart of pagePure: the count comes from the "_COUNT" definition, and all
		// values are written into the text.
		Hashtable xmlHash = (Hashtable) CXmlParser.getXmlData("QUERY",
				(svcParam.getParam("_SERVICE_ID").asString("") + "_COUNT")
						.toUpperCase());
		String countQuery = (String) xmlHash.get("query-statement");
		String[] SQL_ARGS_COUNT = (String[]) xmlHash
				.get("query-args-id");
		String[] SQL_ARGS_TYPE_COUNT = (String[]) xmlHash
				.get("query-args-type");
		String[] SQL_ARGS_COND_COUNT = (String[]) xmlHash
				.get("query-args-cond");
		String[] SQL_ARGS_OPTN_COUNT = (String[]) xmlHash
				.get("query-args-option");

		// PageDS에서 사용하기위한 필드
		int li_page = svcParam.getParam("_PAGE").asInt(0);
		int li_page_rows = svcParam.getParam("_PAGE_ROW").asInt(0);
		int li_rec_rows = svcParam.getParam("_REC_ROW").asInt(0);
		int li_start_rows = svcParam.getParam("_START_ROW").asInt(0);
		if (li_rec_rows == 0)
			li_rec_rows = li_page_rows;
		if (li_start_rows == 0)
			li_start_rows = li_rec_rows * (li_page - 1) + 1;

		try {
			// 1. Statement 사전 Setting
			// [START] 9. Parameter를 처리하기위한 쿼리문 정리
			countQuery = convertDDL(countQuery, SQL_ARGS_COND_COUNT,
					SQL_ARGS_COUNT, SQL_ARGS_OPTN_COUNT, sqlParam);
			SQL_STATEMENT = convertDDL(SQL_STATEMENT, SQL_ARGS_COND, SQL_ARGS,
					SQL_ARGS_OPTN, sqlParam);
			// [END] 9. Parameter를 처리하기위한 쿼리문 정리

			// ===================================================================
			// 3. 영향 받은 ROW에 대한 카운트 값 설정 Query 실행(EXEC)
			// ===================================================================
			if (iStatement == null) {
				iStatement = comDB.createStatement();
				iStatement.setAutoCommit(false);
				iStatement.open();
				iStatement.getDataSet().throwException();
			}

			// Select 할 SQL이 INFORMIX인지 ORACLE인지 판별
			DB_VENDOR = iStatement.getDatabase().getVendor();

			// [2] 카운트쿼리 실행
			String strTempSQL = countQuery
					+ getFetchSQL(DB_VENDOR, svcParam.getParam("_SERVICE_ID")
							.asString(""), sqlParam.getParam("_USERID")
							.asString(""));

			iStatement.setInsensitive(new Boolean(SQL_INSENSITIVE));

			li_set_index = 1;
			// Builds the count text with the arguments written in; the result is logged and then
			// set as the statement's SQL.
			String sql_return = setStatementArg(sqlParam, strTempSQL);

			log.debug("* LOG_STATEMENT  (statement) : " + sql_return.toString());
			log
					.debug("==================================================================");

			iStatement.setSQL(sql_return);

			iDataSet = iStatement.select().getDataSet(1, 1).throwException();
			iDataSet.next();
			int li_return = iDataSet.getParam(0).asInt(0);
			log.debug("row count==>" + li_return);

			iStatement.sqlClose();

			// SQL 수정
			int ll_start_rows = li_start_rows;
			int ll_end_rows = ll_start_rows + li_rec_rows - 1;

			// 실제 쿼리 실행
			if (SQL_PRE_ON.equals("true"))
				SQL_STATEMENT = CIni.getString("SQL_PRE_SENTENCE")
						+ SQL_STATEMENT;
			if (SQL_POST_ON.equals("true"))
				SQL_STATEMENT = SQL_STATEMENT
						+ CIni.getString("SQL_POST_SENTENCE");

			SQL_STATEMENT = SQL_STATEMENT
					+ getFetchSQL(DB_VENDOR, svcParam.getParam("_SERVICE_ID")
							.asString(""), sqlParam.getParam("_USERID")
							.asString(""));

			li_set_index = 1;
			// The main statement's text with arguments written in still holds the two trailing
			// placeholders for the row bounds.
			sql_return = setStatementArg(sqlParam, SQL_STATEMENT);

			log.debug("star_row=" + ll_start_rows + ",end_row=" + ll_end_rows);

			int li_st = 0;
			int li_ed = 0;

			// Replaces those two remaining placeholders with the start and end rows and then
			// appends the rest of the text. For example, start 21 and end 30 give "21" and "30" in
			// place of the ? marks.
			sqlBuffer = new StringBuffer();
			li_st = 0;
			li_ed = sql_return.indexOf("?", li_st);
			sqlBuffer.append(sql_return.substring(li_st, li_ed));
			sqlBuffer.append(ll_start_rows);

			li_st = li_ed + 1;
			if (li_st > -1) {
				li_ed = sql_return.indexOf("?", li_st);
				sqlBuffer.append(sql_return.substring(li_st, li_ed));
				sqlBuffer.append(ll_end_rows);
				li_st = li_ed + 1;
				sqlBuffer.append(sql_return.substring(li_st));
			}

			log.debug("* LOG_STATEMENT  (statement) : " + sqlBuffer.toString());
			log
					.debug("==================================================================");

			// The finished text is set on the statement and run, reading rows 1 to li_rec_rows.
			iStatement.setSQL(sqlBuffer.toString());
			iDataSet = iStatement.select().getDataSet(1,
					li_rec_rows).throwException();
			iStatement.sqlClose();

			iDataSet.setRowCount(li_return); // Rowcnt
			iDataSet.setPage(li_page);

		} catch (CSQLException e) {
			String errmsg = e.getMessage();
			if (e.getErrorCode() == -270) {
				errmsg = "DB2인경우 Column Type 중 "
						+ "(LONG VARCHAR,LONG VARGRAPHIC,DATALINK,BLOB,CLOB) \n\n가 있는 경우 "
						+ "query-insensitive 옵션을 false로 주세요.\n\n[원본]:"
						+ e.getMessage();
			}
			throw new CSQLException(e.getErrorCode(), errmsg);
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}

	
		return iDataSet;
	}

	/**
	 * 프로시저 호출
	 */
	private IDataSet call(CParamSet sqlParam) throws CSQLException,
			Exception {

		IDataSet iDataSet = null;
		String strRECID[] = null;
		// This local counter shadows the field, so procedure binding here starts at 1
		// independently of setPrepareArg.
		int li_set_index = 1;
		Vector vResult = new Vector();
		int array_index = 0;
		int place_holder = 0;

		sqlBuffer = new StringBuffer();

		try {
			// ===================================================================
			// 2. 영향 받은 ROW에 대한 카운트 값 설정 Query 실행(EXEC)
			// ===================================================================
			log.debug("---------------------------------------------------");
			log.debug("* SQL_ID          : " + SQL_ID);
			log.debug("* SQL_EXEC_TYPE   : " + SQL_EXEC_TYPE);
			log.debug("* SQL_STATEMENT   : " + SQL_STATEMENT);
			for (int i = 0; i < SQL_ARGS.length; i++) {
				log.debug("* SQL_ARG_ID[" + i + "]   : " + SQL_ARGS[i]
						+ " = {" + sqlParam.getParam(SQL_ARGS[i]).asString()
						+ "}");
				log.debug("* SQL_ARG_TYPE[" + i + "] : [" + SQL_ARGS_TYPE[i]
						+ "]");
				log.debug("* SQL_ARG_COND[" + i + "] : [" + SQL_ARGS_COND[i]
						+ "]");
				log.debug("* SQL_ARG_OPTN[" + i + "] : [" + SQL_ARGS_OPTN[i]
						+ "]");
			}
			log.debug("---------------------------------------------------");

			// A new call object is made for every procedure run, with auto-commit off, and it is
			// left in the field for commit or rollback.
			iPrepareCall = comDB.createPrepareCall();
			iPrepareCall.setAutoCommit(false);
			iPrepareCall.open();
			iPrepareCall.getDataSet().throwException();

			// When CIni PROCEDURES is "NO", the statement is passed as is. Otherwise it is wrapped
			// in the JDBC call escape, so "PKG.PROC(?,?)" becomes "{call PKG.PROC(?,?)}".
			if (CIni.getString("PROCEDURES").equals("NO")) {
				iPrepareCall.call(SQL_STATEMENT); // 쿼리
			} else {
				iPrepareCall.call("{call " + SQL_STATEMENT + "}"); // 쿼리 작성
			}

			for (int i = 0; i < SQL_ARGS.length; i++) {
				log.debug("Procedure에서의 Argument [" + i + "] = " + SQL_ARGS[i]);

				// Copies the text up to the next ? into the log buffer. Output parameters get no
				// value appended, so their ? marks simply disappear from the log text.
				array_index = SQL_STATEMENT.indexOf("?", place_holder);
				if (array_index > -1) {
					sqlBuffer
							.append(SQL_STATEMENT.substring(place_holder,
									array_index));
					place_holder = array_index + 1;
				}

				// An argument with an empty id, or with method "OUT", is an output parameter. All
				// other arguments are inputs bound from sqlParam.
				if ((SQL_ARGS[i].trim().equals(""))
						|| (SQL_ARGS_MTHD[i] != null && (SQL_ARGS_MTHD[i]
								.toUpperCase()).equals("OUT"))) {
					int jdbctype = 0;
					if (SQL_ARGS_TYPE[i].toUpperCase().equals("STRING") == true) {
						jdbctype = java.sql.Types.VARCHAR;
					} else if (SQL_ARGS_TYPE[i].toUpperCase().equals("INTEGER") == true) {
						jdbctype = java.sql.Types.INTEGER;
					} else if (SQL_ARGS_TYPE[i].toUpperCase().equals("FLOAT") == true) {
						jdbctype = java.sql.Types.FLOAT;
					} else if (SQL_ARGS_TYPE[i].toUpperCase().equals("CURSOR") == true) {
						// Maps the argument type to a java.sql.Types code for registration. A type
						// not listed keeps 0.
						jdbctype = -10;
					}

					// Records the parameter index, name and type, so the values can be read back
					// after CALL_UPDATE runs.
					iPrepareCall.registerOutParameter(li_set_index++, jdbctype);
					vResult.addElement(new String[] { String.valueOf(li_set_index - 1),
							SQL_ARGS[i], SQL_ARGS_TYPE[i] });
				} else {
					// An empty value binds SQL NULL; otherwise the value is parsed by its type.
					// LONG arguments use the INTEGER type code for NULL.
					if (SQL_ARGS_TYPE[i].toUpperCase().equals("INTEGER") == true) {
						if (sqlParam.getParam(SQL_ARGS[i]).asString("").equals("")) {
							iPrepareCall.setNull(li_set_index++, java.sql.Types.INTEGER);
						} else {
							iPrepareCall.setInt(li_set_index++, sqlParam.getParam(SQL_ARGS[i])
									.asInt());
						}
						sqlBuffer.append(CUtil.nvlNequal(sqlParam.getParam(
								SQL_ARGS[i]).asString(null), "null"));
					} else if (SQL_ARGS_TYPE[i].toUpperCase().equals("LONG") == true){
						if (sqlParam.getParam(SQL_ARGS[i]).asString("").equals("")) {
							iPrepareCall.setNull(li_set_index++, java.sql.Types.INTEGER);
						} else {
							iPrepareCall.setLong(li_set_index++, sqlParam.getParam(SQL_ARGS[i])
									.asLong());
						}
						sqlBuffer.append(CUtil.nvlNequal(sqlParam.getParam(
								SQL_ARGS[i]).asString(null), "null"));
					} else if (SQL_ARGS_TYPE[i].toUpperCase().equals("FLOAT") == true) {
						if (sqlParam.getParam(SQL_ARGS[i]).asString("").equals("")) {
							iPrepareCall.setNull(li_set_index++, java.sql.Types.FLOAT);
						} else {
							iPrepareCall.setFloat(li_set_index++, sqlParam.getParam(SQL_ARGS[i])
									.asFloat());
						}
						sqlBuffer.append(CUtil.nvlNequal(sqlParam.getParam(
								SQL_ARGS[i]).asString(null), "null"));
					} else {
						String strParam = null;
						// String inputs are unmasked whenever any option is set, not only "M",
						// unlike setPrepareArg.
						if (SQL_ARGS_OPTN[i] != null) {
							strParam = CUtil.unMask(sqlParam.getParam(SQL_ARGS[i]).asString());
						} else {
							strParam = sqlParam.getParam(SQL_ARGS[i]).asString();
						}

						iPrepareCall.setString(li_set_index++, strParam);
						sqlBuffer.append("'").append(strParam).append("'");
					}
				}
			}

			log.debug(sqlBuffer.toString());

			// Return값이 없는경우
			if (SQL_EXEC_TYPE.equals("CALL_UPDATE") == true) {
				// "CALL_UPDATE" executes and then appends one row holding every recorded output
				// parameter, keyed by argument name. Output types other than STRING, INTEGER and
				// FLOAT are stored as "".
				iDataSet = iPrepareCall.exec().getDataSet().throwException();

				strRECID = new String[vResult.size()];
				Object[] objRESULT = new Object[vResult.size()];

				for (int i = 0; i < vResult.size(); i++) {
					String[] objParam = (String[]) vResult.get(i);
					int index = Integer.parseInt(objParam[0]);
					// Defaults to "" so that an output parameter of an unread type still fills its
					// slot in the row.
					Object strValue = "";

					if (objParam[2].toUpperCase().equals("STRING")) {
						strValue = iPrepareCall.getString(index);
					} else if (objParam[2].toUpperCase().equals("INTEGER")) {
						strValue = new Integer(iPrepareCall.getInt(index));
					} else if (objParam[2].toUpperCase().equals("FLOAT")) {
						strValue = new Float(iPrepareCall.getFloat(index));
					}

					strRECID[i] = objParam[1];
					objRESULT[i] = strValue;
				}
				iDataSet.addNewRow(strRECID, objRESULT);

			} else { // Return값이 있는경우(Cursor)
				// Other call types are executed with executeQuery, and the returned rows become
				// the data set.
				iDataSet = iPrepareCall.executeQuery().getDataSet().throwException();
			}

			// Closes the procedure call only after both the execution and the output reads are
			// done, since the output values are read from it.
			iPrepareCall.callClose();

		} catch (CSQLException e) {
			throw new CSQLException(e.getErrorCode(), e.getMessage());
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}

		return iDataSet;
	}

	/**
	 * Batch Query Loop Loop로 돌며 배치 작업을 수행한다.
	 */
	private IDataSet batch(CParamSet sqlParam) throws CSQLException,
			Exception {

		IDataSet iDataSet = null;

		try {

			// ===================================================================
			// 2. 영향 받은 ROW에 대한 카운트 값 설정 Query 실행(EXEC)
			// ===================================================================

			log.debug("---------------------------------------------------");
			log.debug("* SQL_ID          : " + SQL_ID);
			log.debug("* SQL_EXEC_TYPE   : " + SQL_EXEC_TYPE);
			log.debug("* SQL_STATEMENT   : " + SQL_STATEMENT);
			for (int i = 0; i < SQL_ARGS.length; i++) {
				log.debug("* SQL_ARG_ID[" + i + "]   : " + SQL_ARGS[i]
						+ " = {" + sqlParam.getParam(SQL_ARGS[i]).asString()
						+ "}");
				log.debug("* SQL_ARG_TYPE[" + i + "] : [" + SQL_ARGS_TYPE[i]
						+ "]");
				log.debug("* SQL_ARG_OPTN[" + i + "] : [" + SQL_ARGS_OPTN[i]
						+ "]");
			}
			log.debug("---------------------------------------------------");

			// 3-1. DB 연결
			if (iQuery == null) {
				iQuery = comDB.createQuery();
				iQuery.setAutoCommit(false);
				iQuery.open();
				iQuery.getDataSet().throwException();
			}

			// Select 할 SQL이 INFORMIX인지 ORACLE인지 판별
			DB_VENDOR = iQuery.getDatabase().getVendor();
			// batch does not use convertDDL or setPrepareArg. The statement keeps its
			// placeholders, and every value is bound as a string.
			iQuery.setInsensitive(new Boolean(SQL_INSENSITIVE));

			// 3-2. 앞뒤 SQL 문장 추가
			if (SQL_PRE_ON.equals("true"))
				SQL_STATEMENT = CIni.getString("SQL_PRE_SENTENCE")
						+ SQL_STATEMENT;
			if (SQL_POST_ON.equals("true"))
				SQL_STATEMENT = SQL_STATEMENT
						+ CIni.getString("SQL_POST_SENTENCE");

			// Sets the SQL and opens batch mode before any row is added.
			iQuery.setSQL(SQL_STATEMENT);
			iQuery.batchOpen();

			// 행 단위로 값을 나누어 Batch에 추가한다.
			for (int i = 0; i < SQL_ARGS.length; i++) {

				// Each argument value holds many rows. Rows are split on BATCH_DELIMIT1 (default
				// "|") and columns on BATCH_DELIMIT2 (default ","), and the columns are bound from
				// index 1. For example, "a,1|b,2" adds two batch rows. StringTokenizer skips empty
				// rows, so "a,1||b,2" also adds two.
				StringTokenizer tokenRow = new StringTokenizer(sqlParam.getParam(SQL_ARGS[i]).asString(),
						CIni.getParam("BATCH_DELIMIT1").asString("|"));
				while (tokenRow.hasMoreTokens()) {
					int countBatch = 0;
					String[] tempParam = CUtil.split(tokenRow.nextToken(),
							CIni.getParam("BATCH_DELIMIT2").asString(","));
					for (int j = 0; j < tempParam.length; j++) {
						countBatch++;
						iQuery.setBatchString(countBatch, tempParam[j]);
					}
					iQuery.addBatch();
				}
			}

			// Runs every added row at once, and the count returned by batch becomes SUCCESS_COUNT.
			Integer executeCount = iQuery.batch().getINT().throwException()
					.toInteger();

			iDataSet = new CDataSet();
			iDataSet.addNewRow("SUCCESS_COUNT", executeCount.toString());

		} catch (CSQLException e) {
			String errmsg = e.getMessage();
			if (e.getErrorCode() == -270) {
				errmsg = "DB2인경우 Column Type 중 "
						+ "(LONG VARCHAR,LONG VARGRAPHIC,DATALINK,BLOB,CLOB) \n\n가 있는 경우 "
						+ "query-insensitive 옵션을 false로 주세요.\n\n[원본]:"
						+ e.getMessage();
			}
			throw new CSQLException(e.getErrorCode(), errmsg);
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}

		return iDataSet;
	}

	/**
	 * 구분자로 나뉜 매개변수 값마다 조회를 반복 수행하고 결과를 하나의 DataSet으로 합친다.
	 */
	private IDataSet multiSelect(CParamSet sqlParam,
			CParamSet svcParam) throws CSQLException, Exception {
		IDataSet iDataSet = new CDataSet();
		Vector lts_Result = new Vector();

		Hashtable hash_splitedValues = new Hashtable();

		// PageDS에서 사용하기위한 필드
		int li_rec_rows = svcParam.getParam("_REC_ROW").asInt(0);
		int li_start_rows = svcParam.getParam("_START_ROW").asInt(0);

		int totalRowCount = 0;
		int totalMaxRowCount = 0;

		log.debug("---------------------------------------------------");
		log.debug("* SQL_ID          : " + SQL_ID);
		log.debug("* SQL_EXEC_TYPE   : " + SQL_EXEC_TYPE);
		log.debug("* SQL_STATEMENT   : " + SQL_STATEMENT);

		int maxLength = 0;
		String arg_Value;
		for (int i = 0; i < SQL_ARGS.length; i++) {
			arg_Value = sqlParam.getParam(SQL_ARGS[i]).asString("");
			String[] tempValues = CUtil.split(arg_Value, "\u007f");
			if (tempValues.length > maxLength) {
				maxLength = tempValues.length;
			}
			hash_splitedValues.put(SQL_ARGS[i], tempValues);
		}
		log.debug("---------------------------------------------------");

		try {
			// Statement 사전 Setting
			// [START] 9. Parameter를 처리하기위한 쿼리문 정리
			SQL_STATEMENT = convertDDL(SQL_STATEMENT, SQL_ARGS_COND, SQL_ARGS,
					SQL_ARGS_OPTN, sqlParam);
			sqlBuffer = new StringBuffer();
			// [END] 9. Parameter를 처리하기위한 쿼리문 정리

			if (iQuery == null) {
				iQuery = comDB.createQuery();
				iQuery.setAutoCommit(false);
				iQuery.open();
				iQuery.getDataSet().throwException();
			}
			DB_VENDOR = iQuery.getDatabase().getVendor();

			String[] strIndexValues = null;
			String strTempValue;
			// convertDDL ran once before this loop against the full sqlParam, so any @ text it
			// replaced uses the unsplit values. Only placeholder binding changes from one run to
			// the next.
			for (int idx = 0; idx < maxLength; idx++) {
				li_set_index = 1;
				sqlBuffer = new StringBuffer();
				iQuery.setInsensitive(new Boolean(SQL_INSENSITIVE));
				iQuery.setSQL(SQL_STATEMENT);
				// Each run binds a fresh parameter set with one value per argument.
				CParamSet sqlParamLine = new CParamSet();
				for (int i = 0; i < SQL_ARGS.length; i++) {
					strIndexValues = (String[]) hash_splitedValues.get(SQL_ARGS[i]);
					strTempValue = null;
					// An argument with fewer values than the run index reuses its first value;
					// with the example above, the third run binds 30 and "A".
					if (strIndexValues.length < (idx + 1)) {
						strTempValue = strIndexValues[0]; // 치환되어야할 변수가 모자라면
															// 첫번째 값을로 대치
					} else {
						strTempValue = strIndexValues[idx];
					}
					sqlParamLine.setParam(SQL_ARGS[i], strTempValue);
				}
				log.debug(sqlParamLine.toProperties());
				String sql_return = setPrepareArg(sqlParamLine, SQL_STATEMENT);
				sqlBuffer.append(sql_return);
				log.debug("* LOG_STATEMENT   : " + sqlBuffer.toString());
				if (li_rec_rows > 0) {
					iDataSet = iQuery.select().getDataSet(li_start_rows, li_rec_rows).throwException();
				} else {
					iDataSet = iQuery.select().getDataSet().throwException();
				}
				iQuery.sqlClose();

				// DataSet Merge
				Hashtable hash_Result = null;
				// Each row gets an "index" entry holding the run number as text, so the caller can
				// tell which value set produced the row. The row Hashtables are changed in place
				// and collected into one Vector.
				for (int j = 0; j < iDataSet.getVector().size(); j++) {
					hash_Result = (Hashtable) iDataSet.getVector().get(j);
					hash_Result.put("index", String.valueOf(idx));
					lts_Result.addElement(hash_Result);
				}

				totalRowCount += iDataSet.getRowCount();
				totalMaxRowCount += iDataSet.getMaxRowCount();
			}
			// After the loop iDataSet is the last run's data set. Its rows are replaced by the
			// merged Vector, and its counts by the sums over all runs.
			if (iDataSet.getRowCount() > 0) {
				iDataSet.first();
				iDataSet.next();
			}
			log.debug(lts_Result.toString());
			// The row cursor is reset to the first row of the merged result.
			iDataSet.setVector(lts_Result);
			iDataSet.setRowCount(totalRowCount);
			iDataSet.setMaxRowCount(totalMaxRowCount);
			iDataSet.first();

		} catch (CSQLException e) {
			String errmsg = e.getMessage();
			if (e.getErrorCode() == -270) {
				errmsg = "DB2인경우 Column Type 중 "
						+ "(LONG VARCHAR,LONG VARGRAPHIC,DATALINK,BLOB,CLOB) \n\n가 있는 경우 "
						+ "query-insensitive 옵션을 false로 주세요.\n\n[원본]:"
						+ e.getMessage();
			}
			throw new CSQLException(e.getErrorCode(), errmsg);
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
		return iDataSet;
	}

	/**
	 * 구분자로 나뉜 매개변수 값마다 Batch로 쿼리를 실행한다.
	 */
	private IDataSet multiExecute(CParamSet sqlParam,
			CParamSet svcParam) throws CSQLException, Exception {

		IDataSet iDataSet = null;
		int i;

		Hashtable hash_splitedValues = new Hashtable();

		try {
			log.debug("---------------------------------------------------");
			log.debug("* SQL_ID          : " + SQL_ID);
			log.debug("* SQL_EXEC_TYPE   : " + SQL_EXEC_TYPE);
			log.debug("* SQL_STATEMENT   : " + SQL_STATEMENT);

			// 매개변수 값 분리
			int maxLength = 0;
			String arg_Value;
			for (i = 0; i < SQL_ARGS.length; i++) {
				// Arguments typed "QUERY" are skipped here and below, so they take no placeholder
				// and no split values.
				if (!SQL_ARGS_TYPE[i].equals("QUERY")) {	// QUERY 타입은 스킵
					arg_Value = sqlParam.getParam(SQL_ARGS[i]).asString("");
					String[] tempValues = CUtil.split(arg_Value, "\u007f");
					if (tempValues.length > maxLength) {
						maxLength = tempValues.length;
					}
					hash_splitedValues.put(SQL_ARGS[i], tempValues);
					log.debug("* SQL_ARG_ID[" + i + "]   : " + SQL_ARGS[i]
							+ " = {" + sqlParam.getParam(SQL_ARGS[i]).asString() + "}");
					log.debug("* SQL_ARG_TYPE[" + i + "] : [" + SQL_ARGS_TYPE[i]
							+ "]");
					log.debug("* SQL_ARG_OPTN[" + i + "] : [" + SQL_ARGS_OPTN[i]
							+ "]");
				}
			}

			log.debug("---------------------------------------------------");

			// ==================================================================
			// 2. DB Connect
			// ===================================================================
			if (iQuery == null) {
				iQuery = comDB.createQuery();
				iQuery.setAutoCommit(false);
				iQuery.open();
				iQuery.getDataSet().throwException();
			}
			DB_VENDOR = iQuery.getDatabase().getVendor();

			// Statement 사전 Setting
			// [START] 9. Parameter를 처리하기위한 쿼리문 정리
			SQL_STATEMENT = convertDDL(SQL_STATEMENT, SQL_ARGS_COND, SQL_ARGS,
					SQL_ARGS_OPTN, sqlParam);

			// convertDDL has rewritten the text before it is set, and batch mode is opened once
			// for all rows.
			iQuery.setInsensitive(new Boolean(SQL_INSENSITIVE));

			iQuery.setSQL(SQL_STATEMENT);
			iQuery.batchOpen();
			// [END] 9. Parameter를 처리하기위한 쿼리문 정리

			// ===================================================================
			// 3. Query 실행(EXEC) - 수신받은 정의를 이용하여 값을 치환
			// ===================================================================

			int placeHolder = 0;
			int array_index = 0;
			// Builds one batch row per value index, up to the longest split. Each row restarts the
			// placeholder scan and the parameter index at the start of the statement.
			for (int line_index = 0; line_index < maxLength; line_index++) {
				// ===================================================================
				// 3-1. 세팅된 object 얻기
				// ==================================================================

				sqlBuffer = new StringBuffer();
				placeHolder = 0;
				String buffer_line = SQL_STATEMENT;
				int li_set_index = 1;
				for (i = 0; i < SQL_ARGS.length; i++) {

					if (SQL_ARGS_TYPE[i].equals("QUERY"))	// QUERY 타입은 스킵
					{
						continue;
					}
					// Same selection as setPrepareArg. An argument with a condition is bound only
					// if sqlParam has a value, and one without a condition only if its type is
					// non-empty. This matches the placeholders that convertDDL left in the text.
					if (((SQL_ARGS_COND[i] != null) && (sqlParam.getParam(SQL_ARGS[i]).asString(null) != null)) || 
							((SQL_ARGS_COND[i] == null) && (0 < SQL_ARGS_TYPE[i].length()))) {
						// "R" arguments were written into the text by convertDDL and have no
						// placeholder.
						if ((SQL_ARGS_OPTN[i] == null) || (0 != CUtil.nvl(SQL_ARGS_OPTN[i]).compareTo("R"))) {
							String[] strIndexValues = (String[]) hash_splitedValues
									.get(SQL_ARGS[i]);
							String strTempValue = null;
							// A row index past this argument's values reuses its first value, as
							// in multiSelect.
							if (strIndexValues.length < (line_index + 1)) {
								strTempValue = strIndexValues[0]; // 치환되어야할
																	// 변수가 모자라면 첫번째
																	// 값을로 대치
							} else {
								strTempValue = strIndexValues[line_index];
							}

							// Copies the text up to the next ? into the log line, so each value
							// appears where its placeholder was.
							array_index = buffer_line.indexOf("?", placeHolder);
							if (array_index > -1) {
								sqlBuffer.append(buffer_line.substring(
										placeHolder, array_index));
								placeHolder = array_index + 1;
							}

							if ((SQL_ARGS_OPTN[i] != null)
									&& (0 == SQL_ARGS_OPTN[i].compareTo("M"))) {
								strTempValue = CUtil.unMask(strTempValue);
							}
							if (SQL_ARGS_TYPE[i].toUpperCase().equals(
									"INTEGER") == true) {
								// Numeric types bind NULL for an empty value and otherwise parse
								// it. Text that does not parse throws NumberFormatException, which
								// reaches the Exception catch. LONG binds its NULL with the
								// INTEGER type code.
								if (strTempValue.equals(""))
									iQuery.setBatchNull(li_set_index++,
											java.sql.Types.INTEGER);
								else
									iQuery.setBatchInt(li_set_index++,
											Integer.parseInt(strTempValue));
								sqlBuffer
										.append(CUtil.nvlNequal(
												strTempValue, "null"));
							} else if (SQL_ARGS_TYPE[i].toUpperCase().equals(
									"LONG") == true){
								if (strTempValue.equals(""))
									iQuery.setBatchNull(li_set_index++,
											java.sql.Types.INTEGER);
								else
									iQuery.setBatchLong(li_set_index++,
											Long.parseLong(strTempValue));
								sqlBuffer
										.append(CUtil.nvlNequal(
												strTempValue, "null"));
							} else if (SQL_ARGS_TYPE[i].toUpperCase().equals(
									"FLOAT") == true) {
								if (strTempValue.equals(""))
									iQuery.setBatchNull(li_set_index++,
											java.sql.Types.FLOAT);
								else
									iQuery.setBatchFloat(li_set_index++,
											Float.parseFloat(strTempValue));
								sqlBuffer
										.append(CUtil.nvlNequal(
												strTempValue, "null"));
							} else if (SQL_ARGS_TYPE[i].toUpperCase().equals(
									"DOUBLE") == true) {
								if (strTempValue.equals(""))
									iQuery.setBatchNull(li_set_index++,
											java.sql.Types.DOUBLE);
								else
									iQuery.setBatchDouble(li_set_index++,
											Double.parseDouble(strTempValue));
								sqlBuffer
										.append(CUtil.nvlNequal(
												strTempValue, "null"));
							} else if (SQL_ARGS_TYPE[i].toUpperCase().equals(
									"STRING") == true) {
								// Strings bind NULL when empty; the log shows the value through
								// CUtil.makeCapsule, in quotes.
								if (strTempValue == null
										|| "".equals(strTempValue)) {
									iQuery.setBatchNull(li_set_index++,
											java.sql.Types.VARCHAR);
								} else {
									iQuery.setBatchString(li_set_index++,
											strTempValue);
								}
								sqlBuffer.append("'");
								sqlBuffer.append(CUtil.makeCapsule(SQL_ARGS[i], strTempValue));
								sqlBuffer.append("'");
							} else if (SQL_ARGS_TYPE[i].toUpperCase().equals(
									"DATE") == true) {
								// Date and time values are handed over as strings, empty ones
								// included; the log shows null for an empty value.
								iQuery.setBatchDate(li_set_index++,
										strTempValue);
								if (strTempValue == null
										|| "".equals(strTempValue)) {
									sqlBuffer.append("null");
								} else {
									sqlBuffer.append("'");
									sqlBuffer.append(strTempValue);
									sqlBuffer.append("'");
								}
							} else if (SQL_ARGS_TYPE[i].toUpperCase().equals(
									"TIME") == true) {
								iQuery.setBatchTime(li_set_index++,
										strTempValue);
								if (strTempValue == null
										|| "".equals(strTempValue)) {
									sqlBuffer.append("null");
								} else {
									sqlBuffer.append("'");
									sqlBuffer.append(strTempValue);
									sqlBuffer.append("'");
								}
							} else if (SQL_ARGS_TYPE[i].toUpperCase().equals(
									"TIMESTAMP") == true) {
								iQuery.setBatchTimestamp(li_set_index++,
										strTempValue);
								if (strTempValue == null
										|| "".equals(strTempValue)) {
									sqlBuffer.append("null");
								} else {
									sqlBuffer.append("'");
									sqlBuffer.append(strTempValue);
									sqlBuffer.append("'");
								}
							}
						}
					}
				}
				// The text after the last placeholder that was used completes the log line.
				sqlBuffer.append(buffer_line.substring(placeHolder));
				// ===================================================================

				log.debug(sqlBuffer.toString());

				// Adds the values bound in this pass as one batch row.
				iQuery.addBatch();
			}

			// Runs all rows at once and stores the count returned by batch as SUCCESS_COUNT.
			Integer executeCount = iQuery.batch().getINT().throwException()
					.toInteger();

			iDataSet = new CDataSet();
			iDataSet.addNewRow("SUCCESS_COUNT", executeCount.toString());

			iQuery.sqlClose();

		} catch (CSQLException e) {
			String errmsg = e.getMessage();
			if (e.getErrorCode() == -270) {
				errmsg = "DB2인경우 Column Type 중 "
						+ "(LONG VARCHAR,LONG VARGRAPHIC,DATALINK,BLOB,CLOB) \n\n가 있는 경우 "
						+ "query-insensitive 옵션을 false로 주세요.\n\n[원본]:"
						+ e.getMessage();
			}
			throw new CSQLException(e.getErrorCode(), errmsg);
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}


		return iDataSet;
	}

	// //////////////////////////////////////////////////////////////////
	// PRIVATE FUNCTION
	// //////////////////////////////////////////////////////////////////
	private String convertDDL(String str_statement, String[] str_cond,
			String[] str_args, String[] str_options, CParamSet arg_Value) {
		// Rewrites the @name markers in the SQL text, one argument at a time and in definition
		// order.
		String str_SQL = str_statement;
		for (int i = 0; i < str_args.length; i++) {
			// Option "R" writes the raw value in place of "@name" through CUtil.replace, so that
			// value becomes part of the SQL text.
			if (("R").equals(str_options[i])) { // R 옵션: @변수를 값으로 직접 치환
				str_SQL = CUtil.replace(str_SQL, "@" + str_args[i],
						arg_Value.getParam(str_args[i]).asString());
			}
			// With no condition, or with no value in the request, a marker whose value is missing
			// is removed. With no condition and a value present, the marker is left as it is.
			if ((str_cond[i] == null) || ("".equals(str_cond[i]))
					|| (arg_Value.getParam(str_args[i]).asString(null) == null)) {
				if (arg_Value.getParam(str_args[i]).asString(null) == null) {
					str_SQL = CUtil.tradeString(str_SQL, "@" + str_args[i], "");
				}
			} else {
				// With both a condition and a value, the marker is replaced by the condition text,
				// whose own marker is filled with asKscString of the value. For example, condition
				// "AND dept = '@DEPT'" with value 10 turns "@DEPT" in the SQL into "AND dept =
				// '10'". A missing value drops the whole condition.
				str_SQL = CUtil.tradeString(str_SQL, "@" + str_args[i],
						CUtil.tradeString(str_cond[i], "@" + str_args[i],
								arg_Value.getParam(str_args[i]).asKscString()));
			}
		}
		return str_SQL;
	}

	/**
	 * Prepare Statement의 ?에 정의된 매개변수 값을 설정하고, 값이 치환된 로그용 SQL을 돌려준다.
	 */
	private String setPrepareArg(CParamSet arg_Value, String str_statement) {
		// Binds arguments to iQuery at li_set_index, in definition order, and builds a log copy of
		// str_statement with each consumed ? replaced by the value text. For example, "a = ? AND b
		// = ?" with INTEGER values 5 and 7 yields "a = 5 AND b = 7".
		int place_holder = 0;
		int array_index = 0;
		int morevalue_index = 0;
		String strParam = null;
		StringBuffer sb_return_value = new StringBuffer();
		for (int i = 0; i < SQL_ARGS.length; i++) {

			// An argument takes part only if it has a condition and a value, or has no condition
			// and a non-empty type. This mirrors convertDDL, which removed the condition text, and
			// so the ?, of a conditional argument without a value.
			if (((SQL_ARGS_COND[i] != null) && (arg_Value.getParam(
					SQL_ARGS[i]).asString(null) != null))
					|| ((SQL_ARGS_COND[i] == null) && (0 < SQL_ARGS_TYPE[i]
							.length()))) {

				// "R" arguments were already written into the text by convertDDL and take no
				// placeholder.
				if ((SQL_ARGS_OPTN[i] == null)
						|| (0 != CUtil.nvl(SQL_ARGS_OPTN[i]).compareTo("R"))) {

					// A "QUERY" argument neither consumes a ? nor reads a value, and none of the
					// type branches below bind it.
					if (!SQL_ARGS_TYPE[i].toUpperCase().equals("QUERY")) { // 치환
																			// 변수가
																			// Query타입일경우
																			// 스킵

						array_index = str_statement.indexOf("?", place_holder);
						// When no ? is left, place_holder stays where it was, and the value is
						// still bound and appended at the current end of the log text.
						if (array_index > -1) {
							sb_return_value.append(str_statement.substring(
									place_holder, array_index));
							place_holder = array_index + 1;
						}

						if ((SQL_ARGS_OPTN[i] != null)
								&& (0 == SQL_ARGS_OPTN[i].compareTo("M"))) {
							strParam = CUtil.unMask(arg_Value.getParam(
									SQL_ARGS[i]).asString());
						} else {
							strParam = arg_Value.getParam(SQL_ARGS[i]).asString();
						}
					}

					// Type names are compared upper-cased, so "integer" and "INTEGER" match alike.
					// Each numeric branch binds NULL for an empty value, and parse failures throw
					// NumberFormatException to the caller.
					if (SQL_ARGS_TYPE[i].toUpperCase().equals("INTEGER")) {
						morevalue_index++;

						if (strParam.equals(""))
							iQuery.setNull(li_set_index++,
									java.sql.Types.INTEGER);
						else
							iQuery.setInt(li_set_index++, Integer
									.parseInt(strParam));

						sb_return_value.append(CUtil.nvlNequal(strParam, "null"));
					} else if (SQL_ARGS_TYPE[i].toUpperCase().equals("LONG")) {
						morevalue_index++;

						if (strParam.equals(""))
							iQuery.setNull(li_set_index++,
									java.sql.Types.INTEGER);
						else
							iQuery.setLong(li_set_index++, Long
									.parseLong(strParam));

						sb_return_value.append(CUtil.nvlNequal(strParam, "null"));
					} else if (SQL_ARGS_TYPE[i].toUpperCase().equals("FLOAT")) {
						morevalue_index++;

						if (strParam.equals(""))
							iQuery.setNull(li_set_index++, java.sql.Types.FLOAT);
						else
							iQuery.setFloat(li_set_index++, Float
									.parseFloat(strParam));

						sb_return_value.append(CUtil.nvlNequal(strParam, "null"));
					} else if (SQL_ARGS_TYPE[i].toUpperCase().equals("DOUBLE")) {
						morevalue_index++;

						if (strParam.equals(""))
							iQuery.setNull(li_set_index++,
									java.sql.Types.DOUBLE);
						else
							iQuery.setDouble(li_set_index++, Double
									.parseDouble(strParam));

						sb_return_value.append(CUtil.nvlNequal(strParam, "null"));
					} else if (SQL_ARGS_TYPE[i].toUpperCase().equals("STRING")) {
						// Empty or null strings bind SQL NULL; other strings bind as given. The
						// log shows the CUtil.makeCapsule form of the value in quotes.
						if (strParam != null && !"".equals(strParam)) {
							morevalue_index++;
							iQuery.setString(li_set_index++, strParam);
						} else {
							morevalue_index++;
							iQuery.setNull(li_set_index++, java.sql.Types.VARCHAR);
						}
						sb_return_value.append("'");
						sb_return_value.append(CUtil.makeCapsule(SQL_ARGS[i], strParam));
						sb_return_value.append("'");
					} else if (SQL_ARGS_TYPE[i].toUpperCase().equals("DATE")) {
						morevalue_index++;
						// Date, time and timestamp values are passed to iQuery as strings; the log
						// shows null when the value is empty.
						iQuery.setDate(li_set_index++, strParam);
						if (strParam == null || "".equals(strParam)) {
							sb_return_value.append("null");
						} else {
							sb_return_value.append("'");
							sb_return_value.append(strParam);
							sb_return_value.append("'");
						}
					} else if (SQL_ARGS_TYPE[i].toUpperCase().equals("TIME")) {
						morevalue_index++;
						iQuery.setTime(li_set_index++, strParam);
						if (strParam == null || "".equals(strParam)) {
							sb_return_value.append("null");
						} else {
							sb_return_value.append("'");
							sb_return_value.append(strParam);
							sb_return_value.append("'");
						}
					} else if (SQL_ARGS_TYPE[i].toUpperCase()
							.equals("TIMESTAMP")) {
						morevalue_index++;
						iQuery.setTimestamp(li_set_index++, strParam);
						if (strParam == null || "".equals(strParam)) {
							sb_return_value.append("null");
						} else {
							sb_return_value.append("'");
							sb_return_value.append(strParam);
							sb_return_value.append("'");
						}
					} else if (SQL_ARGS_TYPE[i].toUpperCase().equals("OBJECT")) {
						morevalue_index++;
						iQuery.setObject(li_set_index++, strParam);
						sb_return_value.append("'");
						sb_return_value.append(CUtil.makeCapsule(SQL_ARGS[i], strParam));
						sb_return_value.append("'");
					}
				}
			}
		}

		// Appends the text after the last consumed placeholder; with no placeholders, the whole
		// statement is returned.
		sb_return_value.append(str_statement.substring(place_holder));
		return sb_return_value.toString();
	}

	/**
	 * Statement의 ?를 정의된 매개변수 값으로 치환한 SQL을 돌려준다.
	 */
	private String setStatementArg(CParamSet arg_Value, String str_statement) {

		// Uses the same argument selection as setPrepareArg, but writes every value into the SQL
		// text instead of binding it. The returned text is what the statement paths execute.
		int place_holder = 0;
		int array_index = 0;
		int morevalue_index = 0;

		String strParam = null;
		StringBuffer sb_return_value = new StringBuffer();

		for (int i = 0; i < SQL_ARGS.length; i++) {

			if (((SQL_ARGS_COND[i] != null) && (arg_Value.getParam(SQL_ARGS[i]).asString(null) != null))
					|| ((SQL_ARGS_COND[i] == null) && (0 < SQL_ARGS_TYPE[i].length()))) {

				if ((SQL_ARGS_OPTN[i] == null) || (0 != CUtil.nvl(SQL_ARGS_OPTN[i]).compareTo("R"))) {

					if (!SQL_ARGS_TYPE[i].toUpperCase().equals("QUERY")) { // 치환
																			// 변수가
																			// Query타입일경우
																			// 스킵

						array_index = str_statement.indexOf("?", place_holder);
						if (array_index > -1) {
							sb_return_value.append(str_statement.substring(place_holder, array_index));
							place_holder = array_index + 1;
						}

						if ((SQL_ARGS_OPTN[i] != null) && (0 == SQL_ARGS_OPTN[i].compareTo("M"))) {
							strParam = CUtil.unMask(arg_Value.getParam(SQL_ARGS[i]).asString());
						} else {
							strParam = arg_Value.getParam(SQL_ARGS[i]).asString();
						}

						// Numeric types are checked by toNumericLiteral and written without
						// quotes, so a value that does not parse stops with NumberFormatException
						// instead of reaching the SQL. An empty value is passed with "null"
						// through CUtil.nvlNequal.
						if (SQL_ARGS_TYPE[i].toUpperCase().equals("INTEGER")
								|| SQL_ARGS_TYPE[i].toUpperCase().equals("LONG")
								|| SQL_ARGS_TYPE[i].toUpperCase().equals("FLOAT")
								|| SQL_ARGS_TYPE[i].toUpperCase().equals("DOUBLE")) {
							if (strParam == null || "".equals(strParam)) {
								sb_return_value.append(CUtil.nvlNequal(strParam, "null"));
							} else {
								sb_return_value.append(toNumericLiteral(strParam));
							}
						} else {
							if (strParam == null || "".equals(strParam)) {
								sb_return_value.append("null");
							} else {
								// Other types are quoted, with each single quote doubled: O'Brien
								// becomes 'O''Brien'. Empty or null values become the keyword
								// null.
								sb_return_value.append("'").append(strParam.replace("'", "''")).append("'");
							}
						}
					}
				}
			}
		}
		// The text after the last placeholder that was replaced, including any leftover ? marks
		// such as the row bounds, is kept for the caller.
		sb_return_value.append(str_statement.substring(place_holder));
		return sb_return_value.toString();
	}

	// Builds a BigDecimal only to reject text that is not a number, then returns the trimmed text
	// as it was. " 42 " gives "42" and "1e3" passes unchanged, while "12abc" throws
	// NumberFormatException.
	private String toNumericLiteral(String value) {
		String trimmed = value.trim();
		new BigDecimal(trimmed);
		return trimmed;
	}

	// Returns a leading space plus the CIni value stored under "PRESQL_" with the table name
	// appended; getPostSQL does the same under "POSTSQL_".
	private String getPreSQL(String table) {
		return " " + CIni.getString("PRESQL_" + table);
	}

	private String getPostSQL(String table) {
		return " " + CIni.getString("POSTSQL_" + table);
	}

	// Overload that leaves the service and user fields of the tag empty.
	private String getFetchSQL(String db) {
		return getFetchSQL(db, "", "");
	}

	// Returns the vendor's fetch clause from CIni, under FETCH_DB2, FETCH_MSSQL or FETCH_ORCLE as
	// spelled here, with a leading space; other vendors get no clause. An SQL line comment naming
	// the service and user then follows.
	private String getFetchSQL(String db, String serviceId, String userId) {
		String fetchSQL = "";

		if (db.equals("DB2")) {
			fetchSQL = " " + CIni.getString("FETCH_DB2");
		} else if (db.equals("MSSQL")) {
			fetchSQL = " " + CIni.getString("FETCH_MSSQL");
		} else if (db.equals("ORACLE")) {
			fetchSQL = " " + CIni.getString("FETCH_ORCLE");
		}

		// Example: vendor "ORACLE", service "EMP_LIST" and user "u1" give the FETCH_ORCLE text
		// followed by "-- service_id=EMP_LIST, user_id=u1". Text appended after this comment on
		// the same line does not run as SQL.
		fetchSQL = fetchSQL + "-- service_id=" + serviceId + ", user_id=" + userId;
		return fetchSQL + "";
	}

	
	
	// Commits the query, call and statement objects in that order, skipping null ones. Any failure
	// is thrown as a CUserException with code 1000.
	public void commit() throws CUserException {
		try {
			if (iQuery != null)
				iQuery.commit();

			if (iPrepareCall != null)
				iPrepareCall.commit();

			if (iStatement != null)
				iStatement.commit();
		} catch (Exception e) {
			throw new CUserException(1000, e.getMessage(),
					this.getClass().getName(), e.getClass().getName());
		} finally {
			// The finally block closes the connection and then each object, whether or not the
			// commit succeeded. The fields themselves keep their references afterwards.
			comDB.close();
			if (iQuery != null)
				iQuery.close();
			if (iPrepareCall != null)
				iPrepareCall.close();
			if (iStatement != null)
				iStatement.close();
		}
	}

	// Rolls back each non-null object and ignores any exception from the rollback. The finally
	// block then closes everything, as commit does.
	public void rollback() {
		try {
			if (iQuery != null)
				iQuery.rollback();

			if (iPrepareCall != null)
				iPrepareCall.rollback();

			if (iStatement != null)
				iStatement.rollback();
		} catch (Exception e) {

		} finally {
			comDB.close();
			if (iQuery != null)
				iQuery.close();
			if (iPrepareCall != null)
				iPrepareCall.close();
			if (iStatement != null)
				iStatement.close();
		}
	}

}
