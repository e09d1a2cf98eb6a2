/*
 * Turns the grid form on the "gridForm" request attribute into XML with CXmlDataSet.getElvoLioXml,
 * passing its paramset, dataset and grid data together with a JSP page context. This servlet
 * always uses that builder and sets no LANGUAGE attribute on the context. Failures become the
 * error XML with code 9000. The finally block prints whichever buffer results and releases the
 * page context, catching any failure of its own.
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
import elvolio.jaf.common.ILogger;
import elvolio.jaf.database.IDataSet;
import elvolio.jpattern.common.actionform.WiseGridActionForm;
import elvolio.jpattern.xmlhandler.CXmlDataSet;

public class UCDataSetServlet extends HttpServlet implements ILogger {


    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {
        process(request, response);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {
        process(request, response);
    }

    public void process(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {

        long oneKB = 1024;
        long beforeFreeMemory = Runtime.getRuntime().freeMemory() / oneKB;
        long beforeTotalMemory = Runtime.getRuntime().totalMemory() / oneKB;
        long beforeMaxMemory = Runtime.getRuntime().maxMemory() / oneKB;

        long beforeUsedMemory = beforeTotalMemory - beforeFreeMemory;

        // The charset comes from CHARSET, falling back to euc-kr when it is not set.
        response.setContentType("text/xml;charset="
                + CIni.getParam("CHARSET").asString("euc-kr"));
        response.setHeader("Cache-Control", "no-cache");

        PrintWriter out = response.getWriter();

        StringBuffer reponseBuffer = new StringBuffer();

        // The form is read and cast before the try, so the attribute must hold a
        // WiseGridActionForm.
        WiseGridActionForm actionForm = (WiseGridActionForm) request.getAttribute("gridForm");

        IDataSet dataset = actionForm.getDataset();

        long d1 = System.currentTimeMillis();
        PageContext pageContext = null;
        try {
            // No error page, a session joined or created, an 8192-byte buffer and auto-flush on.
            pageContext = JspFactory.getDefaultFactory().getPageContext(this, request,
                                                                                    response, null, true, 8 * 1024,
                                                                                    true);

            try {
                reponseBuffer = CXmlDataSet.getElvoLioXml(actionForm.getParamset(),
                                                        actionForm.getDataset(),
                                                        actionForm.getGridData(), pageContext);
            } catch (Exception e) {
                // Wrapping makes the outer message the inner exception's toString, so the error
                // XML carries its class name, e.g. java.lang.NullPointerException.
                throw new Exception(e);
            }

            long d2 = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
            // The buffer may still be the empty initial one; clearing it makes the error XML the
            // whole body.
            reponseBuffer.delete(0, reponseBuffer.length());
            reponseBuffer.append(CXmlDataSet.errorXml(this.getClass().getName(), "9000", this.getClass().getName(), e.getMessage()));
        } finally {
            // This inner try keeps a failure while printing or releasing the context from leaving
            // process.
            try {
                out.println(reponseBuffer.toString());
                JspFactory.getDefaultFactory().releasePageContext(pageContext);
                reponseBuffer = null;

                actionForm = null;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        long afterFreeMemory = Runtime.getRuntime().freeMemory() / oneKB;
        long afterTotalMemory = Runtime.getRuntime().totalMemory() / oneKB;
        long afterMaxMemory = Runtime.getRuntime().maxMemory() / oneKB;

        long afterUsedMemory = afterTotalMemory - afterFreeMemory - beforeUsedMemory;

    }
}
