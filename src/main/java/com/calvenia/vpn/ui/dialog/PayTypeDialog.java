/*
 * Shows the available payment methods in a vertical RecyclerView, using PayTypeAdapter rows and
 * PayTypeItemDecoration padding. The list height depends on the count. One method gets 140dp, two
 * to six methods wrap their content (as does an empty list), and more than six get a fixed 400dp,
 * so that example with eight methods scrolls inside the dialog. Item clicks go to a
 * DialogActionListener bound to this dialog.
 */
package com.calvenia.vpn.ui.dialog;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.PayTypeObserver;

import com.aerofleck.odyssey.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PayTypesV2Bean;
import com.calvenia.uikit.dialog.KeepStatusBarDialog;
import com.calvenia.uikit.util.ViewUtils;

import java.util.List;

/**
 * @desc: 支付方法选择弹窗
 */
public class PayTypeDialog extends KeepStatusBarDialog{

    /* --------------------------------------------------- 数据和逻辑相关变量 ---------------------------------------------------- */

    // 支付方式列表
    public final List<PayTypesV2Bean.PayMethodBean> payTypes;

    /* --------------------------------------------------- Dialog逻辑相关变量--------------------------------------------------- */

    // RecyclerView
    public RecyclerView contentView;

    // RecyclerView的适配器
    public BaseQuickAdapter<PayTypesV2Bean.PayMethodBean, BaseViewHolder> adapter;

    /* --------------------------------------------------- 回调监听器 ---------------------------------------------------- */
    public PayTypeObserver listener;

    // 构造器
    public PayTypeDialog(FragmentActivity activity, List<PayTypesV2Bean.PayMethodBean> payTypes) {
        // The list is stored as given and read in setupWindow, both for the height choice and as
        // the adapter's data.
        super(activity);
        this.payTypes = payTypes;
    }

    // 布局文件
    @Override
    public final int getLayoutResId() {
        return R.layout.app_dialog_pay_type;
    }

    @Override
    public final int getInsetsTargetId() {
        return R.id.vw_navi;
    }

    @Override
    public final void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        setLightNavigationBars(true);

        // 初始化页面元素
        contentView = findViewById(R.id.rv_content);

        // 动态设置页面
        if (payTypes.size() == 1) {
            // 对于仅有一项支付方式设置一定的高度
            ViewUtils.setHeightDp(contentView, 140f);
        } else if (payTypes.size() <= 6) {
            // 不超过6项支付方式时高度自适应
            ViewUtils.setHeight(contentView, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            // 对于较多的数目，则设置固定的高度
            ViewUtils.setHeightDp(contentView, 400f);
        }

        // 初始化RecyclerView
        adapter = new PayTypeAdapter(R.layout.app_item_pay_type);
        // The adapter is created in setupWindow, and its click listener is attached before any
        // data is handed over.
        adapter.setOnItemClickListener(new DialogActionListener(this, 6));

        contentView.setAdapter(adapter);
        contentView.setLayoutManager(new LinearLayoutManager(getContext()));
        contentView.addItemDecoration(new PayTypeItemDecoration());
        // Data is set last, after the adapter, layout manager and decoration are attached, so the
        // first layout already uses all three.
        adapter.setList(payTypes);
    }

    //------------------------------------------------------ 相关接口回调----------------------------------------------------------

    /**
     * 监听器
     */
    public interface Listener {
    }
}
