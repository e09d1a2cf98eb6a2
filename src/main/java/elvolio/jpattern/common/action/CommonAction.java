package elvolio.jpattern.common.action;

import elvolio.jaf.common.CParamSet;
import elvolio.jaf.database.IDataSet;
import elvolio.jpattern.common.actionform.ComActionForm;
import elvolio.jpattern.service.ServiceManagerBean;

public class CommonAction extends BaseAction {
    
	public void executeLogic(ComActionForm form) throws Exception {

		long free0 = 0l;
		long total0 = 0l;
		long max0 = 0l;
		long used0 = 0l;
		long free4 = 0l;
		long total4 = 0l;
		long max4 = 0l;
		long used4 = 0l;
		long addused = 0l;
		long startdt = 0l;
		long enddt = 0l;
		float execdt = 0l;
		final int kb = 1024;

		// $$$$$$$$$$$$ 
		// Runtime JVM 
		// Free Memory : 다음 Garbage collection을 진행 할때 허용해 주는 메모리 사용량
		// Total Memory : 현재 heap size, 결국 GC를 위해 예약된 메모리를 포함한 JVM의 메모리 용량
		// Max Memory : heap size를 설정 할 수있는 최대 용량
		// Used Memory = Total Memory - Free Memory : 애플리케이션이 사용하고 있는 용량
		free0 = Runtime.getRuntime().freeMemory() / kb;
		total0 = Runtime.getRuntime().totalMemory() / kb;
		max0 = Runtime.getRuntime().maxMemory() / kb;
		used0 = total0 - free0;
		// $$$$$$$$$$$$ 

		startdt = System.currentTimeMillis(); // 현재 시각을 날짜 정보로 수신
		IDataSet ds = null;
		CParamSet param = null;
		param = form.getParamset();
		log.debug("####################  common.do start [" + param.getParam("_USERID").asString("NOT USER")
				+ "," + param.getParam("_SERVICE_ID").asString("NOT SERVICE") + ", used="
				+ used0 + " ]  ####################################");
		try {
			ServiceManagerBean sev = new ServiceManagerBean();			
			ds = sev.callService(param);
			form.setParamSet(param);
			form.setDataset(ds);
		} catch (Exception e) {
			throw new Exception(e);
		}
			
		// $$$$$$$$$$$$ 
		// Runtime JVM 
		// Free Memory : 다음 Garbage collection을 진행 할때 허용해 주는 메모리 사용량
		// Total Memory : 현재 heap size, 결국 GC를 위해 예약된 메모리를 포함한 JVM의 메모리 용량
		// Max Memory : heap size를 설정 할 수있는 최대 용량
		// Used Memory = Total Memory - Free Memory : 애플리케이션이 사용하고 있는 용량
		free4 = Runtime.getRuntime().freeMemory() / kb;
		total4 = Runtime.getRuntime().totalMemory() / kb;
		max4 = Runtime.getRuntime().maxMemory() / kb;
		used4 = total4 - free4;

		addused = used4 - used0;
		// $$$$$$$$$$$$ 

		enddt = System.currentTimeMillis(); // 현재 시각을 날짜 정보로 수신
		execdt = (enddt - startdt) / 1000.0F; // 밀리초를 초로 변환
		log.debug("####################  common.do end [" + param.getParam("_USERID").asString("NOT USER") + ","
				+ param.getParam("_SERVICE_ID").asString("NOT SERVICE") + ", time=" + execdt + "s, used="
				+ used4 + ", add=" + addused + "]  ####################################");
	}
}
