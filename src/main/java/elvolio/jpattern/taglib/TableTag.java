/*
 * Renders a JSP body tag as HTML tables in one of two modes. When rows is 0, getHeader writes an
 * opening table, or a decorated frame (query box, image box, horizontal or vertical tab strip)
 * whose innermost tag is left open for shared attributes, and doAfterBody appends the raw body and
 * the matching closing markup. When rows is positive, parseHtml reads the body as XML rows of td
 * templates. It splits the columns into a fixed left pane and a scrolling right pane and returns
 * eight strings, which doAfterBody lays out as title, body, summary, average and paging rows. All
 * attributes are instance fields that doAfterBody restores to their declared defaults after a
 * successful write.
 */
package elvolio.jpattern.taglib;

import java.io.ByteArrayInputStream;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import elvolio.jaf.common.CIni;
import elvolio.jaf.common.CUtil;

/**
 * Tag handler whose attribute fields are read by getHeader, doAfterBody and parseHtml during one
 * body evaluation; parseHtml also writes iScroll, rowsize and type, so its call must come before
 * any code that reads them.
 */
public class TableTag extends BodyTagSupport
{
    /**
     * Kept as a string but parsed with Integer.parseInt in grid mode, where it adds to every
     * column's width, so a grid needs a numeric value here.
     */
    private String cellspacing = "1";
    private String cellpadding = "0";
    private String border = "0";
    /**
     * Width and height default to "0", not null, so the shared block in getHeader always emits
     * them unless set to null; grid mode and the tab strip parse width as an integer unless it is
     * "100%".
     */
    private String width = "0";
    private String height = "0";
    private String bordercolor = null;
    private String bordercolorlight = null;
    private String bordercolordark = null;
    private String bgcolor = null;
    private String frame = null;
    /**
     * Selects the layout in getHeader: query, queryWhite, list, detail, imgbox, tab, vtab, result,
     * or anything else for a plain table; null is turned into "".
     */
    private String type = null;
    private String id = null;
    private String display = null;
    /**
     * Zero gives a plain wrapped table; a positive value switches doAfterBody to grid mode, where
     * the template rows are repeated this many times.
     */
    private int rows = 0;
    private boolean pageman = false;
    private boolean summary = false;
    private boolean average = false;
    /**
     * When true, grid mode adds a 20-pixel numbering column and shifts sort indexes by one.
     */
    private boolean no = false;
    private boolean title = true;
    /**
     * Set by parseHtml to the number of template tr rows and written out as the rowSize attribute
     * of the grid tables.
     */
    private int rowsize = 0;
    /**
     * Any value other than "scroll" makes parseHtml set iScroll to 0, so no space is reserved for
     * a vertical scrollbar.
     */
    private String scrollY = "scroll";
    /**
     * Pixels reserved for the vertical scrollbar of the body pane; subtracted from header, summary
     * and left-pane sizes so they line up with the scrolling body.
     */
    private int iScroll = 17;
    /**
     * For tab and vtab, a comma-separated list of tab labels; for imgbox, the caption text, where
     * an empty string means no caption row.
     */
    private String name = null;
    /**
     * Number of leading columns pinned in the left pane, kept as a string; "0" means no left pane,
     * and parseHtml compares each 1-based column index against its integer value.
     */
    private String fixed = "0";
    private String classH = "GRIDDT";
    private String classL = "GRIDTR";
    /**
     * Suffix appended to many CSS class names in the tab, vtab and imgbox layouts, so one set of
     * markup can select different skins.
     */
    private String tabType = "";
    private String tabClass = null;
    private boolean tabbox = false;
    private String tablelayout = "auto";
    private String tabstyle = "";
    /**
     * Comma-separated message keys, matched by position to the tokens in name, used to fetch
     * localized tab labels; it needs at least as many tokens as name, or nextToken throws.
     */
    private String key = null;
    
    public String getCellspacing() {
        return cellspacing;
    }

    public void setCellspacing(String cellspacing) {
        this.cellspacing = cellspacing;
    }

    public String getCellpadding() {
        return cellpadding;
    }

    public void setCellpadding(String cellpadding) {
        this.cellpadding = cellpadding;
    }

    /**
     * The short aliases setSpac, setBorderC, setBorderCL and setBorderCD read and write the same
     * fields as the long-named accessors, so either attribute name sets one value.
     */
    public String getSpac() {
        return getCellspacing();
    }

    public void setSpac(String spac) {
        setCellspacing(spac);
    }
    
    public String getBorder() {
        return border;
    }

    public void setBorder(String border) {
        this.border = border;
    }

    public String getBordercolor() {
        return bordercolor;
    }

    public void setBordercolor(String bordercolor) {
        this.bordercolor = bordercolor;
    }

    public String getBorderC() {
        return getBordercolor();
    }

    public void setBorderC(String borderC) {
        setBordercolor(borderC);
    }

    public String getBordercolorlight() {
        return bordercolorlight;
    }

    public void setBordercolorlight(String bordercolorlight) {
        this.bordercolorlight = bordercolorlight;
    }

    public String getBorderCL() {
        return getBordercolorlight();
    }

    public void setBorderCL(String borderCL) {
        setBordercolorlight(borderCL);
    }

    public String getBordercolordark() {
        return bordercolordark;
    }

    public void setBordercolordark(String bordercolordark) {
        this.bordercolordark = bordercolordark;
    }

    public String getBorderCD() {
        return getBordercolordark();
    }

    public void setBorderCD(String borderCD) {
        setBordercolordark(borderCD);
    }

    public String getBgcolor() {
        return bgcolor;
    }

    public void setBgcolor(String bgcolor) {
        this.bgcolor = bgcolor;
    }

    public String getFrame() {
        return frame;
    }

    public void setFrame(String frame) {
        this.frame = frame;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }
    
    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }
    
    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }
    
    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }
    
    public boolean getPageman() {
        return pageman;
    }

    public void setPageman(boolean pageman) {
        this.pageman = pageman;
    }
    
    public boolean getSummary() {
        return summary;
    }

    public void setSummary(boolean summary) {
        this.summary = summary;
    }
    
    public boolean getAverage() {
        return average;
    }

    public void setAverage(boolean average) {
        this.average = average;
    }
    
    public boolean getNo() {
        return no;
    }

    public void setNo(boolean no) {
        this.no = no;
    }
    
    public boolean getTitle() {
        return title;
    }

    public void setTitle(boolean title) {
        this.title = title;
    }
    
    public String getScrollY() {
        return scrollY;
    }

    public void setScrollY(String scrollY) {
        this.scrollY = scrollY;
    }
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
    
    public String getFixed() {
        return fixed;
    }

    public void setFixed(String fixed) {
        this.fixed = fixed;
    }
    
    public String getClassH() {
        return classH;
    }

    public void setClassH(String classH) {
        this.classH = classH;
    }

    public String getClassL() {
        return classL;
    }

    public void setClassL(String classL) {
        this.classL = classL;
    }

    public String getTabType() {
        return tabType;
    }

    public void setTabType(String tabType) {
        this.tabType = tabType;
    }

    public String getTabClass() {
        return tabClass;
    }

    public void setTabClass(String tabClass) {
        this.tabClass = tabClass;
    }
    
    public boolean getTabbox() {
        return tabbox;
    }

    public void setTabbox(boolean tabbox) {
        this.tabbox = tabbox;
    }
    
    public String getTablelayout() {
        return tablelayout;
    }

    public void setTablelayout(String tablelayout) {
        this.tablelayout = tablelayout;
    }
    
    public String getTabstyle() {
        return tabstyle;
    }

    public void setTabstyle(String tabstyle) {
        this.tabstyle = tabstyle;
    }
    
    /**
     * Builds the opening markup for the chosen type. Most branches end inside an unfinished table
     * or td tag, so the shared block at the end can add frame, id, style, width and height before
     * closing it with ">". The vtab branch skips that block and ends after complete rows.
     */
    public String getHeader() throws JspException
    {
        CIni.getString("SCRIPT_PATH");
        StringBuffer sb = new StringBuffer();
        // Normalises a null type to "" here, and doAfterBody relies on this because it calls
        // type.equals after getHeader without its own null check.
        if(type==null) type="";       
        if(type.equals("query") || type.equals("queryWhite"))
        {
            // query and queryWhite differ only in the outer box class; the frame is a 3x3 grid
            // whose centre cell holds the inner table opened at the end of this branch.
            sb.append("<table width='" + width + "' cellpadding='0' cellspacing='0' border='0' class='" + (type.equals("query")?"box_bg01":"box_bg02") + "'>\r\n");
            sb.append("<tr>\r\n");
            sb.append("<td width='3' class='boxtopl'><img width=3 height=3/></td>\r\n");
            sb.append("<td class='boxtopbg'></td>\r\n");
            sb.append("<td width='3' class='boxtopr'><img width=3 height=3/></td>\r\n");
            sb.append("</tr>\r\n");
            sb.append("<tr>\r\n");
            sb.append("<td width='3' class='boxleftbg'></td>\r\n");
            sb.append("<td width='100%' align='center' style='padding:2 2 2 2'>\r\n");
            sb.append("<table cellspacing = \"0\"");
            sb.append(" cellpadding = \"0\"");
            sb.append(" border = \"0\"");
        }
        else if(type.equals("list"))
        {
            sb.append("<table cellspacing='0' border='0' ");
            sb.append(" cellpadding = \"0\"");            
        }        
        else if(type.equals("detail"))
        {
            // Sets the cellspacing field to "0" while writing a literal cellspacing='1'; the
            // changed field only matters later if grid mode reads it for column widths and grid
            // tables.
            cellspacing = "0";
            sb.append("<table cellspacing='1' border='0' class=\"MANTBL\"");
            sb.append(" cellpadding = \"0\"");
        }
        else if(type.equals("imgbox"))
        {
            sb.append("<table width='100%' cellpadding='0' cellspacing='0' border='0'>\r\n");
            sb.append("		<tr>\r\n");
            // name is dereferenced here, so imgbox needs a non-null name; an empty name gives a
            // plain three-cell top edge instead of a captioned bar.
            if(!name.equals(""))
            {
                sb.append("			<td colspan=3 width='100%' >\r\n");
                
                sb.append("				<table width='100%' cellpadding='0' cellspacing='0' border='0'>\r\n");
                sb.append("					<tr>\r\n");
                sb.append("						<td><span class='box_topleft" + tabType + "'></span></td>\r\n");
                sb.append("						<td width='100%' class='box_topbg" + tabType + "'>" + name + "</td>\r\n");
                sb.append("						<td><span class='box_topright" + tabType + "'></span></td>\r\n");
                sb.append("					</tr>\r\n");
                sb.append("				</table>\r\n");
                sb.append("			</td>\r\n");
            }
            else
            {
                sb.append("			<td><span class='box_topleft" + tabType + "'></span></td>\r\n");
                sb.append("			<td class='box_topbg" + tabType + "'></td>\r\n");
                sb.append("			<td><span class='box_topright" + tabType + "'></span></td>\r\n");
            }
            sb.append("		</tr>\r\n");
            sb.append("		<tr>\r\n");
            sb.append("			<td class='box_leftbg" + tabType + "'></td>\r\n");
            sb.append("			<td  class='box_bg" + tabType + "' width='100%' align='center' style='padding:0 0 0 0'>\r\n");
            sb.append("				<table cellspacing='0' cellpadding='0' border='0' width='100%' height='100%'>\r\n");
            sb.append("					<tr>\r\n");
            // Left open so that the shared block can append id, display style and height to this
            // td; width is skipped for imgbox because this cell sits in a 100%-wide layout.
            sb.append("						<td valign='top'");
        }
        else if(type.equals("tab"))
        {
            sb.append("<table width='100%' class='tblTab'><tr><td>\r\n");
            sb.append("<table width='100%' border='0' cellpadding='0' cellspacing='0'>\r\n");
            sb.append("<tr>\r\n");
            
            int t = 0;
            StringTokenizer stKey = null;
            // Each comma-separated token in name becomes one tab; the counter t gives each tab's
            // zero-based index to callTabClick.
            StringTokenizer st = new StringTokenizer(name, ",");
            
            if(key != null) stKey = new StringTokenizer(key, ",");
            
            StringTokenizer stClass = null;
            if(tabClass!=null) stClass = new StringTokenizer(tabClass, ",");
            
            // The first tab is drawn in the "on" style and all later tabs as "off"; after the
            // loop, off still holds "off" when at least one tab was written.
            String off = "on";
            
            int iwidth = 0;
            // The "ex" style adds a leading cell and, per tab, a 9-pixel arrow cell, so iwidth
            // widens each tab's outer cell by 9.
            if(tabstyle.equals("ex"))
            {
                sb.append("	<td class='tabfirst_" + off + tabType  +  "'><span style='width:11'></span></td>\r\n");
                iwidth = 9;
            }
            while (st.hasMoreTokens())
            {
                String sT = st.nextToken();
                if(key!=null)
                {
                    String sKey = stKey.nextToken();
                    sT = CUtil.getLangMessage(pageContext, sKey, sT);
                }                
                
                // Outer cell width is the label width plus 6 for the two 3-pixel edge cells, plus
                // the arrow; for example width "80" with the ex style gives 80+6+9 = 95, and a
                // non-numeric width throws NumberFormatException.
                sb.append("<td width='" + String.valueOf(Integer.parseInt(width)+6+iwidth) + "'>\r\n");
                sb.append("<table border='0' id='tbl" + id + "' cellpadding='0' cellspacing='0' class='tabbg_" + off + tabType + "'>\r\n");
                sb.append("<tr>\r\n");
                sb.append("	<td width='3' class='tableft_" + off + tabType + "' ></td>\r\n");
                sb.append("	<td id='td" + id + "' width='" + width + "' align=center class='tab_" + off + tabType + "' onclick=\"callTabClick('" + id + "'," + t + ",'" + tabType + "', '', '" + tabstyle + "');\">" + sT + "</td>\r\n");
                if(tabstyle.equals("ex")) sb.append("	<td width='9' class='tabarrow_" + off + tabType + "' ></td>\r\n");
                sb.append("	<td width='3' class='tabright_" + off + tabType + "' ></td>\r\n");
                sb.append("</tr>\r\n");
                sb.append("</table>\r\n");
                sb.append("</td>\r\n");
                t = t + 1;
                off = "off";
            }
            if(tabstyle.equals("ex"))
            {
                sb.append("	<td class='tablast_" + off + tabType  +  "'><span style='width:17'></span></td>\r\n");
            }
            // The trailing 100%-wide line cell fills the rest of the strip after the last tab.
            sb.append("	<td width=100% class='tabline" + tabType +"'></td>\r\n");
            sb.append("</tr>\r\n");
            sb.append("</table>\r\n");
            sb.append("</td>\r\n");
            sb.append("</tr>\r\n");
            sb.append("<tr>\r\n");
            sb.append("<td " + "class='tabbox_padding" + tabType + "'>\r\n");
            sb.append("<table width='100%'" + (tabbox?" class='tblBox" + tabType + "'":"") + ">\r\n");
            sb.append("<tr><td width='100%' align='center' class='tab_outline'>\r\n");
            // The content table for the tab body is left open; the shared block adds height but
            // not width, since the width is fixed here at 100%.
            sb.append("<table width='100%' cellspacing='0' cellpadding='0' border='0' ");
        }
        else if(type.equals("vtab"))
        {
            sb.append("<table border=0 height=100% cellpadding=0 cellspacing=0 class=vtab_bg>\r\n");
            sb.append("<tr><td height=10></td></tr>\r\n");
            
            int t = 0;
            StringTokenizer st = new StringTokenizer(name, ",");
            String off = "on";
            while (st.hasMoreTokens())
            {
                // Vertical tabs size by height instead of width: each cell is height+6 tall, so
                // height must be numeric here.
                sb.append("<tr><td height='" + String.valueOf(Integer.parseInt(height)+6) + "'>\r\n");
                sb.append("<table border='0' id='tbl" + id + "' cellpadding='0' cellspacing='0' class='vtabbg_" + off + tabType + "'>\r\n");
                sb.append("<tr><td class=vtabtop_" + off + tabType + "></td>\r\n");
                sb.append("<tr><td height='" + height + "' align=center class='vtab_" + off + tabType + "' onclick=\"callTabClick('" + id + "'," + t + ",'" + tabType + "','vtab');\">" + st.nextToken() + "</td></tr>\r\n");
                sb.append("<tr><td width='3' class=vtabbottom_" + off + tabType + "></td></tr>\r\n");
                sb.append("</table>\r\n");
                sb.append("</td></tr>\r\n");
                t = t + 1;
                off = "off";
            }
            // A 100%-high empty row pushes the tabs to the top; the strip's outer table is closed
            // by doAfterBody, and the shared block below is skipped for vtab.
            sb.append("<tr><td height=100%></td></tr>\r\n");
        }
        else
        {
            // Plain table used for list-free types, including "result" and "": spacing, padding
            // and border always appear, while the colour attributes appear only when set.
            sb.append("<table cellspacing = \"");
            sb.append(cellspacing);
            sb.append("\"");
            sb.append(" cellpadding = \"");
            sb.append(cellpadding);
            sb.append("\"");
            sb.append(" border = \"");
            sb.append(border);
            sb.append("\"");
            if(bordercolor != null){
                sb.append(" bordercolor = \"");
                sb.append(bordercolor);
                sb.append("\"");
            }
            if(bordercolorlight != null){
                sb.append(" bordercolorlight = \"");
                sb.append(bordercolorlight);
                sb.append("\"");
            }
            if(bordercolordark != null){
                sb.append(" bordercolordark = \"");
                sb.append(bordercolordark);
                sb.append("\"");
            }
            if(bgcolor != null){
                sb.append(" bgcolor = \"");
                sb.append(bgcolor);
                sb.append("\"");
            }
        }
        
        if(!type.equals("vtab"))
        {
            // The frame attribute is suppressed for the "result" type even when set.
            if(!type.equals("result") && frame != null){
                sb.append(" frame = \"");
                sb.append(frame);
                sb.append("\"");
            }
            // The id goes on this outer table only in plain mode; in grid mode (rows of 1 or more)
            // the id is used for the generated inner body table and its _title, _left and _sum
            // variants instead.
            if(id != null && rows < 1){
                sb.append(" id = \"");
                sb.append(id);
                sb.append("\"");
            }
            if(display != null){
                sb.append(" style = \"display:");
                sb.append(display);
                sb.append("\"");
            }
            if(!type.equals("tab") && !type.equals("imgbox") && width != null){
                sb.append(" width=\"");
                sb.append(width);
                sb.append("\"");
            }
            if(!type.equals("imgbox") && height != null){
                sb.append(" height=\"");
                sb.append(height);
                sb.append("\"");
            }
            sb.append(">\r\n");
        }
        return sb.toString();
    }
    
    /**
     * Called once after the body has been evaluated. It writes the whole table to the enclosing
     * writer and returns SKIP_BODY, so the body is never evaluated again. The output is the header
     * from getHeader, followed either by the raw body with closing markup (rows 0) or by the grid
     * built from parseHtml.
     */
    public int doAfterBody() throws JspException
    {
        BodyContent body = getBodyContent();        
        StringBuffer sbHtml = new StringBuffer();
        StringBuffer sbList = new StringBuffer();
        StringBuffer sbLlist = new StringBuffer();
        try
        {
            JspWriter out = body.getEnclosingWriter();
            // getHeader runs first because it turns a null type into "" and may change
            // cellspacing, and the code below depends on both.
            sbHtml.append(getHeader());
            if(rows==0){
                sbHtml.append(body.getString());
                
                // Closing markup must mirror the branch chosen in getHeader; query closes the
                // inner table and the 3x3 frame, tab closes the content table and the outer strip,
                // imgbox closes the nested cell table and draws the bottom edge, and the final tag
                // closes the outermost table.
                if(type.equals("query") || type.equals("queryWhite"))
                {
                    sbHtml.append("</table>\r\n");
                    sbHtml.append("</td>\r\n");
                    sbHtml.append("<td width='3' class='boxrightbg'></td>\r\n");
                    sbHtml.append("</tr>\r\n");
                    sbHtml.append("<tr>\r\n");
                    sbHtml.append("	<td width='3' class='boxdownl'><img width=3 height=3/></td>\r\n");
                    sbHtml.append("	<td class='boxdownbg'></td>\r\n");
                    sbHtml.append("	<td class='boxdownr'><img width=3 height=3/></td>\r\n");
                    sbHtml.append("</tr>\r\n");
                }
                else if(type.equals("tab"))
                {
                    sbHtml.append("</table>\r\n");
                    sbHtml.append("</td>\r\n");
                    sbHtml.append("</tr>\r\n");
                    sbHtml.append("</table>\r\n");
                    sbHtml.append("	</td></tr>\r\n");
                }
                else if(type.equals("imgbox"))
                {
                    sbHtml.append("						</td>\r\n");
                    sbHtml.append("					</tr>\r\n");
                    sbHtml.append("				</table>\r\n");
                    sbHtml.append("			</td>\r\n");
                    sbHtml.append("			<td class='box_rightbg" + tabType + "'></td>\r\n");
                    sbHtml.append("		</tr>\r\n");
                    sbHtml.append("		<tr>\r\n");
                    sbHtml.append("			<td><span class='box_bottomleft" + tabType + "'></span></td>\r\n");
                    sbHtml.append("			<td class='box_bottombg" + tabType + "'></td>\r\n");
                    sbHtml.append("			<td><span class='box_bottomright" + tabType + "'></span></td>\r\n");
                    sbHtml.append("		</tr>\r\n");
                }
                sbHtml.append("</table>\r\n");
            }
            else
            {
                StringBuffer sb = new StringBuffer();
                // Wrapping the body in a single table element gives the XML parser one root, whose
                // tr children parseHtml reads; the body must therefore be well-formed XML.
                sb.append("<table>" + body.getString() + "</table>\r\n");
                
                int iFixed = 0;
                String width_sc = "";
                String width_tb = "";
                String width_st = "";
                
                // parseHtml must run before the width arithmetic because it may set iScroll to 0
                // when scrollY is not "scroll"; arr[6] is the fixed-pane width and arr[7] the
                // total width of the widest row.
                String[] arr = parseHtml(sb.toString());
                iFixed = Integer.parseInt(arr[6]);
                
                // With a numeric width, the scrolling table takes 100% if all columns plus the
                // scrollbar fit, or else its natural width minus the fixed pane. Example: width
                // 600, total 700, fixed 100 and iScroll 17 give width_tb 600, width_st 500 and
                // width_sc 483.
                if(width.equals("100%"))
                {
                    width_tb = "100%";
                    width_st = "100%";
                    width_sc = "100%";
                }
                else
                {
                    if(Integer.parseInt(arr[7])+iScroll<=Integer.parseInt(width))
                        width_tb = "100%";
                    else
                        width_tb = String.valueOf(Integer.parseInt(arr[7]) - iFixed);
                    
                    width_st = String.valueOf(Integer.parseInt(width) - iFixed);
                    width_sc = String.valueOf(Integer.parseInt(width) - iFixed - iScroll);
                }
                
                // The title row is split like the body: fixed titles in their own table, scrolling
                // titles in a hidden-overflow span narrowed by the scrollbar width, with an
                // iScroll-wide spacer cell so the headers line up with the body columns.
                if(title==true)
                {
                    sbHtml.append("<tr><td>\r\n");
                    if(!fixed.equals("0"))
                    {
                        sbHtml.append("<table class='GRIDTBL' cellspacing='0' cellpadding='0' border='0' width='" + String.valueOf(iFixed) + "' id='" + id + "_left_title'  style='table-layout:" + tablelayout + "'>\r\n");
                        sbHtml.append(arr[0]);
                        sbHtml.append("</table>\r\n");
                        sbHtml.append("</td>\r\n");
                        sbHtml.append("<td>\r\n");
                    }
                    sbHtml.append("<table border=0 cellpadding=0 cellspacing=0  width='" + width_st + "'><tr><td>\r\n");
                    sbHtml.append("<span id='span" + id + "_title' style='width:" + width_sc + ";overflow:hidden'>\r\n");
                    sbHtml.append("<table class='GRIDTBL' cellspacing='0' cellpadding='0' border='0' width='" + String.valueOf(width_tb) + "' id='" + id + "_title'  style='table-layout:" + tablelayout + "'>\r\n");
                    sbHtml.append(arr[1]);
                    sbHtml.append("</table>\r\n");
                    sbHtml.append("</span>\r\n");
                    sbHtml.append("</td><td width='" + iScroll + "'></td></tr></table>\r\n");
                    sbHtml.append("</td></tr>\r\n");
                }
                
                sbHtml.append("<tr><td valign=top>\r\n");
                // The template's rows are repeated rows times to form the initial body; arr[2] is
                // used only when there are fixed columns.
                for (int i = 0; i < rows; i++)
                {
                    sbList.append( arr[2]);
                    sbLlist.append(arr[3]);
                }
                if(!fixed.equals("0"))
                {
                    // The left pane is iScroll pixels shorter than the body pane, so its rows end
                    // level with the body above that pane's horizontal scrollbar; height must be
                    // numeric here, and with height 300 and iScroll 17 the span is 283 high.
                    sbHtml.append("<span id='span" + id + "_left' valign='top' style='height:" + String.valueOf(Integer.parseInt(height)-iScroll) + ";width:" + iFixed + ";overflow:hidden;'>\r\n");
                    sbHtml.append("<table cellspacing='" + cellspacing + "' cellpadding='0' border='0' class='GRIDTBL_D' defaultRow='" + rows + "' id='" + id + "_left' rowSize='" + rowsize + "'  width='" + iFixed + "'  style='table-layout:" + tablelayout + "'>\r\n");
                    sbHtml.append(sbList.toString());
                    sbHtml.append("</table>\r\n");
                    sbHtml.append("</span>\r\n");
                    sbHtml.append("</td>\r\n");
                    sbHtml.append("<td>\r\n");
                }
                
                // Only this pane scrolls; its onscroll calls autoScroll with the span id, and the
                // title, left and summary spans have the ids that are built from the same id.
                sbHtml.append("<span id='span" + id + "' valign='top' style='height:" + height + ";width:" + width_st + ";overflow-x:auto;overflow-y:" + scrollY + ";' onscroll=\"autoScroll('span" + id + "')\">\r\n");
                sbHtml.append("<table cellspacing='" + cellspacing + "' cellpadding='0' border='0' class='GRIDTBL_D' defaultRow='" + rows + "' id='" + id + "' rowSize='" + rowsize + "'  width='" + String.valueOf(width_tb) + "' style='table-layout:" + tablelayout + "'>\r\n");
                sbHtml.append(sbLlist.toString());
                sbHtml.append("</table>\r\n");
                sbHtml.append("</span>\r\n");
                sbHtml.append("</td>\r\n");
                sbHtml.append("</tr>\r\n");
                
                // Summary and average rows both reuse the sum cells from arr[4] and arr[5]; they
                // differ only in the _sum and _avg ids on the wrapping span and table.
                if(summary==true)
                {
                    sbHtml.append("<tr><td>\r\n");
                    if(!fixed.equals("0"))
                    {
                        sbHtml.append("<table cellspacing='" + cellspacing + "' cellpadding='0'  class='tbl_bg02' border='0' width='" + String.valueOf(iFixed) + "'>\r\n");
                        sbHtml.append(arr[4]);
                        sbHtml.append("</table>\r\n");
                        sbHtml.append("</td>\r\n");
                        sbHtml.append("<td>\r\n");
                    }
                    sbHtml.append("<table border=0 cellpadding='0' cellspacing=0 width='" + width_st + "'><tr><td>\r\n");
                    sbHtml.append("<span id='span" + id + "_sum' style='width:" + width_sc + ";overflow:hidden'>\r\n");
                    sbHtml.append("<table cellspacing='" + cellspacing + "' cellpadding='0' border='0' id='" + id + "_sum' class='tbl_bg02' width='" + String.valueOf(width_tb) + "'>\r\n");
                    sbHtml.append(arr[5]);
                    sbHtml.append("</table>\r\n");
                    sbHtml.append("</span>\r\n");
                    sbHtml.append("</td><td width='" + iScroll + "'></td></tr></table>\r\n");
                    sbHtml.append("</td></tr>\r\n");
                }
                
                if(average==true)
                {
                    sbHtml.append("<tr><td>\r\n");
                    if(!fixed.equals("0"))
                    {
                        sbHtml.append("<table cellspacing='" + cellspacing + "' cellpadding='0'  class='tbl_bg02' border='0' width='" + String.valueOf(iFixed) + "'>\r\n");
                        sbHtml.append(arr[4]);
                        sbHtml.append("</table>\r\n");
                        sbHtml.append("</td>\r\n");
                        sbHtml.append("<td>\r\n");
                    }
                    sbHtml.append("<table border=0 cellpadding='0' cellspacing=0 width='" + width_st + "'><tr><td>\r\n");
                    sbHtml.append("<span id='span" + id + "_avg' style='width:" + width_sc + ";overflow:hidden'>\r\n");
                    sbHtml.append("<table cellspacing='" + cellspacing + "' cellpadding='0' border='0' id='" + id + "_avg' class='tbl_bg02' width='" + String.valueOf(width_tb) + "'>\r\n");
                    sbHtml.append(arr[5]);
                    sbHtml.append("</table>\r\n");
                    sbHtml.append("</span>\r\n");
                    sbHtml.append("</td><td width='" + iScroll + "'></td></tr></table>\r\n");
                    sbHtml.append("</td></tr>\r\n");
                }
                
                // The paging cell spans two columns, matching the fixed and scrolling cells of the
                // rows above.
                if(pageman==true) sbHtml.append("<tr><td class='tbl_pag' id='" + id + "_PAGEMAN' colspan='2'>&nbsp;</td></tr>\r\n");
                
                sbHtml.append("</table>\r\n");
            }      
            
            out.println(sbHtml.toString());
            
            // Restores every field to its declared default so that a pooled or reused handler
            // instance starts the next tag from a known state; this runs only when no exception
            // was thrown above.
            cellspacing = "1";
            cellpadding = "0";
            border = "0";
            width = "0";
            height = "0";
            bordercolor = null;
            bordercolorlight = null;
            bordercolordark = null;
            bgcolor = null;
            frame = null;
            type = null;
            id = null;
            display = null;
            rows = 0;
            pageman = false;
            summary = false;
            average = false;
            no = false;
            title = true;
            rowsize = 0;
            scrollY = "scroll";
            iScroll = 17;
            name = null;
            fixed = "0";
            classH = "GRIDDT";
            classL = "GRIDTR";
            tabType = "";
            tabClass = null;
            tabbox = false;
            tablelayout = "auto";
            tabstyle = "";
            key = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new JspException(e);
        }
        return SKIP_BODY;
    }
    
    /**
     * Parses the wrapped body and returns eight strings, in order: fixed title, scrolling title,
     * fixed body, scrolling body and fixed summary rows, scrolling summary rows, fixed-pane width,
     * total width. Each tr child of the root is one template row, and each td in it is one column.
     * The td attributes give the width, title, key, column and sortable options, and any input,
     * select, img or textarea children become cell controls.
     */
    public String[] parseHtml(String str) throws JspException
    {
        StringBuffer sbfixTitle = new StringBuffer();
        StringBuffer sbTitle = new StringBuffer();
        StringBuffer sbfixBody = new StringBuffer();
        StringBuffer sbBody = new StringBuffer();
        StringBuffer sbfixSum = new StringBuffer();
        StringBuffer sbSum = new StringBuffer();
        Vector vfixTitle = new Vector();
        Vector vTitle = new Vector();
        Vector vfixBody = new Vector();
        Vector vBody = new Vector();
        Vector vfixSum = new Vector();
        Vector vSum = new Vector();
        String event = "";
        
        int twidth = 0;
        int last = 0;
        
        // Zeroes the scrollbar reserve for the rest of this tag when vertical scrolling is not
        // forced; doAfterBody reads iScroll after this call.
        if(!scrollY.equals("scroll")) iScroll = 0;
        
        try
        {
            SAXBuilder builder = new SAXBuilder(false);
            // never resolve external entities from the tag body
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document document = builder.build(new ByteArrayInputStream(str.getBytes("UTF-8")));
            Element rootElement = document.getRootElement(); // get the root element.
            List list = rootElement.getChildren("tr");
            for (Iterator ri = list.iterator(); ri.hasNext();)
            {
                Element recode = (Element) ri.next();
                // Overwritten for each row, so the event attribute of the last tr decides the row
                // click handlers for all rows.
                event = recode.getAttributeValue("event");
                Iterator ci = recode.getChildren("td").iterator();
                
                StringBuffer sbfixTitle_D = new StringBuffer();
                StringBuffer sbTitle_D = new StringBuffer();
                StringBuffer sbfixBody_D = new StringBuffer();
                StringBuffer sbBody_D = new StringBuffer();
                StringBuffer sbfixSum_D = new StringBuffer();
                StringBuffer sbSum_D = new StringBuffer();
                int iIndex = 0;
                int iWidth = 0;
                // last and iWidth restart for each row, so the fixed width returned is the one
                // from the last row, while twidth keeps the maximum over all rows.
                last = 0;
                while (ci.hasNext())
                {
                    Element recode2 = (Element) ci.next();
                    List atbl = recode2.getAttributes();
                    Iterator ati = atbl.iterator();
                    
                    StringBuffer sbAtt = new StringBuffer();
                    while (ati.hasNext())
                    {
                        Attribute att = (Attribute) ati.next();
                        // The title attribute is dropped; every other td attribute (width, column,
                        // key, sortable and so on) is copied onto the generated title, body and
                        // summary cells.
                        if(att.getName().equals("title")) continue;
                        sbAtt.append(att.getName() + "=\"" + att.getValue() + "\" ");
                    }

                    // Every td needs a width attribute. Without one this line throws, and the
                    // failure reaches the page as a JspException. A width of "0" keeps the column
                    // but hides it.
                    if(recode2.getAttributeValue("width").equals("0")) sbAtt.append("style=display:none");
                    // iIndex is the 1-based column position, used for the fixed/scrolling split
                    // and the sort index.
                    iIndex = iIndex + 1;
                    
                    String sWidth = recode2.getAttributeValue("width");
                    String sKey = recode2.getAttributeValue("key");
                    // A missing title becomes &nbsp;; with a key attribute, the localized message
                    // for that key replaces it, and the title serves as its default.
                    String sTitle = CUtil.nvl(recode2.getAttributeValue("title"), "&nbsp;");
                    if(sKey != null) sTitle = CUtil.getLangMessage(pageContext, sKey , sTitle);
                    
                    // The column attribute names the field; body cells, controls and summary cells
                    // take ids or names of the form id_column, for example grid1_price.
                    String sFiled = CUtil.nvl(recode2.getAttributeValue("column"));                    
                    String sSort = CUtil.nvl(recode2.getAttributeValue("sortable"));
                    String[] sKey1 = {"input", "select", "img", "textarea"};
                    
                    // Each column adds its width plus cellspacing plus 2; for widths 100 and 50
                    // with cellspacing 1 this gives 103 + 53 = 156.
                    iWidth = iWidth + Integer.parseInt(sWidth) + Integer.parseInt(cellspacing) + 2;

                    StringBuffer sbData = new StringBuffer();
                    // Controls are gathered by kind in the fixed order input, select, img,
                    // textarea, not in document order, so mixed controls in one cell come out
                    // grouped by kind.
                    for (int k = 0; k < sKey1.length; k++)
                    {
                        List childRecode = recode2.getChildren(sKey1[k]);
                        Iterator chi = childRecode.iterator();
                        while (chi.hasNext())
                        {                    	
                            Element recode3 = (Element) chi.next();
                            atbl = recode3.getAttributes();
                            // Writes to the tag's own type field; doAfterBody does not read type
                            // again in grid mode, and it is reset after output.
                            if(sKey1[k].equals("input")) type = recode3.getAttributeValue("type");
                            else type = sKey1[k];
                            String sName = CUtil.nvl(recode3.getAttributeValue("name"));
                            String sStyle = CUtil.nvl(recode3.getAttributeValue("style"));
                            String sClass = CUtil.nvl(recode3.getAttributeValue("class"));
                            
                            String sValue1 = CUtil.nvl(recode3.getAttributeValue("value"));
                            String sSize = recode3.getAttributeValue("size");
                            String sMulti = recode3.getAttributeValue("multiple");
                            String sImg = recode3.getAttributeValue("src");
                            String sEvent = "";                            
                            
                            // Only inputs get a type attribute; class, value and style are always
                            // written, empty when absent, and src, multiple and size only when
                            // present.
                            String sAtt = (sKey1[k].equals("input")?"type='" + type + "'":"") + " class='" + sClass + "' value='" + sValue1 + "' style='" + sStyle + "'";
                            if(sImg != null){
                                sAtt += " src='" + sImg + "'";
                            }
                            if(sMulti != null){
                                sAtt += " multiple='" + sMulti + "'";
                            }
                            if(sSize != null){
                                sAtt += " size='" + sSize + "'";
                            }

                            // Any non-empty disabled value, including "false", marks the control
                            // disabled.
                            if(!CUtil.nvl(recode3.getAttributeValue("disabled")).equals(""))
                            {
                                sAtt += " disabled ";
                            }
                            // With event="true", text inputs and selects call editevent on change,
                            // buttons call btnTd_onClick, and any other kind calls a function
                            // named after it, for example checkboxevent(this, 'grid1_chk') for a
                            // checkbox.
                            if(CUtil.nvl(recode3.getAttributeValue("event")).equals("true"))
                            {
                                if(type.equals("text") || type.equals("select"))
                                {
                                    sEvent = "  onChange=\"editevent(this, '" + id + "_" + sFiled + "')\"";
                                }
                                else if(type.equals("button"))
                                {
                                    sEvent = " onClick=\"btnTd_onClick(this, '" + id + "_" + sFiled + "')\"";
                                }
                                else
                                {
                                    sEvent = " onClick=\"" + type + "event(this, '" + id + "_" + sFiled + "')\"";
                                }
                            }
                            if(sKey1[k].equals("select"))
                            {                            
                                sbData.append("<select name='" + id + "_" + sFiled + "' " + sAtt + " " + sEvent + ">\r\n");                        
                                List option = recode3.getChildren("option");
                                Iterator oi = option.iterator();
                                while (oi.hasNext())
                                {
                                    Element recode4 = (Element) oi.next();
                                    sbData.append("<option value='" + recode4.getAttributeValue("value") + "'>" + recode4.getValue() + "</option>\r\n");
                                }
                                sbData.append("</select>\r\n");
                            }
                            else if(sKey1[k].equals("textarea"))
                            {
                                sbData.append("<textarea name='" + id + "_" + sFiled + "' " + sAtt + " " + sEvent + ">\r\n");
                                sbData.append(recode3.getValue());
                                sbData.append("</textarea>\r\n");
                            }
                            else if(sKey1[k].equals("input"))
                            {
                                // Inputs and images are written self-closed and followed by the
                                // text content of the whole td, so plain text in the cell stays
                                // beside the control.
                                sbData.append("<input name='" + id + "_" + sFiled + "' " + sAtt + " " + sEvent + "/>" + recode2.getValue() + "\r\n");
                            }
                            else
                            {
                                sbData.append("<" + type + " name='" + id + "_" + sFiled + "' " + sAtt + " " + sEvent + "/>" + recode2.getValue() + "\r\n");
                            }

                            // A control marked title="true" also puts an allcheck control with the
                            // same attributes in front of the column header, wired to
                            // UTableUtil.onCheck with the column's id.
                            if(CUtil.nvl(recode3.getAttributeValue("title")).equals("true"))
                            {
                                sTitle = "<input name='allcheck' " + sAtt + " onClick='UTableUtil.onCheck(this, \"" + id + "_" + sFiled + "\");'/>" + sTitle;
                            }
                        }   
                    }
                    
                    // With the numbering column on, the sort index is shifted by one; for example,
                    // the third column passes 4.
                    String sSortEvent = "style=cursor:hand onClick=\"javascript:UTableUtil.sortTable(" + (no? iIndex+1:iIndex) + ",'" + id + "')\"";    
                    String Title_D = "<td  " + (sSort.equals("true")?"class='tbl_sort'":"class='" + classH + "'") + " " + sbAtt.toString() + (sSort.equals("true")?sSortEvent:"") + ">" + sTitle + "</td>\r\n";
                    // A cell without controls becomes an empty td carrying the id_column id; a
                    // cell with controls keeps the copied attributes and holds the controls
                    // instead.
                    String Body_D = !sbData.toString().equals("")?("<td " + sbAtt.toString() + " >" + sbData.toString() + "</td>\r\n"):("<td id='" + id + "_" + sFiled + "' " + sbAtt.toString() + " ></td>\r\n");
                    String Sum_D = "<td id='" + id + "_" + sFiled + "_sum' " + sbAtt.toString() + " ></td>\r\n";

                    // Columns at positions up to the fixed count go to the left pane, and their
                    // widths build up last; with fixed "2" and widths 100 and 50 at cellspacing 1,
                    // last is 156.
                    if(iIndex<=Integer.parseInt(fixed))
                    {
                        sbfixTitle_D.append(Title_D);
                        sbfixBody_D.append(Body_D);
                        sbfixSum_D.append(Sum_D);
                        last = last + Integer.parseInt(sWidth) + Integer.parseInt(cellspacing) + 2;
                    }
                    else
                    {
                        sbTitle_D.append(Title_D);
                        sbBody_D.append(Body_D);
                        sbSum_D.append(Sum_D);
                    }
                    
                    if(iWidth>twidth)
                    {
                        twidth = iWidth;
                    }
                }
                
                vfixTitle.addElement(sbfixTitle_D.toString());
                vTitle.addElement(sbTitle_D.toString());
                vfixBody.addElement(sbfixBody_D.toString());
                vBody.addElement(sbBody_D.toString());
                vfixSum.addElement(sbfixSum_D.toString());
                vSum.addElement(sbSum_D.toString());
            }
        } 
        catch (Exception e)
        {
            throw new JspException(e);
        }
        
        String sRowEvent = "";
        // rowsize records the number of template rows, and the NO cell's rowspan uses the same
        // count.
        rowsize = vBody.size();
        // Row click handlers come from the last row's event, compared case-insensitively: D
        // selects on click and opens the detail on double-click, O does both on one click, B adds
        // the showDetailC and showDetailB variants, and any other value adds no handler.
        if(event!=null)
        {
            if(!event.equals(""))
            {
                if(event.toUpperCase().equals("D"))
                {
                    sRowEvent = "onClick=mrowSelect_obj(this) onDblClick=showDetail_obj(this)";
                }
                else if(event.toUpperCase().equals("O"))
                {
                    sRowEvent = "onClick=mrowSelect_obj(this);showDetail_obj(this)";
                }
                else if(event.toUpperCase().equals("B"))
                {
                    sRowEvent = "onClick=\"mrowSelect_obj(this);showDetailC_obj(this)\" onDblClick=\"showDetailB_obj(this)\"";
                }
            }
        }
        else
        {
            sRowEvent = "";
        }

        for (int i = 0; i < vBody.size(); i++)
        {
            // The fixed body always gets an opening tr, but it is closed and filled only when
            // fixed is not "0"; doAfterBody reads arr[2] only in that case.
            sbfixBody.append("<tr " + sRowEvent + " class='" + classL + "'  onMouseOver=\"mover_obj(this)\" onMouseOut=\"mout_obj(this)\" style=cursor:hand>\r\n");
            sbBody.append("<tr " + sRowEvent + " class='" + classL + "'  onMouseOver=\"mover_obj(this)\" onMouseOut=\"mout_obj(this)\" style=cursor:hand>\r\n");
            // Only the first body row gets the hidden IDX cell and, with numbering on, a NO cell
            // whose rowspan covers every template row; it is placed in the fixed pane when there
            // is one.
            if(i==0)
            {
                sbBody.append("<td style=display:none id='" + id + "_IDX' ></td>\r\n");
                if(no)
                {
                    if(fixed.equals("0"))
                    {
                        sbBody.append("<td id='" + id + "_NO'  class='tbl_bt02' align=center width=20 rowspan='" + vBody.size() + "'></td>\r\n");
                    }
                    else
                    {
                        sbfixBody.append("<td id='" + id + "_NO'  class='tbl_bt02' align=center width=20 rowspan='" + vBody.size() + "'></td>\r\n");
                    }
                }
            }
            if(!fixed.equals("0"))
            {
                sbfixTitle.append("<tr>\r\n");
                if(no) sbfixTitle.append("<td width=20 class='" + classH + "'>No</td>\r\n");
                sbfixTitle.append((String) vfixTitle.get(i));
                sbfixTitle.append("</tr>\r\n");
                sbfixBody.append((String) vfixBody.get(i));
                sbfixBody.append("</tr>\r\n");
                sbfixSum.append("<tr class='tbl_pag'>\r\n");
                if(no) sbfixSum.append("<td width=20></td>\r\n");
                sbfixSum.append((String) vfixSum.get(i));
                sbfixSum.append("</tr>\r\n");
            }
            sbTitle.append("<tr>\r\n");
            // Title and summary rows in the scrolling pane start with a hidden cell, matching the
            // hidden IDX cell of the body so their columns line up.
            sbTitle.append("<td style=display:none></td>\r\n");
            if(no && fixed.equals("0")) sbTitle.append("<td width=20 class='" + classH + "'>No</td>\r\n");
            sbTitle.append((String) vTitle.get(i));
            sbTitle.append("</tr>\r\n");
            sbBody.append((String) vBody.get(i));
            sbBody.append("</tr>\r\n");
            sbSum.append("<tr class='tbl_pag' id='" + id + "_SUM'>\r\n");
            sbSum.append("<td style=display:none></td>\r\n");
            if(no && fixed.equals("0")) sbSum.append("<td width=20></td>\r\n");
            sbSum.append((String) vSum.get(i));
            sbSum.append("</tr>\r\n");
        }
        // The 20-pixel numbering column adds 20 plus cellspacing to the total width, and to the
        // fixed width when it sits in the left pane; 156 with cellspacing 1 becomes 177.
        if(no)
        {
            twidth = twidth + 20 + Integer.parseInt(cellspacing);
            if(!fixed.equals("0")) last = last + 20 + Integer.parseInt(cellspacing);
        }
        
        return new String[] { sbfixTitle.toString(), sbTitle.toString(), sbfixBody.toString(), sbBody.toString(), sbfixSum.toString(), sbSum.toString(), String.valueOf(last), String.valueOf(twidth) };
    }
}
