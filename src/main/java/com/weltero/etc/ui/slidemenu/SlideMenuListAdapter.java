/*
 * Feeds a ListView with slide-menu rows. setListData supplies the SlideMenuBaseCmd list, getCount
 * reports its size, and getView inflates or reuses a row and fills it from the entry at that
 * position. Each row layout contains two variants, a top-level item and a sub-menu item; the
 * entry's isSubMenu flag picks which one is visible and hides the other. Views are looked up once
 * per row and cached in a ViewHolder stored as the view's tag.
 */
package com.weltero.etc.ui.slidemenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltero.etc.R;

import java.util.ArrayList;

public class SlideMenuListAdapter extends BaseAdapter {

    /**
     * Built from the constructor's context and used to inflate every new row.
     */
    private LayoutInflater m_Inflater = null;               // LayoutInflater型態的View
    /**
     * Kept by reference and null until setListData is called; getCount treats null as an empty
     * list.
     */
    private ArrayList<SlideMenuBaseCmd> m_alSlideMenuData = null;

    private Context m_context = null;

    /*
     * 初始化
     */
    public SlideMenuListAdapter(Context p_context){
        m_Inflater = LayoutInflater.from(p_context);
        this.m_context = p_context;
    }

    public void setListData(ArrayList<SlideMenuBaseCmd> p_alSlideMenuData)
    {
        m_alSlideMenuData = p_alSlideMenuData;
    }

    public ArrayList<SlideMenuBaseCmd> getListData()
    {
        return m_alSlideMenuData;
    }

    @Override
    public int getCount()
    {
        // A null list counts as zero rows, so the list has no positions to draw before data is
        // set.
        if (m_alSlideMenuData != null)
        {
            return m_alSlideMenuData.size();
        }
        return 0;
    }
    /**
     * Returns the position itself as the item; the entry object is reached through getListData.
     */
    @Override
    public Object getItem(int position)
    {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int p_iPosition, View p_view, ViewGroup p_parent)
    {
        ViewHolder holder = null;

        // First use of a row: inflate it, look up both the top-level and the sub-menu views once,
        // and keep them in a holder tagged on the view so reuses skip findViewById.
        if (null == p_view)
        {
            p_view = m_Inflater.inflate(R.layout.listview_cell_slidemenu, null);

            holder = new ViewHolder();

            holder.m_rlItem = (RelativeLayout) p_view.findViewById(R.id.rlItem);
            holder.m_tvItem = (TextView) p_view.findViewById(R.id.tvItem);
            holder.m_ivIcon = (ImageView) p_view.findViewById(R.id.ivIcon);
            holder.m_rlBadge = (RelativeLayout) p_view.findViewById(R.id.rlBadge);
            holder.m_tvBadge = (TextView) p_view.findViewById(R.id.tvBadge);

            // 二維選單
            holder.m_rlSubItem = (RelativeLayout) p_view.findViewById(R.id.rlSubItem);
            holder.m_tvSubItem = (TextView) p_view.findViewById(R.id.tvSubItem);
            holder.m_ivSubIcon = (ImageView) p_view.findViewById(R.id.ivSubIcon);

            p_view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) p_view.getTag();
        }

        // Every bind refills the row completely, because a reused view may have shown the other
        // row style before.
        SlideMenuBaseCmd slideMenuCmd = m_alSlideMenuData.get(p_iPosition);

        // 二維選單
        if (slideMenuCmd.isSubMenu()) {
            renderSubMenu(holder, slideMenuCmd);
        } else {
            renderMenu(holder, slideMenuCmd);
        }

        return p_view;
    }

    /**
     * Shows the sub-menu variant and hides the top-level one, then sets background, icon, text
     * color and label on the sub-menu views.
     */
    private void renderSubMenu(ViewHolder holder, SlideMenuBaseCmd slideMenuCmd) {

        int p_iBgResID;                 // (選單)背景
        int p_iIconResID;               // menu顯示的Icon
        int p_iTextColor;               // menu顯示名稱字的顏色
        String p_strText;               // menu顯示文字

        holder.m_rlItem.setVisibility(View.GONE);
        holder.m_rlSubItem.setVisibility(View.VISIBLE);
        p_iBgResID = slideMenuCmd.getBgResID();
        // A negative ID means none; setting transparent then replaces whatever a reused row showed
        // before. For example, -1 gives a see-through background.
        if(p_iBgResID >= 0)
        {
            // 有背景的選單
            holder.m_rlSubItem.setBackgroundResource(p_iBgResID);
        }
        else
        {
            // 沒背景的選單
            holder.m_rlSubItem.setBackgroundResource(android.R.color.transparent);
        }
        p_iIconResID = slideMenuCmd.getIconResID();
        if(p_iIconResID >= 0)
        {
            // 有Icon的選單Item
            holder.m_ivSubIcon.setImageResource(p_iIconResID);
        }
        else
        {
            // 沒Icon的選單Item
            holder.m_ivSubIcon.setImageResource(android.R.color.transparent);
        }
        p_iTextColor = slideMenuCmd.getTextColor();
        // The value is a color resource ID, not a color, so 0 or above is looked up through the
        // resources; a negative value leaves the view's current color unchanged.
        if(p_iTextColor >= 0)
        {
            holder.m_tvSubItem.setTextColor(this.m_context.getResources().getColor(p_iTextColor));
        }
        p_strText = slideMenuCmd.getText();
        holder.m_tvSubItem.setText(p_strText);

    }

    /**
     * Same steps as renderSubMenu but on the top-level views. It also hides the badge and empties
     * its text on every bind, so this adapter never shows a badge.
     */
    private void renderMenu(ViewHolder holder, SlideMenuBaseCmd slideMenuCmd) {

        int p_iBgResID;                 // (選單)背景
        int p_iIconResID;               // menu顯示的Icon
        int p_iTextColor;               // menu顯示名稱字的顏色
        String p_strText;               // menu顯示文字

        holder.m_rlItem.setVisibility(View.VISIBLE);
        holder.m_rlSubItem.setVisibility(View.GONE);
        p_iBgResID = slideMenuCmd.getBgResID();
        if(p_iBgResID >= 0)
        {
            // 有背景的選單
            holder.m_rlItem.setBackgroundResource(p_iBgResID);
        }
        else
        {
            // 沒背景的選單
            holder.m_rlItem.setBackgroundResource(android.R.color.transparent);
        }
        p_iIconResID = slideMenuCmd.getIconResID();
        if(p_iIconResID >= 0)
        {
            // 有Icon的選單Item
            holder.m_ivIcon.setImageResource(p_iIconResID);
        }
        else
        {
            // 沒Icon的選單Item
            holder.m_ivIcon.setImageResource(android.R.color.transparent);
        }
        p_iTextColor = slideMenuCmd.getTextColor();
        if(p_iTextColor >= 0)
        {
            holder.m_tvItem.setTextColor(this.m_context.getResources().getColor(p_iTextColor));
        }
        p_strText = slideMenuCmd.getText();
        holder.m_tvItem.setText(p_strText);
        holder.m_rlBadge.setVisibility(View.GONE);
        holder.m_tvBadge.setText("");
    }

    /**
     * Caches a row's views: five for the top-level variant and three for the sub-menu variant.
     */
    class ViewHolder
    {
        private RelativeLayout m_rlItem = null;
        private TextView m_tvItem = null;
        private ImageView m_ivIcon = null;
        private RelativeLayout m_rlBadge = null;
        private TextView m_tvBadge = null;

        private RelativeLayout m_rlSubItem = null;
        private TextView m_tvSubItem = null;
        private ImageView m_ivSubIcon = null;
    }

}
