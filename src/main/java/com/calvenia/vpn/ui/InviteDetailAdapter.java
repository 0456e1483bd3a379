/*
 * Binds each invited user row: the account is inserted into a localized ID string, and the
 * registration time is shown as a year-month-day date in the app's language.
 */
package com.calvenia.vpn.ui;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.LanguageUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.http.modules.base.user.invite.beans.ListBean;

import java.text.SimpleDateFormat;
import java.util.Date;

class InviteDetailAdapter extends BaseQuickAdapter<ListBean.UserBean, BaseViewHolder> {
    public final InviteDetailActivity activity;

    public InviteDetailAdapter(InviteDetailActivity activity) {
        // Starts with no data; rows arrive later through the adapter's data list.
        super(R.layout.app_item_invite_detail, null);
        this.activity = activity;
    }

    @Override
    protected final void convert(BaseViewHolder baseViewHolder, ListBean.UserBean userBean) {
        baseViewHolder.setText(R.id.tv_id, I18nUtil.format(activity.getString(R.string.app_rebate_detail_id), userBean.getAccount()));
        // new Date(long) reads getRegister_time as milliseconds since the epoch. A new formatter
        // is built for each bound row, using the app context locale and the default time zone.
        baseViewHolder.setText(R.id.tv_time, new SimpleDateFormat("yyyy-MM-dd", LanguageUtils.getAppContextLanguage()).format(new Date(userBean.getRegister_time())));
    }
}
