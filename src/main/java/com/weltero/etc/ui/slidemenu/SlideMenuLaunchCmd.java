/*
 * Describes a slide-menu entry that switches to another screen, named by a fragment name string
 * kept beside the shared row data. The name is only stored and returned here; whoever calls
 * getFragmentName turns it into a screen. The second constructor also marks the entry as a
 * sub-menu row.
 */
package com.weltero.etc.ui.slidemenu;

import java.util.Locale;

/* 
 * Title: SlideMenu Launch Command
 * <p>
 * Description: 切換至指定的Fragment
 * <p>
 */
public class SlideMenuLaunchCmd extends SlideMenuBaseCmd
{
    private String m_strFragmentName = null;            // Fragment Name

    /**
     * 給一維選單, 選單樣式
     */
    public SlideMenuLaunchCmd(
        int p_iBgResID,
        int p_iIconResID,
        int p_iTextColor,
        String p_strText,
        String[] p_arstrFAEvent,
        String p_strFragmentName)
    {
        super(p_iBgResID, p_iIconResID, p_iTextColor, p_strText, p_arstrFAEvent);
        this.m_strFragmentName = p_strFragmentName;
    }

    /**
     * 給二維選單, 選單樣式
     */
    public SlideMenuLaunchCmd(
            int p_iBgResID,
            int p_iIconResID,
            int p_iTextColor,
            String p_strText,
            String[] p_arstrFAEvent,
            boolean p_bSubMenu,
            String p_strFragmentName)
    {
        super(p_iBgResID, p_iIconResID, p_iTextColor, p_strText, p_arstrFAEvent, p_bSubMenu);
        this.m_strFragmentName = p_strFragmentName;
    }


    /**
     * @return Fragment Name
     */
    public String getFragmentName()
    {
        return m_strFragmentName;
    }

    @Override
    public String toString()
    {
        // Unlike the other entry types, this string includes the sub-menu flag, printed as Y or N,
        // e.g. "isSubMenu = Y" for an entry built with the seven-argument constructor and true.
        return String.format(
            Locale.getDefault(),
            "BgResID = %d, IconResID = %d, TextColor = %d, Text = %s, isSubMenu = %s, FragmentName = %s",
            this.getBgResID(),
            this.getIconResID(),
            this.getTextColor(),
            this.getText(),
            this.isSubMenu() ? "Y" : "N",
            this.getFragmentName());
    }

}
