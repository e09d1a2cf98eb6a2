/*
 * Struts action that always merges JSON found in request parameters into the parameter set, calls
 * the service the parameters name, and forwards by _FORWARD_ID or "dsl". Unlike BaseAction, it
 * needs no _JSON_DATA flag and applies none of BaseAction's defaults, decoding or logging.
 */
package elvolio.jpattern.common.action;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import elvolio.jaf.common.CParamSet;
import elvolio.jaf.common.ILogger;
import elvolio.jaf.database.CDataSet;
import elvolio.jaf.database.IDataSet;
import elvolio.jpattern.common.actionform.ComActionForm;
import elvolio.jpattern.common.bean.ComBean;
import elvolio.jpattern.common.util.CJsonData;
import elvolio.jpattern.service.ServiceManagerBean;

public class JsonAction extends Action implements ILogger {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		ComActionForm actionForm = null;
		CParamSet param = null;
		try {
			log.debug("####################  json.do start  ####################################");
			actionForm = (ComActionForm) form;
			actionForm.setCombean(new ComBean(response, request));
			param = actionForm.getParamset();

			CJsonData jData = new CJsonData();
			String rWs, wsData;

			Map map = request.getParameterMap();
			Map jMap = new HashMap();
			Iterator witer = map.keySet().iterator();
			while(witer.hasNext()) {
				rWs = (String)witer.next();
				wsData = ((String[])map.get(rWs))[0];
				// Only the first value of each parameter is checked, and it is parsed only if it
				// contains both '{' and '}'; later keys overwrite earlier ones in the merged map.
				if(wsData.indexOf("{") > -1 && wsData.indexOf("}") > -1) {
					jMap.putAll(jData.getJSonMap(wsData));
				}
				log.debug("REQUEST:WS=[" + rWs + "]:=[" + wsData + "]");
			}

			witer = jMap.keySet().iterator();
			while(witer.hasNext()) {
				rWs = (String)witer.next();
				wsData = jMap.get(rWs).toString();
				// JSON values are stored as strings and override request parameters of the same
				// name.
				param.setParam(rWs, wsData);
				log.debug("JSON:WS=[" + rWs + "]:=[" + wsData + "]");
			}

			ServiceManagerBean sev = new ServiceManagerBean();
			// The service receives the merged parameter set, and both its dataset and the
			// parameter set are put back on the form.
			IDataSet ds = sev.callService(param);
			actionForm.setDataset(ds);
			actionForm.setParamSet(param);
			
			log.debug("####################  json.do end  ####################################");
		} catch (Exception e) {
			e.printStackTrace();
			log.error("[ACTION] JSonAction execute failed! : " + e.getMessage());
			// Any failure becomes an error dataset with code 2000 instead of propagating.
			actionForm.setDataset(new CDataSet(2000, e.getMessage(), this.getClass().getName(), e.getClass().getName()));
		}
		String fwd = param.getParam("_FORWARD_ID").asString();
		// An empty _FORWARD_ID means the "dsl" forward.
		if (fwd.length() < 1) {
			fwd = "dsl";
		}
		ActionForward forward = mapping.findForward(fwd);
		log.debug("forward=" + fwd);
		return forward;
	}
}
