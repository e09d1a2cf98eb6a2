/*
 * Holds code tables in static maps shared by every caller. Constructing an instance runs load,
 * which calls the SQL services listed in MEMORYCACHEID in one batch. For each service it stores
 * the column names and a map from code key to a flat Vector of column values. It also scans the
 * codebookcache result for ENCPARM rows into two name-to-value maps. Static getters read these
 * maps, and putCodeMap replaces one entry at run time. Each construction writes into the same
 * maps, so earlier entries remain unless they are overwritten.
 */
package elvolio.jpattern.common.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import elvolio.jaf.common.CIni;
import elvolio.jaf.common.CParamSet;
import elvolio.jaf.common.ILogger;
import elvolio.jaf.database.IDataSet;
import elvolio.jpattern.service.ServiceManagerBean;

public class CodeCache implements ILogger {

	/**
	 * Keyed by service ID. Each value maps a code key to the column values of all its rows laid
	 * end to end.
	 */
	private static Map codeCacheMap = new HashMap();
	/**
	 * Keyed by service ID plus _column. Holds the column names that tell readers how to split the
	 * flat Vectors.
	 */
	private static Map codeColumnMap = new HashMap();
	private static Map codeEncMap = new HashMap();
	/**
	 * This holds the subset of codeEncMap entries whose etc_3 is TRANLOG, with the same
	 * upper-cased keys.
	 */
	private static Map codeEncMapTranLog = new HashMap();
	//--------------------------------------------------------------------------
	public CodeCache() {
		try {
			load();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//--------------------------------------------------------------------------
	private  void load() {
		/* 데이터 캐쉬 초기화 */
		log.debug("##########################################################################");
		log.debug(" Common Code generated................");
		log.debug(CIni.getString("MEMORYCACHEID"));
		String serviceID = CIni.getString("MEMORYCACHEID");
		String[] serviceIDList = serviceID.split(",");
		StringBuffer serviceType  = new StringBuffer();
		// One SQLSERVICE type is added per listed ID so that types and IDs line up by position.
		// For example, three IDs give SQLSERVICE,SQLSERVICE,SQLSERVICE.
		for( int i = 0; i <  serviceIDList.length; i++){
			if( i > 0) serviceType.append(",");
			serviceType.append("SQLSERVICE");
		}

		CParamSet paramset = new CParamSet();
		paramset.setParam("_SERVICE_TYPE", serviceType.toString());
		paramset.setParam("_SERVICE_ID", serviceID);
		paramset.setParam("_PAGE_ROW", "999999");
		paramset.setParam("_PAGE", "1");
		paramset.setParam("_REC_ROW", "999999");
		try {
			ServiceManagerBean servicemanager = new ServiceManagerBean();
			IDataSet g =servicemanager.callService(paramset);
			if (g.isError()) {
				log.debug(" Common Code deployed fail...........");
				log.debug("##########################################################################");
			} else {
				String[] columnName = g.getColumnName();
				String subID ;

					// The parent result has one row, whose columns hold each service's child
					// dataset.
					g.next();
					IDataSet data;

					for (int i=0; i<columnName.length; i++) {
						// each service ID stores a map of its own
						Map dataMap = new HashMap();
						data=(IDataSet)g.getParam(columnName[i]).toObject();
						Vector columnData = null;
						columnData = new Vector();

						String[] columnID = data.getColumnName();
						subID = columnName[i]+"_column";
						codeColumnMap.put(subID,columnID);
						while (data.next()) {
							String mapKey = data.getParam("uppercd").asString("");
							// With CORP_CD_USE_YN set to Y, a row for a specific corporation is
							// keyed as uppercd,corp_cd, such as A,C01. Rows whose corp_cd is CMN
							// or blank stay under uppercd alone.
							if (CIni.getString("CORP_CD_USE_YN").equals("Y") && !data.getParam("corp_cd").asString("").equals("CMN") && !data.getParam("corp_cd").asString("").equals("") ){
								mapKey +="," +data.getParam("corp_cd").asString("");							
							}
							if (dataMap.get(mapKey) == null) {
								columnData = new Vector();
							} else {
								columnData = (Vector)dataMap.get(mapKey);
							}
							// Values are appended per row in column order. For example, columns
							// uppercd, code and codenm with two rows under A give a Vector of six
							// strings.
							for (int j=0; j<columnID.length; j++) {
								columnData.add(data.getParam(columnID[j]).asString(""));
							}
							dataMap.put(mapKey,columnData);
						}
						codeCacheMap.put(columnName[i], dataMap);
						log.debug(" Common Code deployed successfully...........");
						log.debug("##########################################################################");
					}
					
					
					log.debug(" ENCPARAM Start ...........");
					log.debug("##########################################################################");
					// This step relies on codebookcache being one of the configured IDs. If it
					// was, the loop above already read it to the end, which is why first rewinds
					// it.
					IDataSet gtemp=(IDataSet)g.getParam("codebookcache").toObject();
					gtemp.first();
					while(gtemp.next()){
						// A row counts when either uppercd or lcd is ENCPARM. Its upper-cased
						// etc_1 becomes the key and etc_2 the value.
						if ("ENCPARM".equals(gtemp.getParam("uppercd").asString(""))||"ENCPARM".equals(gtemp.getParam("lcd").asString(""))){
							codeEncMap.put(gtemp.getParam("etc_1").asString("").toUpperCase(), gtemp.getParam("etc_2").asString(""));
							if ("TRANLOG".equals(gtemp.getParam("etc_3").asString(""))){
								codeEncMapTranLog.put(gtemp.getParam("etc_1").asString("").toUpperCase(), gtemp.getParam("etc_2").asString(""));			
							}
						}
					}
					log.debug(" ENCPARAM Start successfully...........");
					log.debug("##########################################################################");
			}
		} catch (Exception e) {
			log.debug(" Common Code deployed fail...........");
			log.debug("##########################################################################");
			e.printStackTrace();
		}
	}

	public static Map getMap(String key) {

		Map map = (Map) codeCacheMap.get(key) ;

		return map;
	}
	
	/**
	 * Returns null when either the service or the code key is not cached.
	 */
	public static Vector getCodeMap(String code_key, String value) {

		Vector codeList = null ;

		if ( getMap( code_key ) != null ) {
			codeList = (Vector) getMap( code_key ).get( value ) ;
		}
		return codeList;
	}
	
	/**
	 * Always starts a new Vector, so rows previously stored under value are replaced. The data
	 * cursor is read from its current position. Column names are recorded only when the service
	 * had no map yet.
	 */
	public static void putCodeMap(String code_key, String value, IDataSet data) {

		Map codeMap = getMap( code_key ) ;

		String[] columnID = data.getColumnName();

		if ( codeMap == null ) {
			codeMap = new HashMap();

			String subID = code_key + "_column";
			codeColumnMap.put( subID, columnID ) ;
		}

		Vector columnData = null;
		columnData = new Vector();

		while (data.next()) {
			for (int j=0; j<columnID.length; j++) {
				columnData.add(data.getParam(columnID[j]).asString(""));
			}
		}
		
		codeMap.put( value,	 columnData ) ;

		codeCacheMap.put( code_key, codeMap ) ;
	}
	
	/**
	 * Returns null for a key that was never loaded or put.
	 */
	public static  String[] getColumn(String key) {
		return (String[]) codeColumnMap.get(key+"_column");
	}
	
	/**
	 * Returns the static map itself, so a caller's changes are seen by every later reader.
	 */
	public static  Map getEncMap() {
		return codeEncMap;
	}

	public static  Map getEncMapTranLog() {
		return codeEncMapTranLog;
	}
}
