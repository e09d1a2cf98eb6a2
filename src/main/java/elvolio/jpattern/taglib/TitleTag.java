/*
 * Writes a one-row title table with left, middle and right cells. Their classes are styleClass
 * (default "title") suffixed with L, M and R. An optional C cell, which runs moreEvent on click,
 * sits between the middle and right cells. The middle cell holds the key's language message, with
 * the title attribute as fallback. Fields are not reset after output.
 */
package elvolio.jpattern.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import elvolio.jaf.common.CIni;
import elvolio.jaf.common.CUtil;

/**
 * <p>Description: Title Tag <b>(옵션태그 작성제외)</b></p>
 */

public class TitleTag extends TagSupport {

	private String key        = null;             /* 키 */
	private String title      = null;             /* Title명 */
	private String styleClass = null;             /* 보더 Class */
	private String moreEvent  = null;             /* 버튼 이벤트 */
	private String onClick    = null;             /* Title 클릭 이벤트 */

	public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
	public String getStyleClass() { return styleClass; }
    public void setStyleClass(String styleClass) { this.styleClass = styleClass; }
	public String getMoreEvent() { return moreEvent; }
    public void setMoreEvent(String moreEvent) { this.moreEvent = moreEvent; }
	public String getOnClick() { return onClick; }
    public void setOnClick(String onClick) { this.onClick = onClick; }

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }

	public int doStartTag() throws JspException {
		try {
			CIni.getString("SCRIPT_PATH");
			JspWriter  out = pageContext.getOut();
			
			String titleText = CUtil.nvl(title,"");
		    
			// The title attribute, or an empty string, is passed as the default, so a missing
			// message still shows the title.
			if(this.key!=null) titleText = CUtil.getLangMessage(pageContext,this.key,titleText );
			// The default is written back into the field, and because fields are not reset, later
			// uses of the same handler keep it.
			styleClass = CUtil.nvlNequal(styleClass,"title");
		
			StringBuffer table_str = new StringBuffer();
			StringBuffer event = new StringBuffer();
			// A title click handler also gives the middle cell a hand cursor.
			if(onClick != null) event.append("onclick=\"" + onClick + "\" style=cursor:hand ");
		
		    // title 이미지 표시
			table_str.append("<table border='0' width='100%' cellspacing='0' cellpadding='0' class='tblTitle'>\r\n");
			table_str.append("<tr>\r\n");
            // With the default class, the cells get titleL, titleM, an optional titleC, and
            // titleR.
            table_str.append("\t<td class='").append(styleClass).append("L'></td>\r\n");
		    table_str.append("\t<td class='").append(styleClass).append("M' ").append(event).append(">").append(titleText).append("</td>\r\n");
		    if(moreEvent != null){
		  		table_str.append("\t<td class='").append(styleClass).append("C' onclick=\"")
		   			 .append(moreEvent).append("\">");
		   		// 버튼 표시
				 table_str.append("</td>\r\n");
		    }
		    table_str.append("\t<td class='").append(styleClass).append("R'></td>\r\n");
		    table_str.append("</tr>\r\n");
		    table_str.append("</table>\r\n");

			out.println(table_str.toString());
		}
		catch (Exception e) {throw new JspException(e);}
		return (SKIP_BODY);
	}
}
