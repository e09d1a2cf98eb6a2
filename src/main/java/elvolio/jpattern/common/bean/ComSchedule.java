/*
 * Keeps a shared in-memory snapshot of the results of scheduled queries and answers lookups from
 * it. When DB_USER is set, run opens a JDBC connection, executes the statement registered for each
 * comma-separated SCHEDULE_ID, and stores every result as one row whose columns are the ids.
 * Otherwise run sends the schedule settings to ServiceManagerBean and keeps the data set it
 * returns. getDataSet and find then read that snapshot by id.
 */
package elvolio.jpattern.common.bean;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import elvolio.jaf.common.CIni;
import elvolio.jaf.common.CParamSet;
import elvolio.jaf.database.CDataSet;
import elvolio.jaf.database.IDataSet;
import elvolio.jpattern.service.ServiceManagerBean;
import elvolio.jpattern.xmlhandler.CXmlParser;

/*
 *  SCHEDULE에 배정된 작업의 테스트 및 결과를 캐싱할 목적으로 만든 Class입니다.
 */
public class ComSchedule implements Runnable{

	/**
	 * Static and shared by every run and caller. Each run replaces it.
	 */
	static IDataSet iDataSet = new CDataSet();

	public void run() {

		//시작시 메모리 사용량(KB)을 읽어서 저장한다.
		long lUnit		= (1024);
		long lStartTotal = 0;
		long lStartFree = 0;
		long lStartMaxMemory = 0;
		long lStartUse = 0;
		long lEndTotal = 0;
		long lEndFree = 0;
		long lEndUse = 0;
		long lEndMaxMemory = 0;

		lStartFree	= Runtime.getRuntime().freeMemory() / lUnit;
		lStartTotal	= Runtime.getRuntime().totalMemory() / lUnit;
		lStartMaxMemory	= Runtime.getRuntime().maxMemory() / lUnit;
		lStartUse	= lStartTotal - lStartFree;

		Log log = LogFactory.getLog("ucaresch");

		/*
		 *  DB을 이용할때 값을 채운다.
		 */
		if( !(CIni.getString("DB_USER")).equals("") ){
			String sPoolName	= CIni.getString("POOLNAME");

			Connection conn		= null;
			Statement stmt		= null;
			ResultSet rs		= null;
			IDataSet idataset	= null;
			try {
				String sUser 			= CIni.getString("DB_USER");
				String sPwd				= CIni.getString("DB_PWD");
				String sUrl				= CIni.getString("DB_URL");
				// The DB2 JDBC driver class is loaded by name so that DriverManager can open
				// DB_URL. This connection comes from DriverManager, not from the POOLNAME pool.
				Class.forName( "com.ibm.db2.jcc.DB2Driver" );
				conn = DriverManager.getConnection( sUrl, sUser, sPwd );
				stmt = conn.createStatement();
				String schedule_idList	= CIni.getString("SCHEDULE_ID");

				StringTokenizer st = new StringTokenizer(schedule_idList, ",");

                // Both arrays are sized before the loop takes any tokens, so both countTokens
                // calls return the full id count: "A,B" gives 2.
                String[] colNames = new String[st.countTokens()];
                IDataSet[] idsArr = new IDataSet[st.countTokens()];

				int cnt =0;

	            while(st.hasMoreTokens()){

	                String serviceId = st.nextToken();
	                // Each id names a query statement in the XML query store. Its result set is
	                // read into a new CDataSet and closed before the next id reuses the statement.
	                rs	= stmt.executeQuery((String)CXmlParser.getQuery(serviceId, "query-statement"));
					idataset	= new CDataSet(rs);

					log.debug( serviceId + "=>%%%%%%%%%%%%%%%%%%%%%%"+ idataset.getRowCount() +"%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");

					colNames[cnt] = serviceId;
					idsArr[cnt] = idataset;

					rs.close();cnt++;

	            }

	            // Reached only if every query succeeded. Any exception skips it, so the data of
	            // the last run stays.
	            IDataSet runDataSet = new CDataSet();
	            // The single row holds every result: column i is the i-th id, and its cell is that
	            // id's data set, which getFindDataSet later finds by id.
	            runDataSet.addNewRow(colNames, idsArr);
	            // The snapshot is swapped under the class lock, the same lock that the static
	            // synchronized find holds. This keeps find from seeing the reference change
	            // partway through a call.
	            synchronized (ComSchedule.class) { iDataSet = runDataSet; }

			}catch( Exception e ){
				log.error("[CDatabase] open DB 예외 Error [" +e.getMessage()+ "]" + e.toString());
			}finally {
				try{
					if( rs != null ) rs.close();
					if (stmt != null) stmt.close();
					if (conn != null) {
						// commit runs before close in finally, even after a query has failed.
						conn.commit();
						conn.close();
					}
				}catch (Exception e) {
				}
				idataset	= null;
				sPoolName	= null;
			}

		}else{

			// Without DB_USER, all ids go to the service layer as one request: SCHEDULE_ID whole,
			// page 1 from row 1, and SCHEDULE_COUNT rows per page, defaulting to 9999.
			CParamSet cParamSet = new CParamSet();

			cParamSet.setParam("_SERVICE_TYPE",	CIni.getString("SCHEDULE_TYPE"));
			cParamSet.setParam("_SERVICE_ID",	CIni.getString("SCHEDULE_ID"));
			cParamSet.setParam("_PAGE",			"1");
			cParamSet.setParam("_PAGE_ROW",		CIni.getParam("SCHEDULE_COUNT").asString("9999"));
			cParamSet.setParam("_START_ROW",    "1");

			ServiceManagerBean sms = new ServiceManagerBean();
			IDataSet runDataSet = sms.callService(cParamSet);
			// No exception is caught here, so a failing callService propagates out of run and
			// leaves the previous snapshot in place.
			synchronized (ComSchedule.class) { iDataSet = runDataSet; }
		}


		lEndFree	= Runtime.getRuntime().freeMemory() / lUnit;
		lEndTotal	= Runtime.getRuntime().totalMemory() / lUnit;
		lEndMaxMemory	= Runtime.getRuntime().maxMemory() / lUnit;
		lEndUse	= lEndTotal - lEndFree;

		long lAddUse	= lEndUse - lStartUse;
	}
	/**
	 * 전체데이터셋에서 원하는 데이터셋을 찾아냅니다.
	 * @ return isDataSet
	 */
    public static IDataSet getDataSet(String dsKey){

        // Returns one id's data set from the snapshot. Unlike find, it takes no lock.
        return iDataSet.getFindDataSet(dsKey);
    }
	/**
	 * SCHEDULE에서 등록해 놓은 ID의 정보를 리턴합니다
	 * @ return isDataSet
	 */
	public static synchronized IDataSet find(String dsKey, String colName, String colValue){

		CDataSet dataset = new CDataSet();
		// Resets and then advances the snapshot's cursor before the lookup by id reads it.
		iDataSet.first();
		iDataSet.next();

		IDataSet isDataSet = iDataSet.getFindDataSet(dsKey);

		// An unknown id returns an error data set with code 9999, whose message lists the current
		// ids joined by commas, such as "A,B".
		if(isDataSet == null){

			String[] nameArr 	= iDataSet.getColumnName();
			String name = "";
			for(int i=0; i<nameArr.length; i++){

				if(!name.equals("")){
					name += ",";
				}
				name += nameArr[i];
			}

			return new CDataSet(9999, dsKey+"가 존재 하지 않습니다. 현재 존재하는 ID["+name+"]", "ComSchedule",  "");
		}

		int rowCount 		= isDataSet.getMaxRowCount();
		String[] nameArr 	= isDataSet.getColumnName();
		String[]  values	= new String[nameArr.length];

		Hashtable hTable	= new Hashtable();

		isDataSet.first();
		for(int i=0; i < rowCount; i++){

			// An empty colName copies every row. Otherwise only rows whose colName value, read
			// with "" as default, equals colValue are copied. getParam rows are counted from 1,
			// hence i+1.
			if( colName.equals("") || isDataSet.getParam(i+1, colName).asString("").equals(colValue)){

				for(int j=0; j < nameArr.length; j++){
					values[j] = isDataSet.getParam(i+1, nameArr[j]).asString("");
				}
				dataset.addNewRow(nameArr, values);
			}
		}

		return dataset;
	}
}
