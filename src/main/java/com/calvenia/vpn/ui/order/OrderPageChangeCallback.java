/*
 * Restyles OrderActivity's two tab headers when the pager selects a page. The selected tab gets
 * the primary color, bold text and a visible indicator. The other tab gets a fixed ARGB color,
 * normal weight and a hidden indicator. Each case sets all six properties, so the result does not
 * depend on the earlier state.
 */
package com.calvenia.vpn.ui.order;

import android.graphics.Typeface;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.aerofleck.odyssey.R;

/**
 * 订单页ViewPager2页面改变监听器
 *
 */
class OrderPageChangeCallback extends ViewPager2.OnPageChangeCallback {

    public final OrderActivity activity;

    public OrderPageChangeCallback(OrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageSelected(int position) {
        super.onPageSelected(position);
        // Positions other than 0 and 1 change nothing; OrderPagerAdapter exposes exactly two
        // pages.
        switch (position) {
            case 0: {
                activity.normalText.setTextColor(ContextCompat.getColor(activity, R.color.uikit_color_light_primary));
                // Passing a null typeface with a style applies that style to the default typeface.
                activity.normalText.setTypeface(null, Typeface.BOLD);
                activity.normalIndicator.setVisibility(View.VISIBLE);
                activity.cardKeyText.setTextColor(0xFF7C7D80);
                activity.cardKeyText.setTypeface(null, Typeface.NORMAL);
                activity.cardKeyIndicator.setVisibility(View.GONE);
                break;
            }
            case 1: {
                activity.normalText.setTextColor(0xFF7C7D80);
                activity.normalText.setTypeface(null, Typeface.NORMAL);
                activity.normalIndicator.setVisibility(View.GONE);
                activity.cardKeyText.setTextColor(ContextCompat.getColor(activity, R.color.uikit_color_light_primary));
                activity.cardKeyText.setTypeface(null, Typeface.BOLD);
                activity.cardKeyIndicator.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

}
