/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which no registry
 * serves; written from what HomeActivity calls. A menu lies behind the activity's content and shows
 * on the left when the content slides right: by toggle, or by dragging from the screen's left edge
 * while sliding is enabled. With the menu showing, a tap on the content or a drag to the left
 * closes it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

public class SlidingMenu extends FrameLayout {

    /** The menu lies on the left; the only side this stand-in has. */
    public static final int LEFT = 0;

    /** A drag opens the menu only when it starts within the margin at the left edge. */
    public static final int TOUCHMODE_MARGIN = 0;

    /** The menu slides the activity's content view (not the whole window). */
    public static final int SLIDING_CONTENT = 1;

    private static final int TOUCH_MARGIN_DP = 24;
    private static final long ANIM_DURATION_MS = 250;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnCloseListener {
        void onClose();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout m_flBehind;
    private View m_vContent = null;
    private int m_iTouchMode = TOUCHMODE_MARGIN;
    private int m_iBehindOffset = 0;
    private int m_iShadowWidth = 0;
    private Drawable m_shadow = null;
    private float m_fFadeDegree = 0;
    private boolean m_bSlidingEnabled = true;
    private boolean m_bMenuShowing = false;
    private ValueAnimator m_animator = null;
    private final Paint m_paintFade = new Paint();

    private OnOpenListener m_openListener = null;
    private OnOpenedListener m_openedListener = null;
    private OnCloseListener m_closeListener = null;
    private OnClosedListener m_closedListener = null;

    private final int m_iTouchSlop;
    private final int m_iTouchMargin;
    private boolean m_bTracking = false;
    private boolean m_bDragging = false;
    private float m_fDownX = 0;
    private float m_fDownOffset = 0;

    public SlidingMenu(Activity activity) {
        super(activity);
        m_flBehind = new FrameLayout(activity);
        m_flBehind.setVisibility(View.INVISIBLE);
        addView(m_flBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        m_paintFade.setColor(Color.BLACK);
        m_iTouchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        m_iTouchMargin = (int) (TOUCH_MARGIN_DP * activity.getResources().getDisplayMetrics().density);
    }

    public void setMode(int iMode) {
        if (iMode != LEFT)
            throw new IllegalArgumentException("only LEFT is supported");
    }

    public void setTouchModeAbove(int iTouchMode) {
        m_iTouchMode = iTouchMode;
    }

    public void setShadowWidthRes(int iResId) {
        m_iShadowWidth = getResources().getDimensionPixelSize(iResId);
        invalidate();
    }

    public void setShadowDrawable(int iResId) {
        m_shadow = ContextCompat.getDrawable(getContext(), iResId);
        invalidate();
    }

    /** The part of the content that stays in view while the menu shows. */
    public void setBehindOffsetRes(int iResId) {
        m_iBehindOffset = getResources().getDimensionPixelSize(iResId);
        requestLayout();
    }

    /** How far the menu is darkened while it is covered: 0 not at all, 1 black when closed. */
    public void setFadeDegree(float fDegree) {
        m_fFadeDegree = fDegree;
        invalidate();
    }

    /**
     * Moves the activity's content view into this view and puts this view in its place.
     */
    public void attachToActivity(Activity activity, int iSlideStyle) {
        if (iSlideStyle != SLIDING_CONTENT)
            throw new IllegalArgumentException("only SLIDING_CONTENT is supported");

        ViewGroup contentParent = activity.findViewById(android.R.id.content);
        m_vContent = contentParent.getChildAt(0);
        contentParent.removeView(m_vContent);
        addView(m_vContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        contentParent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Enables or disables opening and closing by touch; toggle works either way. */
    public void setSlidingEnabled(boolean bEnabled) {
        m_bSlidingEnabled = bEnabled;
    }

    public void setMenu(View view) {
        m_flBehind.removeAllViews();
        m_flBehind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnOpenListener(OnOpenListener listener) {
        m_openListener = listener;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        m_openedListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        m_closeListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        m_closedListener = listener;
    }

    public boolean isMenuShowing() {
        return m_bMenuShowing;
    }

    public void toggle(boolean bAnimate) {
        if (m_bMenuShowing)
            showContent(bAnimate);
        else
            showMenu(bAnimate);
    }

    /** Closes the menu: onClose now, onClosed once the content is back. */
    public void showContent(boolean bAnimate) {
        if (!m_bMenuShowing) {
            slideTo(0, bAnimate, false);
            return;
        }

        m_bMenuShowing = false;
        if (m_closeListener != null)
            m_closeListener.onClose();
        slideTo(0, bAnimate, true);
    }

    private void showMenu(boolean bAnimate) {
        if (m_bMenuShowing) {
            slideTo(getMenuWidth(), bAnimate, false);
            return;
        }

        m_bMenuShowing = true;
        if (m_openListener != null)
            m_openListener.onOpen();
        slideTo(getMenuWidth(), bAnimate, true);
    }

    private int getMenuWidth() {
        return Math.max(0, getWidth() - m_iBehindOffset);
    }

    private float getContentOffset() {
        return (m_vContent == null) ? 0 : m_vContent.getTranslationX();
    }

    private void setContentOffset(float fOffset) {
        if (m_vContent == null)
            return;

        m_vContent.setTranslationX(fOffset);
        m_flBehind.setVisibility(fOffset > 0 || m_bMenuShowing ? View.VISIBLE : View.INVISIBLE);
        invalidate();
    }

    /**
     * Slides the content to fOffset; with bNotify, onOpened or onClosed follows when it arrives at
     * the state m_bMenuShowing names.
     */
    private void slideTo(float fOffset, boolean bAnimate, final boolean bNotify) {
        stopSliding();

        final boolean bOpening = m_bMenuShowing;
        m_flBehind.setVisibility(View.VISIBLE);
        if (!bAnimate) {
            onSlideDone(bOpening, bNotify);
            return;
        }

        m_animator = ValueAnimator.ofFloat(getContentOffset(), fOffset);
        m_animator.setDuration(ANIM_DURATION_MS);
        m_animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setContentOffset((Float) animation.getAnimatedValue());
            }
        });
        m_animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                m_animator = null;
                onSlideDone(bOpening, bNotify);
            }
        });
        m_animator.start();
    }

    /** Stops a running slide where it is, without its end (no onOpened or onClosed). */
    private void stopSliding() {
        if (m_animator != null) {
            m_animator.removeAllListeners();
            m_animator.cancel();
            m_animator = null;
        }
    }

    private void onSlideDone(boolean bOpened, boolean bNotify) {
        setContentOffset(bOpened ? getMenuWidth() : 0);
        if (!bNotify)
            return;

        if (bOpened) {
            if (m_openedListener != null)
                m_openedListener.onOpened();
        }
        else {
            if (m_closedListener != null)
                m_closedListener.onClosed();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int iMenuWidth = Math.max(0, getMeasuredWidth() - m_iBehindOffset);
        m_flBehind.measure(MeasureSpec.makeMeasureSpec(iMenuWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (m_animator == null && !m_bDragging)
            setContentOffset(m_bMenuShowing ? getMenuWidth() : 0);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        float fOffset = getContentOffset();
        if (fOffset <= 0)
            return;

        int iMenuWidth = getMenuWidth();
        if (m_fFadeDegree > 0 && iMenuWidth > 0) {
            float fClosed = 1 - Math.min(1, fOffset / iMenuWidth);
            m_paintFade.setAlpha((int) (255 * m_fFadeDegree * fClosed));
            canvas.drawRect(0, 0, fOffset, getHeight(), m_paintFade);
        }

        if (m_shadow != null && m_iShadowWidth > 0) {
            m_shadow.setBounds((int) fOffset - m_iShadowWidth, 0, (int) fOffset, getHeight());
            m_shadow.draw(canvas);
        }
    }

    /**
     * Takes the touch stream for a drag from the left margin (menu closed, TOUCHMODE_MARGIN) or for
     * any touch on the content while the menu shows.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                m_bDragging = false;
                m_fDownX = ev.getX();
                m_fDownOffset = getContentOffset();
                if (m_bMenuShowing)
                    m_bTracking = m_fDownX >= m_fDownOffset;
                else
                    m_bTracking = m_bSlidingEnabled && m_iTouchMode == TOUCHMODE_MARGIN && m_fDownX <= m_iTouchMargin;
                return m_bTracking && m_bMenuShowing;

            case MotionEvent.ACTION_MOVE:
                if (m_bTracking && Math.abs(ev.getX() - m_fDownX) > m_iTouchSlop)
                    m_bDragging = true;
                return m_bDragging;

            default:
                return m_bDragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!m_bTracking)
            return super.onTouchEvent(ev);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - m_fDownX) > m_iTouchSlop)
                    m_bDragging = true;
                if (m_bDragging && m_bSlidingEnabled) {
                    stopSliding();
                    float fOffset = m_fDownOffset + ev.getX() - m_fDownX;
                    setContentOffset(Math.max(0, Math.min(getMenuWidth(), fOffset)));
                }
                return true;

            case MotionEvent.ACTION_UP:
                m_bTracking = false;
                if (!m_bDragging || !m_bSlidingEnabled) {
                    // a tap on the content while the menu shows
                    m_bDragging = false;
                    showContent(true);
                }
                else {
                    m_bDragging = false;
                    if (getContentOffset() > getMenuWidth() / 2f)
                        showMenu(true);
                    else
                        showContent(true);
                }
                return true;

            case MotionEvent.ACTION_CANCEL:
                m_bTracking = false;
                m_bDragging = false;
                if (m_bMenuShowing)
                    showMenu(true);
                else
                    showContent(true);
                return true;

            default:
                return true;
        }
    }
}
