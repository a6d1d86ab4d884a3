/*
 * Describes a slide-menu entry that owns a nested list of entries, shown as a sub-menu when the
 * entry is chosen. The list can mix any SlideMenuBaseCmd subclasses, and getSubViewMenu returns
 * the same list reference that was passed in.
 */
package com.weltero.etc.ui.slidemenu;

import java.util.ArrayList;
import java.util.Locale;

/* 
 * Title: SlideMenu SubView Command
 * <p>
 * Description: 子選單類別, 會因點此類別而出現子選單內容
 * <p>
 */
public class SlideMenuSubViewCmd extends SlideMenuBaseCmd
{
    private ArrayList<SlideMenuBaseCmd> m_alSlideMenuSubData = null;   // 子選單內容

    public SlideMenuSubViewCmd(
        int p_iBgResID,
        int p_iIconResID,
        int p_iTextColor,
        String p_strText,
        String[] p_arstrFAEvent,
        ArrayList<SlideMenuBaseCmd> p_alSlideMenuSubData)
    {
        super(p_iBgResID, p_iIconResID, p_iTextColor, p_strText, p_arstrFAEvent);
        this.m_alSlideMenuSubData = p_alSlideMenuSubData;
    }

    /**
     * @return 子選單內容
     */
    public ArrayList<SlideMenuBaseCmd> getSubViewMenu()
    {
        return m_alSlideMenuSubData;
    }

    @Override
    public String toString()
    {
        // Reports the nested list's size rather than its contents, e.g. "subMenu size = 3" for
        // three child entries.
        return String.format(
            Locale.getDefault(),
            "BgResID = %d, IconResID = %d, TextColor = %d, Text = %s, subMenu size = %d",
            this.getBgResID(),
            this.getIconResID(),
            this.getTextColor(),
            this.getText(),
            this.getSubViewMenu().size());
    }
}
