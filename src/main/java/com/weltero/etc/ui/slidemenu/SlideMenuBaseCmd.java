/*
 * Defines the data shared by every slide-menu entry: background and icon resource IDs, a text
 * color resource ID, the label text, and an array of analytics event names. A flag also marks the
 * entry as a second-level (sub) row. Subclasses add what a tap should do, while the list adapter
 * reads only these shared getters to draw a row. All values are set once in a constructor and
 * there are no setters.
 */
package com.weltero.etc.ui.slidemenu;

/* 
 * Title: SlideMenu Base Command
 * <p>
 * Description: 選單資料格式的上層類別
 * <p>
 */
public abstract class SlideMenuBaseCmd {

    /**
     * A negative resource ID, as in the -1 default, makes the adapter draw no background or icon;
     * for the text color it leaves the current color unchanged.
     */
    private int m_iBgResID = -1;                        // (選單)背景Resource
    private int m_iIconResID = -1;                      // (選單)圖Resource
    private int m_iTextColor = -1;                      // (選單)文字顏色
    private String m_strText = null;                    // 說明文字
    private String[] m_arstrFAEvent = null;             // 頁面追蹤用的Firebase Analytic Event

    /**
     * Only the six-argument constructor sets this flag; the five-argument one leaves it false, so
     * that entry is drawn in the top-level row style.
     */
    private boolean m_bSubMenu = false;                 // (選單)是否為二維選單?

    /**
     * 給一維選單, 選單樣式
     */
    public SlideMenuBaseCmd(
        int p_iBgResID,
        int p_iIconResID,
        int p_iTextColor,
        String p_strText,
        String[] p_arstrFAEvent)
    {
        this.m_iBgResID = p_iBgResID;
        this.m_iIconResID = p_iIconResID;
        this.m_iTextColor = p_iTextColor;
        this.m_strText = p_strText;
        this.m_arstrFAEvent = p_arstrFAEvent;
    }

    /**
     * 給二維選單, 選單樣式
     */
    public SlideMenuBaseCmd(
            int p_iBgResID,
            int p_iIconResID,
            int p_iTextColor,
            String p_strText,
            String[] p_arstrFAEvent,
            boolean p_bSubMenu)
    {
        this.m_iBgResID = p_iBgResID;
        this.m_iIconResID = p_iIconResID;
        this.m_iTextColor = p_iTextColor;
        this.m_strText = p_strText;
        this.m_arstrFAEvent = p_arstrFAEvent;
        this.m_bSubMenu = p_bSubMenu;
    }

    /**
     * @return (選單)背景Resource
     */
    public int getBgResID() {
        return m_iBgResID;
    }

    /**
     * @return (選單)圖Resource
     */
    public int getIconResID()
    {
        return m_iIconResID;
    }

    /**
     * @return (選單)文字顏色
     */
    public int getTextColor()
    {
        return m_iTextColor;
    }

    /**
     * @return 說明文字
     */
    public String getText()
    {
        return m_strText;
    }

    /**
     * @return 頁面追蹤用的Firebase Analytic Event
     */
    public String[] getFAEvent()
    {
        // Returns the stored array reference itself, so changes made through it affect this entry.
        return m_arstrFAEvent;
    }

    /**
     * @return (選單)是否為二維選單
     */
    public boolean isSubMenu() {
        return m_bSubMenu;
    }
}
