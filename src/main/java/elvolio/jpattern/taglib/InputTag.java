/*
 * Renders HTML input markup as a JSP tag that writes at start and skips its body. It produces
 * either one input built from the tag's own value, or one input per row of a code lookup.
 * doStartTag builds the shared attribute text once through getTagAttribute. When a query id or
 * branch code is set, it fetches a data set through ComCode and calls getTagInput for each row,
 * optionally putting an "all" row first. With selectview, the inputs are wrapped in a hidden div
 * under a clickable span. After a successful write, the attribute fields are reset to their
 * declared defaults, so a reused handler starts clean.
 */
package elvolio.jpattern.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import elvolio.jaf.common.CIni;
import elvolio.jaf.common.CUtil;
import elvolio.jaf.database.IDataSet;
import elvolio.jpattern.common.bean.ComCode;

/**
 * <p>Description: Multi Input Control</p>
 */

public class InputTag extends TagSupport {

    /**
     * Written as the name of every generated input, and also used to build the ids of the
     * selectview span and div.
     */
    private String name         = null;
    /**
     * Written verbatim as the type attribute. It also decides which style-class defaults apply and
     * whether the checked test runs.
     */
    private String type         = null;
    /**
     * Used as an inline CSS width for text and password inputs and for the selectview div.
     */
    private String width        = null;
    private String title        = null;
    private String value        = null;
    private String styleClass 	= null;
    private String maxlength    = null;
    private String onClick      = null;
    private String onBlur       = null;
    private String onFocus      = null;
    private String onKeyPress   = null;
    private String tabIndex     = null;
    private String requirednm	= null;
    private String requiredkey	= null;
    /**
     * Written as a format attribute. The numeric-style values listed in getTagAttribute also add a
     * digits-only key handler and turn the IME off.
     */
    private String format		= null;
    private String maxsize		= null;
    private String ime_mode		= null;
    private String tag 			= null;
    /**
     * Compared with each input's value; a match writes the checked attribute on checkbox and radio
     * inputs.
     */
    private String checkcode 	= null;
    private String pattern		= null;
    /**
     * If either brcode or queryid is non-null, the tag switches from a single input to one input
     * per looked-up row.
     */
    private String brcode      	= null; 
    private String queryid     	= null;
    /**
     * code and codename name the data-set columns read for each row's value and label; doStartTag
     * defaults them to "code" and "codenm".
     */
    private String code	      	= null;
    private String codename    	= null;
    private boolean required	= false;
    private boolean readonly    = false;
    private boolean disable     = false;
    private boolean checked     = false;
    /**
     * When true, the inputs go inside a hidden div opened by a clickable span, and a <br> follows
     * each generated input.
     */
    private boolean selectview  = false;
    /**
     * Any value above zero adds a leading "all" row. The value 1 gives it code "00", 3 gives "%",
     * and any other positive value leaves the code empty.
     */
    private int     option      = 0;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getWidth() { return width; }
    public void setWidth(String width) {this.width = width;}
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public String getStyleClass(){  return styleClass; }
	public void setStyleClass(String  styleClass){  this.styleClass = styleClass; }
    public String getMaxlength() { return maxlength; }
    public void setMaxlength(String maxlength) { this.maxlength = maxlength; }
    public String getOnClick() { return onClick; }
    public void setOnClick(String onClick) { this.onClick = onClick; }
    public String getOnBlur() { return onBlur; }
    public void setOnBlur(String onBlur) { this.onBlur = onBlur; }
    public String getOnFocus() { return onFocus; }
    public void setOnFocus(String onFocus) { this.onFocus = onFocus; }
    public String getOnKeyPress() { return onKeyPress; }
    public void setOnKeyPress(String onKeyPress) { this.onKeyPress = onKeyPress; }
    public String getTabIndex() { return tabIndex; }
    public void setTabIndex(String tabIndex) { this.tabIndex = tabIndex; }
    public boolean getRequired(){  return required; }
	public void setRequired(boolean  required){  this.required = required; }
    public String getRequirednm(){  return requirednm; }
	public void setRequirednm(String  requirednm){  this.requirednm = requirednm; }
    public String getRequiredkey(){  return requiredkey; }
	public void setRequiredkey(String  requiredkey){  this.requiredkey = requiredkey; }
    public String getFormat(){  return format; }
	public void setFormat(String  format){  this.format = format; }
	public String getMaxsize(){  return maxsize; }
	public void setMaxsize(String  maxsize){  this.maxsize = maxsize; }
    public boolean getReadonly() { return readonly; }
    public void setReadonly(boolean readonly) { this.readonly = readonly; }
    public boolean getDisable() { return disable; }
    public void setDisable(boolean disable ) { this.disable = disable; }
    /**
     * getMode and setMode are the accessors of ime_mode, so the attribute is set as "mode" in the
     * page.
     */
    public String getMode() {  return ime_mode; }
	public void setMode(String mode) { this.ime_mode = mode; }
    public String getTag() {  return tag; }
	public void setTag(String tag) { this.tag = tag; }
    public String getCheckcode() {  return checkcode; }
	public void setCheckcode(String checkcode) { this.checkcode = checkcode; }
    public boolean getChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
    public String getPattern() {  return pattern; }
	public void setPattern(String pattern) { this.pattern = pattern; }
    public String getBrcode() {  return brcode; }
	public void setBrcode(String brcode) { this.brcode = brcode; }
    public String getQueryid() {  return queryid; }
	public void setQueryid(String queryid) { this.queryid = queryid; }
    public String getCode() {  return code; }
	public void setCode(String code) { this.code = code; }
    public String getCodename() {  return codename; }
	public void setCodename(String codename) { this.codename = codename; }
	public int getOption(){  return option; }
	public void setOption(int  option){  this.option= option; }
	public boolean getSelectview(){  return selectview; }
	public void setSelectview(boolean  selectview){  this.selectview = selectview; }
	
	/**
	 * Normalizes the attributes and builds the shared attribute text. It then writes either a
	 * single input or the looked-up rows, and clears the fields for the next use. Any failure is
	 * rethrown wrapped in a JspException.
	 */
	public int doStartTag() throws JspException {
		try 
		{
			JspWriter  out = pageContext.getOut();

			// form element variable declare
			IDataSet  dSet				= null;
			// buff collects the whole output. objBuff holds the attribute text from
			// getTagAttribute, which is built once and appended unchanged to every input. Building
			// it also rewrites the styleClass, onBlur and requirednm fields.
			StringBuffer 	buff			= new StringBuffer();
			StringBuffer 	objBuff			= null;			
			// Normalizes value, width and the two column names before they are concatenated into
			// markup. code and codename fall back to the column names "code" and "codenm".
			value						= CUtil.nvlNequal(value, "");
			width						= CUtil.nvl(width);
			code						= CUtil.nvl(code,"code"); 
			codename 					= CUtil.nvl(codename,"codenm"); 
			selectview 					= (selectview)?selectview:false;

	    	// set input object attribute for html browser
	    	objBuff = getTagAttribute(); 
			 
	    	
	    	// The span's class switches to the required variant when required is set, and clicking
	    	// it calls showCheckCombo with the name. The div it toggles is closed after all inputs
	    	// are written.
	    	if(selectview){
 			   	String requiredCss = "select_multi_sel";
 				if(required) requiredCss  = "select_multi_sel_required";
 				buff.append("<span class='"+requiredCss+"' onClick=showCheckCombo(this,'"+name+"') id='div_"+name+"_show'></span>");
 				buff.append("<div id='div_"+name+"' style='display:none;width:"+width+"'>");			 
	    	 }
	    	
	    	// 코드콤보 Query
		 	if((queryid!=null) || (brcode!=null)){
				// dSet stays null when both queryid and brcode are null, and that null selects the
				// single-input branch below.
				dSet = (new ComCode(queryid)).getCodeInfo(brcode);
			}

			// Input Tag Object Generate
			if(dSet==null){
				 // Single-input mode: the tag's own value is escaped for the quoted attribute,
				 // followed by the shared attributes.
				 buff.append("<input ");
				 buff.append("name='"+name+"' ");
				 buff.append("value='"+escapeAttribute(value)+"' ");
				 buff.append(objBuff);
				 
				 //checkbox, radio 조건체크
				 if("checkbox".equals(type) || "radio".equals(type)){				
					// A checkbox or radio is marked checked if its value equals checkcode, or if
					// checked forces it regardless of value.
					if(value.equals(checkcode) || checked) buff.append("checked "); 
				 }
				 buff.append(">");
			}else{
				// Input Tag 에  Query 해서 나온 값을 놓기 
				int rowCount   = dSet.getRowCount();
				// rowCount was taken before this row is added, so the loop below still runs once
				// per queried row. For example, option 3 adds a row with code "%" and the
				// localized "all" label.
				if(option>0){// 전체항목추가 삽입

				    // The label comes from the cmn.opt_all message. If that is missing, the
				    // OPT_ALL setting is used, with a built-in default after that.
				    String ALL = CUtil.getLangMessage(pageContext, "cmn.opt_all" , CIni.getParam("OPT_ALL").asString("전체"));
 
					String[] fields = new String[2];
					fields[0] = code;
					fields[1] = codename;

					String[] values = new String[2];
				      values[0] = "";
				      values[1] = ALL;
			      	//option 값: 1 = 전체 항목 00, 3 = 전체 항목 %, 10 = 전체 항목 빈값
				      if(option==1)      values[0] = "00";
				      else if(option==3) values[0] = "%";
				      else if(option==10) values[0] = "";
					  dSet.addNewRow(fields,values);
					  // Moves the cursor to the newly added row so getTagInput reads its code and
					  // label.
					  dSet.last();
			  			buff.append(getTagInput(dSet,objBuff));
			  		if(selectview){
			  			buff.append("<br>");
			  		}
				}
				// The cursor is rewound, and next() is called before each read, for exactly
				// rowCount iterations.
				dSet.first();
		  		for(int i = 0; i < rowCount; i++){
		  			dSet.next();
		  			buff.append(getTagInput(dSet,objBuff));
		 		    if(selectview){
	    				buff.append("<br>");
	    		    }
		  		}
			}
		 	
			
			if(selectview){
  				buff.append("</div>");
  			}
			// The whole markup is written in one println once it is fully built.
			out.println(buff.toString());

			// Clears the inherited id so it does not carry over into the next use of the handler.
			super.setId(null);
			
			
		// set null
	 	this.name               = null;
    	// Restores every attribute field to its declared default so values from this use do not
    	// leak into a reused handler. This runs only when output succeeded.
    	this.type               = null;
 		this.width              = null;
 		this.title              = null;
 		this.value              = null;
 		this.styleClass   		  = null;  
 		this.maxlength          = null;
 		this.onClick            = null;
 		this.onBlur             = null;
 		this.onFocus            = null;
 		this.onKeyPress         = null;
 		this.tabIndex           = null;
 		this.requirednm			= null;
 		this.requiredkey		= null;
 		this.format				= null;
 		this.maxsize			= null;
 		this.ime_mode			= null;
 		this.tag				= null;
    	this.checkcode			= null;
 		this.pattern			= null;
 		this.pattern			= null;
 		this.brcode      		= null;
 		this.queryid     		= null;
 		this.code	      		= null;
 		this.codename    		= null;
 		this.required			= false;
    	this.readonly           = false;
 		this.disable            = false;
 		this.checked            = false;
 		this.selectview			= false;
 		this.option             = 0;
 		
		}//end try
		catch (Exception e) {throw new JspException(e);}
		
		// Any tag body is ignored; all output comes from the attributes.
		return SKIP_BODY;
	}// end doStartTag

	/**
	 * Builds the attribute text shared by every input: type, title, required, the display name,
	 * format handling, size, tab index and extra raw tag text. Type-specific class, style and
	 * event attributes follow. As side effects it overwrites requirednm, styleClass and onBlur.
	 */
	private StringBuffer getTagAttribute(){
	    String inStyle = "";
		StringBuffer tagObject = new StringBuffer();
		tagObject.append("type='").append(type).append("' ");
    	if(title!=null)tagObject.append("title='").append(title).append("' ");
		/* 필수필드이면... */
    	if(required)tagObject.append("required='").append(required).append("' ");
    	/* 필드명칭 */
    	if(requiredkey!=null){
    		// A non-null language message for requiredkey replaces any requirednm given directly.
    		String nm = CUtil.getLangMessage(pageContext, requiredkey );
    		if(nm!=null) requirednm = nm;
    	}	
	 	if(requirednm!=null)tagObject.append("requirednm='").append(requirednm).append("' ");
		/* 숫자 입력 포멧이면 숫자만 입력받고 IME를 끈다 */
	   if(format!=null){
		   tagObject.append("format='").append(format).append("' ");
		   // For these formats a digits-only key handler is added and ime-mode:disabled is queued.
		   // That style text is emitted only in the text/password style attribute.
		   if(	format.equals("DATE")    || format.equals("NUMBER") || format.equals("MONEY") 
		   		|| format.equals("TIME")    || format.equals("FLOAT")  || format.equals("ZIP") 
		   		|| format.equals("POST")	|| format.equals("SSN") 	 || format.equals("SID")
				|| format.equals("TEL")	    || format.equals("TNO") 	 || format.equals("ACCNO")
				|| format.equals("CARDNO"))	{
			   tagObject.append("onKeyDown=\"checkOnlyNumber()\" ");
	    	   inStyle = "ime-mode:disabled;";
		   }
		}			

		/* 최대 Length도 지정해준다. */
    	if(maxsize!=null) tagObject.append("maxsize='").append(maxsize).append("' ");
		/* 입력필드 */
    	if(tabIndex!=null) tagObject.append("tabindex='").append(tabIndex).append("' ");
    	// 기타 TAG
    	if(tag!=null) tagObject.append(CUtil.nvl(tag)).append(" ");
        
    	// For text and password, the class defaults are tried in order: required, readonly,
    	// disable, then input_text. Each is passed to CUtil.nvlNequal with the current styleClass.
    	if("text".equals(type) || ("password".equals(type))) {
    	    styleClass = required ?CUtil.nvlNequal(styleClass,"input_required"): styleClass;
    		styleClass = readonly ?CUtil.nvlNequal(styleClass,"input_readonly"): styleClass;
    		styleClass = disable  ?CUtil.nvlNequal(styleClass,"input_readonly"): styleClass;
    		styleClass = CUtil.nvlNequal(styleClass,"input_text");
    		
    		// An empty onBlur is filled from the input_onblur setting, with an empty string as the
    		// last fallback.
    		onBlur = CUtil.nvlNequal(onBlur,CIni.getParam("input_onblur").asString(""));
    		
    		// The style attribute is left open here so ime_mode can be added inside it before it
    		// is closed.
    		tagObject.append("class='").append(styleClass).append("' ").append("style='width:").append(width).append("; ").append(inStyle).append(" "); 
    		if(ime_mode!=null) tagObject.append("ime-mode:").append(ime_mode).append("; ");
    		tagObject.append("' ");
    		/* 블러버튼 */
    		if(onBlur!=null) tagObject.append("onblur=\"").append(onBlur).append("\" ");
    		/* onFocus */
    		if(onFocus==null) tagObject.append("onfocus=\"select()\" ");
    		else if(!onFocus.equals("false")) tagObject.append("onfocus=\"").append(onFocus).append("\" ");
    	  
    		/* PATTERN 체크패턴등*/
    	  	if(pattern!=null)tagObject.append("pattern='").append(pattern).append("' ");
    		/* MAX LENGTH */
    	  	if(maxlength!=null)tagObject.append("maxlength='").append(maxlength).append("' ");
  		}  
    	else if("checkbox".equals(type) || "radio".equals(type)) {
    		// Checkbox and radio class names embed the type. For example, type radio with disable
    		// set yields input_radio_disabled when no class was given.
    		styleClass = required ?CUtil.nvlNequal(styleClass,"input_"+type+"_required"): styleClass;
    		styleClass = readonly ?CUtil.nvlNequal(styleClass,"input_"+type+"_disabled"): styleClass;
    		styleClass = disable  ?CUtil.nvlNequal(styleClass,"input_"+type+"_disabled"): styleClass;
    		styleClass = CUtil.nvlNequal(styleClass,"input_"+type);
    		tagObject.append("class='").append(styleClass).append("' ");
  		}
    	/* 클릭버튼 */
       	if(onClick!=null)tagObject.append("onclick=\"").append(onClick).append("\" ");
    	/* 읽기모드 설정 */
       	if(readonly) tagObject.append("readOnly ");
    	/* 다이세이불 기능 */
    	if(disable)  tagObject.append("disabled ");
        if(onKeyPress!=null)tagObject.append("onKeyPress=\"").append(onKeyPress).append("\" ");
         
		return tagObject;
	}

	/**
	 * Builds one input from the data set's current row. The label is taken from the codename
	 * column, and the value from the code column, falling back to the tag's value. For checkbox
	 * and radio the label text follows the input; other types end with CRLF and no label.
	 */
	private StringBuffer getTagInput(IDataSet dSet,StringBuffer objBuff)
	{
		StringBuffer tagObject = new StringBuffer();
		String   label;
		
       	label = dSet.getParam(codename).asString();
    	
    	// When the row carries a msg_key column, the label is replaced by that language message,
    	// using the column label as the default.
    	String msgKey = dSet.getParam("msg_key").asString("");
    	
    	if( msgKey != null &&  !msgKey.equals("") )
    	{
    		label = CUtil.getLangMessage(pageContext, msgKey, label, "CODE" );
    	}
    	
    	tagObject.append("<input ");
		tagObject.append("name='").append(name).append("' ");
    	// The row's code is escaped before it is placed in the single-quoted value attribute.
    	tagObject.append("value='").append(escapeAttribute(dSet.getParam(code).asString(value))).append("' ");
		tagObject.append(objBuff);

		//checkbox, radio 조건체크
		 if("checkbox".equals(type) || "radio".equals(type)) {				
			// Uses the same checked rule as single-input mode, applied to the row's code.
			if ((dSet.getParam(code).asString(value)).equals(checkcode) || checked)
				tagObject.append("checked ");
			tagObject.append(">").append(label);
		}
		else {
			// Types other than checkbox and radio get a line break instead of a label.
			tagObject.append(">\r\n");
		}
		 
		return tagObject;
	}

	/**
	 * Escapes the five markup characters so the text fits inside either single- or double-quoted
	 * attributes. For example, a'b becomes a&#39;b. Null input returns null.
	 */
	private static String escapeAttribute(String s) {
		if (s == null) return null;
		// Sized to the input length; the buffer grows when entities lengthen the text.
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&':  sb.append("&amp;");  break;
				case '<':  sb.append("&lt;");   break;
				case '>':  sb.append("&gt;");   break;
				case '"':  sb.append("&quot;"); break;
				case '\'': sb.append("&#39;");  break;
				default:   sb.append(c);
			}
		}
		return sb.toString();
	}
	
}
