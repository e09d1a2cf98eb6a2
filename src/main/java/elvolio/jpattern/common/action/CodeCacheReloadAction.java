/*
 * When flag is codebook, rebuilds each code cache switched on in the configuration by
 * instantiating the class it names, then always returns a container holding one empty codebook
 * dataset with view type none.
 */
package elvolio.jpattern.common.action;

import elvolio.jaf.common.CCodeMgr;
import elvolio.jaf.common.CIni;
import elvolio.jaf.common.CParamSet;
import elvolio.jaf.database.CDataSet;
import elvolio.jaf.database.IDataSet;
import elvolio.jpattern.common.actionform.ComActionForm;

public class CodeCacheReloadAction extends BaseAction {

	public void executeLogic(ComActionForm form) throws Exception {

		try {
			
			CParamSet param = form.getParamset();

			// CODE CACHE
			if (param.getParam("flag").asString().equals("codebook")) {
				// Memory Code
				if (CIni.getString("MEMORYCACHE").equals("on")) {
					// Constructing the configured class is the only reload step here, and
					// CCodeMgr.clearCache runs after it.
					Class clazz = Class.forName(CIni.getString("MEMORYCACHECLASS"));
					clazz.newInstance();
					CCodeMgr.clearCache();
				}

				// XML Code
				if (CIni.getString("XMLCACHE").equals("on")) {
					Class clazz = Class.forName(CIni.getString("XMLCACHECLASS"));
					// A non-empty _CORPCD selects the class's single-String constructor; otherwise
					// its no-arg constructor is used.
					if (!param.getParam("_CORPCD").asString("").equals("")) {
						clazz.getConstructor(String.class).newInstance(param.getParam("_CORPCD").asString(""));
					} else {
						clazz.newInstance();
					}					
				}

			}

			IDataSet ds = new CDataSet();
			IDataSet dataSet = new CDataSet();
			dataSet.setViewType("none");
			ds.addNewRow("codebook", dataSet);
			form.setDataset(ds);
		} catch (Exception e) {
			// Wrapped and rethrown so that BaseAction reports it as code 2000.
			throw new Exception(e);
		}
	}
}
