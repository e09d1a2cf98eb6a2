package elvolio.jpattern.common.actionform;

import org.apache.struts.upload.FormFile;

/**
 * 파일 업로드에 대한 ActionForm 클래스입니다.
 * 업로드 관련 입력에 매핑된 속성을 가집니다.
 */
public class SendMailActionForm extends ComActionForm {

	 // 멤버변수
	protected FormFile formFile; // 업로드되는 파일

	public SendMailActionForm() {
	}

	/**
	 * Struts fills this setter pair from the request property named _UPLOAD_FILE.
	 */
	public void set_UPLOAD_FILE(FormFile formfile) {
		formFile = formfile;
    }

	public FormFile get_UPLOAD_FILE() {
		return formFile;
    }

}
