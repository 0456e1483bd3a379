/*
 * One class fills three roles, with the target object and the behaviour picked by kind. As a
 * DialogBuilder, kind 1 builds the account-switch prevention dialog, kind 4 a MessageDialog, and
 * other kinds a NoticeDialog. As a Consumer, kind 0 opens the buy-VIP dialog, kind 2 forwards an
 * integer, and other kinds handle an upgrade download error. subscribe has no kind switch and
 * always treats the target as a LoginManager.
 */
package com.calvenia.vpn.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.centralhub.services.config.beans.AndroidBean;
import com.calvenia.datacenter.http.modules.base.hall.beans.NoticesV2Bean;
import com.calvenia.datacenter.http.modules.base.user.message.beans.PopListBean;
import com.calvenia.datacenter.repository.beans.BuyVipActivityBean;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.common.MessageDialog;
import com.calvenia.vpn.ui.common.NoticeDialog;
import com.calvenia.vpn.ui.login.LoginActivity;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.LinkedList;
import java.util.List;

public final class MultiActionHandler implements Consumer, DialogManager.DialogBuilder, SingleOnSubscribe {
    public final int kind;
    public final Object target;

    public MultiActionHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Dialog create(Activity activity) {
        switch (this.kind) {
            case 1:
                ((CheckOfficialAccountManager) this.target).getClass();
                CommonWhiteDialog commonWhiteDialog = new CommonWhiteDialog(activity);
                commonWhiteDialog.setTitle(activity.getString(R.string.app_switch_account_prevent_dialog_title));
                commonWhiteDialog.setContent(activity.getString(R.string.app_switch_account_prevent_dialog_content));
                commonWhiteDialog.setConfirmText(activity.getString(R.string.app_switch_account_prevent_dialog_confirm));
                // With the cancel button hidden, confirm is the only button this dialog shows.
                commonWhiteDialog.hideCancelButton();
                commonWhiteDialog.listener = new LinkAccountDialogListener();
                return commonWhiteDialog;
            case 4:
                // For kind 4 the target must be the message bean to display; any other type fails
                // here with a ClassCastException.
                PopListBean.MessageBean messageBean = (PopListBean.MessageBean) this.target;
                MessageDialog messageDialog = new MessageDialog(activity, messageBean);
                messageDialog.popupManager = new PayFinishHandler(3);
                return messageDialog;
            default:
                // Every kind other than 1 and 4 lands here and casts the target to a NoticeBean.
                NoticesV2Bean.NoticeBean noticeBean = (NoticesV2Bean.NoticeBean) this.target;
                NoticeDialog noticeDialog = new NoticeDialog(activity, noticeBean);
                noticeDialog.popupManager = new PayFinishHandler(4);
                return noticeDialog;
        }
    }

    @Override
    public void accept(Object obj) {
        switch (this.kind) {
            case 0:
                BuyVipActivityManager buyVipActivityManager = (BuyVipActivityManager) this.target;
                BuyVipActivityBean buyVipActivityBean = (BuyVipActivityBean) obj;
                // Unsuccessful results, and results whose item list is null or empty, are dropped
                // without showing anything.
                if (buyVipActivityBean.success) {
                    List list = buyVipActivityBean.items;
                    if (list == null || list.isEmpty()) {
                        return;
                    }
                    LinkedList linkedList = buyVipActivityBean.items;
                    // Only one buy-VIP dialog task is kept: while dialogTask is set, further
                    // successful results are ignored.
                    if (buyVipActivityManager.dialogTask == null) {
                        // Here UrlRaceSubscriber acts as the DialogBuilder and builds a
                        // BuyVipActivityDialog from the items list.
                        DialogManager.DialogTask showDialog = DialogManager.getInstance().showDialog(new UrlRaceSubscriber(buyVipActivityManager, linkedList));
                        DialogTaskObserver dialogObserver = new DialogTaskObserver(buyVipActivityManager);
                        ((DialogManager.DialogTaskImpl) showDialog).observers.add(dialogObserver);
                        buyVipActivityManager.dialogTask = showDialog;
                        return;
                    }
                    return;
                }
                return;
            case 2:
                androidx.core.util.Consumer consumer = (androidx.core.util.Consumer) this.target;
                Integer num = (Integer) obj;
                // A null target consumer makes this kind a no-op.
                if (consumer != null) {
                    consumer.accept(num);
                    return;
                }
                return;
            default:
                // Error fallback for an upgrade download: the Throwable itself is not inspected.
                // The first download URL is opened externally, or a toast reports that there is no
                // URL.
                AndroidBean androidBean = (AndroidBean) this.target;
                Throwable th = (Throwable) obj;
                if (androidBean.getDownloadUrls().isEmpty()) {
                    IToast iToast = CentralHub.getInstance(IToast.class);
                    iToast.showShortResource(R.string.app_upgrade_failed_url_empty);
                    return;
                } else {
                    RouterImpl.getInstance().openUrl(androidBean.getDownloadUrls().get(0));
                    return;
                }
        }
    }

    @Override
    public void subscribe(SingleEmitter singleEmitter) {
        LoginManager loginManager = (LoginManager) this.target;
        // The emitter is queued before the progress check, so every caller waits on the same
        // login, including callers that arrive while LoginActivity is already open.
        loginManager.pendingEmitters.add(singleEmitter);
        if (loginManager.loginInProgress) {
            return;
        }
        // The flag is set before launching, so only the first subscriber starts LoginActivity;
        // later subscribers just queue until the flag is cleared.
        loginManager.loginInProgress = true;
        RouterImpl routerImpl = RouterImpl.getInstance();
        routerImpl.getClass();
        Intent intent = new Intent(Utils.getApp(), LoginActivity.class);
        // CLEAR_TOP together with SINGLE_TOP brings an existing LoginActivity to the front and
        // delivers the intent to it, instead of stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        routerImpl.launchIntent(ActivityUtils.getTopActivity(), intent, null);
    }
}
