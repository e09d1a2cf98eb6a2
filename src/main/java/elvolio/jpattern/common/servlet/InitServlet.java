/*
 * Extends the Struts ActionServlet to set the request character encoding before Struts reads any
 * parameter, and to let a request from this machine on reload.do re-run the Struts initialisation.
 * doPost chooses the encoding by URI for requests without an "Ajax: true" header, while doGet
 * skips that step. process then either reloads or hands the request to normal Struts processing.
 */
package elvolio.jpattern.common.servlet;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionServlet;
import org.apache.struts.action.RequestProcessor;
import org.apache.struts.config.ModuleConfig;

import elvolio.jaf.common.CIni;

public class InitServlet extends ActionServlet {
	   
	public void doGet(HttpServletRequest request, HttpServletResponse response
    ) throws IOException, ServletException
    {	   
        process(request, response);
    }

	public void doPost(HttpServletRequest request, HttpServletResponse response
    ) throws IOException, ServletException
    { 
		String requestUri = null, encoding = null;
		
		// The encoding has to be set before any parameter is read, which is why it happens ahead
		// of process. Example: a non-Ajax POST to /app/wisegrid.do uses GRID_CHARSET, or utf-8
		// when that is not set.
		if (request.getHeader("Ajax") == null || !request.getHeader("Ajax").equals("true")) {
			requestUri = request.getRequestURI();
			
			if (requestUri.indexOf("wisegrid.do") != -1) {
				encoding = CIni.getParam("GRID_CHARSET").asString("utf-8");
				
				request.setCharacterEncoding(encoding);
			} else if (requestUri.indexOf("upload.do") != -1 || requestUri.indexOf("savefile.do") != -1 || requestUri.indexOf("sendmail.do") != -1) {
				encoding = CIni.getParam("CHARSET").asString("EUC-KR");
				
				request.setCharacterEncoding(encoding);
			}
			
			// This content type and no-cache header are set for every non-Ajax POST, whichever URI
			// branch matched.
			response.setContentType ("text/html;charset=utf-8");
			response.setHeader("Cache-Control", "no-cache");
			
		}
		
        process(request, response);
    }
	  
	  @Override
	  protected void process(HttpServletRequest request, HttpServletResponse response
	    ) throws IOException, ServletException
		{
	        // reload.do re-initialises the servlet and the module's request processor; only a
	        // request from this machine (loopback or one of its own addresses) may ask for it
	        if ( request.getRequestURI().indexOf("reload.do") != -1 ){
	        	InetAddress remote = InetAddress.getByName(request.getRemoteAddr());
	        	if (!remote.isLoopbackAddress() && NetworkInterface.getByInetAddress(remote) == null) {
	        		response.sendError(HttpServletResponse.SC_FORBIDDEN);
	        		return;
	        	}
	        	response.getWriter();
	        	
	        	System.out.println("uri if");
            	// The module config is fetched after init so the request processor is
            	// reinitialised with what init has just set up; nothing is written back to the
            	// client for a reload.
            	init();

            	ModuleConfig moduleConfig = getModuleConfig(request);
            	RequestProcessor requestProcessor = getRequestProcessor(moduleConfig);
                requestProcessor.init(this,moduleConfig);

                System.out.println("ok!!");
            }else{
            	super.process(request, response);
            }
		}	
}
