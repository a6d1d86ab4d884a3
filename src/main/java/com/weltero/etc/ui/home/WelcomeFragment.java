/*
 * Shows a three-page onboarding pager with dot indicators, then sends the user onward.
 * onCreateView inflates the layout and initLayout wires the dots, the proceed button, the skip
 * label and the ViewPager. onPageSelected is the one place that updates the dots, the button text
 * and colour, the skip label's visibility and the stored page index m_iPos. onClick reads m_iPos
 * to either leave the flow on the last page or advance one page, which fires onPageSelected again.
 * Skip and last-page proceed both call proceed, which picks the user-term screen or the home
 * screen from a stored flag.
 */
package com.weltero.etc.ui.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.weltero.etc.R;
import com.weltero.etc.manager.CommonDataManager;
import com.weltero.etc.ui.base.BaseFragment;
import com.weltero.etc.util.LogUtil;

import java.util.ArrayList;

public class WelcomeFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    /**
     * Page layouts in display order. The length of this array sets the adapter count and the
     * last-page checks in onClick and onPageSelected, so a new page here also needs a matching dot
     * view in initLayout.
     */
    private static int[] LAYOUT_RES_ID = new int[] {
        R.layout.view_welcome_p1,
        R.layout.view_welcome_p2,
        R.layout.view_welcome_p3
    };

    /**
     * Dot indicators, where entry i belongs to page i; updateDot relies on that order.
     */
    private ArrayList<ImageView> m_alDot = new ArrayList<ImageView>();
    private Button m_btnProceed = null;
    private TextView m_tvSkip = null;
    private ViewPager m_vpContent = null;
    /**
     * Index of the selected page, written only by onPageSelected; it starts at 0 to match the
     * pager's first page.
     */
    private int m_iPos = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.log("onCreateView "+this.getClass().getSimpleName());

        // Restore from system saved state
        if (savedInstanceState != null) {
            // With a saved-state bundle no view is inflated and initLayout never runs, so every
            // view field stays null.
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_welcome, container, false);
        enableSlideMenu(false);

        initLayout(view);
        return view;
    }

    private void initLayout(View view) {
        ImageView ivDot1 = (ImageView) view.findViewById(R.id.ivDot1);
        ImageView ivDot2 = (ImageView) view.findViewById(R.id.ivDot2);
        ImageView ivDot3 = (ImageView) view.findViewById(R.id.ivDot3);

        m_alDot.add(ivDot1);
        m_alDot.add(ivDot2);
        m_alDot.add(ivDot3);

        m_btnProceed = (Button) view.findViewById(R.id.btnProceed);
        m_btnProceed.setOnClickListener(this);

        m_tvSkip = (TextView) view.findViewById(R.id.tvSkip);
        m_tvSkip.setOnClickListener(this);

        m_vpContent = (ViewPager) view.findViewById(R.id.vpContent);
        m_vpContent.setAdapter(new MyPagerAdapter());
        m_vpContent.setOnPageChangeListener(this);
    }

    /**
     * Marks the dot at iIndex gray and all others white; an index outside the list leaves every
     * dot white.
     */
    private void updateDot(int iIndex) {
        for (int index = 0; index < m_alDot.size(); index++) {
            if (index == iIndex) {
                m_alDot.get(index).setImageResource(R.drawable.gray_circle);
            } else {
                m_alDot.get(index).setImageResource(R.drawable.white_circle);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == R.id.btnProceed) {
            // With three pages, m_iPos 2 equals length-1, so the user leaves the flow. At m_iPos 0
            // or 1 the pager moves forward and onPageSelected then updates m_iPos.
            if (m_iPos == LAYOUT_RES_ID.length-1) {
                proceed();
            } else {
                m_vpContent.setCurrentItem(m_iPos+1);
            }
        } else if (resId == R.id.tvSkip) {
            proceed();
        } else {
            super.onClick(v);
        }
    }

    private void proceed() {
        // Does nothing while the fragment is not attached to an activity.
        final HomeActivity activity = (HomeActivity) getActivity();
        if (activity != null) {
            if (!isUserTermRead()) {
                activity.showFragmentAsRoot(UserTermFragment.class.getName());
            } else {
                activity.showFragmentAsRoot(NewHomeFragment.newInstance(true));
            }
        }
    }

    /**
     * A missing or empty stored value counts as not read; only a non-empty value is read as a
     * boolean. So the user-term screen shows until the flag has been written.
     */
    private boolean isUserTermRead() {
        boolean bReadUserTerm = false;
        String strIsReaded = CommonDataManager.getInstance().getCommonData(
            "SHAREPREF_KEY_READ_NEW_USER_TERM");
        if (!TextUtils.isEmpty(strIsReaded)) {
            bReadUserTerm = CommonDataManager.getInstance().getCommonDataAsBool(
                "SHAREPREF_KEY_READ_NEW_USER_TERM");
        }
        return bReadUserTerm;
    }

    private class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return LAYOUT_RES_ID.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is inflated fresh and added to the container. destroyItem removes that
            // same object, which is why isViewFromObject can compare by identity.
            View v = View.inflate(getActivity(), LAYOUT_RES_ID[position], null);
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        updateDot(position);

        // The last page shows the proceed text in blue and hides skip; other pages show the next
        // text. INVISIBLE keeps the skip label's space, so the layout does not shift.
        if (position == LAYOUT_RES_ID.length-1) {
            m_btnProceed.setText(getString(R.string.welcome_proceed));
            m_btnProceed.setTextColor(getResources().getColor(R.color.blue_text_color));
            m_tvSkip.setVisibility(View.INVISIBLE);
        } else {
            m_btnProceed.setText(getString(R.string.welcome_next));
            m_btnProceed.setTextColor(getResources().getColor(R.color.dark_gray_text_color));
            m_tvSkip.setVisibility(View.VISIBLE);
        }
        // Stored last, so the next onClick sees the page the user is now on.
        m_iPos = position;
    }
}
