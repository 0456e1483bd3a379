/*
 * Stand-in for the VPN engine's toolbar container (the Clash design module's ActivityBarLayout,
 * not served): a plain FrameLayout.
 */
package com.github.kr328.clash.design.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ActivityBarLayout extends FrameLayout {
    public ActivityBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
