/*
 * Renders a JSP search-input tag in one of three layouts, picked by type: AGNT writes a user ID
 * field and a user name field with search and clear spans. TERM writes a start and end date pair
 * with calendar spans, and CLND writes a single date field with a calendar span. Any other type
 * writes no fields. doStartTag first collects the shared event handlers and flags into one buffer,
 * add, and appends it to every input it writes. When an iframe name is given, the field paths
 * passed to the calendar scripts get that prefix and the scripts are called through parent. After
 * writing, most attribute fields are reset for the next use of the handler, and the tag returns
 * EVAL_BODY_BUFFERED.
 */
package elvolio.jpattern.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

import elvolio.jaf.common.CIni;
import elvolio.jaf.common.CUtil;

public class InputSearchTag extends BodyTagSupport
{
    private String name 		= "";
    /**
     * Zero means unset, and doStartTag replaces it with 80.
     */
    private int    width        = 0;
    /**
     * Raw attribute text, inserted as it is into each input's markup.
     */
    private String tag 			= null;
    private String onKeyUp 		= null;
    private String onKeyDown 	= null;
    private String onBlur 		= null;
    private String onKeyPress 	= null;
    /**
     * Label written as the requirednm attribute. When requiredkey resolves to a non-null message,
     * that message replaces it.
     */
    private String requirednm	= null;
    private String requiredkey  = null;

    private String type		= "AGNT";						//날자 : TERM, CLND, 사용자 : AGNT
    private String formnm	= "form1";						//폼 이름
    private String format	= "";
    private String pattern	= "";							//날자 패턴 (date format)
    private boolean required = false;
    private boolean disable = false;
    private String styleClass = "";
    private String	strtYear = "";							//시작 년도
    private String  endYear  = "";							//끝나는 년도
    /**
     * Initial values of the date inputs, escaped before output. CLND uses only strtval.
     */
    private String strtval = "";
    private String endval = "";
    /**
     * Passed as a quoted string into the user lookup scripts.
     */
    private String teamset = "false";

    /**
     * Read from config key CAL_TYPE (default DUAL) when the instance is created. DUAL makes both
     * TERM calendar spans open the two-field calendar.
     */
    private String caltype = CIni.getParam("CAL_TYPE").asString("DUAL");	//달력 타입
    private String  ifmname  	= "";							//iframe명을 명시 하였을 때, 달력을 parent 에서 연다

    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public String getFormnm() {
        return formnm;
    }
    public void setFormnm(String formnm) {
        this.formnm = formnm;
    }
    public String getStrtval() {
        return strtval;
    }
    public void setStrtval(String strtval) {
        this.strtval = strtval;
    }
    public String getEndval() {
        return endval;
    }
    public void setEndval(String endval) {
        this.endval = endval;
    }
    public String getFormat() {
        return format;
    }
    public void setFormat(String format) {
        this.format = format;
    }
    public String getPattern() {
        return pattern;
    }
    public void setPattern(String pattern) {
        this.pattern = pattern;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    /**
     * This lowercase pair and getStyleClass/setStyleClass read and write the same field.
     */
    public String getstyleClass() {
        return styleClass;
    }
    public void setstyleClass(String styleClass) {
        this.styleClass = styleClass;
    }
    public void setTag(String tag) {
        this.tag = tag;
    }
    public int getWidth() {
        return width;
    }
    public void setWidth(int width) {
        this.width = width;
    }
    public String getOnKeyUp() {
        return onKeyUp;
    }
    public void setOnKeyUp(String onKeyUp) {
        this.onKeyUp = onKeyUp;
    }
    public String getOnKeyDown() {
        return onKeyDown;
    }
    public void setOnKeyDown(String onKeyDown) {
        this.onKeyDown = onKeyDown;
    }
    public String getOnKeyPress() {
        return onKeyPress;
    }
    public void setOnKeyPress(String onKeyPress) {
        this.onKeyPress = onKeyPress;
    }
    public String getOnBlur() {
        return onBlur;
    }
    public void setOnBlur(String onBlur) {
        this.onBlur = onBlur;
    }
    public String getStyleClass(){
        return styleClass;
    }
    public void setStyleClass(String styleClass){
        this.styleClass = styleClass;
    }
    public String getStrtYear() {
        return strtYear;
    }
    public void setStrtYear(String strtYear) {
        this.strtYear = strtYear;
    }
    public String getEndYear() {
        return endYear;
    }
    public void setEndYear(String endYear) {
        this.endYear = endYear;
    }
    public boolean getRequired() {
        return required;
    }
    public void setRequired(boolean required) {
        this.required = required;
    }
    public String getRequirednm() {
        return requirednm;
    }
    public void setRequirednm(String requirednm) {
        this.requirednm = requirednm;
    }
    public String getRequiredkey() {
        return requiredkey;
    }
    public void setRequiredkey(String requiredkey) {
        this.requiredkey = requiredkey;
    }
    public boolean getDisable() {
        return disable;
    }
    public void setDisable(boolean disable) {
        this.disable = disable;
    }
    public String getTeamset() {
        return teamset;
    }
    public void setTeamset(String teamset) {
        this.teamset = teamset;
    }
    public String getCalType() {
        return caltype;
    }
    public void setCalType(String caltype) {
        this.caltype = caltype;
    }
    public String getIfmname() {
        return ifmname;
    }
    public void setIfmname(String ifmname) {
        this.ifmname = ifmname;
    }
    /**
     * Replaces the five HTML-special characters with entities, one character at a time. For
     * example, a'b<c becomes a&#39;b&lt;c. Null passes through as null. It is applied only to
     * strtval and endval.
     */
    private static String escapeAttr(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    public int doStartTag()
    throws JspException
    {
        try
        {
            JspWriter out     = this.pageContext.getOut();
            StringBuffer html = new StringBuffer();
            StringBuffer add  = new StringBuffer();

            // The default of 80 is written into the style without a unit, e.g. width:80.
            if(width==0) {
                width = 80;	//디폴트 폭
            }
            // Fallback classes are tried in order: required, then disabled, then input_text. The
            // classes are passed through CUtil.nvlNequal one step at a time.
            styleClass = required?CUtil.nvlNequal(styleClass, "input_required"):styleClass;
            styleClass = disable==true?CUtil.nvlNequal(styleClass, "input_readonly"):styleClass;
            styleClass = CUtil.nvlNequal(styleClass, "input_text");

            if(type.equals("AGNT")) {
                // With no name, AGNT fields become user_id and user_id_nm.
                if(name.equals("")) name = "user_id";
            }
            else if(type.equals("TERM") || type.equals("CLND")) {	//date 에서 onfocus, onblur에 값 넣어서 준다
                add.append(" onfocus=\"select()\" ");
                // Date fields run setObjFormat on blur before the caller's onBlur, so the caller's
                // code sees the value after formatting.
                add.append(" onblur=\"setObjFormat(this, this.value);"+(onBlur!=null?onBlur:"")+"\" ");
            }
            else {
                add.append(" onfocus=\"select()\" ");
            }

            // For date types, checkOnlyNumber is always placed ahead of the caller's onKeyDown.
            // The date input tags below also write this handler inline.
            if(type.equals("TERM") || type.equals("CLND")) {
                if(onKeyDown != null) {
                    add.append(" onKeyDown=\"checkOnlyNumber();").append(onKeyDown).append("\" ");
                }
                else {
                    add.append(" onKeyDown=\"checkOnlyNumber()\"");
                }
            }
            else {
                if(onKeyDown != null) {
                    add.append(" onKeyDown=\"").append(onKeyDown).append("\" ");	//필드 내에서 사용
                }
            }

            if(onKeyUp != null) {
                add.append(" onKeyUp=\"").append(onKeyUp).append("\" ");	//필드 내에서 사용
            }
            // AGNT joins the caller's onBlur into the ID field's own onblur below.
            if(onBlur != null && !type.equals("AGNT")) {
                add.append(" onBlur=\"").append(onBlur).append("\" ");	//필드 내에서 사용
            }
            if(onKeyPress != null) {
                add.append(" onKeyPress=\"").append(onKeyPress).append("\" ");	//필드 내에서 사용
            }

            // The raw tag text and the required and disabled flags end up in add, so they reach
            // every input written below, including both fields of the AGNT pair.
            if(tag != null) {
                add.append(" ").append(tag).append(" ");
            }
            if(required) {
                add.append(" required=\"true\"");
            }
            if(disable) {
                add.append(" disabled=\"true\"");
            }

            String parentpat = "";
            // With an iframe name, field paths gain a prefix and calls go through the parent
            // window. For example, ifmname ifm1, form form1 and name dt give 'ifm1.form1.strt_dt'
            // and parent.openCalendar.
            if(!ifmname.equals("")) {
                ifmname = ifmname + ".";
                parentpat = "parent.";
            }
            if(type.equals("AGNT")) {
                // The message found for requiredkey takes precedence over the requirednm
                // attribute. A null lookup keeps requirednm as it is.
                if(requiredkey != null) {
                    String nm = CUtil.getLangMessage(pageContext,requiredkey);
                    if(nm != null) {
                        requirednm = nm;
                    }
                }
                if(requirednm != null) {
                    add.append(" requirednm=\"").append(requirednm).append("\"");
                }

                // The ID input starts empty, and its maxlength comes from config USERID_LEN
                // (default 8).
                html.append("<input name='"+name+"' value='' title='사용자ID' type='text' class='"+styleClass+"' style='width:"+width+"; ime-mode:disabled; ' maxlength='"+CIni.getParam("USERID_LEN").asString("8")+"' ");
                html.append(" onfocus=\"user_id_focus(this, 'ID')\"");
                html.append(add);
                // The generated user_id_onBlur call runs before the caller's onBlur. Its arguments
                // are the form name, teamset, which field fired ('user_id'), and both field names.
                html.append(" onblur=\"user_id_onBlur(this, '"+formnm+"' , '"+teamset+"', 'user_id', '"+name+"','"+name+"_nm');"+(onBlur!=null?onBlur:"")+"\" ");
                html.append(">\r\n");
                // The name field has a fixed width of 60 and a maxlength from USERNM_LEN (default
                // 20). It passes 'user_nm' so the script can tell which of the pair lost focus.
                html.append("<input name='"+name+"_nm' value='' title='사용자명' type='text' class='"+styleClass+"' style='width:60;  ime-mode:active; ' maxlength='"+CIni.getParam("USERNM_LEN").asString("20")+"' onblur=\"user_id_onBlur(this, '"+formnm+"' , '"+teamset+"', 'user_nm', '" + name + "','" + name + "_nm');\"");
                html.append(" onfocus=\"user_id_focus(this, 'NM')\"");
                html.append(add);
                html.append(">\r\n");
                // The search span passes the ID field's path as form.name, e.g. 'form1.user_id'.
                html.append("<span id='spn"+name+"' class='search' "+"onclick=\"openUserFind('"+formnm+"."+name+"','"+formnm+"', '"+teamset+"');\"></span>\r\n");
                // The clear span empties both fields of the pair, looked up in document.all under
                // the form name.
                html.append("<span id='spn"+name+"Cls' class='clear' "+"onclick=\"clearObjValue(new Array('" + name +"','" + name + "_nm'),'', document.all['" + formnm + "']);\"></span>");
            }
            else if(type.equals("TERM")) {
                // The start field is named "strt_" + name. Its value is the escaped strtval, and
                // its onKeyDown joins checkOnlyNumber with the caller's handler.
                html.append("<input name='strt_"+name+"' value='"+escapeAttr(strtval)+"' type='text' class='"+styleClass+"' style='width:"+width+";  ime-mode:disabled; ' format='DATE' pattern='"+pattern+"' onKeyDown=\"checkOnlyNumber()"+(onKeyDown!=null?";"+onKeyDown:"")+"\" ");
                html.append(add);

                if(requiredkey!=null) {
                    String nm = CUtil.getLangMessage(pageContext,requiredkey);
                    if(nm!=null) {
                        requirednm = nm;
                    }
                }
                if(requirednm!=null) {
                    // The start label is prefixed with the cmn.strt message, so the start and end
                    // fields get distinct required labels built from one requirednm.
                    html.append(" requirednm=\"").append(CUtil.getLangMessage(pageContext,"cmn.strt","시작")).append(requirednm).append("\"");
                }
                html.append(">\r\n");
                // In DUAL mode, the span after each field opens the same two-field calendar with
                // both paths and values. Otherwise each span opens a single calendar for its own
                // field.
                if(caltype.equals("DUAL")) {
                    html.append("<span id='spn"+name+"' class='calendar' "+"onclick=\""+parentpat+"openCalendarDual('"+ifmname+formnm+".strt_"+name+"',"+
                            formnm+".strt_"+name+".value, '"+ifmname+formnm+".end_"+name+"',"+
                            formnm+".end_"+name+".value, '"+strtYear+"', '"+endYear+"');\"></span>\r\n");
                }
                else {
                    html.append("<span id='spn"+name+"' class='calendar' "+"onclick=\""+parentpat+"openCalendar('"+ifmname+formnm+".strt_"+name+"',"+formnm+".strt_"+name+".value, '"+strtYear+"', '"+endYear+"');\"></span>\r\n");
                }

                // A literal ~ separates the start and end fields.
                html.append("~");
                // The end field, "end_" + name, mirrors the start field and takes the escaped
                // endval.
                html.append("<input name= 'end_"+name+"' value='"+escapeAttr(endval)+"' type='text' class='"+styleClass+"' style='width:"+width+";  ime-mode:disabled; ' format='DATE' pattern='"+pattern+"' onKeyDown=\"checkOnlyNumber()"+(onKeyDown!=null?";"+onKeyDown:"")+"\" ");
                html.append(add);
                // requirednm was already resolved before the start field, so the end label reuses
                // it with the cmn.end prefix.
                if(requirednm!=null) {
                    html.append(" requirednm=\"").append(CUtil.getLangMessage(pageContext,"cmn.end","종료")).append(requirednm).append("\"");
                }
                html.append(">\r\n");
                if(caltype.equals("DUAL")) {
                    html.append("<span id='spn"+name+"' class='calendar' "+"onclick=\""+parentpat+"openCalendarDual('"+ifmname+formnm+".strt_"+name+"',"+
                            formnm+".strt_"+name+".value, '"+ifmname+formnm+".end_"+name+"',"+
                            formnm+".end_"+name+".value, '"+strtYear+"', '"+endYear+"');\"></span>\r\n");
                }
                else {
                    html.append("<span id='spn"+name+"' class='calendar' "+"onclick=\""+parentpat+"openCalendar('"+ifmname+formnm+".end_"+name+"',"+
                            formnm+".end_"+name+".value, '"+strtYear+"', '"+endYear+"');\"></span>\r\n");
                }
            }
            else if(type.equals("CLND")) {
                // CLND writes one field named exactly name, initialized from strtval.
                html.append("<input name='"+name+"' value='"+escapeAttr(strtval)+"' type='text' class='"+styleClass+"' style='width:"+width+";  ime-mode:disabled; ' format='DATE' pattern='"+pattern+"' onKeyDown=\"checkOnlyNumber()"+(onKeyDown!=null?";"+onKeyDown:"")+"\" ");
                html.append(add);

                if(requiredkey!=null) {
                    String nm = CUtil.getLangMessage(pageContext,requiredkey);
                    if(nm!=null) {
                        requirednm = nm;
                    }
                }
                if(requirednm!=null) {
                    html.append(" requirednm=\"").append(requirednm).append("\"");
                }
                html.append(">\r\n");
                // The single-calendar span uses the same iframe prefix and parent call as TERM,
                // with the year bounds passed as strings.
                html.append("<span id='spn"+name+"' class='calendar' "+"onclick=\""+parentpat+"openCalendar('"+ifmname+formnm+"."+name+"',"+formnm+"."+name+".value, '"+strtYear+"', '"+endYear+"');\"></span>\r\n");
            }

            // Resets the per-use attributes before the output is written. Fields not listed here
            // keep their values on the handler.
            type = "AGNT";
            name = "";
            width = 0;
            tag = null;
            onKeyDown = null;
            onKeyUp = null;
            styleClass = null;
            required = false;
            requirednm = null;
            requiredkey = null;
            formnm	= "form1";

            out.println(html.toString());

            // Asks the container to evaluate the tag body into a buffered BodyContent. The fields
            // have already been written to the page.
            return EVAL_BODY_BUFFERED;
        }
        catch (Exception e)
        {
            // Only the message is printed before the exception is wrapped in a JspException.
            System.out.println(e.getMessage());
            throw new JspException(e);
        }
    }
}
