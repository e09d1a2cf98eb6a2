/*
 * Serializes a GridData into one delimited text payload. The payload holds a data-type entry, then
 * one entry per column header with its type code, its combo or image metadata and its per-row
 * values, then each grid parameter, the message, the status, a host-address and processor-count
 * entry, and the navigation totals. writeGet is the only public entry point, and it delegates with
 * the cache flag on, which makes text and image rows also carry their hidden values.
 * checkDataType, getComboListIndex, getHostIP and getCPUCount each supply one part of that string.
 * The delimiters colDlm, baseDlm and specialDlm come from OperateGridData.
 */
package elvolio.jpattern.common.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;

import elvolio.jaf.common.CUtil;
import elvolio.jaf.common.ILogger;

import xlib.cmc.GridData;
import xlib.cmc.GridHeader;
import xlib.cmc.OperateGridData;

/**
 * Every member here is static, and the private constructor keeps the class from being
 * instantiated.
 */
public class ElvoLioGridData extends OperateGridData implements ILogger{
	
    private ElvoLioGridData(){
    }

    public static String writeGet(GridData grid) throws Exception{
        return writeGet(grid, true);
    }

    /**
     * Entries are closed by colDlm, each row value inside a column is followed by baseDlm, and
     * combo or image list items are followed by specialDlm. Exceptions from the GridData and
     * GridHeader accessors propagate unchanged.
     */
    private static String writeGet(GridData grid, boolean isCache) throws Exception {

        StringBuffer sb = new StringBuffer();
        GridHeader[] headers = grid.getHeaders();

        sb.append("WISEGRID_DATATYPE").append(",").append("F");
        sb.append("=");
        // The flag is S or V, depending on isCache, when at least one header has a recognized type
        // code; otherwise it is T, which includes the case of no headers.
        if(checkDataType(headers)){
            if(isCache) sb.append("S");
            else        sb.append("V");
        } else {
            sb.append("T");
        }
        sb.append(colDlm);
        // rowCount starts out as the number of headers (columns), not rows; max is reassigned for
        // each column to that header's own row count.
        int max,rowCount = headers.length;
        sb.append("WISEGRID_ROWCOUNT").append(",").append("W").append("=");
        // With no headers the column loop never runs, so the row-count entry is closed here with
        // 0.
        if(rowCount <= 0) {
            sb.append("0");
            sb.append(colDlm);
        }

        for(int k = 0; k < rowCount; k++){

            max = headers[k].getRowCount();

            // Only the first header's row count is written as the grid row count; for example, a
            // first column with 12 rows writes 12 even if a later column reports fewer.
            if(k == 0){
                sb.append(String.valueOf(max));
                sb.append(colDlm);
            }
            sb.append(headers[k].getID()).append(",");
            // A list column that has keyed combo lists is tagged H instead of L; every other
            // column keeps its own type code.
            if(headers[k].getDataType().equals("L")){
                if(!headers[k].hasComboList())
                    sb.append(headers[k].getDataType());
                else
                    sb.append("H");
            } else {
                sb.append(headers[k].getDataType());
            }
            sb.append("=");

            // Each image URL is followed by specialDlm, and baseDlm ends the URL list even when
            // there are no URLs.
            if(headers[k].getDataType().equals("I")){
                String[] url = headers[k].getImageURLs();
                if(url != null){
                    for(int m = 0; m < url.length; m++){
                        sb.append(url[m]);
                        sb.append(specialDlm);
                    }
                    sb.append(baseDlm);
                } else {
                    sb.append(baseDlm);
                }
            } else if(headers[k].getDataType().equals("L")){

                if(!headers[k].hasComboList()) {

                    // Each display value is paired with the hidden value at the same index, so
                    // comboHidden must be at least as long as comboValue.
                    String[] comboValue = headers[k].getComboValues();
                    String[] comboHidden = headers[k].getComboHiddenValues();
                    if(comboValue != null){
                        int comboCount = comboValue.length;
                        for(int m = 0 ; m < comboCount; m++) {
                            sb.append(comboValue[m]);
                            sb.append(specialDlm);
                            sb.append(comboHidden[m]);
                            sb.append(specialDlm);
                        }
                        sb.append(baseDlm);
                    } else {
                        sb.append(baseDlm);
                    }
                } else {

                    // The keyed form first writes a default group with index -1 and its pair
                    // count, then writes each key's name, position, pair count and pairs; keys A
                    // and B give A, 0, … then B, 1, ….
                    String[] comboValue = headers[k].getComboValues();
                    String[] comboHidden = headers[k].getComboHiddenValues();
                    sb.append("default");
                    sb.append(specialDlm);
                    sb.append("-1");
                    sb.append(specialDlm);
                    if(comboValue != null) {
                        int comboCount = comboValue.length;
                        sb.append(String.valueOf(comboCount));
                        sb.append(specialDlm);
                        for(int m = 0 ; m < comboCount; m++) {
                            sb.append(comboValue[m]);
                            sb.append(specialDlm);
                            sb.append(comboHidden[m]);
                            sb.append(specialDlm);
                        }
                    } else {
                        sb.append("0");
                        sb.append(specialDlm);
                    }

                    int listCount = headers[k].getComboListCount();
                    for(int m = 0 ; m < listCount ; m++) {

                        sb.append(headers[k].getComboListKeys()[m]);
                        sb.append(specialDlm);
                        sb.append(String.valueOf(m));
                        sb.append(specialDlm);
                        comboValue = headers[k].getComboValues(headers[k].getComboListKeys()[m]);
                        comboHidden = headers[k].getComboHiddenValues(headers[k].getComboListKeys()[m]);

                        int keyCount = comboValue.length;
                        sb.append(String.valueOf(keyCount));
                        sb.append(specialDlm);
                        for(int i = 0 ; i < keyCount; i++) {
                            sb.append(comboValue[i]);
                            sb.append(specialDlm);
                            sb.append(comboHidden[i]);
                            sb.append(specialDlm);
                        }
                    }
                    sb.append(baseDlm);
                }
            }

            // The format is read from the grid parameter named by the column ID plus "_format",
            // and it is applied only to columns that are neither image nor list.
            String format = grid.getParam(headers[k].getID() + "_format");
            for(int j = 0; j < max; j++){

                if(headers[k].getDataType().equals("I")){
                    sb.append(headers[k].getValue(j));
                    sb.append(baseDlm);

                    if(isCache) {
                        sb.append(headers[k].getHiddenValue(j));
                        sb.append(baseDlm);
                    }
                    sb.append(headers[k].getImageURLIndex(j));
                    sb.append(baseDlm);

                } else if(headers[k].getDataType().equals("L")){
                    if(!headers[k].hasComboList()){
                        sb.append(String.valueOf(headers[k].getSelectedIndex(j)));
                    } else{
                        // A keyed-list cell holds the position of its selected key within
                        // getComboListKeys (-1 when the key is absent) and then the selected index
                        // inside that key's list.
                        sb.append(getComboListIndex(headers[k], headers[k].getSelectedComboListKey(j)));
                        sb.append(specialDlm);
                        sb.append(String.valueOf(headers[k].getSelectedIndex(j)));
                    }
                    sb.append(baseDlm);
                } else {
                    sb.append(CUtil.getFormatData(headers[k].getValue(j), format));
                    sb.append(baseDlm);

                    if(isCache) {
                        sb.append(headers[k].getHiddenValue(j));
                      	sb.append(baseDlm);
                    }
                }
            }
            sb.append(colDlm);
        }

        // Each parameter is written as name,P=value; names and values are matched by index.
        String[] params = grid.getParams();
        String[] paramNames = grid.getParamNames();
        rowCount = params.length;

        for(int k = 0; k < rowCount; k++){
            sb.append(paramNames[k]);
            sb.append(",").append("P");
            sb.append("=");
            sb.append(params[k]);
            sb.append(colDlm);
        }

        sb.append("WISEGRID_MESSAGE");
        sb.append(",").append("M");
        sb.append("=");
        sb.append(grid.getMessage());
        sb.append(colDlm);

        sb.append("WISEGRID_STATUS");
        sb.append(",").append("U");
        sb.append("=");
        sb.append(grid.getStatus());
        sb.append(colDlm);

        sb.append("WISEGRID_LICENSE");
        sb.append(",").append("X");
        sb.append("=");
        // The grid's own IP address is passed as the preferred key, so it is echoed back when it
        // matches a local interface address.
        sb.append(getHostIP(grid.getIPAddress()) + "," +getCPUCount());
        sb.append(colDlm);

        sb.append("WISEGRID_NAVIGATE");
        sb.append(",").append("V");
        sb.append("=");
        sb.append(String.valueOf(grid.getTotalCount()) + "," + grid.getNavigateValue());
        sb.append(colDlm);

        return sb.toString();
    }

    /**
     * Returns true as soon as any header has one of the six listed codes, and false for an empty
     * array or when no header matches.
     */
    private static boolean checkDataType(GridHeader[] headers){
        if(headers.length <= 0) return false;
        for(int i = 0; i < headers.length; i++){
            String attr = headers[i].getDataType();
            if(attr.equals("T") || attr.equals("N") ||
               attr.equals("I") || attr.equals("C") ||
               attr.equals("D") || attr.equals("L"))   return true;
        }
        return false;
    }

    /**
     * Linear search that returns the first matching key position, or -1 when no key equals
     * keyName.
     */
    private static int getComboListIndex(GridHeader header, String keyName) throws Exception{
        String[] keys = header.getComboListKeys();
        for(int i = 0; i < keys.length; i++){
            if(keys[i].equals(keyName)) return i;
        }
        return -1;
    }

    /**
     * Collects each interface's non-link-local addresses up to its first loopback address and
     * returns the first one found. If key equals one of
     * them, key is returned instead. On versions below 1.4, getLocalHost is used and key is
     * ignored. If an exception is thrown, its message is returned in place of an address.
     */
    private static String getHostIP(String key) {

        // Only the first three characters are parsed, so "1.8.0_292" gives 1.8, "17.0.2" gives
        // 17.0 and "11" gives 11.0.
        String version = System.getProperty("java.version", "1.3");
        double jversion = Double.parseDouble(version.substring(0, Math.min(3, version.length())));
        String hostIP = "";
        ArrayList ipList = new ArrayList();
        try {

            if(jversion >= 1.4) {
                for( Enumeration interfaces = NetworkInterface.getNetworkInterfaces(); interfaces.hasMoreElements(); ) {
                    NetworkInterface thisInterface = (NetworkInterface)interfaces.nextElement();
                    for( Enumeration addresses = thisInterface.getInetAddresses(); addresses.hasMoreElements(); ) {
                        InetAddress address = (InetAddress)addresses.nextElement();
                            // --- loopback and link local addresses are not useful
                          if( address.isLoopbackAddress() )
                              break;
                          if( address.isLinkLocalAddress() )
                             continue;
                        String host = address.getHostAddress();
                        ipList.add(host);
                    }
                }
            } else {
                // This branch leaves ipList empty, so the selection loop below is skipped and this
                // address is returned.
                hostIP = InetAddress.getLocalHost().getHostAddress();
            }

            // first address found, unless the given key is one of them
            for(int i = 0 ; i < ipList.size(); i++) {
                if(i == 0) hostIP = (String) ipList.get(i);
                if(ipList.get(i).toString().equals(key)) {
                    hostIP = key;
                    break;
                }
            }

        } catch(Exception e){
            // getMessage may be null, and concatenating it into the license entry then yields the
            // text "null".
            hostIP = e.getMessage();
        }
        return hostIP;
    }

    private static String getCPUCount() {

        // The version is parsed in the same way as in getHostIP.
        String version = System.getProperty("java.version", "1.3");
        double jversion = Double.parseDouble(version.substring(0, Math.min(3, version.length())));
        String cpuNo = "";
        if(jversion >= 1.4) {
            cpuNo = String.valueOf(Runtime.getRuntime().availableProcessors());
        } else {
            // Below 1.4 the processor count is not queried, and a fixed "2" is reported.
            cpuNo = "2";
        }

        return cpuNo;
    }

}
