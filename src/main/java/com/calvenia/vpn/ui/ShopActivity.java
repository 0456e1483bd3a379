/*
 * Shows a shop screen whose pages depend on which plans the server config enables: time, traffic,
 * both, or none. setupWindow binds the views, builds a ViewPager2 adapter, and wires the tab and
 * order clicks. It then reads the config from ApiConfigProxy and calls setShopType. The adapter's
 * page count, fragment kind and item ids all come from the shared shopType field, so a new type
 * only shows after setShopType notifies the adapter. Swiping is off, so pages change only through
 * the tab clicks in onThrottleClick, and onPageSelected restyles the tabs to match.
 */
package com.calvenia.vpn.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.core.utils.CommonUtil;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.uikit.util.ViewUtils;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.order.OrderActivity;
import com.calvenia.vpn.ui.shop.ShopFragment;

public class ShopActivity extends BaseActivity implements ThrottleClickListener {

    // 0: no shop, 1: time and traffic, 2: time only, 3: traffic only
    public int shopType = 1;

    public TextView orderButton;
    public ConstraintLayout tabLayout;
    public FrameLayout timeTab;
    public FrameLayout trafficTab;
    public TextView timeTitleText;
    public TextView timeSubtitleText;
    public TextView trafficTitleText;
    public TextView trafficSubtitleText;
    public ViewPager2 viewPager;
    public FragmentStateAdapter pagerAdapter;

    @Override
    public final int getContentLayoutId() {
        return R.layout.app_activity_shop;
    }

    @Override
    public final void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        orderButton = findViewById(R.id.tv_order);
        tabLayout = findViewById(R.id.cl_tab);
        timeTab = findViewById(R.id.fl_time);
        trafficTab = findViewById(R.id.fl_traffic);
        timeTitleText = findViewById(R.id.tv_time_title);
        timeSubtitleText = findViewById(R.id.tv_time_sub_title);
        trafficTitleText = findViewById(R.id.tv_traffic_title);
        trafficSubtitleText = findViewById(R.id.tv_traffic_sub_title);
        viewPager = findViewById(R.id.vp_content);
        pagerAdapter = new FragmentStateAdapter(this) {
            // Item ids are encoded as shopType * 10 + position
            @Override
            public boolean containsItem(long itemId) {
                // Keeps an id only if it was made under the current shopType and points at an
                // existing page. Example: after a switch from type 1 to type 3, id 11 decodes to
                // type 1 and is dropped, while id 30 gives type 3 and position 0 < 1 and is kept,
                // so the adapter discards the old fragments instead of reusing them.
                int type = (int) (itemId / 10);
                int position = (int) (itemId % 10);
                return type == shopType && position >= 0 && position < getItemCount();
            }

            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // Types 2 and 3 have a single page whose plan is fixed by the type, so position is
                // ignored there. Unknown types are logged and fall through to case 0, giving a
                // blank Fragment.
                switch (shopType) {
                    default:
                        CommonUtil.logError("Wrong shop type: " + shopType);
                    case 0:
                        return new Fragment();
                    case 2:
                        return ShopFragment.newInstance("time");
                    case 3:
                        return ShopFragment.newInstance("traffic");
                    case 1:
                        // Only the combined type looks at position: page 0 is the time shop and
                        // page 1 the traffic shop, matching the tab targets in onThrottleClick.
                        switch (position) {
                            default:
                                CommonUtil.logError("Wrong position: " + position);
                                return new Fragment();
                            case 0:
                                return ShopFragment.newInstance("time");
                            case 1:
                                return ShopFragment.newInstance("traffic");
                        }
                }
            }

            @Override
            public int getItemCount() {
                // An unknown type is logged and falls through to case 0, so the pager shows no
                // pages.
                switch (shopType) {
                    default:
                        CommonUtil.logError("Wrong shop type: " + shopType);
                    case 0:
                        return 0;
                    case 2:
                    case 3:
                        return 1;
                    case 1:
                        return 2;
                }
            }

            @Override
            public long getItemId(int position) {
                // Example: type 1 at position 1 gives 11, and type 2 at position 0 gives 20. No
                // type has more than two pages, so the position digit never spills into the type
                // digit.
                return shopType * 10L + position;
            }
        };

        // With swiping off, the page moves only through setCurrentItem in onThrottleClick.
        viewPager.setUserInputEnabled(false);
        viewPager.setAdapter(pagerAdapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // The selected tab becomes 39dp tall with the tab background and a white bold
                // title, and the other becomes a 36dp grey tab with grey normal text. Each branch
                // sets every property on both tabs, so nothing is left over from the previous
                // selection.
                switch (position) {
                    default:
                        CommonUtil.logError("Wrong position: " + position);
                        break;
                    case 0:
                        ViewUtils.setHeightDp(timeTab, 39f);
                        timeTab.setBackgroundResource(R.drawable.app_shop_tab_bg);
                        timeTitleText.setTextColor(0xFFFFFFFF);
                        timeTitleText.setTypeface(null, Typeface.BOLD);
                        timeSubtitleText.setTextColor(0xFFFFFFFF);
                        ViewUtils.setHeightDp(trafficTab, 36f);
                        trafficTab.setBackgroundResource(R.drawable.app_solid_fff5f5f5_corner_36dp);
                        trafficTitleText.setTextColor(0xFF666666);
                        trafficTitleText.setTypeface(null, Typeface.NORMAL);
                        trafficSubtitleText.setTextColor(0xFF666666);
                        break;
                    case 1:
                        ViewUtils.setHeightDp(timeTab, 36f);
                        timeTab.setBackgroundResource(R.drawable.app_solid_fff5f5f5_corner_36dp);
                        timeTitleText.setTextColor(0xFF666666);
                        timeTitleText.setTypeface(null, Typeface.NORMAL);
                        timeSubtitleText.setTextColor(0xFF666666);
                        ViewUtils.setHeightDp(trafficTab, 39f);
                        trafficTab.setBackgroundResource(R.drawable.app_shop_tab_bg);
                        trafficTitleText.setTextColor(0xFFFFFFFF);
                        trafficTitleText.setTypeface(null, Typeface.BOLD);
                        trafficSubtitleText.setTextColor(0xFFFFFFFF);
                        break;
                }
            }
        });
        orderButton.setOnClickListener(this);
        timeTab.setOnClickListener(this);
        trafficTab.setOnClickListener(this);

        CommonRepository.getInstance();
        ConfigBean config = ApiConfigProxy.getInstance().config;
        // No config yet means type 0, which hides both the tabs and the pager.
        if (config == null) {
            setShopType(0);
            return;
        }

        ConfigBean.ShopBean shop = config.getShop();
        if (!shop.isTime() && !shop.isTraffic()) {
            setShopType(0);
            return;
        }

        // Both flags give type 1, time only gives 2, and traffic only reaches the final call with
        // 3.
        if (shop.isTime() && shop.isTraffic()) {
            setShopType(1);
            return;
        }

        if (shop.isTime()) {
            setShopType(2);
            return;
        }

        setShopType(3);
    }

    /**
     * Updates visibility and pager padding, then calls notifyDataSetChanged so the adapter
     * recounts pages and, through containsItem, drops fragments built for the previous type.
     * Calling it with the current value does nothing.
     */
    public final void setShopType(int type) {
        if (shopType == type) {
            return;
        }
        shopType = type;

        // Single-plan types hide the tabs and pad the pager by 12dp. The combined type shows the
        // tabs with 11dp padding, and type 0 hides everything. An unknown type is logged, but the
        // adapter is still notified.
        switch (shopType) {
            case 2:
            case 3:
                tabLayout.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
                ViewUtils.setPaddingDp(viewPager, 12f);
                break;
            default:
                CommonUtil.logError("Wrong shop type: " + shopType);
                break;
            case 0:
                tabLayout.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
                break;
            case 1:
                tabLayout.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
                ViewUtils.setPaddingDp(viewPager, 11f);
                break;
        }

        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Hands the raw click to ClickAndStringHelpers.throttleClick with this listener; the
        // per-view actions are in onThrottleClick.
        androidx.activity.ClickAndStringHelpers.throttleClick(this, v);
    }

    @Override
    public void onThrottleClick(View v) {
        switch (v.getId()) {
            case R.id.tv_order: {
                RouterImpl router = RouterImpl.getInstance();
                Intent intent = new Intent(Utils.getApp(), OrderActivity.class);
                router.launchIntent(ActivityUtils.getTopActivity(), intent, null);
                break;
            }
            case R.id.fl_time:
                // Tab clicks jump to the page without animation. The indices match the adapter's
                // positions for type 1, the only type that shows the tabs.
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.fl_traffic:
                viewPager.setCurrentItem(1, false);
                break;
        }
    }

    @Override
    public final int getTopInsetViewId() {
        return R.id.vw_status;
    }

    @Override
    public final int getBottomInsetViewId() {
        return R.id.vw_navi;
    }
}
