/*
 * Struts action that only forwards: it attaches the request and response to the form as a ComBean
 * and picks the forward named by the _FORWARD_ID parameter, without calling any service.
 */
package elvolio.jpattern.common.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import elvolio.jaf.common.CParamSet;
import elvolio.jaf.common.ILogger;
import elvolio.jaf.database.CDataSet;
import elvolio.jpattern.common.actionform.ComActionForm;
import elvolio.jpattern.common.bean.ComBean;

public class ForwardAction extends Action implements ILogger {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		ComActionForm actionForm = null;
		CParamSet param = null;
		try {
			actionForm = (ComActionForm) form;
			actionForm.setCombean(new ComBean(response, request));
			param = actionForm.getParamset();			
		} catch (Exception e) {
			e.printStackTrace();
			log.error("[ACTION] ForwardAction execute failed! : " + e.getMessage());
			new CDataSet(2000, e.getMessage(), this.getClass().getName(), e.getClass().getName());
		}
		String fwd = param.getParam("_FORWARD_ID").asString();
		// An empty _FORWARD_ID falls back to the "dsl" forward.
		if (fwd.length() < 1) {
			fwd = "dsl";
		}
		ActionForward forward = mapping.findForward(fwd);
		log.debug("forward=" + fwd);
		return forward;
	}
}
