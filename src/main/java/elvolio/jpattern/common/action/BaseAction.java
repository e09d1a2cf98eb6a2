/*
 * Base Struts action: prepares the request's CParamSet, runs the subclass's executeLogic, then
 * derives a Y/N status, a return code and a message from the resulting dataset. Before the
 * subclass runs, it fills in defaults and can merge JSON request values into the parameters.
 * Afterward it decrypts chosen columns or, on an exception, swaps in an error dataset. Optional
 * transaction and custom logs run in finally, and the forward comes from _FORWARD_ID, defaulting
 * to "dsl".
 */
package elvolio.jpattern.common.action;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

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
import elvolio.jpattern.common.actionform.ComActionForm;
import elvolio.jpattern.common.bean.ComBean;
import elvolio.jpattern.common.util.CJsonData;
import elvolio.jpattern.service.ServiceManagerBean;

public abstract class BaseAction extends Action implements ILogger {
	
	/**
	 * Implementations read their inputs from form.getParamset() and store their result with
	 * form.setDataset, which execute reads right after this returns; anything thrown is reported
	 * as code 2000.
	 */
	abstract protected void executeLogic(ComActionForm form) throws Exception;

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String succyn = "Y";
		String rtncd = "1";
		String rtnmsg = "successful";	
		IDataSet ds = null;
		ComActionForm actionForm = null;
		CParamSet param = null;
		try {
			actionForm = (ComActionForm) form;
			ComBean bean = new ComBean(response, request);
			// An _ENC parameter sets the bean's character encoding before the form's parameter set
			// is obtained.
			if(bean.getParam("_ENC").asString(null) != null) {				
			    bean.setCharacterEncoding(bean.getParam("_ENC").asString(""));
			}
			actionForm.setCombean(bean);
			param = actionForm.getParamset();

			param.setParam("_userip", request.getRemoteAddr());

    		// The service type SQLSERVICE and the page size from DEFAULT_PAGE_ROW apply only when
    		// the request omits them.
    		if (param.getParam("_SERVICE_TYPE").asString(null) == null) {
                param.setParam("_SERVICE_TYPE", "SQLSERVICE");
            }
    		if (param.getParam("_PAGE_ROW").asString(null) == null) {
                param.setParam("_PAGE_ROW", CIni.getString("DEFAULT_PAGE_ROW"));
            }
    		// With _JSON_DATA present, the first value of every parameter that contains both '{'
    		// and '}' is parsed as JSON into one map; a key found in two parameters keeps
    		// whichever comes last in HashSet order, and that order is unspecified.
    		if (param.getParam("_JSON_DATA").asString(null) != null) {
    			CJsonData jData = new CJsonData();
    			String rWs, wsData;

    			Map map = request.getParameterMap();
    			Map jMap = new HashMap();
    			    			
    			Iterator witer = new HashSet(map.keySet()).iterator();
    			while(witer.hasNext()) {
    				rWs = (String)witer.next();
    				wsData = ((String[])map.get(rWs))[0];
    				if(wsData.indexOf("{") > -1 && wsData.indexOf("}") > -1) {
    					jMap.putAll(jData.getJSonMap(wsData));
    				}
    				log.debug("REQUEST:WS=[" + rWs + "]:=[" + wsData + "]");
    			}

    			// JSON values are stored as strings and override plain parameters of the same
    			// name; _JSON_DATA itself is removed before the subclass runs.
    			witer = new HashSet(jMap.keySet()).iterator();
    			while(witer.hasNext()) {
    				rWs = (String)witer.next();
    				wsData = jMap.get(rWs).toString();
    				param.setParam(rWs, wsData);
					log.debug("JSON:WS=[" + rWs + "]:=[" + wsData + "]");
    			}
    			param.removeParam("_JSON_DATA");
    		}
    		executeLogic(actionForm);
			succyn = "Y";
			rtncd = "1";
			rtnmsg = "successful";
			ds = actionForm.getDataset();
			// A dataset that reports its own error gives status N with its code and message, and
			// decoding is skipped.
			if (ds.isError()) {
			    succyn = "N";
			    rtncd = String.valueOf(ds.getErrorCode());
			    rtnmsg = ds.getErrorMessage();
	        } else {
	            
	        	// DECODE
		        String value = null;
		        String[] decodeType = null;
		        String[] decodeCol = null;
		        // Types and columns are comma lists paired by position: types "AES,SEED" with
		        // columns "ssn,acct" decrypt ssn with AES and acct with SEED, pairs past the
		        // shorter list are ignored, and other type names leave values unchanged.
		        decodeType = CUtil.split(param.getParam("_DECODE_TYPE").asString(""), ",");
		        decodeCol = CUtil.split(param.getParam("_DECODE_COL").asString(""), ",");
		        
		        if (ds != null && decodeType != null && decodeType.length > 0 && 
		                decodeCol != null && decodeCol.length > 0) {
                    String[] dsNames = null;
                    IDataSet[] subsets = null;
                    String[] cols = null;
                    // The first row of the top dataset holds one sub-dataset per column; every row
                    // of each sub-dataset is rewritten in place, then both cursors are rewound
                    // with first().
                    dsNames = ds.getColumnName();
                    ds.next();
                    subsets = new CDataSet[dsNames.length];
                    for (int i = 0; i < dsNames.length; i++) {
                        subsets[i] = (IDataSet) ds.getParam(dsNames[i]).toObject();
                        cols = subsets[i].getColumnName();
                        while (subsets[i].next()) {
                            for (int j = 0; j < cols.length; j++) {
                                for (int k = 0; k < decodeType.length && k < decodeCol.length; k++) {
                                    if (cols[j].equals(decodeCol[k])) {
                                        if ("AES".equals(decodeType[k]) || "DES".equals(decodeType[k])) {
                                            value = CCrypto.decryptText(decodeType[k], subsets[i].getParam(cols[j]).asString());
                                        } else if ("SEED".equals(decodeType[k])) {
                                            value = CCrypto.decodeSeedText(subsets[i].getParam(cols[j]).asString());
                                        } else {
                                            continue;
                                        }
                                        subsets[i].setParam(cols[j], value);
                                    }
                                }
                            }
                        }
                        subsets[i].first();
                    }
                    ds.first();
		        }
		        // END
	        }
		} catch (Exception e) {
			// Any exception from preparation, executeLogic or decoding yields status N, code 2000
			// and an error dataset on the form.
			e.printStackTrace();
			log.error("[ACTION] BaseAction execute failed! : " + e.getMessage());			
			succyn = "N";
			rtncd = "2000";
			rtnmsg = e.getMessage();	
			ds = new CDataSet(2000, e.getMessage(), this.getClass().getName(), e.getClass().getName());
			actionForm.setDataset(ds);
		} finally {

			// Each log runs in its own try, so a failure there is only printed and never changes
			// the forward; the flags must equal "Y" exactly.
			try {
				if (param.getParam("_TRANLOG").asString().equals("Y")) {
					transLog(param, succyn, rtncd, rtnmsg);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			try {
				if (param.getParam("_CUSTOMLOG").asString().equals("Y")) {
					CCustomLog.log(param);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		return mapping.findForward(param.getParam("_FORWARD_ID").asString("dsl"));
	}

	/**
	 * Logs the request through a second service call on the same CParamSet, overwriting
	 * _SERVICE_ID (the original is kept in _tranid) and _SERVICE_TYPE, so it must run after
	 * executeLogic has used them.
	 */
	private void transLog(CParamSet param, String succyn, String rtncd, String rtnmsg) throws Exception {
		
		Enumeration e = param.toProperties().propertyNames();
		StringBuffer indata = new StringBuffer();
		String key = null;
		while (e.hasMoreElements()) {
			key = (String) e.nextElement();
			// Keys starting with '_' and the key WISEGRID_DATA are left out; the rest become
			// "key=value " pairs, each value passed through CUtil.makeCapsuleTranLog.
			if (!key.equals("WISEGRID_DATA") && key.indexOf("_") != 0)
				indata.append(key).append("=").append(CUtil.makeCapsuleTranLog(key, param.getParam(key).asString("")))						
						.append(" ");
		}

		param.setParam("_tranid", param.getParam("_SERVICE_ID").asString());
		param.setParam("_SERVICE_ID", "UCCOM020I");
		param.setParam("_SERVICE_TYPE", "SQLSERVICE");

		// The input text is limited to 4000 and the message to 500 by CUtil.substring; the input
		// and the unmasked ssn are stored SEED-encoded.
		param.setParam("_indata", CCrypto.encodeSeedText(CUtil.substring(indata.toString(), 4000)));
		param.setParam("_ssn", CCrypto.encodeSeedText(CUtil.unMask(param.getParam("ssn").asString())));
		param.setParam("_succyn", succyn);
		param.setParam("_rtncd", rtncd);
		param.setParam("_rtnmsg", CUtil.substring(rtnmsg, 500));
		param.setParam("_tranenddt", new Timestamp((new Date()).getTime()).toString());
		
		ServiceManagerBean sev = new ServiceManagerBean();
		sev.callService(param);
	}
	
	
}
