/*
 * Starts background jobs when the servlet is initialised: a ComSchedule task and a ComLogfileMng
 * task, each only when its interval setting is not empty. Both are handed to
 * ThreadPool.scheduleAtFixedRate with an initial delay of 0 and the configured interval.
 */
package elvolio.jpattern.common.servlet;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import elvolio.jaf.common.CIni;
import elvolio.jaf.common.ILogger;
import elvolio.jpattern.common.bean.ComLogfileMng;
import elvolio.jpattern.common.bean.ComSchedule;

public class StartServlet extends HttpServlet implements ILogger {
    
    /**
     * @see HttpServlet#init(ServletConfig)
     */
    @Override
    public void init(ServletConfig config) throws ServletException {
        
        // super.init runs first so the servlet config is stored before the jobs start.
        super.init(config);
        
        getScheduleInfo();
        
    }
    
    
    private void getScheduleInfo(){
        
    	//스케줄 러 설정 기능....
        if (!CIni.getString("SCHEDULE_INTERVAL").equals("")) {
            // An empty SCHEDULE_INTERVAL turns this job off; a non-numeric value makes parseInt
            // throw NumberFormatException out of init.
            ComSchedule schedule = new ComSchedule();
            
            log.fatal("Start!! - scheduler.");
            ThreadPool.scheduleAtFixedRate(schedule, 0L, Integer.parseInt(CIni.getString("SCHEDULE_INTERVAL")));
        }
        
        // The same rule applies to LOGFILE_INTERVAL, independently of the first job.
        if (!CIni.getString("LOGFILE_INTERVAL").equals("")) {
            log.fatal("Start!! - logfile scheduler.");
            
            ThreadPool.scheduleAtFixedRate(new ComLogfileMng(), 0L, Integer.parseInt(CIni.getString("LOGFILE_INTERVAL")));
        }
        
    }
    
}
