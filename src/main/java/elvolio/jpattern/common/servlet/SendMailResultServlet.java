/*
 * Reports the result of a mail send held on the "mailForm" request attribute. An Ajax request,
 * marked by the header Ajax: true, gets the form's own XML, or the error XML with code 9000 when
 * that fails. Any other request gets a script that calls parent.callbackMail with the resultcd
 * parameter and a success count read from a child dataset. Every value put into that script passes
 * through escapeJs.
 */
package elvolio.jpattern.common.servlet;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import elvolio.jaf.common.CParamSet;
import elvolio.jaf.common.ILogger;
import elvolio.jaf.database.IDataSet;
import elvolio.jpattern.common.actionform.SendMailActionForm;
import elvolio.jpattern.xmlhandler.CXmlDataSet;

public class SendMailResultServlet extends HttpServlet implements ILogger {

	public void doGet(HttpServletRequest request, HttpServletResponse response
    ) throws IOException, ServletException
    { 
        process(request, response);
    }

	public void doPost(HttpServletRequest request, HttpServletResponse response
    ) throws IOException, ServletException { 
        process(request, response);
    }

	public void process(HttpServletRequest request, HttpServletResponse response
    ) throws IOException, ServletException {
	
	   /**
		 Ajax requests get the mail result as XML, others as a script calling the parent page.
		*/
		if ( request.getHeader("Ajax") != null && request.getHeader("Ajax").equals("true") ) {
            
            // The Ajax answer always uses euc-kr rather than the CHARSET setting.
            response.setContentType ("text/xml;charset=euc-kr");
            response.setHeader("Cache-Control", "no-cache");
            
            PrintWriter out = response.getWriter();
            
            StringBuffer reponseBuffer = new StringBuffer(); 
            
            try
            {
                // getDataXml supplies the whole body; if it or the cast fails, the buffer is reset
                // and the error XML is sent instead.
                reponseBuffer.append( ((SendMailActionForm)request.getAttribute("mailForm")).getDataXml() );
                
            }
            catch (Exception e)
            {
                reponseBuffer.delete(0, reponseBuffer.length());
                reponseBuffer.append(CXmlDataSet.errorXml(this.getClass().getName(), "9000", this.getClass().getName(), e.getMessage()));
            }finally{
                // Printed in finally, so the Ajax caller gets a body on success and on failure.
                out.println(reponseBuffer.toString());
                out = null;
                reponseBuffer = null;
            }
        } else {
            response.setContentType("text/html;charset=EUC-KR");
            
            PrintWriter out = response.getWriter();
            
            StringBuffer reponseBuffer = new StringBuffer();
            try
            {
                SendMailActionForm mailForm = ((SendMailActionForm)request.getAttribute("mailForm"));
                IDataSet dataset =  mailForm.getDataset();
                
                CParamSet paramSet = mailForm.getParamset();
                
                // Stays "0" when the form has no dataset, so the callback still receives a count.
                String success_count = "0";
                if (dataset != null)
                {
                    
                    // The first row's first column name selects the child dataset, whose first row
                    // carries SUCCESS_COUNT; e.g. a first column named R makes getFindDataSet("R")
                    // supply the child.
                    dataset.next();
                    
                    
                    IDataSet childDataSet = dataset.getFindDataSet(dataset.getColumnName()[0]);
                    childDataSet.next();
                    
                    success_count = childDataSet.getParam("SUCCESS_COUNT").asString();
                    
                    
                }
                
                out.println("<script language=javascript>\r\n");

                // resultcd comes straight from the request parameters; both it and the count are
                // escaped before being placed between single quotes.
                out.println("parent.callbackMail('"+ escapeJs(paramSet.getParam("resultcd").asString())  +"','"+ escapeJs(success_count) +"');\r\n");
                out.println("</script>\r\n");
                
            }
            catch (Exception e)
            {
                e.printStackTrace();
                reponseBuffer.delete(0, reponseBuffer.length());
                reponseBuffer.append(CXmlDataSet.errorXml(this.getClass().getName(), "9000", this.getClass().getName(), e.getMessage()));
                // the parent page still gets its callback, with the failure code, then the error
                out.println("<script language=javascript>\r\n");
                out.println("parent.callbackMail('N','0');\r\n");
                out.println("</script>\r\n");
                out.println(reponseBuffer.toString());
            }
        }
	}

	// escapes a value for use inside a single-quoted JavaScript string in a script block
	private static String escapeJs(String value) {
		// A null value comes back as null, which concatenation then prints as the text null.
		if (value == null) {
			return null;
		}
		// Order matters: backslashes are doubled before quotes and line breaks gain their own
		// backslash, and < becomes \x3c so a value cannot close the script tag; e.g. a'b becomes
		// a\'b.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n").replace("<", "\\x3c");
	}
}
