/*
 * Renders a result dataset and its request parameters as an XML document of nested datasets, or as
 * a bare error document. Each builder follows the same path: copy the dataset's error state into
 * an error block, echo the non-control request parameters, then look up each nested dataset named
 * by the outer dataset's columns and write its rows, with per-dataset options taken by position
 * from comma-separated control parameters. getXml and getSbXml write rows as paged recordsets, and
 * getSbXml also translates chosen columns through message keys. getElvoLioXml writes the grid
 * first and then, unless switched off, one element per column with joined values, while
 * getSimpleXml writes pipe-delimited rows. When a dataset's grid flag is "1", its rows are also
 * fed into a GridData from the caller's table, which is serialized as CDATA.
 */
package elvolio.jpattern.xmlhandler;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.jsp.PageContext;

import elvolio.jaf.common.CIni;
import elvolio.jaf.common.CParamSet;
import elvolio.jaf.common.CUtil;
import elvolio.jaf.common.ILogger;
import elvolio.jaf.database.IDataSet;
import elvolio.jaf.lang.CHashtable;
import elvolio.jpattern.common.actionform.ComActionForm;
import elvolio.jpattern.common.util.ElvoLioGridData;

import xlib.cmc.GridData;
import xlib.cmc.GridHeader;

/**
 * DataSet을 XML로 표현하기 위한 각각의 Class를 취합하여 주는 Class
 */
public class CXmlDataSet implements ILogger
{

	/**
	 * Private, so the class is never instantiated and is used only through its static methods.
	 */
	private CXmlDataSet()
	{
	}

	/**
	 * Escapes the five XML special characters so text can sit inside a quoted attribute, whether
	 * double or single quotes are used; null passes through as null. The ampersand is replaced
	 * first, because replacing it later would turn the entities just produced into "&amp;lt;" and
	 * the like. Example: a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
	 */
	public static String escapeAttr(String s)
	{
		if (s == null) {
			return s;
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * Makes text safe to place inside a CDATA section by splitting every "]]>" across two
	 * sections: the first section ends after "]]" and a new one begins with ">". Example: "x]]>y"
	 * becomes "x]]]]><![CDATA[>y", which a parser reads back as "x]]>y". Null is returned
	 * unchanged.
	 */
	public static String escapeCdata(String s)
	{
		if (s == null) {
			return s;
		}
		return s.replace("]]>", "]]]]><![CDATA[>");
	}

	/**
	 * XML데이터를 String으로 리턴
	 * 
	 * @param comaction
	 * @return String
	 * @throws Exception
	 */
	public static String getXml(ComActionForm comaction) throws Exception
	{
		// Takes the parameter set and dataset from the form and delegates to the two-argument
		// getXml; any failure is rethrown wrapped in a plain Exception.
		try {
			return getXml(comaction.getParamset(), comaction.getDataset());
		} catch (Exception e) {
			throw new Exception(e);
		}
	}

	/**
	 * XML데이터를 String으로 리턴
	 * 
	 * @param paramset
	 * @param dataset
	 * @return String
	 * @throws Exception
	 */
	public static String getXml(CParamSet paramset, IDataSet dataset) throws Exception
	{
		// Passes no grid table and no page context, so the grid lookup below finds nothing and no
		// grid data is written.
		return getXml(paramset, dataset, null, null);

	}

	/**
	 * XML데이터를 String으로 리턴
	 * 
	 * @param paramset
	 * @param dataset
	 * @return String
	 * @throws Exception
	 */
	public static String getXml(CParamSet paramset, IDataSet dataset, Hashtable gridtable, PageContext pageContext) throws Exception
	{
		ILogger cmnlogger = null;
		ILogger gridlogger = null;
		// Holds the dataset's error fields; it stays empty on success, and whether it has an
		// "error" entry later decides if any data is written at all.
		CHashtable error = new CHashtable();

		StringBuffer sbResult = new StringBuffer();

		try {
			// When the dataset reports an error, its code, class, exception and comma-converted
			// message are recorded, and the document then carries only the error block.
			if (dataset.isError()) {
				error.put("error", "true");
				error.put("errorcode", dataset.getErrorCode() + "");
				error.put("errorclass", dataset.getErrorClass());
				error.put("errortype", dataset.getErrorException());
				error.put("errormsg", CUtil.convertComma(dataset.getErrorMessage()));
			}

			// The declared encoding is taken from the CHARSET setting, falling back to euc-kr when
			// it is not set.
			sbResult.append("<?xml version='1.0' encoding='").append(CIni.getParam("CHARSET").asString("euc-kr")).append("' ?>").append("\n").append("<datasets>").append("\n");

			// The error block is written in every case. Error is "false" when nothing was
			// recorded; the other lookups then return null, which StringBuffer writes as the text
			// null.
			sbResult.append("\t<error>").append(CUtil.nvl((String) error.get("error"), "false")).append("</error>").append("\n").append("\t<error-code>").append(error.get("errorcode")).append("</error-code>").append("\n").append("\t<error-class>").append(error.get("errorclass")).append("</error-class>").append("\n").append("\t<error-type>").append(error.get("errortype")).append("</error-type>").append("\n").append("\t<error-message><![CDATA[").append(error.get("errormsg")).append("]]></error-message>").append("\n");
			if (error.get("error") == null) {

				// Advances the outer dataset once before its column names are read; those names
				// are the ids of the nested datasets written below.
				dataset.next();

				String[] sColumns = dataset.getColumnName();
				// These control parameters hold comma-separated lists matched to nested datasets
				// by position, so entry i applies to the i-th dataset. Example: _PAGE_ROW "10,,5"
				// gives page sizes 10, the dataset's row count, and 5 for three datasets, because
				// an empty entry falls back to the row count.
				String[] sRecrows = paramset.getParam("_REC_ROW").asString("").split(",");
				// Service types are escaped before splitting because each entry goes straight into
				// the svctype attribute.
				String[] sSvcTypes = escapeAttr(paramset.getParam("_SERVICE_TYPE").asString("SQLSERVICE")).split(",");
				String[] sPagerows = paramset.getParam("_PAGE_ROW").asString("").split(",");
				String[] sWisegrids = paramset.getParam("_WISEGRID").asString("").split(",");
				String sAsync = escapeAttr(paramset.getParam("_ASYNC").asString(""));
				String sDatasetMode = escapeAttr(paramset.getParam("_DATASET_MODE").asString(""));
				String sActionPage = escapeAttr(paramset.getParam("_ACTIONPAGE").asString(""));
				// _PAGE numbers the first page element and fills curpage, and _START_ROW numbers
				// the first recordset; both default to 1.
				int iPage = paramset.getParam("_PAGE").asInt(1);
				int iStartRow = paramset.getParam("_START_ROW").asInt(1);

				int iRecrow, iPagerow, iMycurrentpage, iStartrow;
				String sSvcType, sWisegrid;

				Enumeration enu = paramset.toProperties().propertyNames();
				String sKey = "";

				sbResult.append("\t<params>\n");
				while (enu.hasMoreElements()) {
					sKey = (String) enu.nextElement();
					// The ten control keys listed here are left out of the params block. Every
					// other parameter, including _WISEGRID, _DATASET_MODE and _PAGEINGTYPE, is
					// echoed with its key escaped for the attribute and its value escaped for
					// CDATA.
					if (!sKey.equals("_REC_ROW") && !sKey.equals("_SERVICE_TYPE") && !sKey.equals("_PAGE_ROW") && !sKey.equals("_SERVICE_ID") && !sKey.equals("_FORWARD_ID") && !sKey.equals("_START_ROW") && !sKey.equals("_ACTIONPAGE") && !sKey.equals("_ENC") && !sKey.equals("_PAGE") && !sKey.equals("_ASYNC")) {
						sbResult.append("\t\t<param key=\"").append(escapeAttr(sKey)).append("\">").append("<![CDATA[").append(escapeCdata(paramset.getParam(sKey).asString(""))).append("]]>").append("</param>\n");
					}
				}
				sbResult.append("\t</params>\n");

				for (int i = 0; i < sColumns.length; i++) {

					// Each column name of the outer dataset is a key for one nested dataset, whose
					// rows form one dataset element.
					IDataSet pset = dataset.getFindDataSet(sColumns[i]);

					// getMaxRowCount bounds every row loop below, while getRowCount is reported
					// separately as totalrowcount and as the grid total.
					int iMaxrow = pset.getMaxRowCount();
					// Per-dataset settings start from defaults: record and page sizes equal the
					// row count, and service type and grid flag take the first list entry. A
					// non-numeric entry in _REC_ROW or _PAGE_ROW makes parseInt throw, which ends
					// the whole call.
					iRecrow = iMaxrow;
					iPagerow = iMaxrow;
					iMycurrentpage = iPage;
					iStartrow = iStartRow;
					sSvcType = sSvcTypes[0];
					sWisegrid = sWisegrids[0];

					// String.split drops trailing empty entries, so a list shorter than the number
					// of datasets leaves the later datasets on their defaults. Example: "10,"
					// splits to one entry, so the second dataset pages by its own row count.
					if (sRecrows.length - 1 >= i) {
						if (sRecrows[i].length() > 0) {
							iRecrow = Integer.parseInt(sRecrows[i]);
						}
					}

					// A missing service type or grid flag repeats the first entry rather than
					// taking a fixed default.
					if (sSvcTypes.length - 1 >= i) {
						sSvcType = sSvcTypes[i];
					}

					if (sPagerows.length - 1 >= i) {
						if (sPagerows[i].length() > 0) {
							iPagerow = Integer.parseInt(sPagerows[i]);
						}
					}

					if (sWisegrids.length - 1 >= i) {
						sWisegrid = sWisegrids[i];
					}

					// curpage reports the requested _PAGE, not the running page counter, and
					// recrow is only reported here and has no effect on paging.
					sbResult.append("\t<dataset id=\"").append(sColumns[i]).append("\"").append(" totalrowcount=\"").append(pset.getRowCount()).append("\"").append(" recrow=\"").append(iRecrow).append("\"").append(" pagerow=\"").append(iPagerow).append("\"").append(" async=\"").append(sAsync).append("\"").append(" actionpage=\"").append(sActionPage).append("\"").append(" maxcount=\"").append(iMaxrow).append("\"").append(" viewtype=\"").append(pset.getViewType()).append("\"").append(" curpage=\"").append(iPage).append("\"").append(" svctype=\"").append(sSvcType).append("\"").append(" datasetmode=\"").append(sDatasetMode).append("\"").append(" msgcode=\"").append(pset.getMsgCode()).append("\"").append(" message=\"").append(pset.getMessage()).append("\">").append("\n");
					String[] sPColumns = pset.getColumnName();
					int cnt = 0;
					// cnt counts the page elements opened so far. A page opens when row equals
					// iPagerow*cnt and closes when the next row would open another page, or on the
					// last row. Example: 5 rows, page size 2 and _PAGE 3 give page-3 with rows 0
					// and 1, page-4 with rows 2 and 3, and page-5 with row 4. Zero rows write no
					// page element, and a page size of 0 puts all rows in one page.
					for (int row = 0; row < iMaxrow; row++) {
						pset.next();

						if ((iPagerow * cnt) == row) {
							sbResult.append("\t\t<page-").append(iMycurrentpage).append(">").append("\n");
							cnt++;
						}

						// Record numbers continue across pages from _START_ROW, so with _START_ROW
						// 1 they run 1 to 5 in the example above.
						sbResult.append("\t\t\t<recordset row=\"").append(iStartrow++).append("\">").append("\n");
						for (int col = 0; col < sPColumns.length; col++) {
							String sCol = sPColumns[col];
							// Each column becomes an element named after it, with its value in
							// CDATA and an empty string when the value is missing.
							sbResult.append("\t\t\t\t<").append(sCol).append("><![CDATA[").append(pset.getParam(sCol).asString("")).append("]]></").append(sCol).append(">").append("\n");

						}

						// For CODE datasets, the first recordset also carries the whole list as
						// option markup, built from the values at column indexes 1 and 2 of every
						// row. The scan advances the cursor through all rows, so move(1) puts it
						// back on the first record before the outer loop's next call continues
						// with the second.
						if (pset.getViewType().equals("CODE") && row == 0) {
							String sTemp = "";
							for (int limit = 0; limit < iMaxrow; limit++) {
								sTemp += "<option value=" + pset.getParam(1).asString("") + ">" + pset.getParam(2).asString("") + "</option>";
								pset.next();
							}
							pset.move(1);
							sbResult.append("\t\t\t\t<code_desc><![CDATA[").append(sTemp).append("]]></code_desc>").append("\n");
						}
						sbResult.append("\t\t\t</recordset>").append("\n");

						// This is tested after the recordset is written, so a page closes right
						// after its last record. The page number is incremented here so the next
						// page opens with the following number.
						if ((iPagerow * cnt) == row + 1 || (row + 1) == iMaxrow) {
							sbResult.append("\t\t</page-").append(iMycurrentpage++).append(">").append("\n");
						}
					}

					// Grid output happens only when this dataset's grid flag is "1" and the
					// caller's table holds a GridData under the dataset id; otherwise nothing
					// grid-related is written.
					if (sWisegrids != null && sWisegrids.length > 0 && "1".equals(sWisegrid)) {
						GridData gd = null;

						if (gridtable != null && gridtable.get(sColumns[i]) != null) {
							gd = (GridData) gridtable.get(sColumns[i]);
						}

						if (gd != null) {
							// The row loop above left the cursor past the rows, so it is rewound
							// before the rows are read again for the grid.
							pset.first();
							GridHeader[] gh = gd.getHeaders();

							// An empty dataset gets a localized "no data" message, with the Korean
							// text as fallback, and status "true" instead of values.
							if(iMaxrow == 0){
								gd.setMessage(CUtil.getLangMessage(pageContext, "cmn.data_not", "조회된 데이터가 없습니다."));
								gd.setStatus("true");
							}
							for (int grid_i = 0; grid_i < iMaxrow; grid_i++) {
								pset.next();
								for (int cnt2 = 0; cnt2 < gh.length; cnt2++) {
									String headerid = gh[cnt2].getID();

									// The header's data type decides how a cell is added. "L" adds
									// the value as a selected hidden value. "I" adds it with the
									// companion columns id_hidden and id_index, where the index is
									// parsed as an integer and is 0 when missing. Any other type
									// adds the value with an empty second argument.
									if (gh[cnt2].getDataType().equals("L")) {
										gd.getHeader(headerid).addSelectedHiddenValue(pset.getParam(headerid).asString(""));
									} else if (gh[cnt2].getDataType().equals("I")) {
										gd.getHeader(headerid).addValue(pset.getParam(headerid).asString(""), pset.getParam(headerid + "_hidden").asString(""), Integer.parseInt(pset.getParam(headerid + "_index").asString("0")));
									} else {
										gd.getHeader(headerid).addValue(pset.getParam(headerid).asString(""), "");
									}
								}
							}
							sbResult.append("<griddata><![CDATA[\r\n");
							// The total is the dataset's full row count, which can differ from the
							// number of rows fed into the grid.
							gd.setTotalCount(pset.getRowCount());
							// _PAGEINGTYPE "N" passes the request's navigatevalue through, with 0
							// as default. "P" appends ",0" to the raw _PAGE_ROW text, for example
							// "20,0" when it is unset, and "10,5,0" for a list "10,5". Any other
							// type leaves the navigate value as it is.
							if (paramset.getParam("_PAGEINGTYPE").asString().equals("N")) {
								gd.setNavigateValue(paramset.getParam("navigatevalue").asString("0"));

							} else if (paramset.getParam("_PAGEINGTYPE").asString().equals("P")) {
								gd.setNavigateValue(paramset.getParam("_PAGE_ROW").asString("20") + ",0");
							}
							// The serialized grid goes into CDATA with CRLF line ends inside the
							// dataset element, after its page elements.
							sbResult.append(ElvoLioGridData.writeGet(gd));
							sbResult.append("]]></griddata>\r\n");

						}
					}
					sbResult.append("\t</dataset>").append("\n");
				}
			}

			sbResult.append("</datasets>");
			return sbResult.toString();

		} catch (Exception e) {
			// Any failure, including a parse error in a control list, is rethrown wrapped in a
			// plain Exception, and the partly built text is discarded.
			throw new Exception(e);

		}
	}

	/**
	 * XML데이터를 StringBuffer로 리턴
	 * 
	 * @param paramset
	 * @param dataset
	 * @return StringBuffer
	 * @throws Exception
	 */
	public static StringBuffer getSbXml(CParamSet paramset, IDataSet dataset) throws Exception
	{
		// Passes no grid table and no page context, so grid output is skipped and message lookups
		// receive a null page context.
		return getSbXml(paramset, dataset, null, null);

	}

	/**
	 * XML데이터를 StringBuffer로 리턴
	 * 
	 * @param paramset
	 * @param dataset
	 * @return StringBuffer
	 * @throws Exception
	 */
	public static StringBuffer getSbXml(CParamSet paramset, IDataSet dataset, Hashtable gridtable) throws Exception
	{
		// Passes a null page context, so message lookups for translated columns and the no-data
		// text receive null.
		return getSbXml(paramset, dataset, gridtable, null);

	}

	/**
	 * XML데이터를 StringBuffer로 리턴
	 * 
	 * @param paramset
	 * @param dataset
	 * @return StringBuffer
	 * @throws Exception
	 */
	public static StringBuffer getSbXml(CParamSet paramset, IDataSet dataset, Hashtable gridtable, PageContext pageContext) throws Exception
	{
		ILogger cmnlogger = null;
		ILogger gridlogger = null;
		CHashtable error = new CHashtable();

		StringBuffer sbResult = new StringBuffer();

		// _MSG_KEY names columns whose values are treated as message keys, and _MSG_KEY_TYPE gives
		// the lookup type at the same position, so msgKeyTypes needs an entry at every index that
		// msgKeys has. Both are read before the try block, so a failure here is not wrapped.
		String[] msgKeys = CUtil.split(paramset.getParam("_MSG_KEY").asString(""), ",");
		String[] msgKeyTypes = CUtil.split(paramset.getParam("_MSG_KEY_TYPE").asString(""), ",");

		try {
			// Builds the same document as getXml, except that listed columns are translated and
			// the buffer itself is returned.
			if (dataset.isError()) {
				error.put("error", "true");
				error.put("errorcode", dataset.getErrorCode() + "");
				error.put("errorclass", dataset.getErrorClass());
				error.put("errortype", dataset.getErrorException());
				error.put("errormsg", CUtil.convertComma(dataset.getErrorMessage()));
			}

			sbResult.append("<?xml version='1.0' encoding='").append(CIni.getParam("CHARSET").asString("euc-kr")).append("' ?>").append("\n").append("<datasets>").append("\n");

			sbResult.append("\t<error>").append(CUtil.nvl((String) error.get("error"), "false")).append("</error>").append("\n").append("\t<error-code>").append(error.get("errorcode")).append("</error-code>").append("\n").append("\t<error-class>").append(error.get("errorclass")).append("</error-class>").append("\n").append("\t<error-type>").append(error.get("errortype")).append("</error-type>").append("\n").append("\t<error-message><![CDATA[").append(error.get("errormsg")).append("]]></error-message>").append("\n");
			if (error.get("error") == null) {

				dataset.next();

				String[] sColumns = dataset.getColumnName();
				String[] sRecrows = paramset.getParam("_REC_ROW").asString("").split(",");
				String[] sSvcTypes = escapeAttr(paramset.getParam("_SERVICE_TYPE").asString("SQLSERVICE")).split(",");
				String[] sPagerows = paramset.getParam("_PAGE_ROW").asString("").split(",");
				String[] sWisegrids = paramset.getParam("_WISEGRID").asString("").split(",");
				String sAsync = escapeAttr(paramset.getParam("_ASYNC").asString(""));
				String sDatasetMode = escapeAttr(paramset.getParam("_DATASET_MODE").asString(""));
				String sActionPage = escapeAttr(paramset.getParam("_ACTIONPAGE").asString(""));
				int iPage = paramset.getParam("_PAGE").asInt(1);
				int iStartRow = paramset.getParam("_START_ROW").asInt(1);

				int iRecrow, iPagerow, iMycurrentpage, iStartrow;
				String sSvcType, sWisegrid;

				Enumeration enu = paramset.toProperties().propertyNames();
				String sKey = "";

				sbResult.append("\t<params>\n");
				while (enu.hasMoreElements()) {
					sKey = (String) enu.nextElement();
					if (!sKey.equals("_REC_ROW") && !sKey.equals("_SERVICE_TYPE") && !sKey.equals("_PAGE_ROW") && !sKey.equals("_SERVICE_ID") && !sKey.equals("_FORWARD_ID") && !sKey.equals("_START_ROW") && !sKey.equals("_ACTIONPAGE") && !sKey.equals("_ENC") && !sKey.equals("_PAGE") && !sKey.equals("_ASYNC")) {
						sbResult.append("\t\t<param key=\"").append(escapeAttr(sKey)).append("\">").append("<![CDATA[").append(escapeCdata(paramset.getParam(sKey).asString(""))).append("]]>").append("</param>\n");
					}
				}
				sbResult.append("\t</params>\n");

				for (int i = 0; i < sColumns.length; i++) {

					IDataSet pset = dataset.getFindDataSet(sColumns[i]);

					int iMaxrow = pset.getMaxRowCount();
					iRecrow = iMaxrow;
					iPagerow = iMaxrow;
					iMycurrentpage = iPage;
					iStartrow = iStartRow;
					sSvcType = sSvcTypes[0];
					sWisegrid = sWisegrids[0];

					if (sRecrows.length - 1 >= i) {
						if (sRecrows[i].length() > 0) {
							iRecrow = Integer.parseInt(sRecrows[i]);
						}
					}

					if (sSvcTypes.length - 1 >= i) {
						sSvcType = sSvcTypes[i];
					}

					if (sPagerows.length - 1 >= i) {
						if (sPagerows[i].length() > 0) {
							iPagerow = Integer.parseInt(sPagerows[i]);
						}
					}

					if (sWisegrids.length - 1 >= i) {
						sWisegrid = sWisegrids[i];
					}

					sbResult.append("\t<dataset id=\"").append(sColumns[i]).append("\"").append(" totalrowcount=\"").append(pset.getRowCount()).append("\"").append(" recrow=\"").append(iRecrow).append("\"").append(" pagerow=\"").append(iPagerow).append("\"").append(" async=\"").append(sAsync).append("\"").append(" actionpage=\"").append(sActionPage).append("\"").append(" maxcount=\"").append(iMaxrow).append("\"").append(" viewtype=\"").append(pset.getViewType()).append("\"").append(" curpage=\"").append(iPage).append("\"").append(" svctype=\"").append(sSvcType).append("\"").append(" datasetmode=\"").append(sDatasetMode).append("\"").append(" msgcode=\"").append(pset.getMsgCode()).append("\"").append(" message=\"").append(pset.getMessage()).append("\">").append("\n");
					String[] sPColumns = pset.getColumnName();
					int cnt = 0;
					for (int row = 0; row < iMaxrow; row++) {
						pset.next();

						if ((iPagerow * cnt) == row) {
							sbResult.append("\t\t<page-").append(iMycurrentpage).append(">").append("\n");
							cnt++;
						}

						sbResult.append("\t\t\t<recordset row=\"").append(iStartrow++).append("\">").append("\n");
						for (int col = 0; col < sPColumns.length; col++) {
							String sValue = pset.getParam(sPColumns[col]).asString("");
							// A column listed in _MSG_KEY has its value replaced by the message
							// found for it, with the value passed as both key and fallback text.
							// Example: with _MSG_KEY "STATUS" and _MSG_KEY_TYPE "code", a STATUS
							// value X is looked up as key X with type "code" and fallback X.
							if (CUtil.hasStr(msgKeys, sPColumns[col]) > -1) {
								sValue = CUtil.getLangMessage(pageContext, sValue, sValue, msgKeyTypes[CUtil.hasStr(msgKeys, sPColumns[col])]);
							}

							sbResult.append("\t\t\t\t<").append(sPColumns[col]).append("><![CDATA[").append(sValue).append("]]></").append(sPColumns[col]).append(">").append("\n");
						}

						// The CODE option list is built as in getXml, from raw values by index,
						// without translation.
						if (pset.getViewType().equals("CODE") && row == 0) {
							String sTemp = "";
							for (int limit = 0; limit < iMaxrow; limit++) {
								sTemp += "<option value=" + pset.getParam(1).asString("") + ">" + pset.getParam(2).asString("") + "</option>";
								pset.next();
							}
							pset.move(1);
							sbResult.append("\t\t\t\t<code_desc><![CDATA[").append(sTemp).append("]]></code_desc>").append("\n");
						}
						sbResult.append("\t\t\t</recordset>").append("\n");

						if ((iPagerow * cnt) == row + 1 || (row + 1) == iMaxrow) {
							sbResult.append("\t\t</page-").append(iMycurrentpage++).append(">").append("\n");
						}
					}

					if (sWisegrids != null && sWisegrids.length > 0 && "1".equals(sWisegrid)) {
						GridData gd = null;
						if (gridtable != null && gridtable.get(sColumns[i]) != null) {
							gd = (GridData) gridtable.get(sColumns[i]);
						}

						if (gd != null) {
							// Rewinds the cursor, which the row loop left past the rows, so the
							// grid loop reads them again from the first.
							pset.first();
							GridHeader[] gh = gd.getHeaders();

							if(iMaxrow == 0){
								gd.setMessage(CUtil.getLangMessage(pageContext, "cmn.data_not", "조회된 데이터가 없습니다."));
								gd.setStatus("true");
							}

							for (int grid_i = 0; grid_i < iMaxrow; grid_i++) {
								pset.next();
								for (int cnt2 = 0; cnt2 < gh.length; cnt2++) {
									String headerid = gh[cnt2].getID();

									if (gh[cnt2].getDataType().equals("L")) {
										gd.getHeader(headerid).addSelectedHiddenValue(pset.getParam(headerid).asString(""));
									} else if (gh[cnt2].getDataType().equals("I")) {
										String value = pset.getParam(headerid).asString("");
										if (CUtil.hasStr(msgKeys, headerid) > -1) {
											value = CUtil.getLangMessage(pageContext, value, value, msgKeyTypes[CUtil.hasStr(msgKeys, headerid)]);
										}

										gd.getHeader(headerid).addValue(value, pset.getParam(headerid + "_hidden").asString(""), Integer.parseInt(pset.getParam(headerid + "_index").asString("0")));

									} else {
										String value = pset.getParam(headerid).asString("");
										if (CUtil.hasStr(msgKeys, headerid) > -1) {
											value = CUtil.getLangMessage(pageContext, value, value, msgKeyTypes[CUtil.hasStr(msgKeys, headerid)]);
										}

										gd.getHeader(headerid).addValue(value, "");
									}
								}
							}
							sbResult.append("<griddata><![CDATA[\r\n");
							gd.setTotalCount(pset.getRowCount());
							// Navigate value is set as in getXml: "N" passes navigatevalue through
							// and "P" appends ",0" to the raw _PAGE_ROW text.
							if (paramset.getParam("_PAGEINGTYPE").asString().equals("N")) {
								gd.setNavigateValue(paramset.getParam("navigatevalue").asString("0"));

							} else if (paramset.getParam("_PAGEINGTYPE").asString().equals("P")) {
								gd.setNavigateValue(paramset.getParam("_PAGE_ROW").asString("20") + ",0");
							}
							sbResult.append(ElvoLioGridData.writeGet(gd));
							sbResult.append("]]></griddata>\r\n");

						}
					}
					sbResult.append("\t</dataset>").append("\n");
				}
			}

			sbResult.append("</datasets>");
			return sbResult;

		} catch (Exception e) {
			// Failures inside the try are rethrown wrapped in a plain Exception.
			throw new Exception(e);

		}
	}

	/**
	 * XML데이터를 StringBuffer로 리턴
	 * 
	 * @param paramset
	 * @param dataset
	 * @return StringBuffer
	 * @throws Exception
	 */
	public static StringBuffer getElvoLioXml(CParamSet paramset, IDataSet dataset) throws Exception
	{
		// Passes no grid table and no page context, so a dataset flagged as a grid gets a "grid
		// not found" body.
		return getElvoLioXml(paramset, dataset, null, null);

	}

	/**
	 * XML데이터를 StringBuffer로 리턴
	 * 
	 * @param paramset
	 * @param dataset
	 * @return StringBuffer
	 * @throws Exception
	 */
	public static StringBuffer getElvoLioXml(CParamSet paramset, IDataSet dataset, Hashtable gridtable) throws Exception
	{
		// Passes a null page context to the error message conversion and to message lookups.
		return getElvoLioXml(paramset, dataset, gridtable, null);
	}

	/**
	 * XML데이터를 StringBuffer로 리턴
	 * 
	 * @param paramset
	 * @param dataset
	 * @return StringBuffer
	 * @throws Exception
	 */
	public static StringBuffer getElvoLioXml(CParamSet paramset, IDataSet dataset, Hashtable gridtable, PageContext pageContext) throws Exception
	{
		ILogger cmnlogger = null;
		ILogger gridlogger = null;
		CHashtable error = new CHashtable();

		StringBuffer sbResult = new StringBuffer();

		try {
			if (dataset.isError()) {
				error.put("error", "true");
				error.put("errorcode", dataset.getErrorCode() + "");
				error.put("errorclass", dataset.getErrorClass());
				error.put("errortype", dataset.getErrorException());
				// Unlike the other builders, the error message goes through CUtil.getErrorMsg with
				// the page context instead of comma conversion.
				error.put("errormsg", CUtil.getErrorMsg(pageContext,dataset.getErrorMessage()));
			}

			sbResult.append("<?xml version='1.0' encoding='").append(CIni.getParam("CHARSET").asString("euc-kr")).append("' ?>").append("\n");
			sbResult.append("<datasets>").append("\n");

			sbResult.append("\t<error>").append(CUtil.nvl((String) error.get("error"), "false")).append("</error>").append("\n").append("\t<error-code>").append(error.get("errorcode")).append("</error-code>").append("\n").append("\t<error-class>").append(error.get("errorclass")).append("</error-class>").append("\n").append("\t<error-type>").append(error.get("errortype")).append("</error-type>").append("\n").append("\t<error-message><![CDATA[").append(error.get("errormsg")).append("]]></error-message>").append("\n");
			if (error.get("error") == null) {

				dataset.next();

				String[] sColumns = dataset.getColumnName();
				String[] sRecrows = paramset.getParam("_REC_ROW").asString("").split(",");
				String[] sSvcTypes = escapeAttr(paramset.getParam("_SERVICE_TYPE").asString("SQLSERVICE")).split(",");
				String[] sPagerows = paramset.getParam("_PAGE_ROW").asString("").split(",");
				String[] sWisegrids = paramset.getParam("_WISEGRID").asString("").split(",");
				String sAsync = escapeAttr(paramset.getParam("_ASYNC").asString(""));
				String sDatasetMode = escapeAttr(paramset.getParam("_DATASET_MODE").asString(""));
				String sActionPage = escapeAttr(paramset.getParam("_ACTIONPAGE").asString(""));
				int iPage = paramset.getParam("_PAGE").asInt(1);
				int iStartRow = paramset.getParam("_START_ROW").asInt(1);

				int iRecrow, iPagerow, iMycurrentpage, iStartrow;
				String sSvcType, sWisegrid;

				// The message key lists are read inside the try block here, so a failure while
				// reading them is wrapped like any other.
				String[] msgKeys = CUtil.split(paramset.getParam("_MSG_KEY").asString(""), ",");
				String[] msgKeyTypes = CUtil.split(paramset.getParam("_MSG_KEY_TYPE").asString(""), ",");

				Enumeration enu = paramset.toProperties().propertyNames();
				String sKey = "";

				sbResult.append("\t<params>\n");
				while (enu.hasMoreElements()) {
					sKey = (String) enu.nextElement();
					if (!sKey.equals("_REC_ROW") && !sKey.equals("_SERVICE_TYPE") && !sKey.equals("_PAGE_ROW") && !sKey.equals("_SERVICE_ID") && !sKey.equals("_FORWARD_ID") && !sKey.equals("_START_ROW") && !sKey.equals("_ACTIONPAGE") && !sKey.equals("_ENC") && !sKey.equals("_PAGE") && !sKey.equals("_ASYNC")) {
						// Parameters are written as param1 elements here rather than param.
						sbResult.append("\t\t<param1 key=\"").append(escapeAttr(sKey)).append("\">").append("<![CDATA[").append(escapeCdata(paramset.getParam(sKey).asString(""))).append("]]>").append("</param1>\n");
					}
				}
				sbResult.append("\t</params>\n");

				for (int i = 0; i < sColumns.length; i++) {

					IDataSet pset = dataset.getFindDataSet(sColumns[i]);

					int iMaxrow = pset.getMaxRowCount();
					iRecrow = iMaxrow;
					iPagerow = iMaxrow;
					iMycurrentpage = iPage;
					iStartrow = iStartRow;
					sSvcType = sSvcTypes[0];
					sWisegrid = sWisegrids[0];

					if (sRecrows.length - 1 >= i) {
						if (sRecrows[i].length() > 0) {
							iRecrow = Integer.parseInt(sRecrows[i]);
						}
					}

					if (sSvcTypes.length - 1 >= i) {
						sSvcType = sSvcTypes[i];
					}

					if (sPagerows.length - 1 >= i) {
						if (sPagerows[i].length() > 0) {
							iPagerow = Integer.parseInt(sPagerows[i]);
						}
					}

					if (sWisegrids.length - 1 >= i) {
						sWisegrid = sWisegrids[i];
					}

					sbResult.append("\t<dataset id=\"").append(sColumns[i]).append("\"").append(" totalrowcount=\"").append(pset.getRowCount()).append("\"").append(" recrow=\"").append(iRecrow).append("\"").append(" pagerow=\"").append(iPagerow).append("\"").append(" async=\"").append(sAsync).append("\"").append(" actionpage=\"").append(sActionPage).append("\"").append(" maxcount=\"").append(iMaxrow).append("\"").append(" viewtype=\"").append(pset.getViewType()).append("\"").append(" curpage=\"").append(iPage).append("\"").append(" svctype=\"").append(sSvcType).append("\"").append(" datasetmode=\"").append(sDatasetMode).append("\"").append(" msgcode=\"").append(pset.getMsgCode()).append("\"").append(" message=\"").append(pset.getMessage()).append("\">").append("\n");
					// Column names are fetched only when the column-oriented data below is
					// written.
					String[] sPColumns = null;

					// The grid section comes before any row data here, and a grid-flagged dataset
					// without a GridData in the table gets a "grid not found" CDATA body instead
					// of nothing.
					if (sWisegrids != null && sWisegrids.length > 0 && "1".equals(sWisegrid)) {
						GridData gd = null;
						if (gridtable != null && gridtable.get(sColumns[i]) != null) {
							gd = (GridData) gridtable.get(sColumns[i]);
						}

						if (gd != null) {
							// Positions the cursor at the start so each next call in the loop
							// below reads one row.
							pset.first();
							GridHeader[] gh = gd.getHeaders();
							if(iMaxrow == 0){
								gd.setMessage(CUtil.getLangMessage(pageContext, "cmn.data_not", "조회된 데이터가 없습니다."));
								gd.setStatus("true");
							}
							for (int grid_i = 0; grid_i < iMaxrow; grid_i++) {
								pset.next();
								for (int cnt2 = 0; cnt2 < gh.length; cnt2++) {
									String headerid = gh[cnt2].getID();

									if (gh[cnt2].getDataType().equals("L")) {
										gd.getHeader(headerid).addSelectedHiddenValue(pset.getParam(headerid).asString(""));
									} else if (gh[cnt2].getDataType().equals("I")) {
										// "I" values are added untranslated here; only headers of
										// other types, not "L", go through the message lookup.
										gd.getHeader(headerid).addValue(pset.getParam(headerid).asString(""), pset.getParam(headerid + "_hidden").asString(""), Integer.parseInt(pset.getParam(headerid + "_index").asString("0")));
									} else {
										String value = pset.getParam(headerid).asString("");
										if (CUtil.hasStr(msgKeys, headerid) > -1) {
											value = CUtil.getLangMessage(pageContext, value, value, msgKeyTypes[CUtil.hasStr(msgKeys, headerid)]);
										}

										gd.getHeader(headerid).addValue(value, "");
									}
								}
							}
							sbResult.append("<griddata><![CDATA[\r\n");
							gd.setTotalCount(pset.getRowCount());
							if (paramset.getParam("_PAGEINGTYPE").asString().equals("N")) {
								gd.setNavigateValue(paramset.getParam("navigatevalue").asString("0"));

							} else if (paramset.getParam("_PAGEINGTYPE").asString().equals("P")) {
								gd.setNavigateValue(paramset.getParam("_PAGE_ROW").asString("20") + ",0");
							}
							sbResult.append(ElvoLioGridData.writeGet(gd));
							sbResult.append("]]></griddata>\r\n");
						} else {
							// The placeholder body lets a grid-flagged dataset still carry a
							// griddata element when no GridData was supplied.
							sbResult.append("<griddata><![CDATA[\r\n");
							sbResult.append("grid not found");
							sbResult.append("]]></griddata>\r\n");
						}
					}

					// Column-oriented data is written when the dataset is not a grid, or when the
					// XMLON setting is "on", so with XMLON off a grid dataset carries only its
					// grid body.
					if (!"1".equals(sWisegrid) || CIni.getString("XMLON").equals("on")) {
						sPColumns = pset.getColumnName();
						int cnt = 0;

						// A single page element numbered from _PAGE holds every row; here
						// _PAGE_ROW only fills the pagerow attribute.
						sbResult.append("\t\t<page-").append(iMycurrentpage).append(">").append("\n");

						for (int col = 0; col < sPColumns.length; col++) {
							// Columns whose names start with an underscore are written without a
							// CDATA wrapper, and all others inside CDATA.
							if (sPColumns[col].substring(0, 1).equals("_")) {
								sbResult.append("\t\t\t<").append(sPColumns[col]).append(">");
							} else {
								sbResult.append("\t\t\t<").append(sPColumns[col]).append("><![CDATA[");
							}

							// row values are joined with a DEL character
							for (int row = 1; row < iMaxrow+1; row++) {
								if (row > 1) {
									sbResult.append("\u007f");
								}

								// Rows are read by position from 1 to the row count, so the cursor
								// is not moved. Example: values A, B and C give A, separator, B,
								// separator, C inside one element, and an empty dataset gives an
								// empty element.
								String value = pset.getParam(row, sPColumns[col]).asString("");
								if (CUtil.hasStr(msgKeys, sPColumns[col]) > -1) {
									value = CUtil.getLangMessage(pageContext, value, value, msgKeyTypes[CUtil.hasStr(msgKeys, sPColumns[col])]);
								}

								sbResult.append(value);
							}

							if (sPColumns[col].substring(0, 1).equals("_")) {
								sbResult.append("</").append(sPColumns[col]).append(">").append("\n");
							} else {
								sbResult.append("]]></").append(sPColumns[col]).append(">").append("\n");
							}
						}
						sbResult.append("\t\t</page-").append(iMycurrentpage++).append(">").append("\n");
					}
					sbResult.append("\t</dataset>").append("\n");

				}
			}

			sbResult.append("</datasets>");
			return sbResult;

		} catch (Exception e) {
			// Failures are rethrown wrapped in a plain Exception.
			throw new Exception(e);

		}
	}

	public static String getSimpleXml(ComActionForm comaction) throws Exception
	{
		try {
			// This overload takes the dataset first and the parameter set second, the reverse of
			// the other builders.
			return getSimpleXml(comaction.getDataset(), comaction.getParamset()).toString();
		} catch (Exception e) {
			throw new Exception(e);
		}
	}


	/**
	 * XML데이터를 StringBuffer로 리턴
	 * 
	 * @param dataset
	 * @param paramset
	 * @return StringBuffer
	 * @throws Exception
	 */
	public static StringBuffer getSimpleXml(IDataSet dataset, CParamSet paramset) throws Exception
	{
		ILogger cmnlogger = null;
		ILogger gridlogger = null;
		CHashtable error = new CHashtable();

		StringBuffer sbResult = new StringBuffer();

		try {

			// The error handling matches getXml; no grid table or message keys are used here, and
			// _WISEGRID and _DATASET_MODE are not read, though they are still echoed in the params
			// block.
			if (dataset.isError()) {
				error.put("error", "true");
				error.put("errorcode", dataset.getErrorCode() + "");
				error.put("errorclass", dataset.getErrorClass());
				error.put("errortype", dataset.getErrorException());
				error.put("errormsg", CUtil.convertComma(dataset.getErrorMessage()));
			}

			sbResult.append("<?xml version='1.0' encoding='" + CIni.getParam("CHARSET").asString("euc-kr") + "' ?>").append("\n").append("<datasets>").append("\n");

			sbResult.append("\t<error>").append(CUtil.nvl((String) error.get("error"), "false")).append("</error>").append("\n").append("\t<error-code>").append(error.get("errorcode")).append("</error-code>").append("\n").append("\t<error-class>").append(error.get("errorclass")).append("</error-class>").append("\n").append("\t<error-type>").append(error.get("errortype")).append("</error-type>").append("\n").append("\t<error-message><![CDATA[").append(error.get("errormsg")).append("]]></error-message>").append("\n");
			if (error.get("error") == null) {

				dataset.next();

				String[] sColumns = dataset.getColumnName();
				String[] sRecrows = paramset.getParam("_REC_ROW").asString("").split(",");
				String[] sSvcTypes = escapeAttr(paramset.getParam("_SERVICE_TYPE").asString("SQLSERVICE")).split(",");
				String[] sPagerows = paramset.getParam("_PAGE_ROW").asString("").split(",");

				String sAsync = escapeAttr(paramset.getParam("_ASYNC").asString(""));
				String sActionPage = escapeAttr(paramset.getParam("_ACTIONPAGE").asString(""));
				int iPage = paramset.getParam("_PAGE").asInt(1);
				int iStartRow = paramset.getParam("_START_ROW").asInt(1);

				int iRecrow, iPagerow, iMycurrentpage, iStartrow;
				String sSvcType;

				Enumeration enu = paramset.toProperties().propertyNames();
				String sKey = "";

				sbResult.append("\t<params>\n");
				while (enu.hasMoreElements()) {
					sKey = (String) enu.nextElement();
					if (!sKey.equals("_REC_ROW") && !sKey.equals("_SERVICE_TYPE") && !sKey.equals("_PAGE_ROW") && !sKey.equals("_SERVICE_ID") && !sKey.equals("_FORWARD_ID") && !sKey.equals("_START_ROW") && !sKey.equals("_ACTIONPAGE") && !sKey.equals("_ENC") && !sKey.equals("_PAGE") && !sKey.equals("_ASYNC")) {
						sbResult.append("\t\t<param key=\"" + escapeAttr(sKey) + "\">").append("<![CDATA[" + escapeCdata(paramset.getParam(sKey).asString("")) + "]]>").append("</param>\n");
					}
				}
				sbResult.append("\t</params>\n");

				for (int i = 0; i < sColumns.length; i++) {

					IDataSet pset = dataset.getFindDataSet(sColumns[i]);

					int iMaxrow = pset.getMaxRowCount();
					iRecrow = iMaxrow;
					iPagerow = iMaxrow;
					iMycurrentpage = iPage;
					iStartrow = iStartRow;
					sSvcType = sSvcTypes[0];

					if (sRecrows.length - 1 >= i) {
						if (sRecrows[i].length() > 0) {
							iRecrow = Integer.parseInt(sRecrows[i]);
						}
					}

					if (sSvcTypes.length - 1 >= i) {
						sSvcType = sSvcTypes[i];
					}

					if (sPagerows.length - 1 >= i) {
						if (sPagerows[i].length() > 0) {
							iPagerow = Integer.parseInt(sPagerows[i]);
						}
					}

					// The attributes match getXml except that there is no datasetmode.
					sbResult.append("\t<dataset id=\"" + sColumns[i] + "\"").append(" totalrowcount=\"" + pset.getRowCount() + "\"").append(" recrow=\"" + iRecrow + "\"").append(" pagerow=\"" + iPagerow + "\"").append(" async=\"" + sAsync + "\"").append(" actionpage=\"" + sActionPage + "\"").append(" maxcount=\"" + iMaxrow + "\"").append(" viewtype=\"" + pset.getViewType() + "\"").append(" curpage=\"" + iPage + "\"").append(" svctype=\"" + sSvcType + "\"").append(" msgcode=\"").append(pset.getMsgCode()).append("\"").append(" message=\"").append(pset.getMessage()).append("\">").append("\n");
					String[] sPColumns = pset.getColumnName();

					// columninfo lists the nested dataset's column names, each followed by "|",
					// e.g. "ID|NAME|"; the two tabs written before the closing marker fall inside
					// the CDATA text.
					sbResult.append("\t\t<columninfo><![CDATA[");

					for (int j = 0; j < sPColumns.length; j++) {

						sbResult.append(sPColumns[j]).append("|");

					}
					sbResult.append("\t\t]]></columninfo>");

					int cnt = 0;
					// Paging and record numbering work as in getXml.
					for (int row = 0; row < iMaxrow; row++) {
						pset.next();

						if ((iPagerow * cnt) == row) {
							sbResult.append("\t\t<page-").append(iMycurrentpage).append(">").append("\n");
							cnt++;
						}

						// Each recordset body is one CDATA section that starts with a newline and
						// holds every column value followed by "|", in the same order as
						// columninfo.
						sbResult.append("\t\t\t<recordset row=\"" + iStartrow++ + "\">").append("<![CDATA[" + "\n");
						for (int col = 0; col < sPColumns.length; col++) {

							sbResult.append(pset.getParam(sPColumns[col]).asString("")).append("|");

						}

						// For CODE datasets, the CDATA section is closed, the code_desc element
						// written and a new CDATA section opened, so the closing marker written
						// next still ends an open section.
						if (pset.getViewType().equals("CODE") && row == 0) {
							String sTemp = "";
							for (int limit = 0; limit < iMaxrow; limit++) {
								sTemp += "<option value=" + pset.getParam(1).asString("") + ">" + pset.getParam(2).asString("") + "</option>";
								pset.next();
							}
							pset.move(1);
							sbResult.append("]]><code_desc><![CDATA[" + sTemp + "]]></code_desc><![CDATA[");
						}
						sbResult.append("\t\t\t]]></recordset>").append("\n");

						if ((iPagerow * cnt) == row + 1 || (row + 1) == iMaxrow) {
							sbResult.append("\t\t</page-").append(iMycurrentpage++).append(">").append("\n");
						}
					}

					sbResult.append("\t</dataset>").append("\n");

				}
			}

			sbResult.append("</datasets>");
			return sbResult;

		} catch (Exception e) {
			// Failures are rethrown wrapped in a plain Exception.
			throw new Exception(e);

		}
	}

	/**
	 * Builds a stand-alone error document with error set to true and no XML declaration; the
	 * message goes through CUtil.convertComma, and the other arguments are written as given.
	 */
	public static String errorXml(String errclass, String errcode, String errtype, String errmsg)
	{
		StringBuffer rtnValue = new StringBuffer();

		rtnValue.append("<datasets>").append("\n").append("\t<error>").append("true").append("</error>").append("\n").append("\t<error-code>").append(errcode).append("</error-code>").append("\n").append("\t<error-class>").append(errclass).append("</error-class>").append("\n").append("\t<error-type>").append(errtype).append("</error-type>").append("\n").append("\t<error-message><![CDATA[").append(CUtil.convertComma(errmsg)).append("]]></error-message>").append("\n").append("</datasets>");

		return rtnValue.toString();
	}

}
