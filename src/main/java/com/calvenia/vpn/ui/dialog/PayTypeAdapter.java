/*
 * Binds each payment method to a list row with an icon and the method's display name. Because rows
 * are recycled, each bind first cancels the previous image load and clears the icon. It then picks
 * a bundled drawable by pay type when no icon URL is given, or otherwise loads the URL through
 * ImageUtil.
 */
package com.calvenia.vpn.ui.dialog;

import android.text.TextUtils;

import com.aerofleck.odyssey.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PayTypesV2Bean;
import com.calvenia.uikit.util.ImageUtil;
import com.calvenia.uikit.util.ViewUtils;

/**
 * @desc: 支付方式的RecyclerView适配器
 */
class PayTypeAdapter extends BaseQuickAdapter<PayTypesV2Bean.PayMethodBean, BaseViewHolder> {

    @Override
    public final void convert(BaseViewHolder holder, PayTypesV2Bean.PayMethodBean payMethod) {

        // 核心设置逻辑
        String iconUrl = payMethod.getPay_type_icon();

        //-------------------- 图标 ------------------------

        // step1 取消清除图标加载
        ImageUtil.getInstance().clearImage(getContext(), holder.getView(R.id.iv_icon));
        // Clearing both the pending load and the drawable keeps a recycled row from showing the
        // previous method's icon, or from having a late network load land on it.
        holder.setImageDrawable(R.id.iv_icon, null);

        if (TextUtils.isEmpty(iconUrl)) {

            // usdt, erc20 and pyusd share one drawable, and any unrecognised pay type gets the
            // unknown-type icon.
            switch (payMethod.getPay_type()) {
                case "alipay":
                    holder.setImageResource(R.id.iv_icon, R.drawable.app_pay_type_alipay);
                    break;
                case "wechat":
                    holder.setImageResource(R.id.iv_icon, R.drawable.app_pay_type_wechat);
                    break;
                case "qq":
                    holder.setImageResource(R.id.iv_icon, R.drawable.app_pay_type_qq);
                    break;
                case "union_pay":
                    holder.setImageResource(R.id.iv_icon, R.drawable.app_pay_type_union_pay);
                    break;
                case "usdt":
                case "erc20":
                case "pyusd":
                    holder.setImageResource(R.id.iv_icon, R.drawable.app_pay_type_usdt);
                    break;
                default:
                    holder.setImageResource(R.id.iv_icon, R.drawable.app_pay_type_unknown);
            }
        }
        // 对网络地址图标，直接网络请求
        else {
            ImageUtil.getInstance().loadImage(getContext(),
                    payMethod.getPay_type_icon(), holder.getView(R.id.iv_icon), 0);
        }

        //-------------------- 名称 ------------------------
        holder.setText(R.id.tv_name, payMethod.getPay_type_name());
    }

    @Override
    public final void onItemViewHolderCreated(BaseViewHolder holder, int viewType) {
        // ViewUtils.setupView is applied to the icon once per created holder rather than on every
        // bind.
        ViewUtils.setupView(holder.getView(R.id.iv_icon));
    }

    public PayTypeAdapter(int layoutResId) {
        super(layoutResId);
    }
}
