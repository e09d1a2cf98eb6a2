/*
 * Sends one e-mail built from request parameters and forwards to a result page. execute wraps the
 * request in a ComBean, binds it to the form, and reads the server, account and message fields;
 * server fields fall back to CIni settings. Attachments come from the uploaded form file or, when
 * no file is uploaded, from a list of stored paths. SendMail.sendMail returns the result code. The
 * finally block then fills the form's dataset from a configured service call, from the caught
 * error or from a one-row success set, and picks the forward.
 */
package elvolio.jpattern.common.action;

import java.io.IOException;
import java.util.ArrayList;

import javax.activation.FileDataSource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

import elvolio.jaf.common.ByteArrayDataSource;
import elvolio.jaf.common.CIni;
import elvolio.jaf.common.CParamSet;
import elvolio.jaf.common.CUtil;
import elvolio.jaf.common.ILogger;
import elvolio.jaf.common.SendMail;
import elvolio.jaf.database.CDataSet;
import elvolio.jaf.database.IDataSet;
import elvolio.jpattern.common.actionform.SendMailActionForm;
import elvolio.jpattern.common.bean.ComBean;
import elvolio.jpattern.service.ServiceManagerBean;

/**
 * Mail 발송 Action class
 */
public class SendMailAction extends Action implements ILogger
{
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

		log.debug("sendmailaction start");
		IDataSet dataset = null;
		SendMailActionForm frm = null;
		CParamSet paramset;
		CDataSet resultset = null;
		ActionForward forward = null;

		String result = null;
		String _service_id = "";
		
		try {
			frm = (SendMailActionForm) form;
			
            ComBean combean = new ComBean(response, request);

            // The _ENC override is applied only when the parameter is present, and before the
            // ComBean is bound to the form and its parameter set is read.
            if (combean.getParam("_ENC").asString(null) != null) {
            	combean.setCharacterEncoding(combean.getParam("_ENC").asString(""));
            }
            
            
            frm.setCombean(combean);
            paramset = frm.getParamset();
            
			// Request values take precedence and the matching CIni key is the fallback, so a
			// request can send through another mail server or account.
			String mail_ip = paramset.getParam("mail_ip").asString(CIni.getString("MAIL_IP"));
			String mail_port = paramset.getParam("mail_port").asString(CIni.getString("MAIL_PORT"));
			String mail_tls= paramset.getParam("mail_tls").asString(CIni.getString("MAIL_TLS"));
			String mail_id = paramset.getParam("mail_id").asString(CIni.getString("MAIL_ID"));
			String mail_pwd = paramset.getParam("mail_pwd").asString(CIni.getString("MAIL_PWD"));
			String subject = paramset.getParam("mail_subject").asString("");
			String body = paramset.getParam("mail_content").asString("");
			String from = paramset.getParam("mail_from").asString("");
			String receives = paramset.getParam("mail_to").asString("");
			String files = paramset.getParam("mail_file").asString(CIni.getString(""));
			String content_type = paramset.getParam("mail_type").asString("HTML");

			_service_id = paramset.getParam("_SERVICE_ID").asString("");
			
			// 업로드 파일이 있으면 처리
			FormFile formfile = frm.get_UPLOAD_FILE();
			String filename = null;
			// A form file with an empty name counts as no upload, so the stored-file branch below
			// is taken.
			if (formfile != null) {
				filename = formfile.getFileName();
			}
	        
			ArrayList aList = new ArrayList();
			
			// 업로드 파일 처리
			if (filename != null && !filename.equals("")) {
				log.debug("FILENAME : " + filename);

				aList.add(new ByteArrayDataSource(formfile.getFileData(), formfile.getContentType()).setName(formfile.getFileName()));
			}
			else { // 파일 처리
				if (!files.equals("")) {
					String[] l_files = CUtil.split(files, "\u007f");
					
		            for (int i = 0; i < l_files.length; i++) {
		            	// only files under UPLOAD_PATH are attached
		            	if (!UploadAction.isInsideFolder(CIni.getString("UPLOAD_PATH"), l_files[i])) {
		            		// One path outside the upload folder aborts the whole send before any
		            		// attachment is added; the catch turns this into an error dataset.
		            		throw new IOException("Invalid mail file : " + l_files[i]);
		            	}
		                aList.add(new FileDataSource(l_files[i]));
		            }
				}
			}

			// SendMail
			result = SendMail.sendMail(mail_ip, subject, body, from, receives, aList, mail_id, mail_pwd, content_type, mail_port, mail_tls);

		}
		catch (Exception e) {
			e.printStackTrace();
			log.error("[SendMailAction] upload failed! "+e.getMessage());
			// The error becomes code 2000 with the exception message; result stays null, so
			// resultcd below is set to null.
			resultset = new CDataSet(2000, e.getMessage(), this.getClass().getName(), e.getClass().getName());
		}
		finally {
			try {

				// paramset is read again here because the try block may have failed before
				// assigning it.
				paramset = frm.getParamset();
				
				// 결과값 처리
				paramset.setParam("resultcd", result);
								
				
				// 기존 서비스(DAO) 호출
				if (!paramset.getParam("_SERVICE_TYPE").asString("").equals("")) {
					
					if (paramset.getParam("_SERVICE_TYPE").asString(null) == null) {
						paramset.setParam("_SERVICE_TYPE", "SQLSERVICE");
					}
					if (paramset.getParam("_PAGE_ROW").asString(null) == null) {
						paramset.setParam("_PAGE_ROW", CIni.getString("DEFAULT_PAGE_ROW"));
					}
					
					// When a service type is given, the service call supplies the dataset, and any
					// error set from the catch is not used.
					dataset = new ServiceManagerBean().callService(paramset);
					
					frm.setParamSet(paramset);
					frm.setDataset(dataset);
					
				}
				else if (resultset != null) { // the catch's error DataSet
					dataset = resultset;
				}
				else { // DataSet result set 생성
					
					// On success the result is a row holding the send result and a fixed
					// SUCCESS_COUNT of 1. It is nested as the only cell of an outer row whose
					// column is named by _SERVICE_ID.
					resultset = new CDataSet();
					resultset.addNewRow(new String[]{"resultcd", "SUCCESS_COUNT"}, new String[]{result, "1"});
					resultset.setViewType("none");
					
					dataset = new CDataSet();
					dataset.addNewRow(new String[]{_service_id}, new IDataSet[]{resultset});
				}

				
				
			}
			catch (Exception e) {
				// Failures while building the result are rethrown, so no forward is chosen.
				throw new Exception(e);
			}

			// 결과처리 페이지 설정
			log.debug("mail result=" + result);

			frm.setDataset(dataset);
			frm.setParamSet(paramset);

			// An id with no matching Struts forward yields a null forward.
			String forward_id = paramset.getParam("_FORWARD_ID").asString("mailresult");
			forward = mapping.findForward(forward_id);

			log.debug("forward=" + forward_id);
		}

		return forward;
	}
}
