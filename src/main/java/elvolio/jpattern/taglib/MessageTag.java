/*
 * Prints the language message for key and skips the body, so the body acts as fallback text. If
 * the lookup or write throws, the error message goes to standard output and the body is still
 * included.
 */
package elvolio.jpattern.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import elvolio.jaf.common.CUtil;

/**
 * <p>Description: Message Tag</p>
 */

public class MessageTag extends TagSupport {

	private String bundle 		= "org.apache.struts.action.MESSAGE";
	private String localeKey 	= "org.apache.struts.action.LOCALE";
	private String key 	= null;
	
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}

	
 	public int doStartTag() throws JspException {
		// the body is only evaluated when no message was found for the key
		int status = EVAL_BODY_INCLUDE;
		try {
			JspWriter  out = pageContext.getOut();

			String message = CUtil.getLangMessage(pageContext, key );
			if(message != null){
				out.println( message );
				status = SKIP_BODY;
			}
		}
		catch (Exception e){
			System.out.println(e.getMessage());    	
		}
		
		return (status);
	}
}
