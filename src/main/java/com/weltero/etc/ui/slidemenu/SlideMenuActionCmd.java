/*
 * Holds a menu entry whose tap runs an in-app action instead of opening a page or a screen. The
 * base class carries the row's look, label and analytics events, and this class adds one integer
 * action code, normally one of the SLIDE_MENU_ACTION_CMD_* constants. Whoever handles the tap
 * reads the code back with getActionCmd.
 */
package com.weltero.etc.ui.slidemenu;

import java.util.Locale;

/* 
 * Title: SlideMenu Action Command
 * <p>
 * Description: 動作類別
 * <p>
 */
public class SlideMenuActionCmd extends SlideMenuBaseCmd
{

    /**
     * Action codes are plain ints, so the constructor accepts any value; -1 is also the field's
     * default when nothing else is set.
     */
    public static final int SLIDE_MENU_ACTION_CMD_NONE = -1;                        // 無
    public static final int SLIDE_MENU_ACTION_CMD_EXPAND_EPARKING_MENU = 0;         // 展開電子停車場選單
    public static final int SLIDE_MENU_ACTION_CMD_COLLAPSE_EPARKING_MENU = 1;       // 收合電子停車場選單
    public static final int SLIDE_MENU_ACTION_CMD_EXPAND_ROAD_PARKING_MENU = 2;     // 展開路邊停車選單
    public static final int SLIDE_MENU_ACTION_CMD_COLLAPSE_ROAD_PARKING_MENU = 3;   // 收合路邊停車選單
    public static final int SLIDE_MENU_ACTION_CMD_LOGOUT = 4;                       // 登出
    public static final int SLIDE_MENU_ACTION_CMD_BANKEE = 5;

    private int m_iActionCmd = -1;                          // Action Command

    public SlideMenuActionCmd(
        int p_iBgResID,
        int p_iIconResID,
        int p_iTextColor,
        String p_strText,
        String[] p_arstrFAEvent,
        int p_iActionCmd)
    {
        super(p_iBgResID, p_iIconResID, p_iTextColor, p_strText, p_arstrFAEvent);
        this.m_iActionCmd = p_iActionCmd;
    }


    /**
     * @return Action Command
     */
    public int getActionCmd()
    {
        return m_iActionCmd;
    }

    @Override
    public String toString()
    {
        // Uses the default locale; the int action code goes through %s, so it prints as its
        // decimal string, e.g. "ActionCmd = 4".
        return String.format(
            Locale.getDefault(),
            "BgResID = %d, IconResID = %d, TextColor = %d, Text = %s, ActionCmd = %s",
            this.getBgResID(),
            this.getIconResID(),
            this.getTextColor(),
            this.getText(),
            this.getActionCmd());
    }

}
