/*
 * Looks up schedules for one or more services listed comma-separated in _SERVICE_ID, all with the
 * same key and val, and returns the results together in one container.
 */
package elvolio.jpattern.common.action;

import java.util.StringTokenizer;

import elvolio.jaf.common.CParamSet;
import elvolio.jaf.database.CDataSet;
import elvolio.jaf.database.IDataSet;
import elvolio.jpattern.common.actionform.ComActionForm;
import elvolio.jpattern.common.bean.ComSchedule;

public class ScheduleAction extends BaseAction {

    public void executeLogic(ComActionForm form) throws Exception {
        
        IDataSet ds = null;     
        CParamSet param = form.getParamset();
        
        try {
            
            String serviceId = param.getParam("_SERVICE_ID").asString("");
            String key = param.getParam("key").asString("");
            String val = param.getParam("val").asString("");

            StringTokenizer st = new StringTokenizer(serviceId, ",");
            ds = new CDataSet();            
            IDataSet tmp = null;
            // Both arrays are sized from countTokens before any token is consumed, so each has one
            // slot per service id.
            String[] svcId = new String[st.countTokens()];
            IDataSet[] rs = new IDataSet[st.countTokens()];
            boolean isError = false;
            int idx = 0;
    
            while (st.hasMoreTokens()) {
                svcId[idx] = st.nextToken();
                log.debug(svcId[idx] + "=> " + key + "=" + val);
                tmp = ComSchedule.find(svcId[idx], key, val);
                // An error replaces ds with an error dataset, so the last failing service's error
                // is the one reported and no results are returned.
                if (tmp.isError()) {
                    isError = true;
                    ds = new CDataSet(tmp.getErrorCode(), tmp.getErrorMessage(), tmp.getErrorClass(), tmp
                            .getErrorException());
                } else {
                    rs[idx] = tmp;
                    log.debug("Find OK " + svcId[idx] + ", count=" + rs[idx].getRowCount());
                }                
                idx++;
            }
            if (!isError) {
                // With no errors, one row maps each service id to its result; for example "A,B"
                // gives entries A and B.
                ds.addNewRow(svcId, rs);	
            }
            form.setParamSet(param);
            form.setDataset(ds);            
        } catch (Exception e) {
            // Wrapped so that BaseAction reports the failure as code 2000.
            throw new Exception(e);
        }
    }
}
