package elvolio.jaf.common;

import java.io.File;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Turns a request's parameters into a CParamSet. With a temp dir, a size limit and a charset it also
 * parses a multipart request: form fields become parameters, and each file is saved to the temp dir
 * under its own name, its parameter holding the saved file's path.
 */
public class CUrl implements ILogger {

	private final CParamSet paramSet = new CParamSet();
	private final Properties props = new Properties();

	public CUrl(HttpServletRequest req) {
		addParameters(req);
	}

	public CUrl(HttpServletRequest req, String tmpDir, int maxSize, String charset) {
		if (!ServletFileUpload.isMultipartContent(req)) {
			return;
		}
		try {
			File dir = new File(tmpDir);
			dir.mkdirs();
			ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory(0, dir));
			upload.setSizeMax(maxSize);
			List<FileItem> items = upload.parseRequest(req);
			for (FileItem item : items) {
				String value;
				if (item.isFormField()) {
					value = item.getString(charset);
				} else if (item.getName() == null || item.getName().equals("")) {
					continue;
				} else {
					File saved = new File(dir, new File(item.getName()).getName());
					item.write(saved);
					value = saved.getPath();
				}
				set(item.getFieldName(), value);
			}
		} catch (Exception e) {
			log.error("[CUrl] multipart request not parsed: " + e.getMessage());
		}
	}

	/**
	 * Adds the request's plain parameters, as the fallback for a multipart request that gave none.
	 */
	public void multipartDefAdd(HttpServletRequest req, String tmpDir, int maxSize, String charset) {
		addParameters(req);
	}

	private void addParameters(HttpServletRequest req) {
		Enumeration<String> names = req.getParameterNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			set(name, req.getParameter(name));
		}
	}

	private void set(String name, String value) {
		paramSet.setParam(name, value);
		props.setProperty(name, value);
	}

	public CParamSet toParamSet() {
		return paramSet;
	}

	public Properties toProperties() {
		return props;
	}
}
