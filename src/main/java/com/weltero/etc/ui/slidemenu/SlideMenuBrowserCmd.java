/*
 * Describes a slide-menu entry that points to a web address, keeping a URL beside the shared row
 * data and returning it through getURL. Both constructors pass the shared fields to the base
 * class, and the second one also marks the entry as a sub-menu row.
 */
package com.weltero.etc.ui.slidemenu;

import java.util.Locale;

/* 
 * Title: SlideMenu Browser Command
 * <p>
 * Description: 網頁類別+網址
 * <p>
 */
public class SlideMenuBrowserCmd extends SlideMenuBaseCmd
{
    /**
     * Stored exactly as given; a null URL is allowed here, and toString prints it as "null".
     */
    private String m_strURL = null;                     // 網址

    /**
     * 給一維選單, 選單樣式
     */
    public SlideMenuBrowserCmd(
        int p_iBgResID,
        int p_iIconResID,
        int p_iTextColor,
        String p_strText,
        String[] p_arstrFAEvent,
        String p_strURL)
    {
        super(p_iBgResID, p_iIconResID, p_iTextColor, p_strText, p_arstrFAEvent);
        this.m_strURL = p_strURL;
    }

    /**
     * 給二維選單, 選單樣式
     */
    public SlideMenuBrowserCmd(
            int p_iBgResID,
            int p_iIconResID,
            int p_iTextColor,
            String p_strText,
            String[] p_arstrFAEvent,
            boolean p_bSubMenu,
            String p_strURL)
    {
        super(p_iBgResID, p_iIconResID, p_iTextColor, p_strText, p_arstrFAEvent, p_bSubMenu);
        this.m_strURL = p_strURL;
    }

    /**
     * @return 網址
     */
    public String getURL()
    {
        return m_strURL;
    }

    @Override
    public String toString()
    {
        return String.format(
            Locale.getDefault(),
            "BgResID = %d, IconResID = %d, TextColor = %d, Text = %s, URL = %s",
            this.getBgResID(),
            this.getIconResID(),
            this.getTextColor(),
            this.getText(),
            this.getURL());
    }

}
