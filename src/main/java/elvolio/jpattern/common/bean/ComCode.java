/*
 * Builds a common-code list manager (a CCodeMgr) that draws combo boxes from common codes. Each
 * constructor picks a ComDB connection and an SQL text, which is either looked up by query id in
 * the XML query store or passed in by the caller. It then hands these, with any display settings,
 * to the inherited setters.
 */
package elvolio.jpattern.common.bean;

import elvolio.jaf.common.CCodeMgr;
import elvolio.jaf.common.CIni;
import elvolio.jaf.common.CUtil;
import elvolio.jaf.database.IDataSet;
import elvolio.jpattern.xmlhandler.CXmlParser;

/**
 * 공통 코드를 이용하여 콤보를 만드는 클래스입니다.
 *
 */
public class ComCode extends CCodeMgr{

	String sql   = "";
	String value = "";
	
	/**
	 * 기본 생성자 입니다.
	 * - 코드성 쿼리에 ID값이 COM000001인 쿼리를 사용합니다.
	 */
	public ComCode() { 

		//캐시 설정
		String scache	= CIni.getParam("MEMORYCACHE").asString("");

		//subsql파라미터를 교체합니다.
		sql	= CUtil.replace((String)CXmlParser.getQuery("COM000001", "query-statement"),"@subsql"," ");

		// The default setup uses the ini POOLNAME pool through ComDB(), the COM000001 statement
		// with a single space given for its @subsql marker, and the raw MEMORYCACHE value as the
		// cache setting.
		this.setDatabase(new ComDB());
		this.setSQL(sql);
		this.setQueryId("COM000001");
		this.setCache(scache);
	}
	
	/**
	 * 쿼리에 ID값을 받아 해당 쿼리를 설정합니다.
	 * 1. ID가 null => COM000001의 쿼리를 사용합니다.
	 * 2. ID가 not null => 해당 ID에 대한 쿼리를 사용합니다.
	 * 
	 * @param queryId 쿼리의 ID
	 */
	public ComCode( String queryId ) {
		
		//캐시 설정
		String scache	= null;
		IDataSet dataSet = null;
		String sql	= null;

		if(queryId==null){
			//캐시 설정
			scache	= CIni.getParam("MEMORYCACHE").asString("");
			scache	= ( scache.equals("on") )? "on" : "off";
	
			//subsql파라미터를 교체합니다.
			sql	= CUtil.replace((String)CXmlParser.getQuery("COM000001", "query-statement"),"@subsql"," ");
		}else{
			// A non-null id is looked up as it stands, with no @subsql substitution. setQueryId
			// below always receives the caller's id, so a null id stays null even though the
			// COM000001 text is used.
			sql	= (String)CXmlParser.getQuery(queryId, "query-statement");
		}		
		
		this.setDatabase(new ComDB());
		this.setSQL(sql);
		this.setQueryId(queryId);
	}	

	/**
	 * Single-step form: it delegates with no data set and a step of 1.
	 */
	public ComCode( String codeName, String columnName, String sql, String value,
				int width, int height, String className, String cache, String queryId, String poolName ) {
		
		setComCode( codeName, columnName, sql, value, width, height, className, null, 1, cache, queryId, poolName );
	}

	public ComCode( String codeName, String columnName, String sql, String value,
			int width, int height, String className, IDataSet dataSet, int step, String cache, String queryId, String poolName ) {

		setComCode( codeName, columnName, sql, value, width, height, className, dataSet, step, cache, queryId, poolName );
	}	
	
	/**
	 * A null or blank poolName falls back to ComDB(), which uses the ini POOLNAME. sql, value,
	 * dataSet, className and cache are applied only when non-null, leaving whatever CCodeMgr
	 * already holds for them. queryId and step are always set, even when null.
	 */
	private void setComCode( String codeName, String columnName, String sql, String value,
				int width, int height, String className, IDataSet dataSet, int step, String cache, String queryId, String poolName ) {
		
		if(poolName == null || poolName.equals("")){
			this.setDatabase(new ComDB());
		}else{
			this.setDatabase(new ComDB(poolName));
		}
		
		this.setCodeName(codeName);
		this.setColumnName(columnName);
		this.setWidth(width);
		this.setHeight(height);
				
		if( sql != null ) this.setSQL(sql);
		if( value != null ) this.setValue(value);
		if( dataSet != null ) this.setDataSet(dataSet);
		if( className != null ) this.setClass(className);
		if( cache != null )	this.setCache(cache);
		this.setQueryId(queryId);
		this.setStep(step);
		
	}
}
