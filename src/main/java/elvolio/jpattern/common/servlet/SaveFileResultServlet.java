/*
 * Answers a file upload with a small script block that calls functions on the parent window,
 * reading the result from the dataset on the "uploadForm" request attribute. An error dataset
 * leads to parent.callbackFail with a message, translated for the extension and file-type errors.
 * Success leads to parent.callback with the original and new file names from the first row. Every
 * value placed in the script passes through escapeJs, and the page context is released in finally.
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
import elvolio.jaf.common.CUtil;
import elvolio.jaf.common.ILogger;
import elvolio.jaf.database.IDataSet;
import elvolio.jpattern.common.actionform.UploadActionForm;

public class SaveFileResultServlet extends HttpServlet implements ILogger {

	public void doGet(HttpServletRequest request, HttpServletResponse response
    ) throws IOException, ServletException  { 
        process(request, response);
    }

	public void doPost(HttpServletRequest request, HttpServletResponse response
    ) throws IOException, ServletException {
        process(request, response);
    }

	public void process(HttpServletRequest request, HttpServletResponse response
    ) throws IOException, ServletException {
		response.setContentType ("text/html;charset=" + CIni.getParam("CHARSET").asString("euc-kr"));
		
		PrintWriter out = response.getWriter();
		PageContext pageContext = null;
		
		try{
		   // jsp pageContext setting
            
            pageContext = JspFactory.getDefaultFactory().getPageContext(this, request, response, null,true, 8*1024, true);
            
            // _LANGUAGE is read from the raw request parameters here, and only a non-empty value
            // goes into page scope as LANGUAGE before getLangMessage receives the context.
            if( request.getParameter("_LANGUAGE") != null  && ! request.getParameter("_LANGUAGE").equals("")){
                pageContext.setAttribute("LANGUAGE", request.getParameter("_LANGUAGE"));
            }

			IDataSet dataset = ((UploadActionForm)request.getAttribute("uploadForm")).getDataset();
			
			if(dataset.isError()) {
			    String errMessage = dataset.getErrorMessage();
				// Only the keys cmn.not_ext and cmn.not_type are looked up through getLangMessage,
				// with Korean fallback text; any other error message is shown as it is.
				if (dataset.getErrorMessage().equals("cmn.not_ext")){
					errMessage = CUtil.getLangMessage(pageContext,"cmn.not_ext","허용 되지 않는 파일 확장자입니다.");
				}else if(dataset.getErrorMessage().equals("cmn.not_type")){
					errMessage = CUtil.getLangMessage(pageContext,"cmn.not_type","허용 되지 않는 파일타입입니다.");
				}
			    
				out.println("<script language=javascript>\r\n");

				out.println("parent.callbackFail('" + escapeJs(errMessage) + "');\r\n");
				out.println("</script>\r\n");
			} else {//수신성공
				// next moves to the first row, which holds FILENAME and NEWFILENAME; later rows
				// are not read.
				dataset.next();
				
				out.println("<script language=javascript>\r\n");

				out.println("parent.callback('" + escapeJs(dataset.getParam("FILENAME").asString()) + "', '" + escapeJs(dataset.getParam("NEWFILENAME").asString()) + "');\r\n");
			    
				out.println("</script>\r\n");
			}
		} catch( Exception e){
		     e.printStackTrace();
		     out.println("<script language=javascript>\r\n");
		     out.println("parent.callbackFail('" + escapeJs(e.getMessage()) + "');\r\n");
		     out.println("</script>\r\n");
		} finally{
			JspFactory.getDefaultFactory().releasePageContext(pageContext);
			out = null;
		}
	}

	// escapes a value for use inside a single-quoted JavaScript string in a script block
	private static String escapeJs(String value) {
		// A null value stays null, and string concatenation then prints the word null into the
		// script.
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first so the backslashes added by later replacements are not
		// doubled again; turning < into \x3c keeps a value such as </script> from ending the
		// block. Example: it's<b> becomes it\'s\x3cb>.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n").replace("<", "\\x3c");
	}
}
