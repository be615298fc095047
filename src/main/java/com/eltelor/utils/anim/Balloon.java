/*
 * Loads the balloon_up and balloon_down animation resources and sets fill-after on each, so a view
 * keeps the animation's end state instead of snapping back when it finishes. Each call returns a
 * newly loaded Animation.
 */
package com.eltelor.utils.anim;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.eltelor.R;

public class Balloon
{
    /**
     * @return up animation
     * */
    public static Animation up(Context c){
        Animation a = AnimationUtils.loadAnimation(c,R.anim.balloon_up);
        a.setFillAfter(true);
        return a;
    }

    /**
     * @return down animation
     * */
    public static Animation down(Context c){
        Animation a = AnimationUtils.loadAnimation(c,R.anim.balloon_down);
        a.setFillAfter(true);
        return a;
    }
}
