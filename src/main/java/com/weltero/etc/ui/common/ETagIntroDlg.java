/*
 * Full-screen, non-cancelable intro dialog that pages through the layouts listed in LAYOUT_RES_ID
 * with a ViewPager. Page scrolling drives two things: the dot indicators, highlighted by position,
 * and the action text, shown only on the last page. Tapping that text is the only way the dialog
 * dismisses itself, since back and outside taps are disabled by setCancelable(false).
 */
package com.weltero.etc.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.weltero.etc.R;

import java.util.ArrayList;

public class ETagIntroDlg extends Dialog implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private Context m_context = null;

    /**
     * Page count and order come from this array; updateDot highlights by index across m_alDot,
     * which onCreate fills with two dots, one per entry here.
     */
    private static int[] LAYOUT_RES_ID = new int[]{
            R.layout.view_etag_intro_p1,
            R.layout.view_etag_intro_p2
    };

    private ArrayList<ImageView> m_alDot = new ArrayList<ImageView>();

    private TextView m_tvGo = null;

    public ETagIntroDlg(Context context, int theme) {
        super(context, theme);
        setCancelable(false);

        m_context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_etag_intro);

        // styling
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        window.setAttributes(lp);
        // Stretches the dialog window to fill the screen in both directions.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        m_tvGo = (TextView) findViewById(R.id.tvAction);
        m_tvGo.setOnClickListener(this);

        ImageView ivDot1 = (ImageView) findViewById(R.id.ivDot1);
        ImageView ivDot2 = (ImageView) findViewById(R.id.ivDot2);
        m_alDot.add(ivDot1);
        m_alDot.add(ivDot2);

        // init viewpager
        ViewPager vpContent = (ViewPager) findViewById(R.id.vpContent);
        MyPagerAdapter adapter = new MyPagerAdapter();
        vpContent.setAdapter(adapter);
        vpContent.setOnPageChangeListener(this);
    }

    private void updateDot(int pos){
        for(int i=0; i<m_alDot.size(); i++){
            if(i == pos)
                m_alDot.get(i).setImageResource(R.drawable.white_circle);
            else
                m_alDot.get(i).setImageResource(R.drawable.gray_circle);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tvAction) {
            dismiss();
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

        // i is the index of the leftmost page on screen, so while dragging from page 0 toward page
        // 1 the first dot stays lit until page 1 settles.
        updateDot(i);

        // With two layouts, the action text appears only when index 1 is the reported position,
        // and hides again as soon as the user drags back.
        if(i == LAYOUT_RES_ID.length - 1){
            m_tvGo.setVisibility(View.VISIBLE);
        }else{
            m_tvGo.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    private class MyPagerAdapter extends PagerAdapter {

        public MyPagerAdapter() {
            super();
        }

        @Override
        public int getCount() {
            return LAYOUT_RES_ID.length;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {

            LayoutInflater inflater = LayoutInflater.from(m_context);
            // Inflated without a parent and then added to the pager's container by hand, as
            // PagerAdapter expects of instantiateItem.
            View layout = inflater.inflate(LAYOUT_RES_ID[position], null);

            collection.addView(layout);
            return layout;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {

            // An identity check works because instantiateItem returns the page view itself as its
            // key object.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
