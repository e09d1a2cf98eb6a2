/*
 * Stand-in for the grid component's server classes (xlib.cmc), written from the callers in this
 * project, with only the members the project calls.
 */
package xlib.cmc;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads and writes the grid text, the format ElvoLioGridData.writeGet produces in cache mode.
 * Every entry is "name,type=value" ended by colDlm; cells end with baseDlm; image URLs, combo
 * items and the key index of a keyed list cell end with specialDlm. Several grids are written
 * one after another, each after an entry "WISEGRID_ID,G=id".
 */
public class OperateGridData {

    /** Ends every entry (ASCII GS). */
    public static final String colDlm = "\u001d";
    /** Ends every cell, and the URL or combo block of I and L columns (ASCII RS). */
    public static final String baseDlm = "\u001e";
    /** Ends every image URL and combo item (ASCII US). */
    public static final String specialDlm = "\u001f";

    protected OperateGridData() {
    }

    /**
     * Reads one grid. Datatype "V" means the cells carry no hidden values (the hidden value is
     * then the value); any other datatype, or none, means they do. Row and license entries are
     * skipped: each column holds as many rows as its cells give. In text holding several grids,
     * only the first is read.
     */
    public static GridData parse(String text) {
        GridData grid = new GridData();
        boolean cache = true;
        int ids = 0;
        for (String entry : items(text, colDlm)) {
            int eq = entry.indexOf('=');
            int comma = eq < 0 ? -1 : entry.lastIndexOf(',', eq);
            if (comma < 0) continue;
            String head = entry.substring(0, eq);
            String name = entry.substring(0, comma);
            String type = entry.substring(comma + 1, eq);
            String value = entry.substring(eq + 1);

            if (type.equals("P")) {
                grid.addParam(name, value);
            } else if (head.equals("WISEGRID_ID,G")) {
                if (++ids > 1) break;
            } else if (head.equals("WISEGRID_DATATYPE,F")) {
                cache = !value.equals("V");
            } else if (head.equals("WISEGRID_ROWCOUNT,W") || head.equals("WISEGRID_LICENSE,X")) {
                continue;
            } else if (head.equals("WISEGRID_MESSAGE,M")) {
                grid.setMessage(value);
            } else if (head.equals("WISEGRID_STATUS,U")) {
                grid.setStatus(value);
            } else if (head.equals("WISEGRID_NAVIGATE,V")) {
                // "total,navigate"; the navigate value may hold a comma itself ("20,2").
                int c = value.indexOf(',');
                String total = (c < 0 ? value : value.substring(0, c)).trim();
                grid.setTotalCount(total.equals("") ? 0 : Integer.parseInt(total));
                grid.setNavigateValue(c < 0 ? "" : value.substring(c + 1));
            } else {
                grid.addHeader(parseHeader(name, type, value, cache));
            }
        }
        return grid;
    }

    private static GridHeader parseHeader(String id, String type, String text, boolean cache) {
        boolean keyed = type.equals("H");
        boolean list = keyed || type.equals("L");
        GridHeader header = new GridHeader(id, keyed ? "L" : type);
        header.comboList = keyed;

        String cells = text;
        if (list || type.equals("I")) {
            int end = text.indexOf(baseDlm);
            List<String> block = items(end < 0 ? text : text.substring(0, end), specialDlm);
            cells = end < 0 ? "" : text.substring(end + baseDlm.length());
            if (type.equals("I")) {
                header.setImageURLs(block.toArray(new String[block.size()]));
            } else if (keyed) {
                parseComboLists(header, block);
            } else {
                int n = block.size() / 2;
                String[] values = new String[n];
                String[] hidden = new String[n];
                for (int m = 0; m < n; m++) {
                    values[m] = block.get(2 * m);
                    hidden[m] = block.get(2 * m + 1);
                }
                header.setComboList(values, hidden);
            }
        }

        List<String> c = items(cells, baseDlm);
        int width = list ? 1 : ((cache ? 2 : 1) + (type.equals("I") ? 1 : 0));
        for (int i = 0; i + width <= c.size(); i += width) {
            String cell = c.get(i);
            if (keyed) {
                // "keyIndex specialDlm selectedIndex"; key index -1 is the default list.
                int s = cell.indexOf(specialDlm);
                int k = s < 0 ? -1 : Integer.parseInt(cell.substring(0, s).trim());
                int index = Integer.parseInt(cell.substring(s < 0 ? 0 : s + 1).trim());
                header.addSelectedIndex(index, k < 0 ? null : header.getComboListKeys()[k]);
            } else if (list) {
                header.addSelectedIndex(Integer.parseInt(cell.trim()));
            } else if (type.equals("I")) {
                header.addValue(cell, cache ? c.get(i + 1) : cell,
                        Integer.parseInt(c.get(i + width - 1).trim()));
            } else {
                header.addValue(cell, cache ? c.get(i + 1) : cell);
            }
        }
        return header;
    }

    /** Groups of key, index, count and count value/hidden pairs; index -1 is the default list. */
    private static void parseComboLists(GridHeader header, List<String> block) {
        int i = 0;
        while (i + 3 <= block.size()) {
            String key = block.get(i);
            String index = block.get(i + 1).trim();
            int n = Integer.parseInt(block.get(i + 2).trim());
            i += 3;
            String[] values = new String[n];
            String[] hidden = new String[n];
            for (int m = 0; m < n; m++) {
                values[m] = block.get(i++);
                hidden[m] = block.get(i++);
            }
            if (index.equals("-1")) header.setComboList(values, hidden);
            else header.addComboList(key, values, hidden);
        }
    }

    /** Splits text into items each ended by dlm; unended text at the end is one more item. */
    private static List<String> items(String text, String dlm) {
        List<String> list = new ArrayList<String>();
        int from = 0;
        int at;
        while ((at = text.indexOf(dlm, from)) >= 0) {
            list.add(text.substring(from, at));
            from = at + dlm.length();
        }
        if (from < text.length()) list.add(text.substring(from));
        return list;
    }

    /** A grid with the same headers (ids, types, combo lists, image URLs) and no rows. */
    public static GridData cloneResponseGridData(GridData grid) {
        GridData copy = new GridData();
        GridHeader[] headers = grid.getHeaders();
        for (int i = 0; i < headers.length; i++) {
            copy.addHeader(headers[i].copyWithoutRows());
        }
        return copy;
    }

    public static void write(GridData grid, Writer out) throws IOException {
        out.write(toText(grid));
        out.flush();
    }

    /** Writes the text as UTF-8 bytes. */
    public static void write(GridData grid, OutputStream out) throws IOException {
        out.write(toText(grid).getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    public static void write(String[] ids, GridData[] grids, Writer out) throws IOException {
        out.write(toText(ids, grids));
        out.flush();
    }

    public static void write(String[] ids, GridData[] grids, OutputStream out) throws IOException {
        out.write(toText(ids, grids).getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** Each grid after an entry naming its id; empty slots are skipped. */
    private static String toText(String[] ids, GridData[] grids) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < grids.length; i++) {
            if (grids[i] == null) continue;
            sb.append("WISEGRID_ID,G=").append(ids[i]).append(colDlm);
            sb.append(toText(grids[i]));
        }
        return sb.toString();
    }

    /** The cache-mode text of ElvoLioGridData.writeGet, with cell values written unformatted. */
    private static String toText(GridData grid) {
        StringBuilder sb = new StringBuilder();
        GridHeader[] headers = grid.getHeaders();

        sb.append("WISEGRID_DATATYPE,F=").append(hasKnownType(headers) ? "S" : "T").append(colDlm);
        sb.append("WISEGRID_ROWCOUNT,W=").append(headers.length == 0 ? 0 : headers[0].getRowCount());
        sb.append(colDlm);

        for (int k = 0; k < headers.length; k++) {
            GridHeader h = headers[k];
            String type = h.getDataType();
            boolean keyed = type.equals("L") && h.hasComboList();
            String[] keys = h.getComboListKeys();
            sb.append(h.getID()).append(',').append(keyed ? "H" : type).append('=');

            if (type.equals("I")) {
                String[] urls = h.getImageURLs();
                for (int m = 0; m < urls.length; m++) sb.append(urls[m]).append(specialDlm);
                sb.append(baseDlm);
            } else if (keyed) {
                appendComboList(sb, "default", -1, h.getComboValues(), h.getComboHiddenValues());
                for (int m = 0; m < keys.length; m++) {
                    appendComboList(sb, keys[m], m, h.getComboValues(keys[m]), h.getComboHiddenValues(keys[m]));
                }
                sb.append(baseDlm);
            } else if (type.equals("L")) {
                appendPairs(sb, h.getComboValues(), h.getComboHiddenValues());
                sb.append(baseDlm);
            }

            for (int j = 0; j < h.getRowCount(); j++) {
                if (type.equals("I")) {
                    sb.append(h.getValue(j)).append(baseDlm);
                    sb.append(h.getHiddenValue(j)).append(baseDlm);
                    sb.append(h.getImageURLIndex(j)).append(baseDlm);
                } else if (keyed) {
                    sb.append(Arrays.asList(keys).indexOf(h.getSelectedComboListKey(j))).append(specialDlm);
                    sb.append(h.getSelectedIndex(j)).append(baseDlm);
                } else if (type.equals("L")) {
                    sb.append(h.getSelectedIndex(j)).append(baseDlm);
                } else {
                    sb.append(h.getValue(j)).append(baseDlm);
                    sb.append(h.getHiddenValue(j)).append(baseDlm);
                }
            }
            sb.append(colDlm);
        }

        String[] params = grid.getParams();
        String[] names = grid.getParamNames();
        for (int k = 0; k < params.length; k++) {
            sb.append(names[k]).append(",P=").append(params[k]).append(colDlm);
        }
        sb.append("WISEGRID_MESSAGE,M=").append(grid.getMessage()).append(colDlm);
        sb.append("WISEGRID_STATUS,U=").append(grid.getStatus()).append(colDlm);
        sb.append("WISEGRID_LICENSE,X=").append(grid.getIPAddress()).append(',')
                .append(Runtime.getRuntime().availableProcessors()).append(colDlm);
        sb.append("WISEGRID_NAVIGATE,V=").append(grid.getTotalCount()).append(',')
                .append(grid.getNavigateValue()).append(colDlm);
        return sb.toString();
    }

    private static boolean hasKnownType(GridHeader[] headers) {
        for (int i = 0; i < headers.length; i++) {
            if (Arrays.asList("T", "N", "I", "C", "D", "L").contains(headers[i].getDataType())) return true;
        }
        return false;
    }

    private static void appendComboList(StringBuilder sb, String key, int index, String[] values, String[] hidden) {
        sb.append(key).append(specialDlm).append(index).append(specialDlm);
        sb.append(values.length).append(specialDlm);
        appendPairs(sb, values, hidden);
    }

    private static void appendPairs(StringBuilder sb, String[] values, String[] hidden) {
        for (int m = 0; m < values.length; m++) {
            sb.append(values[m]).append(specialDlm).append(hidden[m]).append(specialDlm);
        }
    }
}
