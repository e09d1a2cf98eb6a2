package elvolio.jpattern.common.actionform;

import java.util.Hashtable;

import org.apache.struts.action.ActionForm;

import elvolio.jaf.common.CParamSet;
import elvolio.jaf.database.IDataSet;
import elvolio.jpattern.common.bean.ComBean;
import elvolio.jpattern.xmlhandler.CXmlDataSet;

/**
 * 그리드 데이터를 함께 다루는 ActionForm 클래스입니다.
 * 요청 파라미터셋, 결과 데이터셋과 그리드 데이터를 가집니다.
 */
public class WiseGridActionForm extends ActionForm {

	protected IDataSet dataset;

	protected ComBean combean;

	protected CParamSet cParamSet;

	/**
	 * Grid data is kept apart from the param set and is only added to the output by getDataXml.
	 */
	protected Hashtable htGridData;

	/**
	 * Set only through setHtParamSet. setCombean and getMultiParamSet never change it.
	 */
	protected Hashtable htParamSet;

	public WiseGridActionForm() {
	}

	public void setHtParamSet(Hashtable htParamSet) {
		this.htParamSet = htParamSet;
	}

	public void setParamSet(CParamSet cParamSet) {
		this.cParamSet = cParamSet;
	}

	public CParamSet getParamset() {
		return cParamSet;
	}

	public void setGridData(Hashtable data) {
		htGridData = data;
	}

	public Hashtable getGridData() {
		return htGridData;
	}

	public IDataSet getDataset() {
		return dataset;
	}

	public void setDataset(IDataSet dataset) {
		this.dataset = dataset;
	}

	public ComBean getCombean() {
		return combean;
	}

	public void setCombean(ComBean combean) {
		this.combean = combean;
		// Rebuilds the param set from the bean's request and replaces any set given earlier
		// through setParamSet. A null bean throws here.
		this.cParamSet = combean.requestToParamSet();
	}

	/**
	 * 멀티로 넘어오는 input_checkbox또는 select multi에 대한 paramset을 가져옵니다.
	 * 서브액션에 멀티값으로 넘어오는 값들을 |을 구분자로 조합하여 리턴합니다.
	 * @param String 여러개의 값이 넘어오는 파라미터명
	 * @return 멀티값을 분리자에 의해 하나의 문자열로 변환된 값를 paramSet에 저장해 리턴된 cParamSet
	 */
	public  CParamSet getMultiParamSet(String sName){
		return getMultiParamSet(new String[]{sName});
	}

	public Hashtable getHtParamSet() {
		return htParamSet;
	}

	/**
	 * 멀티로 넘어오는 input_checkbox또는 select multi에 대한 paramset을 가져옵니다.
	 * 서브액션에 멀티값으로 넘어오는 값들을 |을 구분자로 조합하여 리턴합니다.
	 * @param String[] 여러개의 값이 넘어오는 파라미터명 배열
	 * @return 멀티값을 분리자에 의해 하나의 문자열로 변환된 값를 paramSet에 저장해 리턴된 cParamSet
	 */
	public  CParamSet getMultiParamSet(String[] sName){
		String sValue = "";
		cParamSet = getParamset();

		// Each name is joined with "|". For example, values ["A","B","C"] become "A|B|C". A name
		// with no values is stored as "".
		for(int i=0;i<sName.length; i++){
			try{
				sValue = "";
				// Requires setCombean first. If an exception is thrown for one name, that name is
				// left unset and the loop goes on to the next.
				String[] sParamValues = combean.getParamValues(sName[i]);
				int iLength = 0;
				if (sParamValues == null) sValue = "";
				else{
					iLength = sParamValues.length;
					for(int j=0; j<iLength; j++){
						sValue += sParamValues[j];
						if (j < iLength-1) sValue += "|";
					}
				}
				cParamSet.setParam(sName[i], sValue);
			}catch(Exception e){
				//DO Nothing
			}
		}
		return cParamSet;
	}

	public String getDataXml() throws Exception {

		try {
			// Unlike ComActionForm, the grid data is written into the XML along with the param set
			// and dataset.
			return CXmlDataSet.getXml(getParamset(),getDataset(),getGridData(),null);
		}catch(Exception e) {
			throw new Exception(e);
		}
	}

}
