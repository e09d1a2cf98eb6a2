package elvolio.jpattern.common.action;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

import elvolio.jaf.common.CIni;
import elvolio.jaf.common.CParamSet;
import elvolio.jaf.common.CUtil;
import elvolio.jaf.common.ILogger;
import elvolio.jaf.database.CDataSet;
import elvolio.jaf.database.IDataSet;
import elvolio.jaf.exception.CException;
import elvolio.jpattern.common.actionform.UploadActionForm;
import elvolio.jpattern.common.bean.ComBean;
import elvolio.jpattern.common.util.CodeCache;

/**
 * File Upload Action class
 */
public class UploadAction extends Action implements ILogger
{
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws CException, Exception {
		IDataSet dataSet 				= null;
		ActionForward 		forward		= null;
		UploadActionForm 	frm 		= null;
		CParamSet 			paramSet 	= null;
		
		try {
			frm = (UploadActionForm) form;
			log.debug("# newFileNm : " + request.getParameter("new_file_nm"));

			ComBean combean = new ComBean(response, request);
            // Unlike the mail action, the encoding always comes from the CHARSET setting, with
            // EUC-KR when it is unset.
            combean.setCharacterEncoding(CIni.getParam("CHARSET").asString("EUC-KR"));

            frm.setCombean(combean);
            paramSet = frm.getParamset();

			// file_path names a CIni key rather than a path. The value of that key is the base
			// folder, and the key defaults to UPLOAD_PATH.
			String filePath = CIni.getParam(paramSet.getParam("file_path").asString("UPLOAD_PATH")).asString();
			String folderName 	= paramSet.getParam("folder_name").asString("");
			String imgLink 		= paramSet.getParam("img_link").asString("");
			String userId 		= paramSet.getParam("userid").asString("unknown");
			String sendFtp 		= paramSet.getParam("ftp_send").asString("false");
			// The value N keeps the client's file name. Any other value leaves the name empty so
			// that executeUpload generates one.
			String fileNmChg 	= paramSet.getParam("file_name_chg").asString(CIni.getParam("FILE_NAME_CHG").asString("Y"));
			String newFileNm = paramSet.getParam("new_file_nm").asString("");
			
			String[] 		fields 			= new String[2];
			Object[]		values 			= new Object[2];
			FormFile 		_UPLOAD_FILE 	= null;
			List 			_UPLOAD_FILES 	= null; 
			StringBuffer	sbFileName		= new StringBuffer();
			StringBuffer	sbNewFileName	= new StringBuffer();
			boolean			isImgLink		= false;
			

			log.debug("########## FILE UPLOAD START ##########");
			log.debug("# Parameters Start.");
			log.debug("# filePath : " + filePath);
			log.debug("# folderName : " + folderName);
			log.debug("# imgLink : " + imgLink);
			log.debug("# userid : " + userId);
			log.debug("# sendFtp : " + sendFtp);
			log.debug("# newFileNm : " + newFileNm);
			log.debug("# fileNmChg : " + fileNmChg);
			log.debug("# Parameters End.");
			log.debug("");
			
			if(imgLink.equals("true")) {
				isImgLink = true;
			}

			log.debug("# isImgLink : " + isImgLink);
			
			String basePath = filePath;
			
			if(!folderName.equals(""))
				filePath += "/" + folderName;
			
			// The check runs against the base folder before folder_name was appended, so a
			// folder_name such as ../x that leaves the base is refused before anything is written.
			if(!isInsideFolder(basePath, filePath)) {
				throw new IOException("Invalid upload folder : " + folderName);
			}
			
			log.debug("# filePath : " + filePath);
			
			if(paramSet.getParam("upload_type").asString().equals("MULTI")) {
				_UPLOAD_FILES = java.util.Arrays.asList(frm.get_UPLOAD_FILES());

				log.debug("# upload_type : " + paramSet.getParam("upload_type").asString());
				log.debug("# Total file count : " + _UPLOAD_FILES.size());
				
				String fileName = "";
				String newName  = "";
				
				for(int i=0; i<_UPLOAD_FILES.size(); i++) {
					
					log.debug("# "+i+" File Upload ------------------------------------");
					
					// Skipped entries still advance i, so generated names carry each file's
					// position in the request. For example, files 0 and 2 are stored when slot 1
					// is empty.
					if(_UPLOAD_FILES.get(i) == null)
						continue;
					
					_UPLOAD_FILE = (FormFile)_UPLOAD_FILES.get(i);
					
					fileName = _UPLOAD_FILE.getFileName();
					// newName is reset for each file, so a name is generated unless N keeps the
					// client's name.
					newName  = "";
					
					if(CUtil.trim(fileName).equals(""))
						continue;
					
					if(fileNmChg.equals("N"))
						newName = fileName;
						
					newName = executeUpload(fileName, filePath, _UPLOAD_FILE, isImgLink, userId, sendFtp, i, newName);
					
					if(sbFileName.length() > 0) {
						sbFileName.append("\u007f");
						sbNewFileName.append("\u007f");
					}

					sbFileName.append(fileName);
					sbNewFileName.append(newName);
				}
			} else {
				_UPLOAD_FILE = frm.get_UPLOAD_FILE();
				
				// In single mode the file_name parameter can replace the client's name, and its
				// extension is the one validated.
				String fileName = paramSet.getParam("file_name").asString(_UPLOAD_FILE.getFileName());
				
				// An explicit new_file_nm takes precedence over file_name_chg; N reuses the name
				// only when new_file_nm is absent.
				if(newFileNm.equals("") && fileNmChg.equals("N"))
				{
					newFileNm = fileName;
				}
				
				String newName = executeUpload(fileName, filePath, _UPLOAD_FILE, isImgLink, userId, sendFtp, 0, newFileNm);
				
				sbFileName.append(fileName);
				sbNewFileName.append(newName);
			}
			
			fields[0] = "FILENAME";
			fields[1] = "NEWFILENAME";
			
			values[0] = sbFileName.toString();
			values[1] = sbNewFileName.toString();
			
			dataSet = new CDataSet();
			dataSet.addNewRow(fields, values);
		}
		catch (CException e) {
			e.printStackTrace();
			log.error("[UploadAction CException] upload failed! "+e.getMessage());
			// A CException keeps its own code, such as 9000 from validation, while other
			// exceptions map to 2000.
			dataSet = new CDataSet(e.getErrorCode(), e.getMessage(), this.getClass().getName(), this.getClass().getName());
		}
		catch (Exception e) {
			e.printStackTrace();
			log.error("[UploadAction Exception] upload failed! "+e.getMessage());
			dataSet = new CDataSet(2000, e.getMessage(), this.getClass().getName(), this.getClass().getName());
		}
		finally {
			frm.setDataset(dataSet);
			
			// 결과처리 페이지 설정
			String forward_id = paramSet.getParam("_forward_id").asString("savefileresult");
			forward = mapping.findForward(forward_id);

			log.debug("# forward=" + forward_id);
			log.debug("########## FILE UPLOAD END ##########");
		}
		
		return forward;
	}
	
	/**
	 * These overloads default to index 0 and an empty new name, and an empty name means a
	 * generated one.
	 */
	private String executeUpload(String fileName, String filePath, FormFile formfile, boolean isImgLink, String userId, String sendFtp) throws CException, Exception {
		return executeUpload(fileName, filePath,formfile, isImgLink, userId, sendFtp,0, "");
	}
	private String executeUpload(String fileName, String filePath, FormFile formfile, boolean isImgLink, String userId, String sendFtp,int index) throws CException, Exception {
		return executeUpload(fileName, filePath,formfile, isImgLink, userId, sendFtp, index, "");
	}	
	private String executeUpload(String fileName, String filePath, FormFile formfile, boolean isImgLink, String userId, String sendFtp,int index, String newFileNm) throws CException, Exception {		
		InputStream 	fis	= null;
		OutputStream 	fos	= null;
		String newFileNmValue 	= new String();
		String fileNm			= new String();
		String fileExt			= new String();
		
		try 
		{
			log.debug("uplad valid="+CIni.getParam("UPLOAD_VALID").asString("true"));
			// The extension is the text after the last dot. A name without a dot makes
			// substring(0, -1) throw, which execute reports as error 2000.
			fileNm = fileName.substring(0, fileName.lastIndexOf('.'));
			fileExt = fileName.substring(fileName.lastIndexOf('.') + 1);

			String 	fileType 	= formfile.getContentType();
			
			// Validation runs unless UPLOAD_VALID is set to a value other than true. The extension
			// must appear on the allowed list, and the content type reported by the client must
			// not appear on the blocked list.
			if(CIni.getParam("UPLOAD_VALID").asString("true").equals("true")) {
				String[] 	validExt	= getValidExt();			
				String[] 	unValidType	= getUnValidType();
				
				log.debug("# fileNm : " + fileNm + ", fileExt : " + fileExt + ", fileType : " + fileType);
			
				boolean 	beValid		= false;
				boolean 	beUnValid	= false;
			
				for (int i=0; i<validExt.length; i++) {
					if(fileExt.equalsIgnoreCase(validExt[i])) {
						beValid = true;
						break;
					}
				}
			
				if(beValid == false) {
					throw new CException(9000, "cmn.not_ext");
				}
			
				for (int i=0; i<unValidType.length; i++) {
					if(fileType.equalsIgnoreCase(unValidType[i])) {						
						throw new CException(9000, "cmn.not_type");
					}
				}
			}
			
			if(newFileNm.equals(""))
			{	
				SimpleDateFormat 	formatter 	= new SimpleDateFormat ("yyyyMMddHHmmss");
				Date 				nowDate 	= new Date();
				String 				today 		= formatter.format(nowDate);
				// The generated name is a 14-digit timestamp, then the user id, then the index.
				// For example, report.pdf uploaded by guest as the second file becomes
				// <timestamp>_guest_1.pdf.
				newFileNmValue = today + "_" + userId + "_" + index + "." + fileExt;
			}
			else
			{
				newFileNmValue = newFileNm;
				// the name stored keeps the extension checked above
				if(CIni.getParam("UPLOAD_VALID").asString("true").equals("true") && !newFileNm.substring(newFileNm.lastIndexOf('.') + 1).equalsIgnoreCase(fileExt)) {
					throw new CException(9000, "cmn.not_ext");
				}
			}
			
			log.debug("# newFileNm : " + newFileNmValue);
			
			// The stored name can come from the request, so the final path must stay inside the
			// folder; a name such as ../a.jpg is refused.
			if(!isInsideFolder(filePath, filePath + "/" + newFileNmValue)) {
				throw new IOException("Invalid upload file name : " + newFileNmValue);
			}
				
			fis = new BufferedInputStream(formfile.getInputStream());
			// FileOutputStream replaces any existing file of the same name. The bytes are copied
			// one at a time through the buffers.
			fos = new BufferedOutputStream(new FileOutputStream(filePath + "/" + newFileNmValue));
			int by;
							
			while((by = fis.read()) != (-1)) fos.write(by);
	
			fos.flush();
			
			// The FTP transfer runs only after the local copy has been flushed.
			if("true".equals(sendFtp)) {
				CUtil.ftpTrans(filePath, newFileNmValue);
			}
		}
		catch (CException e) {			
			// The streams are closed here and again in finally; errors from either close,
			// including a null stream, are swallowed.
			try { fis.close();	fos.close(); } catch (Exception ex) { /* nothing */ }
			throw new CException(e);
		}
		finally {
			try { fis.close();	fos.close(); } catch (Exception ex) { /* nothing */ }
		}
		
		return newFileNmValue;
	}

	static boolean isInsideFolder(String basePath, String path) throws IOException {
		// Canonical paths resolve . and .. before the comparison. For example, base /data/up and
		// path /data/up/../etc become /data/up and /data/etc, so the check fails.
		String base = new File(basePath).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		// The trailing separator stops a sibling such as /data/upload from matching the base
		// /data/up, and a path equal to the base itself counts as inside.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	private String[] getValidExt() {
		String[] validExt = null;

		// The SYSEXT code list is consulted only when the VALID_EXT setting is empty.
		if(CIni.getString("VALID_EXT").equals("")) {
			Vector	vList = CodeCache.getCodeMap(CIni.getString("MEMORYCACHEID"),"SYSEXT");
			String[] columns = CodeCache.getColumn(CIni.getString("MEMORYCACHEID"));
			
			if(vList != null) {
				// The cache returns one flat vector of rows, each with columns.length cells. For
				// example, 3 columns and 9 cells give 3 rows, and with etc_1 at column 2 the
				// values are cells 2, 5 and 8; without an etc_1 column, column 0 is read.
				int		size	= vList.size()/columns.length;
				int 	colnum	= 0;
				
				for(int j=0 ; j < columns.length ; j++) {
					if (columns[j].equals("etc_1")) {
						colnum	= j;
						break;
					}
				}
				
				
				validExt = new String[size];
		
				for(int i=0 ; i < size ; i++) {
					validExt[i] = (String) vList.elementAt(colnum+i*columns.length);
				}
			}
		}
		
		// When the cache has no data or VALID_EXT is set, the list comes from the VALID_EXT
		// setting, with the built-in comma list as its default.
		if(validExt == null)
			validExt = CIni.getString("VALID_EXT", "jpg,gif,bmp,png,xls,pdf,ppt,doc,hwp,csv,txt,xlsx,docx").split(",");
		return validExt;
	}
	/**
	 * This uses the same lookup as getValidExt, but for blocked content types from SYSUNTYPE or
	 * UNVALID_TYPE.
	 */
	private String[] getUnValidType() {
		String[] unValidType = null;

		if(CIni.getString("UNVALID_TYPE").equals(""))
		{
			Vector	vList = CodeCache.getCodeMap(CIni.getString("MEMORYCACHEID"),"SYSUNTYPE");
			String[] columns = CodeCache.getColumn(CIni.getString("MEMORYCACHEID"));
			
			if(vList != null) {
				int		size	= vList.size()/columns.length;
				int 	colnum	= 0;
				
				for(int j=0 ; j < columns.length ; j++) {
					if (columns[j].equals("etc_1")) {
						colnum	= j;
						break;
					}
				}
				
				
				unValidType = new String[size];
		
				for(int i=0 ; i < size ; i++) {
					unValidType[i] = (String) vList.elementAt(colnum+i*columns.length);
				}
			}
		}
		
		if(unValidType == null)
			unValidType = CIni.getString("UNVALID_TYPE", "application/octet-stream,application/x-msdownload,application/x-sh").split(",");
		return unValidType;
	}
 }
