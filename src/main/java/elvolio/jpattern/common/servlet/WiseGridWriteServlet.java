/*
 * Writes the result of a grid request back to the client in the grid wire format. process reads
 * the form stored in the request attribute gridForm and builds one GridData for each result
 * dataset whose ID is a grid key, filling it through getWgData. Every other child dataset is
 * attached to the first grid as a text param. It then writes one grid or the array of grids. A
 * dataset-level error, or any exception, is answered instead with a single grid that carries a
 * message and status false.
 */
package elvolio.jpattern.common.servlet;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.PageContext;

import elvolio.jaf.common.CIni;
import elvolio.jaf.common.CParamSet;
import elvolio.jaf.common.CUtil;
import elvolio.jaf.common.ILogger;
import elvolio.jaf.database.IDataSet;
import elvolio.jpattern.common.actionform.WiseGridActionForm;

import xlib.cmc.GridData;
import xlib.cmc.GridHeader;
import xlib.cmc.OperateGridData;

public  class WiseGridWriteServlet extends HttpServlet implements ILogger {

	//--------------------------------------------------------------------------
    public WiseGridWriteServlet() {
    }

	//--------------------------------------------------------------------------
    public void doGet(final HttpServletRequest req, final HttpServletResponse resp) throws IOException, ServletException {
        this.process(req, resp);
    }

	//--------------------------------------------------------------------------
    public void doPost(final HttpServletRequest req, final HttpServletResponse resp) throws IOException, ServletException {
        this.process(req, resp);
    }

	//--------------------------------------------------------------------------
    public void process(final HttpServletRequest request, final HttpServletResponse response) throws IOException, ServletException {
        long startMaxSize, startTotalSize, startFreeSize, startUseSize;
        long endMaxSize, endTotalSize, endFreeSize, endUseSize;
        long memSize = 1024;

        // memory usage in KB before the grid data is written
        startFreeSize = Runtime.getRuntime().freeMemory() /memSize;
        startTotalSize = Runtime.getRuntime().totalMemory() /memSize;
        startMaxSize = Runtime.getRuntime().maxMemory() /memSize;

        startUseSize = startTotalSize - startFreeSize;

		// The charset comes from the CHARSET setting, with euc-kr as the default. It must be set
		// before getWriter is first called, or the writer would not encode in it.
		response.setContentType("text/html;charset=" + CIni.getParam("CHARSET").asString("euc-kr"));

        // If the attribute is absent, the cast gives null and getParamset throws before the try
        // block, so the grid error response below is not written.
        WiseGridActionForm gridForm = (WiseGridActionForm) request.getAttribute("gridForm");

        CParamSet curParamSet           = gridForm.getParamset();
		IDataSet curDataSet              = gridForm.getDataset();
        Hashtable curGridData        = gridForm.getGridData();

        PageContext pageContext=null;
		try {
			// The page context lets CUtil look up language messages, and the finally block
			// releases it.
			pageContext = JspFactory.getDefaultFactory().getPageContext(this, request, response,
					null, true, 8192, true);
            //다국어 처리를 위해 세션이 아닌 페이지의 attribute에 LANGUAGE를 Set한다.
            if(!curParamSet.getParam("_LANGUAGE").asString("").equals("")){
                pageContext.setAttribute("LANGUAGE", curParamSet.getParam("_LANGUAGE").asString(""));
            }

			if (curDataSet.isError()) {
	            // Only the first key's grid answers the error. Hashtable key order follows hashing
	            // rather than insertion, so with several grids which one is answered is not fixed.
	            // An empty table makes nextElement throw, which the catch below handles.
	            GridData gdata = (GridData) curGridData.get((String) curGridData.keys().nextElement());
				gdata.setMessage(CUtil.getErrorMsg(pageContext, curDataSet.getErrorMessage()));
				gdata.setStatus("false");
				OperateGridData.write(gdata, response.getWriter());
			} else {
                // The parent dataset's first row has one column per child dataset, named by the
                // dataset ID that getFindDataSet resolves.
                curDataSet.next();
                String[] columnName = curDataSet.getColumnName();
                String datasetID      = "";

                // Both arrays are sized by the number of grids, not by the number of matching
                // columns, so any grid key that matches no column leaves a trailing null slot.
                String[] dataIDArr = new String[curGridData.size()];
				GridData[] gridDataArr = new GridData[curGridData.size()];

                int idx = 0;
                // Matched datasets take IDs in column order: the first is WISEGRIDDATA_MASTER and
                // later ones are WISEGRID_SUB plus their index, so the third match becomes
                // WISEGRID_SUB2.
                for(int j = 0; j < columnName.length; j++) {
					datasetID = columnName[j];
                    if (curGridData.get(datasetID) != null) {
                        if(idx == 0) {
                            dataIDArr[idx] =  "WISEGRIDDATA_MASTER";
                        } else {
                            dataIDArr[idx] =  "WISEGRID_SUB" +  idx;
                        }
                        gridDataArr[idx] = getWgData((GridData)curGridData.get(datasetID), curDataSet.getFindDataSet(datasetID), curParamSet, datasetID, pageContext);

                        IDataSet childDataSet = curDataSet.getFindDataSet(datasetID);
                        StringBuffer msg = new StringBuffer();
                        String status = "true";
                        msg.append(CUtil.getLangMessage(pageContext, "cmn.job_success", "성공적으로 작업하였습니다."));

                        String msgCode = childDataSet.getMsgCode();
                        // A non-empty message code on the child dataset replaces the success text
                        // with the dataset's own message and uses the code itself as the status
                        // string.
                        if (!msgCode.equals("")) {
                            msg = new StringBuffer();
                            msg.append(childDataSet.getMessage());
                            status 	= msgCode;
                        }

                        // getWgData's own message (a failure or no rows) is kept
                        if (gridDataArr[idx].getMessage() == null || gridDataArr[idx].getMessage().equals("")) {
                            gridDataArr[idx].setMessage(msg.toString());
                            gridDataArr[idx].setStatus(status);
                        }
                        idx++;
                    }
                }

                // A save without _SAVEAUTOSELECT answers no grid's rows: the first grid carries the
                // job's result and the attached datasets.
                if (idx == 0) {
                    dataIDArr[0] = "WISEGRIDDATA_MASTER";
                    gridDataArr[0] = (GridData) curGridData.get((String) curGridData.keys().nextElement());
                    gridDataArr[0].setMessage(CUtil.getLangMessage(pageContext, "cmn.job_success", "성공적으로 작업하였습니다."));
                    gridDataArr[0].setStatus("true");
                }

				//Dataset Gridcombo OR Attach된 Dataset만 지원
				for(int j = 0; j < columnName.length; j++) {
					datasetID = columnName[j];
					// A column with no grid of its own is serialised as a dataset element and
					// added to the first grid as a param named by the dataset ID. Later grids
					// never carry these elements.
					if (curGridData.get(datasetID) == null) {
						IDataSet childDataSet = curDataSet.getFindDataSet(datasetID);

						String[] headers = childDataSet.getColumnName();

						int i = 0;
						int selectIdx=1;
						int maxcount=1;

						StringBuffer mData = new StringBuffer();
						//dataset StartTAG
						maxcount = childDataSet.getMaxRowCount();
						mData.append("\t<dataset " ).append("id=\"").append(datasetID).append("\"").append(" totalrowcount=\"").append(childDataSet.getRowCount()).append("\"").
								append(" maxcount=\"").append(childDataSet.getMaxRowCount()).append("\"").
								append(" viewtype=\"").append(childDataSet.getViewType()).append("\"").
								append(" datasetmode=\"").append("U").append("\"").append(">").append("\n");
						mData.append("\t\t<page-").append(selectIdx).append(">").append("\n");
						// There is one element per column, and all rows go inside a single page-1
						// element. For example, two rows whose cd values are A and B give a cd
						// element whose CDATA holds A, the 0x7F character, then B.
						for (i = 0; i < headers.length; i++) {
							// title TAG
							mData.append("\t\t\t<").append(headers[i]).append(  ">").append("<![CDATA[");
							for (int k = 1; k < maxcount+1; k++) {

								// 컬럼의 구분자 1바이트 특수문자(ASCII 변환)
								if (k > 1) {
									mData.append((char) 0x7F);
								}
								String value = childDataSet.getParam(k, headers[i]).asString(
										"");

								mData.append(value);
							}
							mData.append("]]>").append("</").append(headers[i]).append(
									  ">").append("\n");
						}
						mData.append("\t\t</page-").append(selectIdx++).append(">").append("\n");

						//dataset EndTAG
						mData.append("</dataset>");
						gridDataArr[0].addParam(datasetID, mData.toString());
					}
				}

				// The first grid's _METHOD param picks the sink. Z writes bytes to the output
				// stream, and any other value or no value writes characters to the writer. One
				// grid uses the single-grid overload and several use the ID and grid arrays.
				String  method = gridDataArr[0].getParam("_METHOD");
				long t1 = System.currentTimeMillis();
				if (method!=null && method.equals("Z")) {
					if (dataIDArr.length == 1) {
						OperateGridData.write(gridDataArr[0],response.getOutputStream());
					}else {
						OperateGridData.write(dataIDArr, gridDataArr,response.getOutputStream());
					}

				} else {
					if (dataIDArr.length == 1) {
						OperateGridData.write(gridDataArr[0],response.getWriter());
					}else {
						OperateGridData.write(dataIDArr, gridDataArr,response.getWriter());
					}

				}
				long t2 = System.currentTimeMillis();
			}

		} catch (Exception e) {
			// Any exception from the steps above ends up here and is reported in a new, empty
			// GridData with the exception text and status false.
			GridData gdata = new GridData();
			gdata.setMessage("Error: " + e.getMessage());
			gdata.setStatus("false");
			e.printStackTrace();
			// If the output stream was already taken in the Z branch, getWriter throws and the
			// inner catch drops that exception, so no error grid reaches the client.
			try {
				OperateGridData.write(gdata, response.getWriter());
			} catch (Exception e2) {
			}

        } finally {
        	// This runs on every path, so any page context obtained above is returned to the
        	// factory.
        	JspFactory.getDefaultFactory().releasePageContext(pageContext);
        	pageContext = null;
        	curParamSet = null;
        	curDataSet = null;
        	curGridData = null;
        }

        // memory usage in KB after the grid data is written
        endFreeSize = Runtime.getRuntime().freeMemory() /memSize;
        endTotalSize = Runtime.getRuntime().totalMemory() /memSize;
        endMaxSize = Runtime.getRuntime().maxMemory() /memSize;

        endUseSize = endTotalSize - endFreeSize;

		long allUseSize = endUseSize - startUseSize;
  	}

	//--------------------------------------------------------------------------

	public GridData getWgData(GridData gridData, IDataSet dataSet, CParamSet paramSet, String serviceID, PageContext pageContext) {

		// Fills gridData's headers from dataSet row by row and returns the same object. Any
		// exception is caught: the job-failure message and status false are set, and rows added
		// before the failure are kept.
		GridHeader[] headers = gridData.getHeaders();

        int level = paramSet.getParam("_LEVEL").asInt(1); // 다중해더의 레벨 수, 2 일 때는 상위 한단계 사용.
        int maxcount = 0;

        String[] headerKeys = dataSet.getColumnName();
        try {
            dataSet.first();
	        String headerID;
	        String columnName;
			String columnValue;
			String columnHiddenValue;
	        String columnFormat;
	        int columnSubtotalTag;
            maxcount = dataSet.getMaxRowCount();

	        // An empty result sets the no-data message, or the dataset's own message and code when
	        // it has one. process keeps this message instead of its success text.
	        if (maxcount == 0) {
				StringBuffer msg = new StringBuffer();
				String status = "true";
				msg.append(CUtil.getLangMessage(pageContext, "cmn.data_not", "조회된 데이터가 없습니다."));

				String msgCode = dataSet.getMsgCode();
				if (!msgCode.equals("")) {
					msg = new StringBuffer();
					msg.append(dataSet.getMessage());
					status 	= msgCode;
				}

				gridData.setMessage(msg.toString());
				gridData.setStatus(status);
	        }
            for (int i = 0; i < maxcount; i++) {
				dataSet.next();
                for (int j = 0; j < headers.length; j++) {
                    // At level 1 a header reads its own column. At level 2 header AMT reads AMT_1
                    // and then AMT_2, and both values go to the same header, so each row adds
                    // level values per header.
                    for (int k=1; k <= level; k++) {
                        headerID = headers[j].getID();
                        columnName = headerID;
                        if (level > 1) {
                            columnName += "_" + k ;
                        } 
                        columnValue = dataSet.getParam(columnName).asString("");

						//dataset값에 hidden값이 없을 때 columnValue값을 대신 할당해줌.(lcd구분)
						columnHiddenValue = dataSet.getParam(columnName+"_hidden").asString(columnValue);
                        columnSubtotalTag = dataSet.getParam(columnName+"_index").asInt(0);

                        columnFormat = gridData.getParam(columnName+"_format");

						// Type L headers are combos. A value found among the combo's hidden values
						// is selected by that value. An empty or unknown value selects index 0.
						if (headers[j].getDataType().equals("L")) {
							if (columnValue.equals("")) {
								 gridData.getHeader(headerID).addSelectedIndex(0);
	                            } else {
								String[] hiddenValues = headers[j].getComboHiddenValues();
								int found = 0;
								for (int l = 0; l < hiddenValues.length; l++) {
									if (columnValue.equals(hiddenValues[l])) {
										found = 1;
									}
								}
								if (found==1) {
									 gridData.getHeader(headerID).addSelectedHiddenValue(columnValue);
								} else {
									 gridData.getHeader(headerID).addSelectedIndex(0);
								}
	                            }
	                        } else {
                            if (headers[j].getDataType().equals("I")) {
                                gridData.getHeader(headerID).addValue(
                                    CUtil.getFormatData(columnValue, columnFormat),
									columnHiddenValue, columnSubtotalTag);
							} else {
								gridData.getHeader(headerID).addValue(
                                    CUtil.getFormatData(columnValue, columnFormat),
									columnValue);
                            }
                        }
                    } // end for
                } // end for
			} //End For

	        // N sends the zero-based page number, start row divided by page row. P sends the page
	        // size and the page number joined by a comma. For example, _START_ROW 40 with
	        // _PAGE_ROW 20 gives 2 for N and 20,2 for P.
	        if (paramSet.getParam("_PAGEINGTYPE").asString().equals("N")) {
	            gridData.setNavigateValue(String.valueOf(paramSet.getParam("_START_ROW").asInt(0)
                        /paramSet.getParam("_PAGE_ROW").asInt(20)));
	        } else if (paramSet.getParam("_PAGEINGTYPE").asString().equals("P")) {
	            gridData.setNavigateValue(paramSet.getParam("_PAGE_ROW").asString("20")+","+
	                            paramSet.getParam("_START_ROW").asInt(0)/paramSet.getParam("_PAGE_ROW").asInt(20));

	        }
			//page에 대한 처리
            int rowCount = dataSet.getRowCount();
            gridData.setTotalCount(rowCount);
            // A row count of -1 clears the navigation value set just above, so no paging value is
            // sent.
            if (rowCount == -1) {
                gridData.setNavigateValue("");
                log.debug("grid totalcount:" + rowCount);
            }
			gridData.addParam("_TOTAL_COUNT", String.valueOf(rowCount));
			gridData.addParam("_WS_SERVICE_ID", serviceID);

            String temp = null;
	        // The cursor is rewound so that every column whose name starts with an underscore is
	        // copied from the first row into the grid params.
	        dataSet.first();
            dataSet.next();
            headerKeys = dataSet.getColumnName();
            for (int i = 0; i < headerKeys.length; i++) {
				temp = headerKeys[i].substring(0, 1);
				if (temp.equals("_")) {
					gridData.addParam(headerKeys[i], dataSet.getParam(headerKeys[i]).asString(""));
				}
			}
        } catch(Exception e) {
            e.printStackTrace();
    		gridData.setMessage(CUtil.getLangMessage(pageContext, "cmn.job_fail", "작업에 실패했습니다."));
    		gridData.setStatus("false");

        }

        return gridData;
	}

}
