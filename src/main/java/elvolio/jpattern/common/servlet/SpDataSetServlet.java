/*
 * Returns the XML that CXmlDataSet.getSimpleXml builds from the "comForm" request attribute, or
 * the error XML with code 9000 when that fails. The response is declared as euc-kr XML. The
 * APP_SERVER setting decides how the finished text is handed to the writer.
 */
package elvolio.jpattern.common.servlet;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import elvolio.jaf.common.CIni;
import elvolio.jaf.common.ILogger;
import elvolio.jpattern.common.actionform.ComActionForm;
import elvolio.jpattern.xmlhandler.CXmlDataSet;

public class SpDataSetServlet extends HttpServlet implements ILogger {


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
	    
        response.setContentType ("text/xml;charset=euc-kr");
		response.setHeader("Cache-Control", "no-cache");
        
		PrintWriter out = response.getWriter();
		
		StringBuffer reponseBuffer = new StringBuffer(); 
		
		try{
		    // The cast happens inside the try, so a form of another type ends in the error XML.
		    reponseBuffer.append( CXmlDataSet.getSimpleXml((ComActionForm)request.getAttribute("comForm")) );
		}
		catch (Exception e){
		    reponseBuffer.delete(0, reponseBuffer.length());
		    reponseBuffer.append(CXmlDataSet.errorXml(this.getClass().getName(), "9000", this.getClass().getName(), e.getMessage()));
		}
		finally{
			// When APP_SERVER is tomcat, the text is encoded as KSC5601 and those bytes are read
			// back as 8859_1, one character per byte; any other value prints the text as built.
			if ( CIni.getString("APP_SERVER").equals("tomcat")){
				out.println( new String(reponseBuffer.toString().getBytes("KSC5601"), "8859_1"));	
			} else {
				out.println(reponseBuffer.toString());
			}
			 
		}

    }	
}
