package elvolio.jaf.common;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.jsp.PageContext;

import elvolio.jaf.database.CDataSet;
import elvolio.jaf.database.CDatabase;
import elvolio.jaf.database.IDataSet;
import elvolio.jaf.database.IQuery;

/**
 * Code rows for combos and inputs: runs its SQL through its CDatabase with the value bound to the
 * query's parameters ("A,B" binds A, then B). With cache "on" the rows of a query and value are kept
 * in memory.
 */
public class CCodeMgr implements ILogger {

	private static final Map<String, IDataSet> CACHE = new ConcurrentHashMap<String, IDataSet>();

	private CDatabase database;
	private String sql;
	private String queryId;
	private String cache = "off";
	private String codeName = "code";
	private String columnName = "codenm";
	private String value;
	private String cssClass;
	private int width = 80;
	private int height = 1;
	private int step = 1;
	private IDataSet dataSet;

	public CCodeMgr() {
	}

	public void setDatabase(CDatabase database) {
		this.database = database;
	}

	public void setSQL(String sql) {
		this.sql = sql;
	}

	public void setQueryId(String queryId) {
		this.queryId = queryId;
	}

	public void setCache(String cache) {
		this.cache = cache;
	}

	public void setCodeName(String codeName) {
		this.codeName = codeName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setDataSet(IDataSet dataSet) {
		this.dataSet = dataSet;
	}

	public void setClass(String cssClass) {
		this.cssClass = cssClass;
	}

	public void setStep(int step) {
		this.step = step;
	}

	/**
	 * The code rows: the given dataset, else the rows of the SQL for the value; an error dataset when
	 * the query fails.
	 */
	public IDataSet command() {
		if (dataSet != null) {
			return dataSet;
		}
		String key = sql + "\u0000" + value;
		boolean cached = "on".equals(cache);
		if (cached && CACHE.containsKey(key)) {
			return copy(CACHE.get(key));
		}
		IDataSet result = select();
		if (cached && !result.isError()) {
			CACHE.put(key, copy(result));
		}
		return result;
	}

	private IDataSet select() {
		IQuery query = database.createQuery();
		try {
			query.open();
			query.setSQL(sql);
			String[] values = CUtil.split(value, ",");
			int marks = sql == null ? 0 : sql.length() - sql.replace("?", "").length();
			for (int i = 0; i < values.length && i < marks; i++) {
				query.setString(i + 1, values[i]);
			}
			IDataSet result = query.select().getDataSet();
			if (result.isError()) {
				log.error("[CCodeMgr] " + queryId + ": " + result.getErrorMessage());
			}
			return result;
		} finally {
			query.close();
		}
	}

	/**
	 * Empties the kept rows, so that the next use reads the codes again (codecache.do).
	 */
	public static void clearCache() {
		CACHE.clear();
	}

	private static IDataSet copy(IDataSet source) {
		CDataSet target = new CDataSet();
		String[] cols = source.getColumnName();
		for (Object row : source.getVector()) {
			Object[] values = new Object[cols.length];
			for (int i = 0; i < cols.length; i++) {
				values[i] = ((Hashtable) row).get(cols[i]);
			}
			target.addNewRow(cols, values);
		}
		return target;
	}

	/**
	 * The rows of a code group, or null when the query fails.
	 */
	public IDataSet getCodeInfo(String group) {
		setValue(group);
		IDataSet result = command();
		return result.isError() ? null : result;
	}

	/**
	 * The rows of a code group, positioned on the row of code; null when there is no such row.
	 */
	public IDataSet getCodeInfo(String group, String code) {
		IDataSet result = getCodeInfo(group);
		if (result == null) {
			return null;
		}
		while (result.next()) {
			if (result.getParam(codeName).asString("").equals(code)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * The select of the code rows: value from the code column, label from the name column, the selected
	 * code marked, led by the "all" or "select" option that option asks for.
	 */
	public String getComboBox(String name, String selectedCode, String props, int option, int step, String value,
			PageContext pageContext) {
		if (value != null) {
			setValue(value);
		}
		IDataSet rows = command();
		String all = CUtil.getLangMessage(pageContext, "cmn.opt_all", CIni.getString("OPT_ALL", "전체"));
		String sel = "== " + CUtil.getLangMessage(pageContext, "cmn.opt_sel", CIni.getString("OPT_SEL", "선택")) + " ==";
		StringBuilder sb = new StringBuilder("<select name='").append(name).append("' id='").append(name).append("'");
		if (cssClass != null) {
			sb.append(" class='").append(cssClass).append("'");
		}
		sb.append(" style='width:").append(width).append("px' size='").append(height).append("'");
		sb.append(props == null ? "" : props).append(">\n");
		switch (option) {
		case 1: option(sb, "00", all, selectedCode); break;
		case 2: option(sb, "00", sel, selectedCode); break;
		case 3: option(sb, "%", all, selectedCode); break;
		case 4: option(sb, "", sel, selectedCode); break;
		case 6: option(sb, "0", sel, selectedCode); break;
		case 10: option(sb, "", all, selectedCode); break;
		default: break;
		}
		rows.first();
		while (rows.next()) {
			option(sb, rows.getParam(codeName).asString(""), rows.getParam(columnName).asString(""), selectedCode);
		}
		return sb.append("</select>").toString();
	}

	private static void option(StringBuilder sb, String code, String label, String selectedCode) {
		sb.append("<option value='").append(code).append("'");
		if (code.equals(selectedCode)) {
			sb.append(" selected");
		}
		sb.append(">").append(label).append("</option>\n");
	}
}
