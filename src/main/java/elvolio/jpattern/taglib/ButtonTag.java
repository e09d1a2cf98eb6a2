/*
 * Renders a JSP button tag as HTML built from its attributes plus a code-table row. doStartTag
 * reads the row selected by kind through ComCode and resolves the label, auth and width. It then
 * writes a visible button followed by a hidden copy styled with the disabled classes. Afterwards
 * it resets the attributes to their defaults so a reused handler starts from them. getBtnWidth
 * derives the width from the resolved label length.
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

public class ButtonTag extends TagSupport{
    private String type=null;           //image 또는 text type을 구분
    private String src="";              //image button사용시 이미지 주소
    private String name="";             //버튼 id
    private String title="";            // title 속성값(tool-tip)
    private String onClick="";          //click이벤트시 수행될 함수명
    private String tabIndex="";         // tabIndex 속성값
    private String value="";            // 버튼창에 표시 될 text
    private String width=null;             //버튼의 사이즈 조정
    private String kind="";             //버튼 종류 코드(ComCode 조회 키)
	private String styleClass = null;
    /**
     * Cell classes for the middle, left and right parts; null means imgbtnM, imgbtnL and imgbtnR.
     */
    private String classM = null;
    private String classL = null;
    private String classR = null;
    private String auth = null;
	/**
	 * Message key passed to CUtil.getLangMessage to produce the label.
	 */
	private String key = null;
	/**
	 * Adds the disabled attribute and switches every cell class to its "_d" variant.
	 */
	private boolean disable = false;
	
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOnClick() {
        return onClick;
    }

    public void setOnClick(String onClick) {
        this.onClick = onClick;
    }

    public String getTabIndex() {
        return tabIndex;
    }

    public void setTabIndex(String tabIndex) {
        this.tabIndex = tabIndex;
    }

    public boolean getDisable() {
        return disable;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getStyleClass() {
        return styleClass;
    }

    public void setStyleClass(String styleClass) {
        this.styleClass = styleClass;
    }

    public String getClassM() {
        return classM;
    }

    public void setClassM(String classM) {
        this.classM = classM;
    }

    public String getClassL() {
        return classL;
    }

    public void setClassL(String classL) {
        this.classL = classL;
    }

    public String getClassR() {
        return classR;
    }

    public void setClassR(String classR) {
        this.classR = classR;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int doStartTag() throws JspException {        
        try {            
        	JspWriter out = pageContext.getOut();
			IDataSet oDataSet = null;	        
	        StringBuffer sbToken = new StringBuffer();
	        
	        ComCode comcode = new ComCode();
	        // The code group comes from the imgbtn_code setting (default "COM002"), and kind
	        // selects the row. A missing row becomes an empty data set so the lookups below still
	        // run.
	        oDataSet = comcode.getCodeInfo(CIni.getParam("imgbtn_code").asString("COM002"),kind);
	        if(oDataSet ==null) oDataSet = new CDataSet();
	        String defaultType = CIni.getParam("imgbtn_icon").asString("true");
	        // Type "true", also the imgbtn_icon default, adds an icon cell; any other value
	        // renders text only.
	        type = type== null ? defaultType : type;
	        // The code row column is named by imgbtn_value (default "codenm"). When key is set,
	        // the result then passes through CUtil.getLangMessage.
	        value = CUtil.nvlNequal(value,oDataSet.getParam(CIni.getParam("imgbtn_value").asString("codenm")).asString());
	        if(key != null){
	        	value = CUtil.getLangMessage(pageContext,key,value);
	        }
	        auth = CUtil.nvlNequal(auth,oDataSet.getParam(CIni.getParam("imgbtn_auth").asString("etc1")).asString());
	        // getBtnWidth is evaluated on the label after localization.
	        width = CUtil.nvlNequal(width,getBtnWidth(type,value));
	        styleClass = CUtil.nvlNequal(styleClass,"img_button");
	        // A disabled button swaps each cell class for its "_d" variant, so "imgbtnM" becomes
	        // "imgbtnM_d" and btnClass becomes "btn_<kind>_d".
	        classM = (classM==null ? "imgbtnM":classM)+(disable?"_d":"");
	        classL = (classL==null ? "imgbtnL":classL)+(disable?"_d":"");
	        classR = (classR==null ? "imgbtnR":classR)+(disable?"_d":"");
	        String btnClass = "btn_"+kind+(disable?"_d":"");
	        
	        // Ids derive from name: spn<name> wraps the button, and <name>_TdL, _TdI, _TdM and
	        // _TdR mark its cells.
	        sbToken.append("<span id='spn").append(name).append("'>\r\n")
	        	.append("<button name='").append(name).append("' ")
	        	.append("class='").append(styleClass).append("' ")
	        	.append("onclick=\"").append(onClick).append("\" ")
	        	.append("style='width:").append(width).append("' ")
	        	.append("title='").append(title).append("' ")
	        	.append("value='").append(value).append("' ")
	        	.append("auth='").append(auth).append("' ");
	        	if(disable) sbToken.append("disabled ");
	        	sbToken.append(">\r\n");
	        sbToken.append("<table border='0' width='100%' cellpadding=0 cellspacing=0>\r\n")
	        	.append("<tr>\r\n")
	        	.append("<td id='").append(name).append("_TdL' class='").append(classL).append("'></td>\r\n");
		    
	        // The icon cell reuses classM and holds an empty span styled by btnClass.
	        if("true".equals(type)){
	        	sbToken.append("<td id='").append(name).append("_TdI' class='").append(classM).append("' valign=top>\r\n")
					.append("<span class='").append(btnClass).append("'></span>\r\n")
					.append("</td>\r\n");	        	
	        }
	        sbToken.append("<td id='").append(name).append("_TdM' class='").append(classM).append("' padding='0 0 0 3'>").append(value).append("</td>\r\n");
	        
	        sbToken.append("<td id='").append(name).append("_TdR' class='").append(classR).append("'></td>\r\n")
	        	.append("</tr>\r\n")
	        	.append("</table>\r\n");
	        
	        sbToken.append("</button>\r\n")
	        	.append("</span>\r\n");	      
	        
	        // 비활성 상태 표시용 (기본 숨김)
	        sbToken.append("<span id='spn").append(name).append("_d' style='display:none'>\r\n");
	        // The hidden copy puts width on the table instead of a style, and its cells carry no
	        // ids.
	        sbToken.append("<table border='0' width='").append(width).append("' cellpadding=0 cellspacing=0>\r\n")
	        	.append("<tr>\r\n")
	        	.append("<td class='").append(classL).append(disable?"":"_d").append("'></td>\r\n");
	        
	        if("true".equals(type)){
	        	sbToken.append("<td class='").append(classM).append("' valign=top>\r\n")
					.append("<span class='").append(btnClass).append("'></span>\r\n")
					.append("</td>\r\n");	        	
	        }	        
	        sbToken.append("<td class='").append(classM).append(disable?"":"_d").append("' padding='0 0 0 3'>").append(value).append("</td>\r\n")
	        	.append("<td class='").append(classR).append(disable?"":"_d").append("'></td>\r\n")
	        	.append("</tr>\r\n")
	        	.append("</table>\r\n")
	        	.append("</span>\r\n");
	        
	        out.println(sbToken.toString()); 
	        // Resetting matters because the container may reuse this handler, and the derived
	        // label, width and "_d" classes would otherwise carry into the next tag.
	        type = null;           //image 또는 text type을 구분
		    src = "";              //image button사용시 이미지 주소
		    name = "";             //버튼 id
		    title = "";            // title 속성값(tool-tip)
		    onClick = "";          //click이벤트시 수행될 함수명
		    tabIndex = "";         // tabIndex 속성값
		    value = "";            // 버튼창에 표시 될 text
		    width = null;             //버튼의 사이즈 조정
		    kind = "";             //버튼 종류 코드(ComCode 조회 키)
			styleClass = null;
		    classM = null;
		    classL = null;
		    classR = null;
		    auth = null;
		    disable = false;
		    
	    } catch (Exception e) {            
            // Any failure, including the code lookup, is wrapped in a JspException.
            throw new JspException(e);
        }
	    
        // The tag has no body.
        return SKIP_BODY;
    }
    
    /**
     * Returns pixels as a bare number: 12 per label character plus 40 with an icon ("true") or 20
     * without. "Save" therefore gives 88 or 68.
     */
    private String getBtnWidth(String type, String value){
    	int icon = 0;
    	int inner = value.length();    	
    	String rtnWidth = "";
    	if("true".equals(type)){
    		icon = 40;
    		inner = inner * 12;
    		rtnWidth = String.valueOf(icon+inner);
    	}else{
    		icon = 20;
    		inner = inner * 12;
    		rtnWidth = String.valueOf(icon+inner);
    	}
    	return rtnWidth;
    }
}
