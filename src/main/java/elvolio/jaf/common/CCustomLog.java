package elvolio.jaf.common;

import java.util.Enumeration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Writes one line per request (service id and parameters) to the log category "CUSTOMLOG".
 * Used when the request parameter _CUSTOMLOG is "Y".
 */
public class CCustomLog {

	private static final Log customLog = LogFactory.getLog("CUSTOMLOG");

	/**
	 * Logs the request's service id (_tranid, where the transaction log has replaced _SERVICE_ID)
	 * and every parameter except WISEGRID_DATA and the "_" control parameters; values go through
	 * CUtil.makeCapsule.
	 */
	public static void log(CParamSet params) {
		StringBuffer sb = new StringBuffer();
		sb.append("[").append(params.getParam("_tranid").asString(params.getParam("_SERVICE_ID").asString())).append("]");
		Enumeration names = params.toProperties().propertyNames();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			if (name.equals("") || name.equals("WISEGRID_DATA") || name.indexOf("_") == 0) {
				continue;
			}
			sb.append(" ").append(name).append("=").append(CUtil.makeCapsule(name, params.getParam(name).asString()));
		}
		customLog.info(sb.toString());
	}
}
