package elvolio.jpattern.common.actionform;

import java.util.ArrayList;
import java.util.List;

import org.apache.struts.upload.FormFile;

/**
 * 파일 업로드에 대한 ActionForm 클래스입니다.
 * 업로드 관련 입력에 매핑된 속성을 가집니다.
 */
public class UploadActionForm extends ComActionForm {

	 // 멤버변수
	protected FormFile formFile; // 업로드되는 파일

	/**
	 * Starts empty and is never null, so get_UPLOAD_FILES needs no null check.
	 */
	protected List formFileList = new ArrayList();

	public UploadActionForm() {
	}

	public void set_UPLOAD_FILE(FormFile formfile) {
		formFile = formfile;
    }

	public FormFile get_UPLOAD_FILE() {
		return formFile;
    }

	/**
	 * An array, so that _UPLOAD_FILES is an indexed property and Struts fills _UPLOAD_FILES[n] through set_UPLOAD_FILES.
	 */
	public FormFile[] get_UPLOAD_FILES(){
		return (FormFile[]) formFileList.toArray(new FormFile[formFileList.size()]);
	}

	/**
	 * idx is not used. Each call appends, so files keep the order in which the setter is called.
	 */
	public void set_UPLOAD_FILES(int idx,FormFile formfile){
		formFileList.add(formfile);
	}

}
