/*
 * Turns the dataset that an earlier step left on the request as the "comForm" attribute into an
 * XML response, for GET and POST alike. process builds a JSP page context, copies the request
 * language into it, then picks one of two CXmlDataSet builders by the _DATASET_MODE parameter. Any
 * exception during that work is answered with the error XML for code 9000. The finally block
 * writes the buffer and releases the page context on success and failure alike.
 */
package elvolio.jpattern.common.servlet;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.PageContext;

import elvolio.jaf.common.CIni;
import elvolio.jaf.common.CParamSet;
import elvolio.jaf.common.ILogger;
import elvolio.jpattern.common.actionform.ComActionForm;
import elvolio.jpattern.xmlhandler.CXmlDataSet;

public class DataSetServlet extends HttpServlet implements ILogger {


    public void doGet(HttpServletRequest request, HttpServletResponse response
    ) throws IOException, ServletException
    { 
        process(request, response);
    }


    public void doPost(HttpServletRequest request, HttpServletResponse response
    ) throws IOException, ServletException
    { 
        process(request, response);
    }

    public void process(HttpServletRequest request, HttpServletResponse response
    ) throws IOException, ServletException {
	    
	    long oneKB = 1024;
	    long beforeFreeMemory = Runtime.getRuntime().freeMemory() / oneKB;
        long beforeTotalMemory = Runtime.getRuntime().totalMemory() / oneKB;
        long beforeMaxMemory = Runtime.getRuntime().maxMemory() / oneKB;
        
        long beforeUsedMemory = beforeTotalMemory - beforeFreeMemory;
        
        // The charset comes from the CHARSET setting and falls back to euc-kr when it is not set;
        // no-cache keeps each dataset answer fresh.
        response.setContentType ("text/xml;charset=" + CIni.getParam("CHARSET").asString("euc-kr"));
		response.setHeader("Cache-Control", "no-cache");
		
		PrintWriter out = response.getWriter();
		
		StringBuffer reponseBuffer = new StringBuffer(); 
		
		ComActionForm comForm = (ComActionForm)request.getAttribute("comForm");
		PageContext pageContext = null;
		
		try
		{
		    CParamSet paramset = comForm.getParamset();
		    
		    // jsp pageContext setting
            
            pageContext = JspFactory.getDefaultFactory().getPageContext(this, request, response, null,true, 8*1024, true);
            
            // The page context above has no error page, joins or creates a session, and has an
            // 8192-byte auto-flushed buffer; only a non-empty _LANGUAGE is stored in its page
            // scope as LANGUAGE.
            if( ! paramset.getParam("_LANGUAGE").asString("").equals("")){
                pageContext.setAttribute("LANGUAGE", paramset.getParam("_LANGUAGE").asString(""));
            }
		    
		    
		    // Only mode "U" uses getElvoLioXml; an absent parameter defaults to "N", so it and
		    // every other value go to getSbXml, and no grid data is passed in either case.
		    if (paramset.getParam("_DATASET_MODE").asString("N").equals("U") ){
				reponseBuffer = CXmlDataSet.getElvoLioXml(paramset, comForm.getDataset(),null, pageContext);
			}else{
				reponseBuffer = CXmlDataSet.getSbXml(paramset, comForm.getDataset(),null, pageContext);
			}
		}
		catch (Exception e)
		{
		    // The buffer is emptied before the error XML is appended, so the body holds nothing
		    // but that error.
		    reponseBuffer.delete(0, reponseBuffer.length());
		    reponseBuffer.append(CXmlDataSet.errorXml(this.getClass().getName(), "9000", this.getClass().getName(), e.getMessage()));
		}finally{
		    // Printed in finally, so the client gets either the dataset XML or the error XML.
		    out.println(reponseBuffer.toString());
		    JspFactory.getDefaultFactory().releasePageContext(pageContext);
		    out = null;
            reponseBuffer = null;
		}

	    long afterFreeMemory = Runtime.getRuntime().freeMemory() / oneKB;
        long afterTotalMemory = Runtime.getRuntime().totalMemory() / oneKB;
        long afterMaxMemory = Runtime.getRuntime().maxMemory() / oneKB;
        
        long afterUsedMemory = afterTotalMemory - afterFreeMemory - beforeUsedMemory;

    }
}
