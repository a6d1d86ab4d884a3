/*
 * Keeps the user's ordered list of car numbers and converts it to and from a comma-separated
 * string. packSortData then appends a "|" and a signature string to that text.
 */
package com.weltero.etc.datatype;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.StringTokenizer;

public class CarSortData {
    private static final String ITEM_DELIMITER = ",";      // 車自訂排序
    private static final String FIELD_DELIMITER = "|";     // gcm簽名

    private ArrayList<String> m_alCarSortList = null;

    public CarSortData() {
        m_alCarSortList = new ArrayList<String>();
    }

    public boolean addCar(String strCarNo) {
        return m_alCarSortList.add(strCarNo);
    }

    public boolean delCar(String strCarNo) {
        // The list allows duplicates; this removes only the first equal entry and returns false
        // when none matches.
        return m_alCarSortList.remove(strCarNo);
    }

    public void swap(int nFrom, int nTo) {
        // Both indexes must lie within the list, or Collections.swap throws
        // IndexOutOfBoundsException.
        Collections.swap(m_alCarSortList, nFrom, nTo);
    }

    public void clear() {
        m_alCarSortList.clear();
    }

    public ArrayList<String> getSortList() {
        // Returns the backing list itself, so changes made by the caller change this object.
        return m_alCarSortList;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < m_alCarSortList.size(); i++) {
            if (i != 0) {
                sb.append(ITEM_DELIMITER);
            }
            sb.append(m_alCarSortList.get(i));
        }

        return sb.toString();
    }

    static public void resetCar() {

    }

    static public CarSortData constructCarSortData(String strData) {
        // Empty items are skipped: "A,,B" yields [A, B], and an empty string gives an empty list.
        StringTokenizer st = new StringTokenizer(strData, ITEM_DELIMITER);
        CarSortData csd = new CarSortData();
        while (st.hasMoreElements()) {
            csd.addCar(st.nextToken());
        }

        return csd;
    }

    public static String packSortData(String strCarSortData, String strGcmTimeSign) {
        return String.format(Locale.getDefault(), "%s%s%s", strCarSortData, FIELD_DELIMITER, strGcmTimeSign);
    }

}
