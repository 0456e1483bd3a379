/*
 * Drives the server list page's views from LiveData values. One Observer class is registered many
 * times, and the int type picks which view of ServerListActivity a value updates. Lists go to the
 * filter and server adapters, booleans toggle visibility or open and dismiss dialogs, ints set tip
 * text, color and background, and a label bean fills the label icon and name. Each value is cast
 * to what its case expects, so every instance must be paired with LiveData of matching content.
 */
package com.calvenia.vpn.ui.serverlist;

import android.text.TextUtils;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.aerofleck.odyssey.R;
import com.calvenia.uikit.util.ImageUtil;
import com.calvenia.vpn.manager.clash.ClashServerManager;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;

import java.util.List;

/**
 * 网络选择页观察者，各类型对应不同的控件
 */
public final class ServerListViewObserver implements Observer {
    public final ServerListActivity activity; // 页面
    /**
     * Each of 0 through 12 has its own case; any other value falls to the default, which sets the
     * tip text color.
     */
    public final int type; // 观察者类型

    /**
     * 构造观察者实例
     *
     * @param activity 页面
     * @param type     观察者类型
     */
    public ServerListViewObserver(ServerListActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    /**
     * 当数据变化时，刷新对应控件的显示内容
     *
     * @param t 数据
     */
    @Override
    public final void onChanged(Object t) {
        switch (type) {
            case 7:
                // The adapter takes the passed list as its data, which the click handler's
                // identity check later compares against the view model's list.
                activity.filterAdapter.setDiffNewData((List) t);
                break;
            case 0:
                activity.serverAdapter.setDiffNewData((List) t);
                break;
            case 8:
                // The visibility and dialog cases unbox the value, so their LiveData must not hold
                // null.
                activity.filterList.setVisibility(((Boolean) t) ? View.VISIBLE : View.GONE);
                break;
            case 3:
                activity.tipContainer.setVisibility(((Boolean) t) ? View.VISIBLE : View.GONE);
                break;
            case 10:
                activity.labelContainer.setVisibility(((Boolean) t) ? View.VISIBLE : View.GONE);
                break;
            case 6:
                activity.testIcon.setVisibility(((Boolean) t) ? View.VISIBLE : View.GONE);
                break;
            case 5: {
                ClashServerManager.AppServersBean.LabelBean selected = (ClashServerManager.AppServersBean.LabelBean) t;
                // A null label, the starting value of selectedLabel, hides the icon and empties
                // the text.
                if (selected == null) {
                    activity.labelIcon.setVisibility(View.GONE);
                    activity.labelText.setText("");
                } else {
                    String url = selected.icon;
                    Integer res = selected.iconRes;
                    // Any image already in the view is cleared first so switching labels never
                    // leaves the old icon. A resource icon wins over a URL, and with neither the
                    // icon is hidden.
                    ImageUtil.clearImage(activity, activity.labelIcon);
                    activity.labelIcon.setImageDrawable(null);
                    if (res != null) {
                        activity.labelIcon.setVisibility(View.VISIBLE);
                        activity.labelIcon.setImageResource(res);
                    } else if (!TextUtils.isEmpty(url)) {
                        activity.labelIcon.setVisibility(View.VISIBLE);
                        ImageUtil.getInstance().loadImage(activity, url, activity.labelIcon, 0);
                    } else {
                        activity.labelIcon.setVisibility(View.GONE);
                    }
                    if (selected.code.equals("none")) {
                        // none类型网络组，显示默认文字和次要文字颜色
                        activity.labelText.setText(R.string.app_server_list_label_none);
                        activity.labelText.setTextColor(ContextCompat.getColor(activity, R.color.uikit_color_secondary_text));
                    } else {
                        // 其他网络组，显示网络组名称
                        activity.labelText.setText(selected.name);
                        activity.labelText.setTextColor(ContextCompat.getColor(activity, R.color.uikit_color_text));
                    }
                }
                break;
            }
            case 1: {
                //当需要开通VIP时
                Boolean need = (Boolean) t;
                if (need) {
                    // The dialog is kept in activity.cancelDialog so repeated true values never
                    // stack dialogs; false dismisses it and clears the field so the next true
                    // builds a new one. Back press cannot cancel it, so it closes through its
                    // listener or a false value.
                    if (activity.cancelDialog == null) {
                        CommonWhiteDialog dialog = new CommonWhiteDialog(activity);
                        dialog.setContent(activity.getString(R.string.app_server_list_vip_dialog_content));
                        dialog.setConfirmText(activity.getString(R.string.app_server_list_vip_dialog_confirm));
                        dialog.setCancelable(false);
                        dialog.listener = new ServerListVipDialogListener(activity);
                        dialog.show();
                        activity.cancelDialog = dialog;
                    }
                } else if (activity.cancelDialog != null) {
                    activity.cancelDialog.dismiss();
                    activity.cancelDialog = null;
                }

                break;
            }
            case 2: {
                //当服务器时间与手机系统时间偏差大于1分钟时，提示校准时间
                Boolean need = (Boolean) t;
                if (need) {
                    // Same single-dialog pattern as the VIP case, kept in activity.settingsDialog,
                    // with its content aligned to the start.
                    if (activity.settingsDialog == null) {
                        CommonWhiteDialog dialog = new CommonWhiteDialog(activity);
                        dialog.setContentGravityStart();
                        dialog.setContent(activity.getString(R.string.app_server_list_time_dialog_content));
                        dialog.setConfirmText(activity.getString(R.string.app_server_list_time_dialog_confirm));
                        dialog.setCancelable(false);
                        dialog.listener = new ServerListTimeDialogListener(activity);
                        dialog.show();
                        activity.settingsDialog = dialog;
                    }
                } else if (activity.settingsDialog != null) {
                    activity.settingsDialog.dismiss();
                    activity.settingsDialog = null;
                }

                break;
            }
            case 12:
                activity.tipText.setText((int) t);
                break;
            // The default sits mid-switch but still catches only types that have no case of their
            // own.
            default:
                activity.tipText.setTextColor((int) t);
                break;
            case 9:
                if (t == null) {
                    // A null value removes the background entirely instead of painting a color.
                    activity.tipContainer.setBackground(null);
                } else {
                    activity.tipContainer.setBackgroundColor((int) t);
                }
                break;
            case 11:
                activity.tipIcon.setVisibility(((boolean) t) ? View.VISIBLE : View.GONE);
                // The tip text's start constraint follows whichever of icon or progress bar sits
                // before it; setLayoutParams is needed for the changed constraint to take effect.
                ConstraintLayout.LayoutParams params2 = (ConstraintLayout.LayoutParams) activity.tipText.getLayoutParams();
                if ((boolean) t) {
                    // 显示提示图标时，文字排在图标之后
                    params2.startToEnd = R.id.iv_tip;
                } else {
                    // 隐藏提示图标时，文字排在进度条之后
                    params2.startToEnd = R.id.pb_tip;
                }
                activity.tipText.setLayoutParams(params2);
                break;
            case 4:
                activity.tipProgress.setVisibility(((boolean) t) ? View.VISIBLE : View.GONE);
                break;
        }
    }
}
