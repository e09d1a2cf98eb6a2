/*
 * Stand-in for the grid component's server classes (xlib.cmc), written from the callers in this
 * project, with only the members the project calls.
 */
package xlib.cmc;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One grid's data: its column headers, its params (kept in insertion order), message, status,
 * total count and navigate value.
 */
public class GridData {

    private final List<GridHeader> headers = new ArrayList<GridHeader>();
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private String message = "";
    private String status = "";
    private int totalCount;
    private String navigateValue = "";

    public GridData() {
    }

    public GridHeader[] getHeaders() {
        return headers.toArray(new GridHeader[headers.size()]);
    }

    /** The header with the given id, or null. */
    public GridHeader getHeader(String id) {
        for (GridHeader h : headers) {
            if (h.getID().equals(id)) return h;
        }
        return null;
    }

    void addHeader(GridHeader header) {
        headers.add(header);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public String getNavigateValue() {
        return navigateValue;
    }

    public void setNavigateValue(String navigateValue) {
        this.navigateValue = navigateValue;
    }

    /** The param's value, or null. */
    public String getParam(String name) {
        return params.get(name);
    }

    /** Param values, parallel to getParamNames. */
    public String[] getParams() {
        return params.values().toArray(new String[params.size()]);
    }

    public String[] getParamNames() {
        return params.keySet().toArray(new String[params.size()]);
    }

    /** Adds a param; a name already present keeps its place and gets the new value. */
    public void addParam(String name, String value) {
        params.put(name, value);
    }

    /** The local host's address. */
    public String getIPAddress() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            return "127.0.0.1";
        }
    }
}
