/*
 * Main screen: a ViewPager2 with three pages (home, agent, mine) driven by a custom bottom tab
 * bar, plus a separate shop tab. The requested page index and a home refresh flag arrive as intent
 * extras. They are held in pendingIndex and pendingParam until the pager, or the home fragment,
 * exists to take them. initBeforeView reads them first, setupWindow builds the pager and applies
 * the index, and onNewIntent reads and applies them again for a new intent. The activity also
 * follows two event buses, keeping the mine badge in step with the unread count and leaving the
 * agent page on logout.
 */
package com.calvenia.vpn.ui.main;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.ClickAndStringHelpers;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.os.BundleCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.aerofleck.odyssey.R;
import com.calvenia.datacenter.event.LogoutEvent;
import com.calvenia.datacenter.event.MessageUnreadNumChangedEvent;
import com.calvenia.datacenter.manager.AccountManager;
import com.calvenia.datacenter.manager.MessageManager;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.ViewUtils;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {

  /**
   * Extra keys are prefixed with the class name so they do not collide with other extras in the
   * same intent.
   */
  public static final String indexKey = ClickAndStringHelpers.concat(MainActivity.class.getName(), ".index");
  public static final String indexParamKey = ClickAndStringHelpers.concat(MainActivity.class.getName(), ".indexParamHome");

  /**
   * Arguments that open the home page (index 0) with refresh set to true.
   */
  public static Bundle createArguments() {
    Bundle args = new Bundle();
    args.putInt(indexKey, 0);
    IndexParamHome indexParam = new IndexParamHome();
    args.putParcelable(indexParamKey, indexParam);
    return args;
  }

  public ViewPager2 viewPager;

  public ImageView tabIndicator;

  public ConstraintLayout homeTab;
  public ConstraintLayout vipTab;
  public ConstraintLayout agentTab;
  public ConstraintLayout mineTab;
  public ImageView homeIcon;
  public ImageView agentIcon;
  public ImageView mineIcon;
  public TextView homeText;
  public TextView agentText;
  public TextView mineText;
  public TextView mineBadge;

  /**
   * Values read from the intent and not yet applied. Each is set back to null once consumed.
   */
  public Integer pendingIndex;
  public IndexParamHome pendingParam;
  /**
   * Weak reference, so this activity does not keep the home fragment alive after the pager drops
   * it.
   */
  public WeakReference<HomeFragment> homeFragmentRef;

  @Override
  public int getBottomInsetViewId() {
    return R.id.vw_navi;
  }

  @Override
  public int getTopInsetViewId() {
    return R.id.vw_status;
  }

  @Override
  public int getContentLayoutId() {
    return R.layout.app_activity_main;
  }

  @Override
  public boolean initBeforeView(Bundle savedInstanceState) {
    // If the base class returns false, nothing is read and false is passed on.
    if (!super.initBeforeView(savedInstanceState)) return false;

    final Intent intent = getIntent();
    final Bundle map = intent.getExtras();
    if (map != null) {
      // Bundle.getInt returns 0 when the key is absent, so any extras bundle without an index
      // selects the home page.
      pendingIndex = map.getInt(indexKey);
      pendingParam = BundleCompat.getParcelable(map, indexParamKey, IndexParamHome.class);
    }
    return true;
  }

  @Override
  public void onViewDestroy() {
    // Mirrors the two getEventBus() calls on the same buses at the end of setupWindow.
    SelfRepository.getInstance().getEventBus().unregister(this);
    VerifyRepository.getInstance().getEventBus().unregister(this);
  }

  @Override
  public void setupWindow(Bundle savedInstanceState) {
    super.setupWindow(savedInstanceState);
    viewPager = findViewById(R.id.vp_main);
    tabIndicator = findViewById(R.id.iv_tab_select);

    homeTab = findViewById(R.id.cl_home);
    vipTab = findViewById(R.id.cl_vip);
    agentTab = findViewById(R.id.cl_agent);
    mineTab = findViewById(R.id.cl_mine);
    homeIcon = findViewById(R.id.iv_home);
    agentIcon = findViewById(R.id.iv_agent);
    mineIcon = findViewById(R.id.iv_mine);
    homeText = findViewById(R.id.tv_home);
    agentText = findViewById(R.id.tv_agent);
    mineText = findViewById(R.id.tv_mine);
    mineBadge = findViewById(R.id.tv_mine_point);

    // Back sends the app to the background instead of closing the main screen
    OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {

      @Override
      public void handleOnBackPressed() {
        // Back moves the whole task to the background, so this activity is not finished and is not
        // recreated on return.
        moveTaskToBack(true);
      }
    };
    getOnBackPressedDispatcher().addCallback(backPressedCallback);

    // The indices match the pager positions in createFragment: 0 home, 1 agent, 2 mine. The shop
    // tab uses its own listener and maps to no page.
    homeTab.setOnClickListener(new MainActivityClickListener(this, 0));
    vipTab.setOnClickListener(new ShopClickListener());
    agentTab.setOnClickListener(new MainActivityClickListener(this, 1));
    mineTab.setOnClickListener(new MainActivityClickListener(this, 2));

    // Swiping is disabled, so pages change only through setCurrentItem.
    viewPager.setUserInputEnabled(false);
    viewPager.setAdapter(new FragmentStateAdapter(this) {
      @Override
      public int getItemCount() {
        return 3;
      }

      @NonNull
      @Override
      public Fragment createFragment(int position) {
        switch (position) {
          case 0: {
            HomeFragment homeFragment = new HomeFragment();
            // The new fragment is recorded before applyPendingParam runs, so a param that arrived
            // earlier can be applied as soon as the home page is created.
            homeFragmentRef = new WeakReference<>(homeFragment);
            applyPendingParam();
            return homeFragment;
          }
          case 1: {
            return new AgentFragment();
          }
          case 2: {
            return new MineFragment();
          }
        }

        // Fallback for positions outside 0–2, which getItemCount never produces.
        return new Fragment();
      }
    });
    viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
      @Override
      public void onPageSelected(int position) {
        super.onPageSelected(position);
        ConstraintLayout.LayoutParams tabIndicatorLp = (ConstraintLayout.LayoutParams) tabIndicator.getLayoutParams();
        // Each case restyles all three tabs, so the result does not depend on the previous page.
        // The selected icon is 32dp with a −2dp top margin and bold text; the others are 28dp with
        // a 4dp margin and normal text.
        switch (position) {
          case 0: {
            homeIcon.setSelected(true);
            ViewUtils.setTopMarginDp(homeIcon, -2);
            ViewUtils.setSizeDp(homeIcon, 32, 32);
            homeText.setSelected(true);
            homeText.setTypeface(null, Typeface.BOLD);

            agentIcon.setSelected(false);
            ViewUtils.setTopMarginDp(agentIcon, 4);
            ViewUtils.setSizeDp(agentIcon, 28, 28);
            agentText.setSelected(false);
            agentText.setTypeface(null, Typeface.NORMAL);

            mineIcon.setSelected(false);
            ViewUtils.setTopMarginDp(mineIcon, 4);
            ViewUtils.setSizeDp(mineIcon, 28, 28);
            // The mine badge sits 14dp from the icon, or 16dp when the mine icon is enlarged, so
            // it follows the bigger icon.
            ViewUtils.setStartMarginDp(mineBadge, 14);
            ViewUtils.setBottomMarginDp(mineBadge, 14);
            mineText.setSelected(false);
            mineText.setTypeface(null, Typeface.NORMAL);

            // Constraining both the start and end to the selected tab centres the indicator under
            // it.
            tabIndicatorLp.startToStart = R.id.cl_home;
            tabIndicatorLp.endToEnd = R.id.cl_home;
            break;
          }
          case 1: {
            homeIcon.setSelected(false);
            ViewUtils.setTopMarginDp(homeIcon, 4);
            ViewUtils.setSizeDp(homeIcon, 28, 28);
            homeText.setSelected(false);
            homeText.setTypeface(null, Typeface.NORMAL);

            agentIcon.setSelected(true);
            ViewUtils.setTopMarginDp(agentIcon, -2);
            ViewUtils.setSizeDp(agentIcon, 32, 32);
            agentText.setSelected(true);
            agentText.setTypeface(null, Typeface.BOLD);

            mineIcon.setSelected(false);
            ViewUtils.setTopMarginDp(mineIcon, 4);
            ViewUtils.setSizeDp(mineIcon, 28, 28);
            ViewUtils.setStartMarginDp(mineBadge, 14);
            ViewUtils.setBottomMarginDp(mineBadge, 14);
            mineText.setSelected(false);
            mineText.setTypeface(null, Typeface.NORMAL);

            tabIndicatorLp.startToStart = R.id.cl_agent;
            tabIndicatorLp.endToEnd = R.id.cl_agent;
            break;
          }
          case 2: {
            homeIcon.setSelected(false);
            ViewUtils.setTopMarginDp(homeIcon, 4);
            ViewUtils.setSizeDp(homeIcon, 28, 28);
            homeText.setSelected(false);
            homeText.setTypeface(null, Typeface.NORMAL);

            agentIcon.setSelected(false);
            ViewUtils.setTopMarginDp(agentIcon, 4);
            ViewUtils.setSizeDp(agentIcon, 28, 28);
            agentText.setSelected(false);
            agentText.setTypeface(null, Typeface.NORMAL);

            mineIcon.setSelected(true);
            ViewUtils.setTopMarginDp(mineIcon, -2);
            ViewUtils.setSizeDp(mineIcon, 32, 32);
            ViewUtils.setStartMarginDp(mineBadge, 16);
            ViewUtils.setBottomMarginDp(mineBadge, 16);
            mineText.setSelected(true);
            mineText.setTypeface(null, Typeface.BOLD);

            tabIndicatorLp.startToStart = R.id.cl_mine;
            tabIndicatorLp.endToEnd = R.id.cl_mine;
            break;
          }
        }
        tabIndicator.setLayoutParams(tabIndicatorLp);
      }
    });

    // Applied only after the adapter and page callback are set, so the requested page exists and
    // its selection restyles the tabs.
    applyPendingIndex();
    updateMessageBadge();
    SelfRepository.getInstance().getEventBus().register(this);
    VerifyRepository.getInstance().getEventBus().register(this);
  }

  public void applyPendingIndex() {
    if (pendingIndex == null) return;

    // setCurrentItem runs only when the page would change, and without smooth scrolling.
    if (viewPager.getCurrentItem() != pendingIndex) {
      viewPager.setCurrentItem(pendingIndex, false);
    }
    // Cleared so the same index is not applied again.
    pendingIndex = null;
  }

  // The pending param is only consumed once the home fragment exists
  public void applyPendingParam() {
    if (pendingParam == null) return;

    // pendingParam is kept until a live home fragment exists. If the weak reference is empty, the
    // param waits for the next createFragment(0) or intent.
    if (homeFragmentRef != null) {
      HomeFragment homeFragment = homeFragmentRef.get();
      if (homeFragment != null) {
        // With refresh set, account info is reloaded and the home page's refresh indicator is set
        // to AccountManager's loading flag.
        if (pendingParam.refresh) {
          VPNRepository.getInstance();
          AccountManager.getInstance().loadAccountInfo();
          VPNRepository.getInstance();
          homeFragment.setRefreshing(AccountManager.getInstance().loading);
        }
        pendingParam = null;
      }
    }
  }

  public void updateMessageBadge() {
    SelfRepository.getInstance();
    int count = MessageManager.getInstance().unreadCount;
    // Zero or a negative count hides the badge.
    if (count <= 0) {
      mineBadge.setVisibility(View.GONE);
      return;
    }

    mineBadge.setVisibility(View.VISIBLE);
    // Counts above 99 are capped in the text. For example, 120 shows "99+" and 5 shows "5".
    mineBadge.setText(count > 99 ? "99+" : String.valueOf(count));
  }

  /**
   * Delivered on the main thread because the handler touches views.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageUnreadNumChanged(MessageUnreadNumChangedEvent event) {
    updateMessageBadge();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onLogout(LogoutEvent event) {
    // Only the agent page (position 1) is left on logout; the home and mine pages stay as they
    // are.
    if (viewPager.getCurrentItem() == 1) {
      viewPager.setCurrentItem(0, false);
    }
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // setIntent makes later getIntent calls return this intent instead of the one that first
    // started the activity.
    setIntent(intent);

    final Bundle map = getIntent().getExtras();
    if (map != null) {
      // As in initBeforeView, a missing index reads as 0. Because the pager already exists here,
      // both values are applied at once.
      pendingIndex = map.getInt(indexKey);
      pendingParam = BundleCompat.getParcelable(map, indexParamKey, IndexParamHome.class);
      applyPendingIndex();
      applyPendingParam();
    }
  }

  /**
   * Extra telling the home page whether to refresh. writeToParcel and the Parcel constructor must
   * stay in step: the flag is written as an int, read back as != 0.
   */
  public static class IndexParamHome implements Parcelable {
    /**
     * Whether the home page should reload account info when this param is applied.
     */
    public final boolean refresh;

    public IndexParamHome() {
      // A param built with the no-arg constructor always requests a refresh.
      refresh = true;
    }

    public IndexParamHome(Parcel in) {
      // Reads the int written by writeToParcel; any non-zero value means true.
      refresh = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(refresh ? 1 : 0);
    }

    /**
     * Parcelable requires this static CREATOR to rebuild the param, for example when
     * BundleCompat.getParcelable reads it back from the extras.
     */
    public static final Creator<IndexParamHome> CREATOR = new Creator<IndexParamHome>() {

      @Override
      public IndexParamHome createFromParcel(Parcel in) {
        return new IndexParamHome(in);
      }

      @Override
      public IndexParamHome[] newArray(int size) {
        return new IndexParamHome[size];
      }
    };
  }
}
