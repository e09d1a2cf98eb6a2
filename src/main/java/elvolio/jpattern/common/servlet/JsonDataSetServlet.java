/*
 * Writes the dataset on the request's "comForm" attribute as a JSON array built by CJsonData, or
 * as a JSONP call when _DATATYPE is "jsonp". process logs heap use at the start and end, so each
 * request's debug log shows used memory and its growth. Exceptions while building the answer are
 * returned as a JSON array made from an error CDataSet holding code 9000, the message, the servlet
 * class name and the exception class. The form and its paramset are read before the try, so the
 * attribute must be present for the error answer to be reached.
 */
package elvolio.jpattern.common.servlet;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import elvolio.jaf.common.CIni;
import elvolio.jaf.common.CParamSet;
import elvolio.jaf.common.ILogger;
import elvolio.jaf.database.CDataSet;
import elvolio.jpattern.common.actionform.ComActionForm;
import elvolio.jpattern.common.util.CJsonData;

public class JsonDataSetServlet extends HttpServlet implements ILogger {

	private static final long serialVersionUID = 1L;

	public void doGet(HttpServletRequest request, HttpServletResponse response
    ) throws IOException, ServletException
    {
        log.debug("####################  JSonDataSetServlet.do doGet ####################################");
        process(request, response);
    }


    public void doPost(HttpServletRequest request, HttpServletResponse response
    ) throws IOException, ServletException
    { 
        log.debug("####################  JSonDataSetServlet.do doPost ####################################");
        process(request, response);
    }

    public void process(HttpServletRequest request, HttpServletResponse response
    ) throws IOException, ServletException {
	    
	    long oneKB = 1024;
	    long beforeFreeMemory = Runtime.getRuntime().freeMemory() / oneKB;
        long beforeTotalMemory = Runtime.getRuntime().totalMemory() / oneKB;
        long beforeMaxMemory = Runtime.getRuntime().maxMemory() / oneKB;
        
        // All values are in KB and used memory is total minus free; e.g. total 262144 and free
        // 196608 give 65536.
        long beforeUsedMemory = beforeTotalMemory - beforeFreeMemory;
		
        log.debug("####################  JSonDataSetServlet.do start [used="+beforeUsedMemory+"]  ####################################");
        
        
        log.debug("@@@ getContentType = " + request.getContentType());
        
        response.setContentType("application/x-www-form-urlencoded;charset=" + CIni.getParam("CHARSET").asString("utf-8"));
		
		PrintWriter out = response.getWriter();
		
	     
		ComActionForm comForm = ((ComActionForm)request.getAttribute("comForm"));
		
		CParamSet paramset = comForm.getParamset();
		
		try
        {		    
            // Any other _DATATYPE, including an absent one, returns the bare JSON array.
            if ( "jsonp".equals(paramset.getParam("_DATATYPE").asString(""))){
                // JSONP: wrap the JSON array in the callback function
                String callback = paramset.getParam("callback").asString("callback");
                // only plain JavaScript names are accepted as callback
                if (callback != null && !callback.matches("([A-Za-z_$][A-Za-z0-9_$.]*)?")) {
                    // A missing callback parameter already defaults to "callback". Example:
                    // "jQuery1_2.cb" matches and is kept; "alert(1)//" does not and becomes
                    // "callback". The trailing ? in the pattern also accepts an empty name, which
                    // is kept.
                    callback = "callback";
                }
                StringBuffer responsebuff =  new StringBuffer();
                // Example: callback "cb" gives cb([...]), with the array text from getJSonArray
                // between the parentheses.
                responsebuff.append(""+ callback +"("+ CJsonData.getJSonArray(paramset, comForm.getDataset())+")");
                log.debug( "####################  JSonDataSetServlet _DATATYPE  ####################################"+ responsebuff.toString());
                out.println(responsebuff.toString());
            }else{
                out.println(CJsonData.getJSonArray(paramset, comForm.getDataset()));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            log.debug("### JSonDataSetServlet Error####"+ e.getMessage());
            // The error goes through the same getJSonArray call, and it is not wrapped in the
            // JSONP callback even when one was requested.
            out.println(CJsonData.getJSonArray(paramset, new CDataSet(9000, e.getMessage(), this.getClass().getName(), e.getClass().getName())));
        }finally{
            out = null;
        }
		
		

	    long afterFreeMemory = Runtime.getRuntime().freeMemory() / oneKB;
        long afterTotalMemory = Runtime.getRuntime().totalMemory() / oneKB;
        long afterMaxMemory = Runtime.getRuntime().maxMemory() / oneKB;
        
        // Example: 70000 used at the end after 65536 at the start logs an increase of 4464.
        long afterUsedMemory = afterTotalMemory - afterFreeMemory;
        
        log.debug("####################  JSonDataSetServlet end [used="+afterUsedMemory+",증가 ="+ (afterUsedMemory -beforeUsedMemory)+"]  ####################################");

    }	
}
