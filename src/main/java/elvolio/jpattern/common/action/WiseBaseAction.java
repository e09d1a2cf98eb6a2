/*
 * Base Struts action that turns a grid request into parameter sets, hands them to a subclass's
 * executeLogic, then post-processes the result before forwarding. The form's CParamSet is the
 * shared state throughout. Grid custom params are merged into it, configured columns are encoded,
 * and paging rows and service IDs are derived. In save mode the grid rows are split by their CRUD
 * flag into insert, update and delete parameter sets stored on the form. After executeLogic,
 * configured columns of nested result datasets are decrypted, and a finally block can record a
 * transaction log and a custom log.
 */
package elvolio.jpattern.common.action;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import elvolio.jaf.common.CCrypto;
import elvolio.jaf.common.CCustomLog;
import elvolio.jaf.common.CIni;
import elvolio.jaf.common.CParamSet;
import elvolio.jaf.common.CUtil;
import elvolio.jaf.common.ILogger;
import elvolio.jaf.database.CDataSet;
import elvolio.jaf.database.IDataSet;
import elvolio.jpattern.common.actionform.WiseGridActionForm;
import elvolio.jpattern.common.bean.ComBean;
import elvolio.jpattern.service.ServiceManagerBean;

import xlib.cmc.GridData;
import xlib.cmc.GridHeader;
import xlib.cmc.OperateGridData;

/**
 * Subclasses supply only executeLogic; execute has already prepared the form's parameter set and,
 * in save mode, its htParamSet before calling it.
 */
public abstract class WiseBaseAction extends Action implements ILogger {
	
	/**
	 * Returns the forward named by _FORWARD_ID, or wgwrite when absent; an exception in the main
	 * block becomes status N, code 2000 and an error dataset on the form instead of being
	 * rethrown.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm actionForm,	
		HttpServletRequest request, HttpServletResponse response) throws  Exception {	
		String succyn = "Y";
		String rtncd = "1";
		String rtnmsg = "successful";	
		
		Object tranStartTime = null;
		Object tranEndTime = null;
		Object uriEx = null;
		CParamSet param = null;
		Hashtable wisegridData	= new Hashtable();
		WiseGridActionForm form = null;
		
		Hashtable htParamSet = new Hashtable();	//wisegrid save
		CParamSet insertParamSet = new CParamSet();
		CParamSet updateParamSet = new CParamSet();
		CParamSet deleteParamSet = new CParamSet();
		
		String [] encodeTypeCol = null;
		String [] encodeCol = null;
		
		
		try {
			form = (WiseGridActionForm)actionForm;
			form.setCombean(new ComBean(response,request));
			
			param = form.getParamset();
			String serviceID = param.getParam("_SERVICE_ID").asString("");			
                        
            // Stamped onto the shared parameter set, so the services called later and the
            // transaction log call receive them too.
            param.setParam("_trandt", new Timestamp((new Date()).getTime()).toString());
            param.setParam("_userip", request.getRemoteAddr()); 
            
			// An empty _SERVICE_ID means the service and paging must come from the grid payload in
			// WISEGRID_DATA rather than from plain request parameters.
			if(serviceID.equals("")) {
				GridData gridData = OperateGridData.parse(param.getParam("WISEGRID_DATA").asString());
				
				//WISEGRID_DATA 커스텀 파라메터를 추가한다.
				String[] paramNames = gridData.getParamNames();
				// Custom grid params are copied raw first, so that _ENCODE_TYPE and _ENCODE_COL
				// sent inside the grid are readable on the next lines.
				for(int pi=0;pi<paramNames.length;pi++){
					param.setParam(paramNames[pi], gridData.getParam(paramNames[pi]));
				}
				encodeTypeCol = CUtil.split(param.getParam("_ENCODE_TYPE").asString(""), ",");				
				encodeCol = CUtil.split(param.getParam("_ENCODE_COL").asString(""), ",");	
				for(int pi=0;pi<paramNames.length;pi++){
					String paramValue = gridData.getParam(paramNames[pi]);
					log.debug("WS=["+paramNames[pi]+"]=["+CUtil.makeCapsule(paramNames[pi],paramValue)+"]");
					int cnt = 0;					
					// _ENCODE_TYPE and _ENCODE_COL are parallel lists compared index by index up
					// to the shorter length; MD5 and SHA names hash, AES and DES encrypt, SEED
					// encodes, and any other type name leaves the value unchanged.
					if( (encodeTypeCol != null && encodeTypeCol.length > 0) && (encodeCol != null && encodeCol.length > 0) ){
						for(cnt = 0; cnt < encodeTypeCol.length && cnt < encodeCol.length; cnt++){
							if(paramNames[pi].equals(encodeCol[cnt])){
								if( "MD5".equals(encodeTypeCol[cnt]) || "SHA-1".equals(encodeTypeCol[cnt]) || "SHA-256".equals(encodeTypeCol[cnt]) || "SHA-384".equals(encodeTypeCol[cnt]) || "SHA-512".equals(encodeTypeCol[cnt]) ){
									paramValue = CCrypto.getHashCrypto(encodeTypeCol[cnt], paramValue);
		                        }else if( "AES".equals(encodeTypeCol[cnt]) || "DES".equals(encodeTypeCol[cnt]) ){
		                        	paramValue = CCrypto.encryptText(encodeTypeCol[cnt], paramValue);
		                        }else if( "SEED".equals(encodeTypeCol[cnt]) ){
		                        	paramValue = CCrypto.encodeSeedText(paramValue);
		                        }
								log.debug("WISEBASE PARAM ENCODE= ["+paramNames[pi]+"]=["+paramValue+"]");
							}
						}						
					}					
					param.setParam(paramNames[pi], paramValue);
				}
				
				//recalc serviceID from param
				serviceID = param.getParam("_SERVICE_ID").asString("");
				
				if(!gridData.getNavigateValue().equals("") ){
					//ServiceID가 없을 때 WiseGrid 네비게이션 값으로 페이징과 서비스 정보를 셋팅한다.
					long navi_row = 0;
					long start_row = 0; 
					
					
					// Type N, e.g. navigate value 2 with _PAGE_ROW 10: increase is 3, 10*3 = 30,
					// so _START_ROW is 31; navigate 0 gives 10 and start row 11. _PAGE_ROW falls
					// back to DEFAULT_PAGE_ROW from CIni.
					if(param.getParam("_PAGEINGTYPE").asString("").equals("N")){
				 		navi_row = Integer.parseInt(gridData.getNavigateValue()); // navi_row 값이 넘어 온다.
						param.setParam("navigatevalue", String.valueOf(navi_row) );
				 		long size	= Long.parseLong(param.getParam("_PAGE_ROW").asString(CIni.getString("DEFAULT_PAGE_ROW"))); // page_row
						long increase = Long.parseLong(String.valueOf(navi_row + 1)); // 1,2,3..

						long increaseStart = size * increase; 
						start_row = increaseStart == 0 ? 1 : increaseStart+1;				 		
				 		param.setParam("_START_ROW", start_row );
				 	}else if(param.getParam("_PAGEINGTYPE").asString("").equals("P")){
				 		// Type P reads "size,multiplier": "10,2" gives 20 and start row 21, while
				 		// "10,0" gives 0 and start row 1. A value with fewer than two parts throws
				 		// and ends in the error path.
				 		String[] naviArr = gridData.getNavigateValue().split(",");
			 			long size		= Long.parseLong(naviArr[0]);
			 			long increase	= Long.parseLong(naviArr[1]);
				 		
				 		long increaseStart = size * increase; 
						start_row = increaseStart == 0 ? 1 : increaseStart+1;				 		
				 		param.setParam("_START_ROW", start_row );
				 	}
					
					// _WISEGRID is set to 1 so the single service taken from _WS_SERVICE_ID is
					// processed by the loop below.
					serviceID = gridData.getParam("_WS_SERVICE_ID");
					param.setParam("_SERVICE_ID", gridData.getParam("_WS_SERVICE_ID") );
					param.setParam("_SERVICE_TYPE", gridData.getParam("_WS_SERVICE_TYPE") );
					param.setParam("_WISEGRID", "1" );
				}
			}
			
			String execution	= param.getParam("_WISEGRID").asString("");
			String mode				= param.getParam("_MODE").asString("");
			// _SERVICE_ID and _WISEGRID are parallel comma lists; with "A,B" and "1,0" only A is
			// read from grid data.
			StringTokenizer serviceTokenizer = new StringTokenizer(serviceID, ",");
			StringTokenizer executionTokenizer = new StringTokenizer(execution, ",");
			int subCount = 0;
			int serviceCount = 0;
			while(serviceTokenizer.hasMoreTokens()){
				int count=0;
				String serviceToken = serviceTokenizer.nextToken();
				String executionToken = executionTokenizer.nextToken();
				
				if(!"1".equals(executionToken)) {
					++serviceCount;
					continue;
				}				
				String data = "";				
				// The first processed service reads WISEGRID_DATA, the next WISEGRID_SUB1, then
				// WISEGRID_SUB2, and so on.
				if(subCount == 0) {
					data = param.getParam("WISEGRID_DATA").asString(null);
				} else {
					data = param.getParam("WISEGRID_SUB"+subCount).asString(null);
				}
				
				// A service with no payload is skipped without using up a WISEGRID_SUB slot.
				if( data == null || data.equals("") ) {
					++serviceCount;					
					continue;					
				} else {
					++subCount;
				}
				
				GridData gridData = OperateGridData.parse(data);
				
								
				if (mode.equals("save")) {//save mode
					// Fresh sets per service token keep one service's rows out of another's, while
					// htParamSet collects across all tokens.
					insertParamSet = new CParamSet();
					updateParamSet = new CParamSet();
					deleteParamSet = new CParamSet();
					int insRows	= 0;
					int updRows	= 0;
					int delRows	= 0;
					
					// The CRUD header's row count drives the loop; rows whose flag is not C, U or
					// D are skipped.
					int crudCount = gridData.getHeader("CRUD").getRowCount();
					GridHeader[] headers = gridData.getHeaders();
					CParamSet tmpParamSet = null;
					for (int i=0; i<crudCount; i++) {	//crud Row 얻기
						String crud = gridData.getHeader("CRUD").getHiddenValue(i);
						String tmpServiceId = null;
						if (crud.equals("C")) {	//Insert
							++insRows;
							tmpParamSet = insertParamSet;
							// The last character of the token is swapped for the CRUD kind, e.g.
							// ABC010S becomes ABC010I for inserts.
							tmpServiceId = serviceToken.substring(0 , serviceToken.length() - 1)+"I";
						} else if (crud.equals("U")) {	//Update
							++updRows;
							tmpParamSet = updateParamSet;
							tmpServiceId = serviceToken.substring(0 , serviceToken.length() - 1)+"U";
						} else if (crud.equals("D")) {	//Delete
							++delRows;
							tmpParamSet = deleteParamSet;
							tmpServiceId = serviceToken.substring(0 , serviceToken.length() - 1)+"D";
						} else {
							continue;
						}
						
						tmpParamSet.setParam("_SERVICE_TYPE", "SQLSERVICE");
						tmpParamSet.setParam("_SERVICE_ID", tmpServiceId);						
						tmpParamSet.setParam("_MODE", mode);
						
						for(int j=0; j<headers.length; j++){
							String id = headers[j].getID();
							String tmp = tmpParamSet.getParam(id).asString("");
							
							//두번째 행부터는 DEL 문자 구분자로 이어 붙인다.
							if (crud.equals("C") && insRows > 1) {//insert
								tmp += '\u007f';
							} else if (crud.equals("U") && updRows > 1) {//update
								tmp += '\u007f';
							} else if (crud.equals("D") && delRows > 1) {//delete
								tmp += '\u007f';
							}
							
							String paramCol = "";
							// Type L columns store the combo's hidden value at the selected index;
							// an out-of-range index yields an empty string.
							if(headers[j].getDataType().equals("L")) { 
								try {
									paramCol = gridData.getHeader(id).getComboHiddenValues()[gridData.getHeader(id).getSelectedIndex(i)];
								} catch (ArrayIndexOutOfBoundsException ex) {
									paramCol = "";
								}
							} else {
								paramCol = gridData.getHeader(id).getValue(i);
							}			
							
							// Same encoding rule as for the grid params, applied per cell before
							// joining.
							if( (encodeTypeCol != null && encodeTypeCol.length > 0) && (encodeCol != null && encodeCol.length > 0) ){
								for(int s = 0; s < encodeTypeCol.length && s < encodeCol.length; s++){
									if(id.equals(encodeCol[s])){
										if( "MD5".equals(encodeTypeCol[s]) || "SHA-1".equals(encodeTypeCol[s]) || "SHA-256".equals(encodeTypeCol[s]) || "SHA-384".equals(encodeTypeCol[s]) || "SHA-512".equals(encodeTypeCol[s]) ){
											paramCol = CCrypto.getHashCrypto(encodeTypeCol[s], paramCol);
				                        }else if( "AES".equals(encodeTypeCol[s]) || "DES".equals(encodeTypeCol[s]) ){
				                        	paramCol = CCrypto.encryptText(encodeTypeCol[s], paramCol);
				                        }else if( "SEED".equals(encodeTypeCol[s]) ){
				                        	paramCol = CCrypto.encodeSeedText(paramCol);
				                        }
										log.debug("WISEBASE DATA ENCODE= ["+id+"]=["+paramCol+"]");
									}
								}						
							}	
							tmpParamSet.setParam(id, tmp + paramCol);
						}
												
						//예약 필드를 제외한 parameter 값 셋팅
						Enumeration names = param.toProperties().propertyNames();
						// Non-reserved request params are written again on every row, so each set
						// holds one plain copy of them beside the joined column values.
						while (names.hasMoreElements()) {
							String name = (String) names.nextElement();
							if(name.equals("_REC_ROW") || name.equals("_SERVICE_TYPE")
									|| name.equals("_PAGE_ROW")   || name.equals("_SERVICE_ID")
									|| name.equals("_FORWARD_ID") || name.equals("_START_ROW")
									|| name.equals("_ACTIONPAGE") || name.equals("_ENC")
									|| name.equals("_PAGE") 	  || name.equals("_ASYNC")
									|| name.equals("WISEGRID_DATA")) {
								continue;
							}
							tmpParamSet.setParam(name, param.getParam(name).asString(""));
						}
												
						// Keyed by derived id, giving at most one entry per CRUD kind; later rows
						// of a kind put the same set back under the same key.
						htParamSet.put(tmpServiceId, tmpParamSet);	
					}
					
					// With _SAVEAUTOSELECT true, the full request param set is also registered
					// under the original service token.
					if(param.getParam("_SAVEAUTOSELECT").asString("false").equals("true")) {
						htParamSet.put(serviceToken, param);
					}
						
					form.setHtParamSet(htParamSet);
				}
				
				// The response grid copies the request grid's params back, has navigate value 1
				// and is keyed by service token; it is set on the form after executeLogic runs.
				GridData returnData = OperateGridData.cloneResponseGridData(gridData);
				returnData.setNavigateValue("1");
				String[] subParamValues = gridData.getParams();
				String[] subParamNames = gridData.getParamNames();
				for(int i=0, n=subParamValues.length; i<n; i++){
					returnData.addParam(subParamNames[i], subParamValues[i]);	
				}														
				wisegridData.put(serviceToken, returnData);
				++serviceCount;
			}
			
			//_SERVICE_TYPE이 없으면 default값으로 처리
			if( param.getParam("_SERVICE_TYPE").asString(null) == null) {
				param.setParam("_SERVICE_TYPE", "SQLSERVICE"); 				
			}
			
			// A missing _PAGE_ROW defaults to DEFAULT_PAGE_ROW from CIni, as in the N paging case.
			if(param.getParam("_PAGE_ROW").asString(null) == null) {
				param.setParam("_PAGE_ROW", CIni.getString("DEFAULT_PAGE_ROW")); 				
			}
			
			executeLogic(form);
			form.setGridData(wisegridData);
			
			succyn = "Y";
			rtncd = "1";
			rtnmsg = "successful";
			
			IDataSet ds = form.getDataset();
			// The result dataset's error state sets the status values that the transaction log
			// records.
			if( ds.isError() ){
				succyn = "N";
				rtncd = String.valueOf(ds.getErrorCode());
				rtnmsg = ds.getErrorMessage();
			}else{
				boolean boolRow = false;
				GridData wSubHead = null;
				GridData wSubRow = null;
				String [] decodeTypeCol = null;
				String [] decodeCol = null;
				if( ds != null ){
					decodeTypeCol = CUtil.split(param.getParam("_DECODE_TYPE").asString(""), ",");				
					decodeCol = CUtil.split(param.getParam("_DECODE_COL").asString(""), ",");	
					
					//_DECODE_COL 컬럼을 하위 데이터셋에서 복호화한다.
					if( (decodeTypeCol != null && decodeTypeCol.length > 0) && (decodeCol != null && decodeCol.length > 0) ){
						String strColT = null;
						String strColD = null;
						String decodeStr = null;
						
						IDataSet[] subset = null;
						String[] col = ds.getColumnName();		
						// next() moves to the top-level row whose columns each hold a nested
						// dataset; each nested set is walked row by row and rewound with first(),
						// then ds is rewound as well, so the forward page reads every set from its
						// start.
						boolRow = ds.next();				
						subset = new CDataSet[col.length];				
						for(int i=0; i<col.length; i++){				
									
							subset[i]	= (IDataSet)ds.getParam(col[i]).toObject();				
										
							String[] col2 = subset[i].getColumnName();			
							while(subset[i].next()) {		
								for(int j=0; j<col2.length; j++){						
									for(int s = 0; s < decodeTypeCol.length && s < decodeCol.length; s++){
										strColT = col2[j];
										strColD = decodeCol[s];
										if(strColT.equals(strColD)){
											if( "AES".equals(decodeTypeCol[s]) || "DES".equals(decodeTypeCol[s]) ){
												decodeStr = CCrypto.decryptText(decodeTypeCol[s], subset[i].getParam(col2[j]).asString());
					                        }else if( "SEED".equals(decodeTypeCol[s]) ){
					                        	decodeStr = CCrypto.decodeSeedText(subset[i].getParam(col2[j]).asString());
					                        }else{
					                        	continue;
					                        }
											subset[i].setParam(col2[j], decodeStr);
										}
									}		
								}							
							}				
							subset[i].first();			
						}				
						
						ds.first();					
					}
				}
			}
		} catch (Exception e) {		 	
			// The message text goes to the error dataset placed on the form, replacing any dataset
			// set before the failure.
			GridData gd = new GridData();			
			gd.setMessage("Error: " + e.getMessage() );
			gd.setStatus("false");
			succyn = "N";
			rtncd = "2000";
			rtnmsg = e.getMessage();
			log.error(e.getMessage());
			e.printStackTrace();
			form.setDataset(new CDataSet(2000, e.getMessage(), this.getClass().getName(), e.getClass().getName()));	
		}finally {
			try {
				// Each log is wrapped separately, so a failure in the transaction log neither
				// skips the custom log nor changes the forward.
				if( param.getParam("_TRANLOG").asString().equals("Y") ){
					transLog(param, succyn, rtncd, rtnmsg);
				}
			} catch(Exception tranex) {
				tranex.printStackTrace();
			}
			
			try {	
				if( param.getParam("_CUSTOMLOG").asString().equals("Y") ){
					CCustomLog.log(param);
				}
			} catch(Exception tranex) {
				tranex.printStackTrace();
			}
		}
		
		return mapping.findForward(param.getParam("_FORWARD_ID").asString("wgwrite"));		
	}	
	
	/**
	 * execute reads form.getDataset() right after this returns, so implementations are expected to
	 * store their result there.
	 */
	protected abstract void executeLogic(WiseGridActionForm form) throws Exception;	
	
	/**
	 * Reuses the request param set itself, overwriting _SERVICE_ID and _SERVICE_TYPE so one call
	 * to UCCOM020I writes the log record.
	 */
	private void transLog(CParamSet paramSet, String succyn, String rtncd, String rtnmsg) throws Exception {
		
		
    	Enumeration names = paramSet.toProperties().propertyNames();
    	StringBuffer sb = new StringBuffer();
    	while (names.hasMoreElements()) {
    		String name = (String) names.nextElement();
    		// Only params not starting with an underscore are logged, each as name=value followed
    		// by a space, with WISEGRID_DATA and empty names left out.
    		if( (!name.equals("")) && (!name.equals("WISEGRID_DATA")) && name.indexOf("_") != 0 ) {
    			sb
    				.append(name)
    				.append("=")
    				.append(CUtil.makeCapsuleTranLog(name, paramSet.getParam(name).asString("")))
    				.append(" ");
    		}
    	}
    	
    	// The original service id is kept in _tranid before _SERVICE_ID is replaced.
    	paramSet.setParam("_tranid", paramSet.getParam("_SERVICE_ID").asString());
	    paramSet.setParam("_SERVICE_ID", "UCCOM020I");
	    paramSet.setParam("_SERVICE_TYPE", "SQLSERVICE");	    
	    // The logged input is cut to 4000 by CUtil.substring, then SEED-encoded; rtnmsg below is
	    // cut to 500 the same way.
	    paramSet.setParam("_indata", CCrypto.encodeSeedText(CUtil.substring(sb.toString(),4000)));
	    paramSet.setParam("_ssn", CCrypto.encodeSeedText(CUtil.unMask(paramSet.getParam("ssn").asString())));
	    paramSet.setParam("_succyn", succyn);
	    paramSet.setParam("_rtncd", rtncd);
	    paramSet.setParam("_rtnmsg", CUtil.substring(rtnmsg, 500));
	    paramSet.setParam("_tranenddt", new Timestamp((new Date()).getTime()).toString());
	    
	    ServiceManagerBean srv = new ServiceManagerBean();	    
	    srv.callService(paramSet);
	}	
}
