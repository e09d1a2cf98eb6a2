/*
 * Constructs an elvoLioLoader, the only work this action does, and returns null, which tells
 * Struts the action handled the response itself, so no forward follows.
 */
package elvolio.jpattern.common.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import elvolio.jaf.loader.elvoLioLoader;

public class ReloadStrutsConfigAction extends Action {
    
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        elvoLioLoader loader = new elvoLioLoader();
        return null;
    }
}
