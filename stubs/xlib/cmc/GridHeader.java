/*
 * Stand-in for the grid component's server classes (xlib.cmc), written from the callers in this
 * project, with only the members the project calls.
 */
package xlib.cmc;

import java.util.ArrayList;
import java.util.List;

/**
 * One grid column: its id, data type (T, N, I, C, D or L), its rows, its image URLs and its combo
 * lists (a default list plus lists kept under keys).
 */
public class GridHeader {

    private static final String[] EMPTY = new String[0];

    private final String id;
    private final String dataType;
    /** True when the column was sent as "H", or has keyed combo lists. */
    boolean comboList;

    private final List<Row> rows = new ArrayList<Row>();
    private String[] imageURLs = EMPTY;
    private String[] comboValues = EMPTY;
    private String[] comboHiddenValues = EMPTY;
    private final List<String> keys = new ArrayList<String>();
    private final List<String[]> keyValues = new ArrayList<String[]>();
    private final List<String[]> keyHiddenValues = new ArrayList<String[]>();

    /** One cell. List cells use selectedIndex and selectedKey; the others value, hidden and imageIndex. */
    private static class Row {
        String value = "";
        String hidden = "";
        int imageIndex;
        int selectedIndex = -1;
        String selectedKey;
    }

    GridHeader(String id, String dataType) {
        this.id = id;
        this.dataType = dataType;
    }

    public String getID() {
        return id;
    }

    public String getDataType() {
        return dataType;
    }

    public int getRowCount() {
        return rows.size();
    }

    public String getValue(int row) {
        return rows.get(row).value;
    }

    public String getHiddenValue(int row) {
        return rows.get(row).hidden;
    }

    public int getImageURLIndex(int row) {
        return rows.get(row).imageIndex;
    }

    public String[] getImageURLs() {
        return imageURLs;
    }

    void setImageURLs(String[] urls) {
        imageURLs = urls;
    }

    public boolean hasComboList() {
        return comboList || !keys.isEmpty();
    }

    /** Values of the default combo list; empty, never null. */
    public String[] getComboValues() {
        return comboValues;
    }

    public String[] getComboHiddenValues() {
        return comboHiddenValues;
    }

    void setComboList(String[] values, String[] hiddenValues) {
        comboValues = values;
        comboHiddenValues = hiddenValues;
    }

    /** Values of the combo list kept under key; empty when there is none. */
    public String[] getComboValues(String key) {
        int i = keys.indexOf(key);
        return i < 0 ? EMPTY : keyValues.get(i);
    }

    public String[] getComboHiddenValues(String key) {
        int i = keys.indexOf(key);
        return i < 0 ? EMPTY : keyHiddenValues.get(i);
    }

    public int getComboListCount() {
        return keys.size();
    }

    public String[] getComboListKeys() {
        return keys.toArray(new String[keys.size()]);
    }

    void addComboList(String key, String[] values, String[] hiddenValues) {
        keys.add(key);
        keyValues.add(values);
        keyHiddenValues.add(hiddenValues);
    }

    public int getSelectedIndex(int row) {
        return rows.get(row).selectedIndex;
    }

    /** Key of the combo list the row's selection belongs to; null for the default list. */
    public String getSelectedComboListKey(int row) {
        return rows.get(row).selectedKey;
    }

    public void addValue(String value, String hidden) {
        addValue(value, hidden, 0);
    }

    public void addValue(String value, String hidden, int imageIndex) {
        Row r = new Row();
        r.value = value;
        r.hidden = hidden;
        r.imageIndex = imageIndex;
        rows.add(r);
    }

    /** Adds a list row selecting the default combo entry whose hidden value is hidden, or 0. */
    public void addSelectedHiddenValue(String hidden) {
        int index = 0;
        for (int i = 0; i < comboHiddenValues.length; i++) {
            if (comboHiddenValues[i].equals(hidden)) {
                index = i;
                break;
            }
        }
        addSelectedIndex(index);
    }

    public void addSelectedIndex(int index) {
        addSelectedIndex(index, null);
    }

    void addSelectedIndex(int index, String key) {
        Row r = new Row();
        r.selectedIndex = index;
        r.selectedKey = key;
        rows.add(r);
    }

    /** A copy of this column without its rows. */
    GridHeader copyWithoutRows() {
        GridHeader h = new GridHeader(id, dataType);
        h.comboList = comboList;
        h.imageURLs = imageURLs;
        h.comboValues = comboValues;
        h.comboHiddenValues = comboHiddenValues;
        h.keys.addAll(keys);
        h.keyValues.addAll(keyValues);
        h.keyHiddenValues.addAll(keyHiddenValues);
        return h;
    }
}
