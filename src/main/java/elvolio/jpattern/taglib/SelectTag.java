/*
 * Renders a select box as a JSP body tag. doStartTag picks the SQL text: either the COM000001
 * common-code query with a sub-clause substituted, or the statement and pool named by queryid. It
 * passes that text, with sizing, style and cache settings, to ComCode. It then prints the combo
 * that ComCode builds from the name, the initial selection and an event-attribute string. After
 * printing, attribute fields return to their declared defaults. EVAL_BODY_BUFFERED is returned, so
 * any body goes into a buffer rather than straight to the page.
 */
package elvolio.jpattern.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

import elvolio.jaf.common.CIni;
import elvolio.jaf.common.CUtil;
import elvolio.jpattern.common.bean.ComCode;
import elvolio.jpattern.xmlhandler.CXmlParser;

/**
 * <p>Description: SelectTag <b>(옵션태그 작성제외)</b></p>
 */

public class SelectTag extends BodyTagSupport{
	/**
	 * Defaults to an empty string rather than null and is reset to that value after each use.
	 */
	private String name      	 = "";               // select name
	/**
	 * Passed to getComboBox and also always written as an option attribute, even when zero.
	 */
	private int    option        = 0;                // 전체항목 추가
	/**
	 * Width and height are stored as 0 when unset; doStartTag then substitutes 80 and 1.
	 */
	private int    width         = 0;                // select box의 넓이
	private int    height        = 0;                // select box의 높이
	private String tag           = null;             // 기타속성
	private String brcode  		 = null;             // 지점코드
	private String queryid       = null;             // 쿼리아이디
	private String code          = null;             // '코드항목 CODE Value'값
	private String codename      = null;             // '코드항목 NAME'값
	private String onChange      = null;             // onChange 이벤트 호출 함수명
	private String onClick       = null;             // onClick 이벤트 호출 함수명
	private String onDblClick    = null;             // onDblClick 이벤트 호출 함수명
	private String onKeyPress    = null;             // onKeyPress 이벤트 호출 함수명
	private String styleClass  	 = null;			 // 콤보 스타일
	private boolean multiple     = false;            // 멀티 셀렉트 작업 처리
	/**
	 * Has no setter and is set only in doStartTag. It becomes "on" when the MEMORYCACHE setting is
	 * on, and is forced "off" whenever a subQuery is given.
	 */
	private String sCache        = null;             // Combo Data Cache 설정

    private String requirednm	= null;              /* 필수입력항목 명칭 */
    private String requiredkey  = null;              /* 필수입력항목 명칭 메시지 키 */
    private boolean required	= false;             /* 필수 */
    private boolean disable     = false;            /* DISABLE CONTROL */
	
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	/**
	 * These lower-case accessors and getStyleClass/setStyleClass read and write the same
	 * styleClass field.
	 */
	public String getstyleClass(){ return styleClass; }
	public void setstyleClass(String styleClass){this.styleClass = styleClass;}
	
    public int getOption() { return option; }
	public void setOption(int option) { this.option = option; }
	
    public String getTag() { return tag; }
	public void setTag(String tag) { this.tag = tag; }
    public String getBrcode() { return brcode; }
	public void setBrcode(String brcode) { this.brcode = brcode; }

    public String getQueryid() { return queryid; }
	public void setQueryid(String queryid) { this.queryid = queryid; }
	
    public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	
    public String getCodename() { return codename; }
	public void setCodename(String codename) { this.codename = codename; }

	public int getHeight() { return height; }
	public void setHeight(int height) { this.height = height; }
	
	public int getWidth() { return width; }
	public void setWidth(int width) { this.width = width; }

	public String getOnChange() { return onChange; }
    public void setOnChange(String onChange) { this.onChange = onChange; }
    public String getOnClick() {	return onClick; }
    public void setOnClick(String onClick) {this.onClick = onClick; }
    public String getOnDblClick() { return onDblClick; }
    public void setOnDblClick(String onDblClick) { this.onDblClick = onDblClick; }
    public String getOnKeyPress() { return onKeyPress; }
    public void setOnKeyPress(String onKeyPress) { this.onKeyPress = onKeyPress; }
    public boolean getMultiple() { return multiple; }
	public void setMultiple(boolean multiple) { this.multiple = multiple; }
	public String getStyleClass() { return styleClass; }
	public void setStyleClass(String styleClass) { this.styleClass = styleClass; }
	
	
	/**
	 * Passed through to getComboBox unchanged and reset to 1 after each use.
	 */
	private int    step   		 = 1;                // 콤보 조회변수 순서
	private boolean event        = false;            // 더블 클릭시 이벤트 작업 처리
	private String selCode 		 = null;             // select box의 초기 선택값
	public int getStep() { return step; }
	public void setStep(int step) { this.step = step; }
	public boolean getEvent() { return event; }
	public void setEvent(boolean event) { this.event = event; }
	public String getSelCode() { return selCode; }
	public void setSelCode(String selCode) { this.selCode = selCode; }
	
	private String subQuery = null;
	public String getSubQuery() { return subQuery; }
	public void setSubQuery(String subQuery) { this.subQuery = subQuery; }

	public boolean getRequired(){  return required; }
	public void setRequired(boolean  required){  this.required = required; }
    public String getRequirednm(){  return requirednm; }
	public void setRequirednm(String  requirednm){  this.requirednm = requirednm; }
    public String getRequiredkey(){  return requiredkey; }
	public void setRequiredkey(String  requiredkey){  this.requiredkey = requiredkey; }
	public boolean getDisable() { return disable; }
    public void setDisable(boolean disable ) { this.disable = disable; }
	
	public int doStartTag() throws JspException {
		try {
			
			JspWriter  out = pageContext.getOut();
			
			String    queryText		= null;   
			String	  poolName 		= null;
			String brcd				= "";
			String strCode			= "";
			String strCodeName		= "";
			String selCd			= "";
			StringBuffer eventProp  = new StringBuffer();

			// An empty brcode becomes null, so later brcd != null checks mean a real branch code
			// is present.
			if(brcode!=null && !brcode.equals("")){
				brcd = brcode;
			}else{ brcd = null; }
			
			// Column names default to "code" and "codenm", and the initial selection defaults to
			// an empty string.
			strCode	=	(code==null)?"code":code; 
	 		strCodeName 	= 	(codename==null)?"codenm":codename; 
			selCd  	=	(selCode==null)?"":selCode;
			
			if(width == 0) width = 80;
			if(height == 0) height = 1;
			// The class is chosen through CUtil.nvlNequal in order: required, then disable, then
			// combo_text as the last default.
			styleClass = required ?CUtil.nvlNequal(styleClass,"combo_required"): styleClass;
			styleClass = disable  ?CUtil.nvlNequal(styleClass,"combo_disabled"): styleClass;
			styleClass = CUtil.nvlNequal(styleClass,"combo_text");						

			// Without queryid, the common-code query is used. For example, brcode "A,B" splits
			// into 2 parts, so " AND corp_cd = ?" replaces @subsql. With brcode "A", a single
			// space replaces it instead.
			if(queryid == null){
				if(CIni.getParam("MEMORYCACHE").asString("").equals("on"))	sCache = "on";
				if(subQuery!=null && !subQuery.equals("")){ 
					sCache = "off";
					queryText = CUtil.replace((String) CXmlParser.getQuery("COM000001","query-statement"), "@subsql", subQuery );
				}else if (brcd != null && brcd.split(",").length > 1) {
					queryText = CUtil.replace((String) CXmlParser.getQuery("COM000001","query-statement"), "@subsql", " AND corp_cd = ?" );
				}else{
					queryText = CUtil.replace((String) CXmlParser.getQuery("COM000001","query-statement"), "@subsql", " " );
				}
			}else{
				// A named query also supplies its connection pool; on the common-code path
				// poolName stays null.
				queryText = (String) CXmlParser.getQuery(queryid,"query-statement");
				poolName = (String) CXmlParser.getQuery(queryid,"query-pool");
			}
			ComCode comCode = new ComCode(strCode, strCodeName, queryText, brcd, width, height, styleClass, sCache , queryid, poolName);

			// Events, raw tag text and flags are gathered into one attribute string that
			// getComboBox places on the select.
			if(onChange != null)  eventProp.append(" onChange = \"").append(onChange).append("\" ");
			if(onClick != null)  eventProp.append(" onClick\t= \"").append(onClick).append("\" ");
			if(onDblClick != null) eventProp.append(" onDblClick = \"").append(onDblClick).append("\" ");
    		if(onKeyPress != null) eventProp.append(" onKeyPress\t= \"").append(onKeyPress).append("\" ");
    		if(tag != null) eventProp.append(" ").append(tag).append(" ");
    		if(multiple)	eventProp.append(" multiple=\"true\"");
    		if(event)	eventProp.append(" event=\"true\"");
    		/* 필수필드이면... */
        	if(required)eventProp.append(" required=\"true\"");
        	/* 필드명칭 */
        	if(requiredkey!=null){
        		// A non-null language message for requiredkey replaces any requirednm given
        		// directly.
        		String nm = CUtil.getLangMessage(pageContext, requiredkey );
        		if(nm!=null) requirednm = nm;
        	}	
		 	if(requirednm!=null)eventProp.append(" requirednm=\"").append(requirednm).append("\"");
			
			eventProp.append(" option=\"").append(option).append("\"");
			
			if(disable) eventProp.append(" disabled=\"true\"");
			// ComCode builds the whole select, using name, initial selection, attributes, option
			// and step, plus brcd and the page context.
			out.print( comCode.getComboBox( name, selCd, eventProp.toString(), option, step, brcd, pageContext ) );


			
			/* 변수 초기화 */
			name = "";
			// Resets every attribute to its declared default so a reused handler starts clean. An
			// exception before this point skips the reset.
			option = 0;
			width = 0;
			height = 0;
			tag	= null;
			brcode 		= null;
			queryid 	= null;
			code 		= null;
			codename 	= null;
			onChange 	= null;
			onClick 	= null;
			onDblClick 	= null;
			onKeyPress 	= null;
			subQuery 	= null;
			styleClass 	= null;
			step = 1;
			sCache = null;
			multiple = false; /* 멀티 셀렉트 속성 설정 */
			event = false;    /* 이벤트 */
			selCode = null;   /* 초기값 설정 */
			required = false;   
			requirednm = null; 
			requiredkey = null;
			disable = false;
			
			return (EVAL_BODY_BUFFERED);
		}
		catch (Exception e){
			// The message is printed, then the exception is rethrown wrapped in a JspException.
			System.out.println(e.getMessage());
			throw new JspException(e);
		}
	}
}
