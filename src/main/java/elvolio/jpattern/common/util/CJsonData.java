/*
 * Converts between JSON text, parameter sets and result datasets using json-lib. The string
 * version of getJSonMap flattens a JSON object into a map of string values. The other version
 * turns every parameter into a JSON field and does not read the dataset. getJSonArray builds the
 * same object, then adds error fields and, when there is no error, one array of row objects per
 * child dataset with its page and row totals. Child datasets are named in the output by the
 * comma-separated _SERVICE_ID values, matched by position.
 */
package elvolio.jpattern.common.util;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import elvolio.jaf.common.CParamSet;
import elvolio.jaf.common.CUtil;
import elvolio.jaf.common.ILogger;
import elvolio.jaf.database.IDataSet;

public class CJsonData implements ILogger {
	//--------------------------------------------------------------------------
	public static Map getJSonMap(String data) {
		Map m = new HashMap();
		JSONObject ob = JSONObject.fromObject( data );
        Iterator it = ob.keySet().iterator();
        
        while ( it.hasNext() ) {
            String key = (String) it.next();
            // getString renders nested objects and arrays as their JSON text, so the map holds
            // only strings. Malformed input makes fromObject throw.
            String value = ob.getString(key);
            m.put(key, value);
        }
		return m;
	}

	//--------------------------------------------------------------------------
	public static JSONObject getJSonMap(CParamSet paramset, IDataSet g) {
		Map m = new HashMap();
		Enumeration names = paramset.toProperties().propertyNames();
		Object name = null;
		while (names.hasMoreElements()){
			name = names.nextElement();
			m.put((String)name, paramset.getParam((String)name).asString(""));
		}
		JSONObject jObject = JSONObject.fromObject( m );
        return jObject;
	}
	
	//--------------------------------------------------------------------------
	public static JSONObject getJSonArray(CParamSet paramset, IDataSet curDataSet) {
		Map m = new HashMap();
		Map dMap = new HashMap();
		JSONArray jArray = new JSONArray();

		Enumeration names = paramset.toProperties().propertyNames();
		Object name = null;
		while (names.hasMoreElements()){
			name = names.nextElement();
			m.put((String)name, paramset.getParam((String)name).asString(""));
		}
		JSONObject jObject = JSONObject.fromObject( m );
		// Service IDs are matched to child datasets by position. Fewer IDs than children throws an
		// index exception, which is caught below, and the partly built object is returned with
		// error true and the exception's message.
		String[] serviceIdArray = paramset.getParam("_SERVICE_ID").asString("").split(",");
		String serviceType = paramset.getParam("_SERVICE_TYPE").asString("");
		int return_cnt = 0;
		try{
			// The error fields are written before any rows, so they are present when the dataset
			// failed. The catch block overwrites error and errormsg.
			jObject.element("error", curDataSet.isError());
			jObject.element("errorcode", curDataSet.getErrorCode()+"");
			jObject.element("errorclass", curDataSet.getErrorClass());
			jObject.element("errortype", curDataSet.getErrorException());
			jObject.element("errormsg", CUtil.convertComma(curDataSet.getErrorMessage()));

			if (!curDataSet.isError()) {
                curDataSet.next();
			    String[] columnName = curDataSet.getColumnName();
                return_cnt = columnName.length;
                IDataSet childDataSet = null;
				int startRow = 0;
				int getRowCount = 0;
	            int maxCount = 0;
	            int pageRow = 0;
	            int nowPage = 0;
				int startCount = 0;
				String[] columnName1={};
				for(int j = 0; j < return_cnt; j++){
				    childDataSet = curDataSet.getFindDataSet(columnName[j]);
					nowPage = paramset.getParam("_PAGE").asInt(1);
					startRow = paramset.getParam("_START_ROW").asInt(1);
					int totalPage = 0;
	                getRowCount = childDataSet.getMaxRowCount();
	                maxCount = getRowCount;
	                // pageRow equals the row count, so a non-empty dataset always has totalPage 1
	                // and only its first row gets a page field. For example, 5 rows give (5-1)/5+1
	                // = 1, and the page is set only at k = 0.
	                pageRow = getRowCount;
					int pageIndex=0;
					startCount = startRow;
					columnName1 = childDataSet.getColumnName();
				  
				  
                      // 총페이지 처리
					if(pageRow != 0){
					   totalPage = (maxCount-1)/pageRow+1;  //총페이지를 구한다 정수로...
					}
					
					log.debug("###maxcount####"+maxCount);
					log.debug("###pagerow####"+pageRow);
					log.debug("###totalPage####"+totalPage);
					log.debug("###svcType####"+serviceType);
					log.debug("###getLines####"+childDataSet.getLines());
				  
					for(int k = 0; k < maxCount; k++) {
						childDataSet.next();
						
						if(pageIndex*pageRow == k) {
							dMap.put("page",nowPage);
							pageIndex++;
						}
						
						for (int i = 0; i < columnName1.length; i++) {
                            dMap.put(columnName1[i],childDataSet.getParam(columnName1[i]).asString(""));
						}
						log.debug("###map####"+dMap.toString());
						// The same map and array are reused across rows and datasets. The output
						// is correct only if add and element turn them into new JSON values before
						// clear runs.
						jArray.add(dMap);
						dMap.clear();
					}
					
						jObject.element(serviceIdArray[j], jArray);
						jArray.clear();
						// When the child dataset reports lines, its own page and row counts are
						// sent. Otherwise the totals computed here are sent.
						if(childDataSet.getLines() > 0) {
							jObject.element(serviceIdArray[j]+"_totalPage", childDataSet.getMaxPage());
							jObject.element(serviceIdArray[j]+"_totalRowCnt", childDataSet.getRowCount());
						}else {
							jObject.element(serviceIdArray[j]+"_totalPage", totalPage);
							jObject.element(serviceIdArray[j]+"_totalRowCnt", maxCount);
						}
				}
			}
		}catch(Exception e){
		    e.printStackTrace();
		    log.debug("### jSONArray Error####"+e.getMessage());
		    jObject.element("error", true);
		    jObject.element("errormsg", CUtil.convertComma(e.getMessage()));
		} finally {
			log.debug("###jsonObject size####"+jObject.toString());
			// Because the return sits in finally, the object is returned even if the catch block
			// itself throws.
			return jObject;
		}
	    
	}
}
