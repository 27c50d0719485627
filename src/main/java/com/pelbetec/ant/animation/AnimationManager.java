/*
 * Builds the fade-and-slide animations that bring a group of views in or send it out. IN_ANIMATION
 * fades from transparent to opaque while sliding in from half the parent's width to the right. Any
 * other value fades out while sliding one full parent width to the left. Both parts last 300 ms
 * and slow toward the end.
 */
package com.pelbetec.ant.animation;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

public class AnimationManager
{
    public static final int OUT_ANIMATION = 1;
    public static final int IN_ANIMATION = 2;

    public static LayoutAnimationController getLayoutAnimation(int animType)
    {
        // The 0.3 delay is a fraction of the 300 ms set, so each child starts 90 ms after the one
        // before it.
        return new LayoutAnimationController(getAnimation(animType), 0.3f);
    }

    public static AnimationSet getAnimation(int animType)
    {
        Animation animation;
        // Passing true makes both children share the set's interpolator, so the decelerate
        // interpolator set below drives both the fade and the slide.
        AnimationSet set = new AnimationSet(true);
        Animation alphaAnimation = IN_ANIMATION == animType ? new AlphaAnimation(0.0f, 1.0f) : new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(300L);
        set.addAnimation(alphaAnimation);
        if (IN_ANIMATION == animType)
        {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.5F,
                    Animation.RELATIVE_TO_PARENT, 0.0F,
                    Animation.RELATIVE_TO_PARENT, 0.0F,
                    Animation.RELATIVE_TO_PARENT, 0.0F);
        }
        else
        {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F,
                    Animation.RELATIVE_TO_PARENT, -1.0F,
                    Animation.RELATIVE_TO_PARENT, 0.0F,
                    Animation.RELATIVE_TO_PARENT, 0.0F);
        }
        animation.setDuration(300L);
        set.addAnimation(animation);
        set.setInterpolator(new DecelerateInterpolator());
        return set;
    }
}
