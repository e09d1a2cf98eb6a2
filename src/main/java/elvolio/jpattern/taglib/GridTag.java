/*
 * A JSP body tag that turns a body of tr and td elements into JavaScript for a client-side grid
 * object. The attribute setters hold per-tag options. doAfterBody wraps the body in an html root,
 * parses it with JDOM and, for each tr, writes a setHeader_<id>(id) function. That function holds
 * one AddHeader call per td, then formatting, combo lists filled from queries run through ComCode,
 * grouping, alignment and colour calls, and an event array registered in htGrid. The generated
 * text goes to the enclosing writer in one piece, and the option fields are then put back to their
 * defaults.
 */
package elvolio.jpattern.taglib;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.Iterator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import elvolio.jaf.common.CIni;
import elvolio.jaf.common.CUtil;
import elvolio.jaf.database.IDataSet;
import elvolio.jpattern.common.bean.ComCode;
import elvolio.jpattern.xmlhandler.CXmlParser;

	public class GridTag extends BodyTagSupport 
	{
		/**
		 * Filled at the start of each doAfterBody from the grid_editable_color and
		 * grid_required_color params; used as the cell background for editable and required
		 * columns.
		 */
		private String editable_color 	= null;
		private String required_color 	= null;
		private String row_active_style	= null;
		/**
		 * Prefix for image URLs, which are built as scriptPath + "/images/" + name.
		 */
		private String scriptPath		= null;
		/**
		 * Only the value "on" has an effect: it sets the cache flag, and only for combos that use
		 * the default code query.
		 */
		private String memory_cache		= null;
	
	    /**
	     * Width and height go as strings, unchanged, into the initWiseGrid call written by
	     * getHeader.
	     */
	    private String width            = "0";
		private String height			= "0";
	    public String getId()                           {return id;}
	    public void setId(String id)                    {this.id = id;}
		private String id               = null;	
	    public String getWidth()                        {return width;}
	    public void setWidth(String width)              {this.width = width;}
	    public String getHeight()                       {return height;}
	    public void setHeight(String height)            {this.height = height;}
	    
		private boolean summary			= false;
	    public boolean getSummary()                     {return summary;}
	    public void setSummary(boolean summary)         {this.summary = summary;}
	
		private boolean average			= false;
	    public boolean getAverage()                     {return average;}
	    public void setAverage(boolean average)         {this.average = average;}
	
		/**
		 * When true the row selector is shown with its index; when false it is hidden.
		 */
		private boolean no      		= false;
	    public boolean getNo()                          {return no;}
	    public void setNo(boolean no)                   {this.no = no;}
		
		private boolean title			= true;
		/**
		 * A 1-based td position given as a string. The column at that position gets SetColFix, so
		 * fixed="2" over columns A, B, C yields SetColFix('B'); "0" matches no column.
		 */
		private String fixed    		= "0";
	    public String getFixed()                        {return fixed;}
	    public void setFixed(String fixed)              {this.fixed = fixed;}
	    
		private boolean crud			= false;
	    public boolean getCrud()                        {return crud;}
	    public void setCrud(boolean crud)               {this.crud = crud;}
	
		/**
		 * When not "0", SetHDLevel(level) is written and each column gets SetColLevel with its own
		 * level attribute.
		 */
		private String level			= "0";
		private boolean tree			= false;
	    public boolean getTree()                        {return tree;}
	    public void setTree(boolean tree)               {this.tree = tree;}
	    public String getLevel()                        {return level;}
	    public void setLevel(String level)              {this.level = level;}
	    
		/**
		 * Any value other than "0" is written as nHDLines.
		 */
		private String linesize			= "0";
	    public String getLinesize()                     {return linesize;}
	    public void setLinesize(String linesize)        {this.linesize = linesize;}
	    public boolean getTitle()                       {return title;}
	    public void setTitle(boolean title)             {this.title = title;}
	    
		/**
		 * When non-null, written as strHDClickAction.
		 */
		private String sort				= null;
	    public String getSort()                         {return sort;}
	    public void setSort(String sort)                {this.sort = sort;}
		
		/**
		 * Passed as the second argument of initializedGrid in the Initialize handler.
		 */
		private boolean row_active_bg	= true;
		public boolean getRowactivebg()                 {return row_active_bg;}
		public void setRowactivebg(boolean row_active_bg) {this.row_active_bg = row_active_bg;}
		
		/**
		 * Builds a script block calling initWiseGrid with id, width and height, inserted as they
		 * are inside double quotes; doAfterBody appends it after the Initialize handler block.
		 */
		public String getHeader() throws JspException 
		{
			StringBuffer _sb = new StringBuffer();
			_sb.append("<script>initWiseGrid(\"").append(this.id).append("\", \"").append(this.width).append("\", \"").append(this.height).append("\");</script>\r\n");
			return _sb.toString();
		}
	
		/**
		 * Suffix added to the property function name, so "" calls setProperty(obj) and "2" calls
		 * setProperty2(obj), or setTreeProperty2 in tree mode.
		 */
		private String stylegb="";
	    public void setStylegb(String stylegb)          {this.stylegb = stylegb;}
	    public String getStylegb()                      {return stylegb;}
	
		/**
		 * When null, strScrollBars is left unset.
		 */
		private String scrollbar=null;
	    public void setScrollbar(String scrollbar)      {this.scrollbar = scrollbar;}
	    public String getScrollbar()                    {return scrollbar;}
	    public void setStatusbar(boolean statusbar)     {this.statusbar = statusbar;}
		/**
		 * Only false writes a statement; true leaves the grid's own setting in place.
		 */
		private boolean statusbar = true;
	
	    /**
	     * Runs once after the body has been evaluated. Only the generated script reaches the page,
	     * never the raw body. Order of output: the Initialize handler, the initWiseGrid header,
	     * then one script block per tr.
	     */
	    public int doAfterBody() throws JspException 
	    {
		    BodyContent _bc                 = getBodyContent();
		    StringBuffer _sb                = new StringBuffer();
		    SAXBuilder _sparser             = null;
		    ByteArrayInputStream _bais      = null;
			
		    String _strs[]                  = null;
		    
		    // Read on every call, so the values come from the params in force at render time.
		    editable_color                  = CIni.getParam("grid_editable_color").asString();
		    required_color                  = CIni.getParam("grid_required_color").asString();
	    	scriptPath                     	= CIni.getParam("SCRIPT_PATH").asString();
			memory_cache                    = CIni.getParam("MEMORYCACHE"  ).asString("");
			
			level							= CUtil.nvlNequal(level, "0");
			
			// Labels for the "all" and "select" combo entries come from message keys, falling back
			// to the OPT_ALL and OPT_SEL params and then to built-in defaults.
			String en_opt_all 					= CUtil.getLangMessage(pageContext, "cmn.opt_all", CIni.getParam("OPT_ALL").asString("전체"));
			String en_opt_sel 					= CUtil.getLangMessage(pageContext, "cmn.opt_sel", CIni.getParam("OPT_SEL").asString("선택"));
			
			// Handler bound to the element with this id; it runs initializedGrid when the grid
			// fires Initialize.
			_sb.append("<script language=javascript for=\"").append(this.id).append("\" event=\"Initialize()\">\r\n");
			_sb.append("initializedGrid(document.").append(this.id).append(", \"").append(row_active_bg).append("\");\r\n");
			_sb.append("</script>\r\n");
	
			try 
		    {
				JspWriter out   = _bc.getEnclosingWriter();
					
				_sb.append(getHeader());
				try
				{
					// A non-validating builder, so no DTD is required.
					_sparser                = new SAXBuilder(false);
					// external entities resolve to nothing
					_sparser.setEntityResolver(new EntityResolver() {
						public InputSource resolveEntity(String publicId, String systemId) {
							return new InputSource(new StringReader(""));
						}
					});
					// The html root lets several top-level tr elements form one document, so the
					// body must be well-formed XML. Only tr children of the root are read, and
					// only td children of each tr.
					_bais                   = new ByteArrayInputStream(("<html>" + _bc.getString() + "</html>").getBytes("UTF-8"));
					Iterator _it            = _sparser.build(_bais).getRootElement().getChildren("tr").iterator();
					Element _el             = null;
					Element _subel          = null;
					
					Iterator _it2           = null;
					String _titlekey        = null;
					
					String _width           = null;
					String _title           = null;
					String _column          = null;
					String _format          = null;
					String _image           = null;
					String _hcheckbox       = null;
					String _groupkey        = null;
					String _groupid         = null;
					String _grouptitle      = null;
					String _fixedId         = null;
					String _img_format		= null;
					String _kind            = null;
					String _align           = null;
					String _editable        = null;
					String _level           = null;
					String _maxlength       = null;
					String _hidden          = null;
					String _merge           = null;
					String _required        = null;
					String _numFormat       = null;
					String _queryid         = null;
					String _brcode          = null;
					String _code            = null;
					String _codename        = null;
					String _option          = null;
					String _optval          = null;
					String _optdsp          = null;
					String _image_name      = null;
					int _cnt                = 0;
					int _j                  = 0;
					
					StringBuffer _columnBuf = new StringBuffer();
					StringBuffer _cellbuf   = new StringBuffer();
					
					int _i                  = 0;
					String[] _events        = null;
					
					String _value = null;
					// Default result column names for a combo's value and text. They are reset for
					// every COMBO column.
					String _key   = "code";
					String _txt   = "codenm";
					String _cache = "";
					
					while(_it.hasNext()) 
					{
						_el             = (Element)_it.next();
						// The event attribute is upper-cased and split on commas, so "o,c" gives
						// ["O","C"]. There is no trimming: "O, C" yields " C", which matches no
						// letter. Letters with no mapping below are ignored.
						_events         = CUtil.nvlNequal(_el.getAttributeValue("event"), "").toUpperCase().split(",");
						_it2            = _el.getChildren("td").iterator();
						// _i counts td elements from 1 within this tr; it is compared with fixed
						// below.
						_i              = 0;
						_fixedId        = null;
						_titlekey       = null;
						// _columnBuf collects column setup calls (formats, combo and image lists,
						// hiding), and _cellbuf collects cell calls (params, alignment, levels,
						// merge, colours). Both are flushed after BoundHeader, in that order.
						_columnBuf.setLength(0);
						_cellbuf.setLength(0);
						
						_sb.append("<script language=\"JavaScript\">\r\n");
						_sb.append("function setHeader_").append(this.id).append("(id){\r\n");
	                    _sb.append("var htTmp = new Hashtable();\r\n");
	                    _sb.append("var obj = document.all[id];\r\n");
	
						if (tree) {
							_sb.append("setTreeProperty").append(this.stylegb).append("(obj);\r\n");
						}
						else {
							_sb.append("setProperty").append(this.stylegb).append("(obj);\r\n");
						}
	
						if(no) 
						{
							_sb.append("obj.bRowSelectorVisible = true;\r\n");
							_sb.append("obj.bRowSelectorIndex = true;\r\n");
						}
						else 
						{
							_sb.append("obj.bRowSelectorVisible = false;\r\n");
						}
						
	                    String _group = "";
	                    
						// The CRUD column is added before all td columns, with a length of 10 and
						// a width of 35, and is not editable.
						if (crud) 
						{
							String _txt_grd_gubun 		= CUtil.getLangMessage(pageContext, "cmn.grd_gubun", CIni.getParam("GRD_GUBUN").asString("구분")); 
							_sb.append("obj.AddHeader(\"CRUD\", \"" + _txt_grd_gubun + "\", \"t_text\", 10, 35, false);\t\r\n");
						}
						
						if (!title) _sb.append("obj.bHDVisible = false;\t\r\n");
						if (sort != null) _sb.append("obj.strHDClickAction = \"").append(sort).append("\";\t\r\n");
	                    
						if (scrollbar != null) _sb.append("obj.strScrollBars = \"").append(scrollbar).append("\";\t\r\n");
	                    
		                if (!statusbar) _sb.append("obj.bStatusbarVisible = ").append(statusbar).append(";\t\r\n");
	                    
						while(_it2.hasNext()) 
						{
							++_i;
							_subel      = (Element)_it2.next();
							_width      = _subel.getAttributeValue("width");
							_titlekey   = _subel.getAttributeValue("key");
						    // The title attribute is the fallback; when a key is given, the
						    // message for that key replaces it.
						    _title      = CUtil.nvl(_subel.getAttributeValue("title"), "");
							
							if (_titlekey != null) {
								_title 	= CUtil.getLangMessage(pageContext, _titlekey, _title);
							}
						    _column     = CUtil.nvl(_subel.getAttributeValue("column"));			
						    CUtil.nvl(_subel.getAttributeValue("sortable"));
						    _format 	= CUtil.nvl(_subel.getAttributeValue("format"));
						    _image      = CUtil.nvl(_subel.getAttributeValue("image"));
						    _hcheckbox  = CUtil.nvl(_subel.getAttributeValue("hcheckbox"));
						    _groupkey 	= CUtil.nvl(_subel.getAttributeValue("groupkey"));
						    _groupid    = CUtil.nvl(_subel.getAttributeValue("groupid"));
						    _grouptitle = CUtil.nvl(_subel.getAttributeValue("grouptitle"));
							
							if (_groupkey != null) {
								_grouptitle 	= CUtil.getLangMessage(pageContext, _groupkey, _grouptitle);
							}
	
						    // Every column starts as t_text; the format chain below may change the
						    // kind.
						    _kind       = "t_text";
						    _align      = CUtil.nvl(_subel.getAttributeValue("align"));
						    _editable   = CUtil.nvl(_subel.getAttributeValue("editable"), "false");
						    _level      = CUtil.nvl(_subel.getAttributeValue("level"), "0");
						    // The default "-1" is passed into AddHeader. For NUMBER, the digits
						    // after a dot set the decimal places.
						    _maxlength  = CUtil.nvl(_subel.getAttributeValue("maxlength"), "-1");
						    _hidden     = CUtil.nvl(_subel.getAttributeValue("hidden"));
						    _merge      = CUtil.nvl(_subel.getAttributeValue("merge"));
						    _required   = CUtil.nvl(_subel.getAttributeValue("required"));
							
							String func = CUtil.nvl(_subel.getAttributeValue("func"));
						    _img_format = CUtil.nvl(_subel.getAttributeValue("imgformat"));
							
							if (_format.equals("DATE"))
							{
								_kind   = "t_date";
								_columnBuf.append("obj.SetDateFormat('").append(_column).append("','yyyy-MM-dd');\r\n");
							}
							else if (_format.equals("CHECKBOX"))
							{
								_kind   = "t_checkbox";
								if (_hcheckbox.equals("true")) _columnBuf.append("obj.SetColHDCheckBoxVisible('").append(_column).append("', true);\r\n");
							}
							else if (_format.equals("MONEY"))
							{
								_kind       = "t_number";
								_columnBuf.append("obj.SetNumberFormat('").append(_column).append("','#,###');\r\n");
							}
							else if (_format.equals("NUMBER"))
							{
								_kind       = "t_number";
								// For example, maxlength "10.3" gives _cnt = 3 and the format
								// "#,###." + "##" + "0" = "#,###.##0". For "5", or ".2" (dot at
								// index 0), '###' is used. Non-numeric digits after the dot make
								// parseInt throw, which surfaces as a JspException.
								if (_maxlength.indexOf(".") > 0) 
								{
									_cnt = Integer.parseInt(_maxlength.substring(_maxlength.indexOf(".") + 1));
									_numFormat = "#,###.";
									for(_j = 0; _j < _cnt - 1; ++_j) {
										_numFormat += "#";
									}
									_numFormat += "0";
									_columnBuf.append("obj.SetNumberFormat('").append(_column).append("','" + _numFormat + "');\r\n");
								}
								else {
									_columnBuf.append("obj.SetNumberFormat('").append(_column).append("','###');\r\n");
								}
							}
							else if(_format.equals("FLOAT"))
							{
								_kind       = "t_number";
								_columnBuf.append("obj.SetNumberFormat('").append(_column).append("','#,###.00');\r\n");
							}
							else if(_format.equals("COMBO"))
							{
								_kind   = "t_combo";
								
								_queryid = CUtil.nvl(_subel.getAttributeValue("queryid"));
								_brcode  = CUtil.nvl(_subel.getAttributeValue("brcode"));
								_code    = CUtil.nvl(_subel.getAttributeValue("code"));
								_codename= CUtil.nvl(_subel.getAttributeValue("codename"));
								// With the default "-1" the switch takes its default branch, which
								// gives an empty label and value. A non-numeric option throws
								// NumberFormatException.
								_option  = CUtil.nvl(_subel.getAttributeValue("option"), "-1");
								
								_value = null;
								_key   = "code";
								_txt   = "codenm";
								_cache = "";
								
								switch (Integer.parseInt(_option)) 
						        {
						          case 0:
						            _optval = "";
						            _optdsp = "";
						            break;
						          case 1:
						            _optval = "00";
						            _optdsp = en_opt_all;
						            break;
						          case 2:
						            _optval = "00";
						            _optdsp = "== " + en_opt_sel + " ==";
						            break;
						          case 3:
						            _optval = "%";
						            _optdsp = en_opt_all;
						            break;
						          case 4:
						            _optval = "";
						            _optdsp = "== " + en_opt_sel + " ==";
						            break;
						          case 6:
						        	_optval = "0";
						            _optdsp = "== " + en_opt_sel + " ==";
						            break;
						          case 10:
						            _optval = "";
						            _optdsp = en_opt_all;
						            break;
						          default:
						            _optval = "";
						            _optdsp = "";
						        } 
					        
								// The leading entry, such as "all" or "== select ==", is added
								// before the query rows, so it appears first in the list.
								if (_optval != null && _optdsp != null) 
								{
									_columnBuf.append("obj.AddComboListValue('").append(_column).append("','")
									.append(_optdsp).append("','").append(_optval).append("');\r\n");
								}
								
								// A non-empty brcode is passed to the query as its value; code and
								// codename rename the result columns used for the value and the
								// text.
								if(!_brcode.equals("")) _value = _brcode;
								if(!_code.equals("")) _key = _code;
								if(!_codename.equals("")) _txt = _codename;
								
								String sql = "";
								// Without a queryid, query COM000001 is used with @subsql replaced
								// by a space. Caching can be turned on only in this branch.
								if (_queryid.equals("")) 
								{
									if ( memory_cache.equals("on")) _cache = "on";
									sql = (String)CXmlParser.getQuery("COM000001", "query-statement");
									sql = CUtil.replace(sql, "@subsql", " ");
								}
								else 
								{
	                                sql = (String)CXmlParser.getQuery(_queryid, "query-statement"); 
								}
								
								ComCode command = new ComCode();
								command.setSQL(sql);
								command.setQueryId(_queryid);
								if(_value!=null)
									command.setValue(_value);
								command.setCache(_cache);
								
								// Each result row adds one combo entry, with the _txt column as
								// the label and the _key column as the value.
								IDataSet rset = command.command();
								
								while(rset.next()) 
							    {
									_columnBuf.append("obj.AddComboListValue('").append(_column).append("','")
										.append(rset.getParam(_txt).asString()).append("','")
										.append(rset.getParam(_key).asString()).append("');\r\n");
							    }
							}
							else if (_format.equals("IMAGE"))
							{
								_kind     = "t_imagetext";
								// The image attribute is a comma-separated list. Each name is
								// looked up as a param with itself as the default, and each gets
								// one AddImageList call.
								_strs     = _image.split(",");
								
								for(_j = 0; _j < _strs.length; ++_j) 
								{
									_image_name = CIni.getParam(_strs[_j]).asString(_strs[_j]);
									_columnBuf.append("obj.AddImageList('").append(_column).append("', '").append(scriptPath).append("/images/").append(_image_name).append("');\r\n");
								}
	
									if (!_img_format.equals("")) {
										_cellbuf.append("obj.SetParam('").append(_column).append("_format','" + _img_format + "'); \r\n");
									}
							}
							else if (_format.equals("TREE"))
							{
								_kind     = "t_imagetext";
								_columnBuf.append("obj.SetTreeMode('").append(_column).append("', '*', ',');\r\n");
								_strs     = _image.split(",");
								
								for(_j = 0; _j < _strs.length; ++_j) 
								{
									_image_name = CIni.getParam(_strs[_j]).asString(_strs[_j]);
									_columnBuf.append("obj.AddImageList('").append(_column).append("', '").append(scriptPath).append("/images/").append(_image_name).append("');\r\n");
								}
	
									// The action attribute is inserted unquoted, so it acts as a
									// JavaScript expression. A missing attribute appends the text
									// "null".
									_cellbuf.append("obj.SetTreeClickAction(").append(_subel.getAttributeValue("action")).append("); \r\n");
	
							}
							else if (!_format.equals(""))
							{
									_cellbuf.append("obj.SetParam('").append(_column).append("_format','" + _format + "'); \r\n");
							}
	
					            // Width is written without quotes; when the width attribute is
					            // absent, StringBuffer writes "null" in its place.
					            _sb.append("obj.AddHeader(\"").append(_column).append("\", \"")
					                .append(_title).append("\", \"")
					                .append(_kind).append("\", ")
					                .append(_maxlength).append(", ")
					                .append(_width).append(", ")
					                .append(_editable).append(");\r\n");
	
								// AddGroup is written only when groupid differs from the previous
								// grouped column's. Groupids G, G, H, G therefore give AddGroup
								// for G, then H, then G again, and each column is appended to its
								// group.
								if (!_groupid.equals("") ) {
									if(!_group.equals(_groupid)) _sb.append("obj.AddGroup(\"").append(_groupid).append("\", \"").append(_grouptitle).append("\");\r\n");
									_group = _groupid;
					            	_sb.append("obj.AppendHeader(\"").append(_groupid).append("\", \"").append(_column).append("\");\r\n");
								}
								
								// _i starts at 1, so fixed="0" never matches. When several tr
								// elements exist, _fixedId is reset for each one.
								if(fixed.equals(String.valueOf(_i))) _fixedId = _column;
								
								if(!"".equals(_align))
								{
									// IMAGE columns also center the image part, while the align
									// value applies to the cell text.
									if (_format.equals("IMAGE"))
									{
										_cellbuf.append("obj.SetImagetextAlign (\"").append(_column).append("\", \"").append("center").append("\");\r\n");
										_cellbuf.append("obj.SetColCellAlign (\"").append(_column).append("\", \"").append(_align).append("\");\r\n");
									}
									else
										_cellbuf.append("obj.SetColCellAlign (\"").append(_column).append("\", \"").append(_align).append("\");\r\n");
								}
	                            
								// Column levels are written only when the tag-level level is not
								// "0", even when a td has its own level.
								if(!level.equals("0")) {
									_cellbuf.append("obj.SetColLevel('").append(_column).append("', ").append(_level).append("); \r\n");
								}
								
								if(_hidden.equals("true")) 
								{
									_columnBuf.append("obj.SetColHide('").append(_column).append("', true);\r\n");
								}
								
								if(_merge.equals("true"))
								{
									_cellbuf.append("obj.SetColCellMerge('").append(_column).append("', true);\r\n");
								}
								 // Checkbox columns get no background colour. required wins over
								 // editable when both are "true".
								 if (!_format.equals("CHECKBOX"))
			                     {
			                          if (_required.equals("true")) {
			                              _cellbuf.append("obj.SetColCellBgColor('").append(_column).append("', '").append(required_color).append("');\r\n");
			                          } else if (_editable.equals("true")) {
			                              _cellbuf.append("obj.SetColCellBgColor('").append(_column).append("', '").append(editable_color).append("');\r\n");
			                          } 
			                     }
			                     
			                     // These entries reach htGridOpt only when summary is true and at
			                     // least one column has a func.
			                     if(!func.equals("")) _sb.append("htTmp.put('" + _column + "', new Array('" + func + "','" + _format + "'));\r\n");
						}
	
						   // BoundHeader follows all AddHeader calls. CRUD mode, column fixing,
						   // header levels, line count and both buffers are applied after it.
						   _sb.append("obj.BoundHeader();\r\n");
						   _sb.append("obj.SetParam(\"tree\", \"").append(tree).append("\");\r\n");
	
						if (crud) {
							// The CRUD state labels come from the GRD_ADD, GRD_UPD and GRD_DEL
							// params, with built-in defaults.
							_sb.append("obj.SetCRUDMode(\"CRUD\", \"" + CIni.getParam("GRD_ADD").asString("생성") + "\", \"" + CIni.getParam("GRD_UPD").asString("수정") + "\", \"" + CIni.getParam("GRD_DEL").asString("삭제") + "\");\t\r\n");				
						}
						if (_fixedId != null) {
							_sb.append("obj.SetColFix('").append(_fixedId).append("') ;\r\n");
						}
	
		                if(!level.equals("0")) {
		                    _sb.append("obj.SetHDLevel(").append(level).append(");\t\r\n");
		                }
		
	
						if (!linesize.equals("0")) {
	                       		_sb.append("obj.nHDLines=").append(linesize).append(";\t\r\n");
	                    }
	
						_sb.append(_columnBuf);
						_sb.append(_cellbuf);
						if (summary) _sb.append("if (htTmp.size()>0) htGridOpt.put('").append(this.id).append("', htTmp);\r\n");
						_sb.append("}\r\n");
	
						// The event array is registered under the grid id in htGrid. Letters map
						// to events: O CellClick, A RowActivate, R CellRClick, C ChangeCell, D
						// CellDblClick, S ChangeCombo, B CellClickCellDblClick, L RowScroll, H
						// HeaderClick.
						_sb.append("var aEvent = new Array();\r\n");
						_sb.append("var iEvent = 0;\r\n");
						if (_events != null)
						{
							for (_i=0; _i < _events.length; ++_i)
							{
								if ("O".equals(_events[_i])) {
									_sb.append("aEvent[iEvent++] = 'CellClick';\r\n");
								}
								else if ("A".equals(_events[_i])) {
									_sb.append("aEvent[iEvent++] = 'RowActivate';\r\n");
								}
								else if ("R".equals(_events[_i])) {
									_sb.append("aEvent[iEvent++] = 'CellRClick';\r\n");
								}
								else if ("C".equals(_events[_i])) {
									_sb.append("aEvent[iEvent++] = 'ChangeCell';\r\n");
								}
								else if ("D".equals(_events[_i])) {
									_sb.append("aEvent[iEvent++] = 'CellDblClick';\r\n");
								}
								else if ("S".equals(_events[_i])) {
									_sb.append("aEvent[iEvent++] = 'ChangeCombo';\r\n"); 
	                            }
								else if ("B".equals(_events[_i])) {
									 _sb.append("aEvent[iEvent++] = 'CellClickCellDblClick';\r\n"); 
	                            }
								else if ("L".equals(_events[_i])){
	                                 _sb.append("aEvent[iEvent++] = 'RowScroll'; \r\n");
	                            }
								else if ("H".equals(_events[_i])) {
									_sb.append("aEvent[iEvent++] = 'HeaderClick'; \r\n");
	                            } 
							}
						}
						
						// Tree grids always register TreeNodeClick, whatever the event attribute
						// says.
						if ( tree ) {
							_sb.append("aEvent[iEvent++] = 'TreeNodeClick';\r\n");
						}
						
						_sb.append("htGrid.put('").append(this.id).append("', aEvent);\r\n");
						
						_sb.append("</script>\r\n");
						
						// GRD_EVENT defaults to "Y"; any other value leaves out the EndQuery and
						// ErrorQuery handlers for this grid.
						if (CIni.getParam("GRD_EVENT").asString("Y").equals("Y")) 
						{
							_sb.append("<script language='javascript' for='").append(this.id).append("' event='EndQuery()'>\r\n");
							_sb.append("EndQuery('").append(this.id).append("')\r\n");
							_sb.append("</script>\r\n");
							
							_sb.append("<script language=javascript for='").append(this.id).append("' event='ErrorQuery(strSource, nCode, strMessage, strDescription)'>\r\n");
							_sb.append("ErrorQuery('").append(this.id).append("',strSource, nCode, strMessage, strDescription)\r\n");
							_sb.append("</script>\r\n");
						}
					}
				} 
				catch (Exception e) {
					// A parse or query failure reaches the page as a JspException, printed by the
					// catch below; nothing of the script is written.
					throw new JspException(e);
				}
				// All output is built in _sb and written in one println, so the page receives
				// either the whole script or none of it.
				out.println(_sb.toString());

				// Tag Attribute 초기화
				this.width 			= "0";
				// The container may reuse tag instances, so attributes go back to their defaults
				// here. This is skipped if the parse, a query or writing throws.
				this.height			= "0";
				// id is reset as well. linesize is not among the reset fields, so it keeps its
				// last value.
				this.id 			= null;
				this.summary 		= false;
				this.average 		= false;
				this.no 			= false;
				this.title 			= true;
				this.fixed 			= "0";
				this.crud 			= false;
				this.level 			= "0";
				this.tree 			= false;
				this.sort 			= null;
				this.row_active_bg 	= true;
				this.stylegb 		= "";
				this.scrollbar 		= null;
				this.statusbar 		= true;
			} 
		    catch (Exception e) {
		        // Failures, of the parse and queries as well as of writing to the page, are
		        // rethrown as JspException.
		        e.printStackTrace();
				throw new JspException(e);
			}

		    // SKIP_BODY stops the body from being evaluated again, so the grid script is produced
		    // once per tag.
		    return SKIP_BODY;
		}
		
}
