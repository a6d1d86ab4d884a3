/*
 * Static builders for view animations: each sets the duration, the start offset and, where one is
 * taken, a listener before returning it, and none of them starts the animation.
 */
package com.weltero.etc.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

public class AnimUtil
{
    /**
     * The four-argument RotateAnimation treats pivotX and pivotY as absolute pixels measured from
     * the view's left and top edges.
     */
    public static Animation loadRotationAnimation(long duration, long startTime, Animation.AnimationListener listener, float from, float to, float pivotX, float pivotY)
    {
        RotateAnimation ra = new RotateAnimation(from, to, pivotX, pivotY);
        ra.setDuration(duration);
        ra.setStartOffset(startTime);
        ra.setAnimationListener(listener);
        return ra;
    }

    public static Animation loadTransitionAnimation(long duration, long startTime, boolean isLeftToRight, Animation.AnimationListener listener)
    {
        // Offsets are fractions of the parent's width: left to right starts 0.2 of that width to
        // the left of the view's place and ends one full width to the right, and false swaps the
        // two. The vertical offset stays 0.
        float from = -0.2f;
        float to = 1;
        if ( !isLeftToRight )
        {
            from = 1;
            to = -0.2f;
        }
        TranslateAnimation ta = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT,
                from,
                TranslateAnimation.RELATIVE_TO_PARENT,
                to,
                TranslateAnimation.RELATIVE_TO_PARENT,
                0,
                TranslateAnimation.RELATIVE_TO_PARENT,
                0);
        ta.setDuration(duration);
        ta.setStartOffset(startTime);
        ta.setAnimationListener(listener);
        return ta;
    }

    public static Animation getBlinkingAnim(long duration)
    {
        // Alpha runs from 0 to 1 and then back in reverse, forever, so one full fade in and out
        // takes twice the duration; the caller must cancel or clear it.
        Animation blinkingAnim = new AlphaAnimation(0f, 1f);
        blinkingAnim.setDuration(duration);
        blinkingAnim.setStartOffset(0);
        blinkingAnim.setRepeatMode(Animation.REVERSE);
        blinkingAnim.setRepeatCount(Animation.INFINITE);
        return blinkingAnim;
    }
}
