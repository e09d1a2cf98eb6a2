/*
 * Renders a custom JSP tag as an HTML image button and writes it straight to the page output.
 * doStartTag looks up a code dataset by kind to fill in the label and auth when the tag leaves
 * them out. It sizes the button from the label length and the icon and font sizes in config. It
 * then emits two spans: a clickable button built as a left, middle and right table cell, and a
 * disabled look-alike, with the disable flag choosing which one is shown. Afterwards it puts every
 * attribute field but key back to its default, so the next use of the same handler instance does
 * not inherit earlier values.
 */
package elvolio.jpattern.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import elvolio.jaf.common.CIni;
import elvolio.jaf.common.CUtil;
import elvolio.jaf.database.CDataSet;
import elvolio.jaf.database.IDataSet;
import elvolio.jpattern.common.bean.ComCode;

public class ImageButtonTag extends TagSupport {

    private String type		= "";
    private String src		= "";
    private String name		= "";
    private String title	= "";
    private String onClick	= "";
    private String tabIndex	= "";
    private String value    = "";
    /**
     * Null means the width is computed from the label in doStartTag.
     */
    private String width    = null;
    private String kind		= "";

    /**
     * The four class fields default to null, and doStartTag then uses img_button, btnM, btnL and
     * btnR.
     */
    private String styleClass = null;
    private String classM	= null;
    private String classL	= null;
    private String classR	= null;
    /**
     * Null lets doStartTag take auth from the code dataset through CUtil.nvlNequal.
     */
    private String auth		= null;
    private String alias	= "";
    /**
     * When set, the label is passed through CUtil.getLangMessage with this key after any dataset
     * lookup, so it is applied last.
     */
    private String key		= null;
    private boolean disable = false;

    public void setType(String type) {
        this.type = type;
    }
    public String getType() {
        return type;
    }
    public void setSrc(String src) {
        this.src = src;
    }
    public String getSrc() {
        return src;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getName() {
        return name;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getTitle() {
        return title;
    }
    public void setOnClick(String onClick) {
        this.onClick = onClick;
    }
    public String getOnClick() {
        return onClick;
    }
    public void setTabIndex(String tabIndex) {
        this.tabIndex = tabIndex;
    }
    public String getTabIndex() {
        return tabIndex;
    }
    public void setDisable(boolean disable) {
        this.disable = disable;
    }
    public boolean getDisable() {
        return disable;
    }
    public void setValue(String value) {
        this.value = value;
    }
    public String getValue() {
        return value;
    }
    public void setWidth(String width) {
        this.width = width;
    }
    public String getWidth() {
        return width;
    }
    public void setKind(String kind) {
        this.kind = kind;
    }
    public String getKind() {
        return kind;
    }
    public void setAuth(String auth) {
        this.auth = auth;
    }
    public String getAuth() {
        return auth;
    }
    public void setAlias(String alias) {
        this.alias = alias;
    }
    public String getAlias() {
        return alias;
    }
    public void setStyleClass(String styleClass) {
        this.styleClass = styleClass;
    }
    public String getStyleClass() {
        return styleClass;
    }
    public void setClassM(String classM) {
        this.classM = classM;
    }
    public String getClassM() {
        return classM;
    }
    public void setClassL(String classL) {
        this.classL = classL;
    }
    public String getClassL() {
        return classL;
    }
    public void setClassR(String classR) {
        this.classR = classR;
    }
    public String getClassR() {
        return classR;
    }
    public void setKey(String key) {
        this.key = key;
    }
    public String getKey() {
        return key;
    }

    /**
     * Fixed 15 units per character, e.g. "Save" gives 4 * 15 = 60.
     */
    private int getBtnWidth(String value) {
        return value.length()*15;
    }
    /**
     * Left icon plus right icon plus one font size per character, e.g. "Search" with 0, 0 and 15
     * gives 0 + 6 * 15 + 0 = 90.
     */
    private int getBtnWidth(String value, int limg, int rimg, int fsize) {
        return limg+(value.length()*fsize)+rimg;
    }
    public int doStartTag()
    throws JspException
    {
        try {
            JspWriter out = pageContext.getOut();
            IDataSet ds = null;
            StringBuffer html = new StringBuffer();
            // SB_LEFT and SB_RIGHT stay 0, so the default width equals btnWidth.
            int SB_LEFT = 0, SB_RIGHT = 0, LSIZE = 0, RSIZE = 0, FSIZE = 0, btnWidth = 0;
            // The code group comes from config key imgbtn_code (default COM002), and kind selects
            // the entry within it.
            ds = new ComCode().getCodeInfo(CIni.getParam("imgbtn_code").asString("COM002"), kind);
            // An empty dataset stands in for a missing entry, so the getParam calls below still
            // have an object to read from.
            if (ds == null) {
                ds = new CDataSet();
            }
            // With no value given, the label is read from the dataset column named by imgbtn_value
            // (default codenm). It is then localized using the message key from column msg_key,
            // with category CODE.
            if(value==null||value.equals("")) {
                value = ds.getParam(CIni.getParam("imgbtn_value").asString("codenm")).asString();
                value = CUtil.getLangMessage(pageContext, ds.getParam(CIni.getParam("imgbtn_key").asString("msg_key")).asString(), value, "CODE");
            }
            if(key!=null) {
                value = CUtil.getLangMessage(pageContext, key, (value));
            }
            // The auth written out is chosen by CUtil.nvlNequal from the tag attribute and the
            // dataset column named by imgbtn_auth (default etc1).
            auth = CUtil.nvlNequal(auth, ds.getParam(CIni.getParam("imgbtn_auth").asString("etc1")).asString());
            // With the defaults (15, 0, 0), the width is simply 15 times the label length.
            FSIZE = CIni.getParam("imgbtn_font_size").asInt(15);
            LSIZE = CIni.getParam("imgbtn_icon_lsize").asInt(0);
            RSIZE = CIni.getParam("imgbtn_icon_rsize").asInt(0);

            btnWidth = getBtnWidth(value, LSIZE, RSIZE, FSIZE);

            // The width is stored as a bare number with no unit, e.g. "90", and is reused in the
            // style of the button and the disabled table.
            width = CUtil.nvlNequal(width, String.valueOf((btnWidth+SB_LEFT+SB_RIGHT)));
            styleClass = CUtil.nvlNequal(styleClass, "img_button");
            // type is appended after the default is applied. For example, type "2" yields btnM2,
            // and the default empty type leaves btnM unchanged.
            classM = classM==null?"btnM":classM;
            classM += type;
            classL = classL==null?"btnL":classL;
            classL += type;
            classR = classR==null?"btnR":classR;
            classR += type;

            // disp1: enabled button, disp2: disabled look-alike
            String disp1 = "", disp2 = "none";

            // Both spans are always written, and only their display values swap, so exactly one of
            // the two is visible.
            if(disable==true) {
                disp1 = "none";
                disp2 = "";
            }

            // The visible wrapper gets id "spn" + name, and the disabled copy gets the same id
            // with "_d" added.
            html.append("<span id='spn").append(name).append("' ");
            html.append("style='display:").append(disp1).append("' >\r\n");
            html.append("<button name='").append(name).append("' ");
            html.append("class='").append(styleClass).append("' ");	//class=img_button
            html.append("onclick=\"").append(onClick).append("\" ");
            html.append("style='width:").append(width).append("' ");
            html.append("title='").append(title).append("' ");
            html.append("value='").append(value).append("' ");
            // auth and alias are written as non-standard attributes on the button element.
            html.append("auth='").append(auth).append("' ");
            html.append("alias='").append(alias).append("' ");
            html.append(">\r\n");

            html.append("<table class='tblButton' width='100%'>\r\n");
            html.append("<tr>\r\n");
            html.append("<td id='").append(name).append("_TdL' ").append("class='").append(classL).append("'></td>\r\n");	//class=btnL
            // btnWidth is reused as a percentage here, e.g. 90 becomes background-position-x:90%.
            html.append("<td id='").append(name).append("_TdM' ").append("class='").append(classM).append("' style='background-position-x:").append(btnWidth).append("%'>").append(value).append("</td>\r\n");	//class=btnM, btnWidth
            html.append("<td id='").append(name).append("_TdR' ").append("class='").append(classR).append("'></td>\r\n");	//class=btnR
            html.append("</tr>\r\n");
            html.append("</table>\r\n");
            html.append("</button>\r\n");
            html.append("</span>\r\n");

            // The disabled copy has no button or onclick. Its cells use the same class names with
            // "_d" appended, and its table takes the computed width.
            html.append("<span id='spn").append(name).append("_d' style='display:").append(disp2).append("'>\r\n");
            html.append("<table class='tblButton' width='").append(width).append("'>\r\n");
            html.append("<tr>\r\n");
            html.append("<td class='").append(classL).append("_d'></td>\r\n");
            html.append("<td class='").append(classM).append("_d' style='background-position-x:").append(btnWidth).append("%'>").append(value).append("</td>\r\n");
            html.append("<td class='").append(classR).append("_d'></td>\r\n");
            html.append("</tr>\r\n");
            html.append("</table>\r\n");
            html.append("</span>\r\n");
            out.println(html.toString());
            // Resets the fields to their declared defaults. key is not among them.
            type = "";
            src = "";
            name = "";
            title = "";
            onClick = "";
            tabIndex = "";
            value = "";
            width = null;
            kind = "";

            styleClass = null;
            classM = null;
            classL = null;
            classR = null;

            auth = null;
            alias = "";

            disable = false;
            return SKIP_BODY;
        }
        catch(Exception e){
            // Prints the stack trace before wrapping the exception, so the page gets a
            // JspException while the trace goes to standard error.
            e.printStackTrace();
            throw new JspException(e);
        }
    }
}
