/*
 * Builds a codebook XML document from the first service listed in XMLCACHEID and writes it in
 * UTF-8 to the XMLFILEPATH path, replacing any existing file. The service call uses the same batch
 * setup as the memory cache, with the corporation code passed as _CORPCD. Rows are read in order:
 * a row whose code is ## opens an LCD element, and the rows after it become SCD children. Each SCD
 * holds every column except code and uppercd as CDATA text. Exceptions from the service call and
 * the file write are logged inside load.
 */
package elvolio.jpattern.common.util;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import elvolio.jaf.common.CIni;
import elvolio.jaf.common.CParamSet;
import elvolio.jaf.common.ILogger;
import elvolio.jaf.database.IDataSet;
import elvolio.jpattern.service.ServiceManagerBean;
import elvolio.jpattern.xmlhandler.CXmlDataSet;

public class CodeXmlFile implements ILogger {
	/**
	 * Sent as _CORPCD. The no-argument constructor leaves it null.
	 */
	private String corpCd;
	//--------------------------------------------------------------------------
	public CodeXmlFile() {
		try {
			load();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//--------------------------------------------------------------------------
	public CodeXmlFile(String corpCd) {
		this.corpCd = corpCd;
		load();
	}
	//--------------------------------------------------------------------------
	private  void load() {
		/* 데이터 캐쉬 초기화 */
		log.debug("##########################################################################");
		log.debug(" Common Code generated................");
		log.debug(CIni.getString("XMLCACHEID"));
		String serviceID = CIni.getString("XMLCACHEID");
		String[] serviceIDList = serviceID.split(",");
		StringBuffer serviceType  = new StringBuffer();
		for( int i = 0; i <  serviceIDList.length; i++){
			if( i > 0) serviceType.append(",");
			serviceType.append("SQLSERVICE");
		}

		CParamSet paramset = new CParamSet();
		paramset.setParam("_SERVICE_TYPE", serviceType.toString());
		paramset.setParam("_SERVICE_ID", serviceID);
		paramset.setParam("_PAGE_ROW", "999999");
		paramset.setParam("_PAGE", "1");
		paramset.setParam("_REC_ROW", "999999");
		paramset.setParam("_CORPCD", corpCd);
		try {
			ServiceManagerBean servicemanager = new ServiceManagerBean();
			IDataSet g =servicemanager.callService(paramset);
			if (g.isError()) {
				log.debug(" Common Code deployed fail...........");
				log.debug("##########################################################################");
			} else {
				String[] columnName = g.getColumnName();

				g.next();

				StringBuffer xmlString = new StringBuffer();

				IDataSet data = (IDataSet) g.getParam(columnName[0]).toObject();
				int k = 0;
				xmlString.append("<?xml version='1.0' encoding='utf-8'?>\r\n");
				xmlString.append("<codebook>\r\n");
				String[] columnID = data.getColumnName();
				int j = 0;
				// stays true until the first LCD or SCD element has been written
				boolean lcd = true;
				while (data.next()) {
					// A row with code "##" opens an LCD element and other rows become SCD
					// children. Since lcd is never set back to true, a closing LCD is emitted
					// before each new one once an element has been written.
					if(data.getParam("code").asString("").equals("##")){
						if (!lcd){
							xmlString.append("</LCD>\r\n");
						}
						xmlString.append("<LCD uppercd='"+CXmlDataSet.escapeAttr(data.getParam("uppercd").asString(""))+"' codenm='"+CXmlDataSet.escapeAttr(data.getParam("codenm").asString(""))+"'>\r\n");
						lcd = false;
					} else {
						// Attribute values pass through escapeAttr and text through escapeCdata.
						// Column names are used as element names as they stand.
						xmlString.append("\t<SCD uppercd='"+CXmlDataSet.escapeAttr(data.getParam("uppercd").asString(""))+"' code='"+CXmlDataSet.escapeAttr(data.getParam("code").asString(""))+"'>\r\n");
						for (j=0; j<columnID.length; j++) {
			 				if (!columnID[j].equals("code") && !columnID[j].equals("uppercd") ) {
								xmlString.append("\t\t<" + columnID[j]+">\r\n");
								xmlString.append("\t\t<![CDATA["+CXmlDataSet.escapeCdata(data.getParam(columnID[j]).asString(""))+"]]>\r\n");
								xmlString.append("\t\t</" + columnID[j]+">\r\n");
							}
				}
						xmlString.append("\t</SCD>\r\n");
						lcd = false;
					}
					k++;
				}
			


				// An empty result leaves lcd true, which yields a codebook element with no
				// children.
				if (!lcd){
					xmlString.append("\t</LCD>\r\n");
				}
				xmlString.append("</codebook>\r\n");
				String sFilePath = CIni.getString("XMLFILEPATH");
				// The writer is closed in finally so the file is released even when the write
				// fails. The outer catch then logs the failure.
				Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(sFilePath),"UTF-8"));
				try {
					writer.write(xmlString.toString());
				} finally {
					writer.close();
				}
				log.debug(" Common Code deployed successfully...........");
				log.debug("##########################################################################");
			}
		} catch (Exception e) {
			log.debug(" Common Code deployed fail...........");
			log.debug("##########################################################################");
			e.printStackTrace();
		}
	}
}
