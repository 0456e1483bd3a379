/*
 * Supplies the order screen's pages: position 0 creates a NormalOrderFragment and position 1 a
 * CardKeyOrderFragment, with the page count fixed at 2.
 */
package com.calvenia.vpn.ui.order;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/**
 * 订单页ViewPager2适配器
 *
 */
class OrderPagerAdapter extends FragmentStateAdapter {

    public OrderPagerAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @Override
    public final Fragment createFragment(int position) {
        switch (position) {
            case 0: return new NormalOrderFragment();
            case 1: return new CardKeyOrderFragment();
            // Not reached while getItemCount returns 2; it returns a blank fragment rather than
            // null.
            default: return new Fragment();
        }
    }

    @Override
    public final int getItemCount() {
        return 2;
    }

}
