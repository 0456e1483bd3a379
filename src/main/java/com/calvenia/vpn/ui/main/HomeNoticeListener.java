/*
 * Relays NoticePlayer events to the home screen. A change in the notice bar's visibility makes the
 * fragment re-lay out its banner and switch, and a tapped notice opens NotificationActivity.
 */
package com.calvenia.vpn.ui.main;

import android.content.Intent;
import android.os.Bundle;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.datacenter.http.modules.base.hall.beans.NoticesV2Bean;
import com.calvenia.vpn.manager.notice.NoticePlayer;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.NotificationActivity;

class HomeNoticeListener implements NoticePlayer.Listener {
    public final HomeFragment fragment;

    public HomeNoticeListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onVisibilityChanged() {
        fragment.updateBannerVisibility();
    }

    @Override
    public void onNoticeClick(NoticesV2Bean.NoticeBean bean) {
        RouterImpl impl = RouterImpl.getInstance();
        Intent intent = new Intent(Utils.getApp(), NotificationActivity.class);
        Bundle bundle = new Bundle();
        // The notice travels as a Parcelable under the key notification. The intent is built on
        // the application context and started from the activity on top.
        bundle.putParcelable("notification", bean);
        intent.putExtras(bundle);
        impl.launchIntent(ActivityUtils.getTopActivity(), intent, null);
    }
}
