/*
 * Hosts the two order tabs in a ViewPager2: page 0 shows normal orders and page 1 card-key orders,
 * as built by OrderPagerAdapter. Tapping a tab header switches the pager page.
 * OrderPageChangeCallback restyles the headers on every page change, so swipes and taps go through
 * the same styling path. Tab clicks go to a throttle helper before onThrottleClick handles them.
 */
package com.calvenia.vpn.ui.order;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.ClickAndStringHelpers;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.aerofleck.odyssey.R;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.ThrottleClickListener;

/**
 * 订单页
 *
 */
public class OrderActivity extends BaseActivity implements ThrottleClickListener {

    /* LAYOUT VIEWS */
    public ConstraintLayout normalTab;
    public TextView normalText;
    public View normalIndicator;
    public ConstraintLayout cardKeyTab;
    public TextView cardKeyText;
    public View cardKeyIndicator;
    public ViewPager2 viewPager;

    @Override
    public final int getContentLayoutId() {
        return R.layout.app_activity_order;
    }

    @Override
    public final int getTopInsetViewId() {
        return R.id.vw_status;
    }

    @Override
    public final int getBottomInsetViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        normalTab = findViewById(R.id.cl_normal);
        normalText = findViewById(R.id.tv_normal);
        normalIndicator = findViewById(R.id.vw_normal);
        cardKeyTab = findViewById(R.id.cl_card_key);
        cardKeyText = findViewById(R.id.tv_card_key);
        cardKeyIndicator = findViewById(R.id.vw_card_key);
        viewPager = findViewById(R.id.vp_content);
        // The tab views are looked up first because the page change callback styles them whenever
        // a page is selected.
        viewPager.setAdapter(new OrderPagerAdapter(this));
        viewPager.registerOnPageChangeCallback(new OrderPageChangeCallback(this));
        normalTab.setOnClickListener(this);
        cardKeyTab.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Raw clicks are forwarded to the throttle helper; the tab switch itself happens in
        // onThrottleClick.
        ClickAndStringHelpers.throttleClick(this, v);
    }

    @Override
    public void onThrottleClick(View v) {
        int id = v.getId();
        if (id == R.id.cl_normal) {
            // These page indices match the positions in OrderPagerAdapter.createFragment.
            viewPager.setCurrentItem(0);
        } else if (id == R.id.cl_card_key) {
            viewPager.setCurrentItem(1);
        }
    }

}
