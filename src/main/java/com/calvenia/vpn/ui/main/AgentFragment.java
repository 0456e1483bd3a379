/*
 * Shows the agent tab: the agent code, the rebate ratio, and either an invite button or a service
 * button. onViewCreated binds the views, draws once from AgentManager's cached agentInfo and then
 * registers itself as AgentManager.fragment. Each resume asks AgentManager to fetch the
 * description and info again. updateInfo picks one of three layouts from which ratios are present,
 * and layoutButtons then re-anchors the buttons so they sit under the intro text or at the bottom
 * of a stretched content area. Clicks go through throttleClick and are handled in onThrottleClick.
 */
package com.calvenia.vpn.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.ClickAndStringHelpers;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.core.utils.StringUtil;
import com.calvenia.datacenter.http.modules.base.user.agent.beans.InfoBean;
import com.calvenia.uikit.fragment.BaseFragment;
import com.calvenia.uikit.util.SizeUtils;
import com.calvenia.uikit.util.SpanUtils;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.uikit.util.ViewUtils;
import com.calvenia.uikit.view.IconButton;
import com.calvenia.vpn.manager.AgentManager;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.RebateDetailActivity;

import java.util.Objects;

/**
 * Agent tab page. It shows the rebate ratio in one of three layouts, depending on which ratios the
 * info carries. It is stored in AgentManager.fragment from onViewCreated until onDestroyView().
 */
public class AgentFragment extends BaseFragment implements ThrottleClickListener, AgentManager.Listener {

  public ScrollView scrollView;
  public ConstraintLayout contentLayout;
  public TextView rebateDetailText;
  public TextView rebateRatioText;
  public TextView firstRebateRatioText;
  public TextView renewalRebateRatioText;
  public TextView introText;
  /**
   * updateInfo always makes exactly one of these two groups visible: this one for a single ratio
   * or the "none" text, and doubleRebateRatioGroup for a first and a renewal ratio.
   */
  public Group rebateRatioGroup;
  public Group doubleRebateRatioGroup;
  public IconButton inviteButton;
  public IconButton serviceButton;
  /**
   * Last info passed to updateInfo, including null. Unless force is set, an equal value makes
   * updateInfo skip the redraw.
   */
  public InfoBean currentInfo;

  @LayoutRes
  @Override
  public int getLayoutResId() {
    return R.layout.app_fragment_agent;
  }

  @Override
  public int getPaddingViewId() {
    return R.id.vw_status;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    // Views are bound before layoutButtons and updateInfo touch them, and the fragment is
    // registered with AgentManager only at the end, once those views exist.
    super.onViewCreated(view, savedInstanceState);
    applyInsetsWhenResumed();
    scrollView = view.findViewById(R.id.sv_root);
    contentLayout = view.findViewById(R.id.cl_content);
    rebateDetailText = view.findViewById(R.id.tv_rebate_detail);
    rebateRatioText = view.findViewById(R.id.tv_rebate_ratio);
    rebateRatioGroup = view.findViewById(R.id.grp_rebate_ratio);
    firstRebateRatioText = view.findViewById(R.id.tv_rebate_ratio_first);
    renewalRebateRatioText = view.findViewById(R.id.tv_rebate_ratio_renewal);
    doubleRebateRatioGroup = view.findViewById(R.id.grp_rebate_ratio_double);
    introText = view.findViewById(R.id.tv_intro);
    inviteButton = view.findViewById(R.id.ibtn_invite);
    serviceButton = view.findViewById(R.id.ibtn_service);
    rebateDetailText.setOnClickListener(this);
    inviteButton.setOnClickListener(this);
    serviceButton.setOnClickListener(this);

    // The intro text shows the agent code held by AgentManager.
    String agentCode = AgentManager.getInstance().agentCode;
    introText.setText(agentCode);

    layoutButtons();
    // force is true because currentInfo can outlive a destroyed view. If the cached info equals
    // it, the new views would otherwise never be filled in.
    updateInfo(AgentManager.getInstance().agentInfo, true);

    AgentManager.getInstance().fragment = this;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Both requests are re-issued on every resume, not only on the first one.
    AgentManager.getInstance().fetchDesc();
    AgentManager.getInstance().fetchInfo();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Cleared so AgentManager no longer refers to this fragment after onDestroyView().
    AgentManager.getInstance().fragment = null;
  }

  /**
   * Two-pass layout. First the content goes back to wrap_content and both buttons hang under
   * tv_intro. After the next layout pass, if the content is shorter than the scroll view, the
   * content is stretched to the scroll view's height and the buttons are pinned to its bottom.
   */
  public void layoutButtons() {
    // Resetting to wrap_content first lets the measured height reflect the real content. A height
    // stretched earlier would equal the scroll view's height and never test as shorter.
    ViewUtils.setHeight(contentLayout, ViewGroup.LayoutParams.WRAP_CONTENT);

    ConstraintLayout.LayoutParams inviteLp = (ConstraintLayout.LayoutParams) inviteButton.getLayoutParams();
    inviteLp.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
    inviteLp.topToBottom = R.id.tv_intro;
    inviteButton.setLayoutParams(inviteLp);

    ConstraintLayout.LayoutParams serviceLp = (ConstraintLayout.LayoutParams) serviceButton.getLayoutParams();
    serviceLp.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
    serviceLp.topToBottom = R.id.tv_intro;
    serviceButton.setLayoutParams(serviceLp);

    // When the content is shorter than the scroll view, stretch it and pin the buttons to the parent instead of the intro text
    scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        // The listener removes itself so it runs once per layoutButtons call. Each call adds a
        // fresh one.
        scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if (contentLayout.getHeight() < scrollView.getHeight()) {
          ViewUtils.setHeight(contentLayout, scrollView.getHeight());
          ConstraintLayout.LayoutParams inviteLp = (ConstraintLayout.LayoutParams) inviteButton.getLayoutParams();
          // 0 is ConstraintLayout's parent id, so the button's bottom is tied to the bottom of
          // contentLayout.
          inviteLp.bottomToBottom = 0;
          inviteLp.topToBottom = ConstraintLayout.LayoutParams.UNSET;
          inviteButton.setLayoutParams(inviteLp);

          ConstraintLayout.LayoutParams serviceLp = (ConstraintLayout.LayoutParams) serviceButton.getLayoutParams();
          serviceLp.bottomToBottom = 0;
          serviceLp.topToBottom = ConstraintLayout.LayoutParams.UNSET;
          serviceButton.setLayoutParams(serviceLp);
        }
      }
    });
  }

  public void updateInfo(final InfoBean info, final boolean force) {
    // Objects.equals is null-safe, so two nulls count as equal and a repeated null is skipped
    // unless forced.
    if (!force && Objects.equals(currentInfo, info)) {
      return;
    }

    // Stored before the branches, so a null info is remembered too.
    currentInfo = info;
    // No ratio at all: the single group shows the "none" string, and only the service button is
    // visible.
    if (info == null || info.getRebate_ratio() == null) {
      rebateRatioGroup.setVisibility(View.VISIBLE);
      doubleRebateRatioGroup.setVisibility(View.GONE);
      rebateRatioText.setText(R.string.app_agent_rebate_ratio_none);
      inviteButton.setVisibility(View.GONE);
      serviceButton.setVisibility(View.VISIBLE);
      layoutButtons();
      return;
    }

    // Only the base ratio is present: it is shown alone, and the invite button replaces the
    // service button.
    if (info.getFirst_rebate_ratio() == null) {
      rebateRatioGroup.setVisibility(View.VISIBLE);
      doubleRebateRatioGroup.setVisibility(View.GONE);
      SpanUtils span = SpanUtils.with(rebateRatioText);
      // The ratio is scaled to a percentage before formatting. For example, 0.2 × 100 = 20,
      // formatted and followed by "%".
      span.append(StringUtil.formatFloat(info.getRebate_ratio() * 100));
      span.append("%");
      span.fontSize = SizeUtils.dp2px(20);
      span.create();
      inviteButton.setVisibility(View.VISIBLE);
      serviceButton.setVisibility(View.GONE);
      layoutButtons();
      return;
    }

    // Both ratios are present: the double group shows the first ratio and, as the renewal value,
    // rebate_ratio.
    rebateRatioGroup.setVisibility(View.GONE);
    doubleRebateRatioGroup.setVisibility(View.VISIBLE);
    SpanUtils firstSpan = SpanUtils.with(firstRebateRatioText);
    firstSpan.append(StringUtil.formatFloat(info.getFirst_rebate_ratio() * 100));
    firstSpan.append("%");
    // The double layout uses 12dp for its spans, against 20dp in the single layout.
    firstSpan.fontSize = SizeUtils.dp2px(12);
    firstSpan.create();
    SpanUtils renewalSpan = SpanUtils.with(renewalRebateRatioText);
    renewalSpan.append(StringUtil.formatFloat(info.getRebate_ratio() * 100));
    renewalSpan.append("%");
    renewalSpan.fontSize = SizeUtils.dp2px(12);
    renewalSpan.create();
    inviteButton.setVisibility(View.VISIBLE);
    serviceButton.setVisibility(View.GONE);
    // Every branch calls layoutButtons after changing visibility, because showing or hiding views
    // changes the content height that the button placement depends on.
    layoutButtons();
  }

  @Override
  public void onClick(View v) {
    // Clicks are passed to throttleClick together with this listener; the per-view handling lives
    // in onThrottleClick.
    ClickAndStringHelpers.throttleClick(this, v);
  }

  @Override
  public void onThrottleClick(@NonNull View v) {
    // Dispatches on view id. Ids other than the three registered in onViewCreated fall through and
    // do nothing.
    int id = v.getId();
    if (id == R.id.tv_rebate_detail) {
      RouterImpl router = RouterImpl.getInstance();
      // The intent is built on the application context and launched from whatever activity is
      // currently on top.
      Intent intent = new Intent(Utils.getApp(), RebateDetailActivity.class);
      router.launchIntent(ActivityUtils.getTopActivity(), intent, null);
      return;
    }

    if (id == R.id.ibtn_invite) {
      RouterImpl.getInstance().openInvite();
      return;
    }

    if (id == R.id.ibtn_service) {
      RouterImpl.getInstance().openServicePage();
      return;
    }
  }
}
