/*
 * Lists one directory for a folder view: it checks the curdir parameter with
 * UploadAction.isInsideFolder, then builds rows of path, name, parent, path-after-view and a Y/N
 * directory flag. The result is a container that holds this dataset under the _SERVICE_ID key, or
 * an error dataset with code 2000 on failure; the forward is always "dsl".
 */
package elvolio.jpattern.common.action;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import elvolio.jaf.common.CFileUtil;
import elvolio.jaf.common.CParamSet;
import elvolio.jaf.common.ILogger;
import elvolio.jaf.database.CDataSet;
import elvolio.jaf.database.IDataSet;
import elvolio.jpattern.common.actionform.ComActionForm;
import elvolio.jpattern.common.bean.ComBean;

public class ReadDirAction extends Action implements ILogger {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		ComActionForm actionForm = null;
		IDataSet ds = null;
		try {
			actionForm = (ComActionForm) form;
			actionForm.setCombean(new ComBean(response, request));
			CParamSet param = actionForm.getParamset();

			String cur_dir = param.getParam("curdir").asString();
			String par_dir = param.getParam("pardir").asString();
			// only directories under the working directory, the base of the application's relative paths
			if (!UploadAction.isInsideFolder("", cur_dir)) {
				throw new IOException("Invalid directory : " + cur_dir);
			}
			// This is the part of cur_dir after the first "view": "/app/view/docs/" gives
			// "/docs/", and with no "view" indexOf gives -1, so the first three characters are
			// dropped.
			String comp_path = cur_dir.substring(cur_dir.indexOf("view") + 4);
			List dir = new ArrayList();
			List filedir = new ArrayList();
			String[] cols = { "FILE_PATH", "FILE_NAME", "PARENT_DIR", "COMP_PATH", "ISDIR" };
			IDataSet dataSet = new CDataSet();

			File f = null;
			String[] fileList = CFileUtil.showInTheDir(cur_dir);
			File pf = new File(par_dir);			
			// The first row is always a ".." entry pointing at pardir, marked as a directory and
			// given an empty COMP_PATH.
			Object[] data = { par_dir, "..", par_dir, "", "Y" };
			dataSet.addNewRow(cols, data);			

			if (fileList != null) {
				Object[] datas = null;
				for (int i = 0; i < fileList.length; i++) {
					datas = new Object[5];
					// Paths are joined by plain concatenation, so curdir must end with a
					// separator.
					f = new File(cur_dir + fileList[i]);
					datas[0] = cur_dir + fileList[i];
					datas[1] = fileList[i];
					datas[2] = par_dir;
					datas[3] = comp_path;
					// Entries are split so that all directories come before all files, each group
					// keeping the listing's order.
					if (f.isDirectory()) {
						datas[4] = "Y";
						dir.add(datas);
					} else {
						datas[4] = "N";
						filedir.add(datas);
					}
				}
				for (int i = 0; i < dir.size(); i++) {
					dataSet.addNewRow(cols, (Object[])dir.get(i));
				}
				for (int i = 0; i < filedir.size(); i++) {
					dataSet.addNewRow(cols, (Object[])filedir.get(i));
				}
			}
			
			// The view type defaults to folder.
			dataSet.setViewType(param.getParam("_VIEW_TYPE").asString("folder"));
			ds = new CDataSet();
			ds.addNewRow(param.getParam("_SERVICE_ID").asString(), dataSet);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("[ReadDirAction] upload failed! " + e.getMessage());
			ds = new CDataSet(2000, e.getMessage(), this.getClass().getName(),
					e.getClass().getName());
		} finally {
			// Runs on success and failure alike, so the form always gets either the listing or the
			// error dataset.
			actionForm.setDataset(ds);
		}
		ActionForward forward = mapping.findForward("dsl");
		log.debug("forward=dsl");
		return forward;
	}
}
