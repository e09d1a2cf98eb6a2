/*
 * Concrete grid action that calls the service layer with the prepared parameters and logs elapsed
 * time and memory use. Save mode passes the insert, update and delete sets from htParamSet to
 * CGridServiceManagerBean; other modes call ServiceManagerBean with the params alone. Either
 * result is stored on the form for the base action to read.
 */
package elvolio.jpattern.common.action;

import java.util.Hashtable;

import elvolio.jaf.common.CParamSet;
import elvolio.jaf.common.ILogger;
import elvolio.jaf.database.IDataSet;
import elvolio.jpattern.common.actionform.WiseGridActionForm;
import elvolio.jpattern.service.CGridServiceManagerBean;
import elvolio.jpattern.service.ServiceManagerBean;

public class WiseGridAction extends WiseBaseAction implements ILogger  {
	
	public void executeLogic(WiseGridActionForm form) throws Exception {
		
		long sf = 1024, fm = 0, tm = 0, mx = 0, us = 0, us2 = 0;

		// Memory figures are in kilobytes (divided by 1024); used memory is total minus free.
		fm = Runtime.getRuntime().freeMemory()/sf;
		tm = Runtime.getRuntime().totalMemory()/sf;
		mx = Runtime.getRuntime().maxMemory()/sf;
		us = tm - fm;

		long collectionStartTime = System.currentTimeMillis();
		
		IDataSet out = null;
		CParamSet param = form.getParamset();
		String mode	= param.getParam("_MODE").asString("");	
		
		log.debug( "####################  wisegrid.do start ["
				+param.getParam("_USERID").asString("NOT USER")+","
				+param.getParam("_SERVICE_ID").asString("NOT SERVICE")
				+ ", used="+us+" ]  ####################################");
				
		try{
			// htParamSet was filled by the base action only in save mode, so it is read only here.
			if (mode.equals("save")) {					
				Hashtable htParamSet = form.getHtParamSet();
				CGridServiceManagerBean service = new CGridServiceManagerBean();				
				out = service.callService(param, htParamSet);
				
			}else{								
				ServiceManagerBean service = new ServiceManagerBean();				
				out = service.callService(param);				
				Object returnGridData = null;
			}
			form.setParamSet(param);
			form.setDataset(out);	
		}catch(Exception ex){
			// Failures are rethrown wrapped, leaving the base action's catch to build the error
			// dataset.
			throw new Exception(ex);
		}

		fm = Runtime.getRuntime().freeMemory()/sf;
		tm = Runtime.getRuntime().totalMemory()/sf;
		mx = Runtime.getRuntime().maxMemory()/sf;
		us2 = tm - fm;
		// us becomes the growth in used kilobytes across the service call, logged as add.
		us = us2 - us;

		long collectionFinishTime = System.currentTimeMillis();
		
		log.debug( "####################  wisegrid.do end ["
				+param.getParam("_USERID").asString("NOT USER")+","
				+param.getParam("_SERVICE_ID").asString("NOT SERVICE")
				+", time="+((collectionFinishTime - collectionStartTime)/1000F)+"s"
				+", used="+us2+", add="+us+"]  ####################################");
		
	}
}
