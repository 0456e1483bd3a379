/*
 * Binds each InviteActivityBean.ContentBean into one row, putting its title into tv_name and its
 * description into tv_desc.
 */
package com.calvenia.vpn.ui.dialog;

import com.aerofleck.odyssey.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.datacenter.repository.beans.InviteActivityBean;

class InviteRuleAdapter extends BaseQuickAdapter<InviteActivityBean.ContentBean, BaseViewHolder> {
    public InviteRuleAdapter(final int layoutResId) {
        super(layoutResId);
    }

    @Override
    public final void convert(final BaseViewHolder helper, final InviteActivityBean.ContentBean item) {
        helper.setText(R.id.tv_name, item.title);
        helper.setText(R.id.tv_desc, item.description);
    }
}
