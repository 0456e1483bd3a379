/*
 * Lets the user pick packages from a searchable list and returns the chosen package names as the
 * activity result. The item list is loaded by a Single built from AccessControlLoader that runs on
 * the io scheduler, is delivered on the main thread to another AccessControlLoader and is disposed
 * on ON_DESTROY, with errors shown as a toast. The search box filters the shared items list by app
 * name into the diffing adapter. Pressing back collects the selected flags from items, sets
 * RESULT_OK and finishes.
 */
package com.calvenia.vpn.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aerofleck.odyssey.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.SizeUtils;
import com.calvenia.vpn.manager.CommonUtils;
import com.calvenia.vpn.ui.common.CommonNavView;
import com.calvenia.vpn.ui.login.LoginActivity;
import com.github.kr328.clash.service.store.ServiceStore;
import com.uber.autodispose.SingleSubscribeProxy;

import app.ToastErrorConsumer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AccessControlPackageActivity extends BaseActivity {
    /**
     * Result key for the selected package names; callers must read the extra with this same
     * constant, which is built from LoginActivity's class name.
     */
    public static final String EXTRA_PACKAGES = LoginActivity.class.getName() + ".packages";

    public CommonNavView navView;
    public EditText searchInput;
    public RecyclerView contentList;

    /**
     * Starts as an immutable empty list, so filtering or pressing back before it is replaced
     * yields an empty list.
     */
    public List<ItemBean> items = Collections.emptyList();

    public BaseQuickAdapter<ItemBean, BaseViewHolder> adapter;

    public ServiceStore serviceStore;

    @Override
    public final int getContentLayoutId() {
        return R.layout.app_activity_access_control_package;
    }

    @Override
    public final int getTopInsetViewId() {
        return R.id.vw_status;
    }

    @Override
    public final int getBottomInsetViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final boolean initBeforeView(@Nullable Bundle savedInstanceState) {
        if (!super.initBeforeView(savedInstanceState)) {
            // When the base class reports failure, no ServiceStore is created and false is passed
            // on.
            return false;
        }

        serviceStore = new ServiceStore(this);

        return true;
    }

    @Override
    public final void setupWindow(@Nullable Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        navView = findViewById(R.id.cnv_nav);
        searchInput = findViewById(R.id.et_search);
        contentList = findViewById(R.id.rv_content);

        // 设置导航栏监听器
        navView.setListener(new AccessControlLoader(this));

        // 返回键处理
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                returnSelectedPackages();
            }
        });

        // 搜索框监听器
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit diffs the filtered list against the adapter data and jumps to the
                // top, so the first match is visible.
                adapter.setDiffNewData(filterItems(s.toString()));
                contentList.scrollToPosition(0);
            }
        });

        // 初始化适配器
        (adapter = new BaseQuickAdapter<ItemBean, BaseViewHolder>(R.layout.app_item_access_control_package) {
            @Override
            protected void convert(@NonNull BaseViewHolder viewHolder, ItemBean item) {
                viewHolder.setImageDrawable(R.id.iv_icon, item.icon);
                viewHolder.setText(R.id.tv_name, item.appName);
                viewHolder.setText(R.id.tv_package_name, item.packageName);
                viewHolder.getView(R.id.iv_select).setSelected(item.selected);
            }
        })
                .setDiffCallback(new DiffUtil.ItemCallback<ItemBean>() {
                    @Override
                    public boolean areItemsTheSame(@NonNull ItemBean oldItem, @NonNull ItemBean newItem) {
                        return oldItem.packageName.equals(newItem.packageName);
                    }

                    @Override
                    public boolean areContentsTheSame(@NonNull ItemBean oldItem, @NonNull ItemBean newItem) {
                        // Rows match by package name, while contents compare the icon by
                        // reference, so a new Drawable instance for the same app counts as a
                        // change and rebinds the row.
                        return oldItem.appName.equals(newItem.appName) &&
                                oldItem.packageName.equals(newItem.packageName) &&
                                oldItem.icon == newItem.icon &&
                                oldItem.selected == newItem.selected;
                    }
                });

        adapter.setOnItemClickListener(new AccessControlLoader(this));

        contentList.setAdapter(adapter);
        // With no item animator, diff updates such as a selection toggle redraw rows without
        // animation.
        contentList.setItemAnimator(null);
        contentList.setLayoutManager(new LinearLayoutManager(this));

        contentList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect,
                                       @NonNull View view,
                                       @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                if (adapter.getData().isEmpty()) {
                    return;
                }

                RecyclerView.LayoutManager manager = parent.getLayoutManager();

                if (manager == null) {
                    return;
                }

                // Only the last adapter position gets the extra 16dp bottom offset; nothing is
                // added while the data is empty or the layout manager is missing.
                if (parent.getChildAdapterPosition(view) != manager.getItemCount() - 1) {
                    return;
                }

                outRect.bottom = SizeUtils.dp2px(16f);
            }
        });

        ((SingleSubscribeProxy) CommonUtils.autoDisposeOn(getLifecycle(), Lifecycle.Event.ON_DESTROY,
                        new SingleCreate<>(new AccessControlLoader(this))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                ))
                .subscribe(
                        new AccessControlLoader(this),
                        new ToastErrorConsumer(CentralHub.getInstance(IToast.class), 12)
                );
    }

    /**
     * Walks the full items list rather than the filtered adapter data, so selections hidden by the
     * search are still returned; for example, with A and C selected and search text matching only
     * B, the result is still [A, C]. RESULT_OK is set even when nothing is selected.
     */
    public final void returnSelectedPackages() {
        ArrayList<String> result = new ArrayList<>();

        for (ItemBean item : items) {
            if (item.selected) {
                result.add(item.packageName);
            }
        }

        Intent intent = new Intent();
        intent.putStringArrayListExtra(EXTRA_PACKAGES, result);

        setResult(RESULT_OK, intent);
        finish();
    }

    @NonNull
    public final List<ItemBean> filterItems(@NonNull String keyword) {
        if (keyword.isEmpty()) {
            return items;
        }

        List<ItemBean> result = new ArrayList<>();

        for (ItemBean item : items) {
            if (item.appName.toLowerCase().contains(keyword.toLowerCase())) {
                result.add(item);
            }
        }

        return result;
    }

    /**
     * Row model for one package; only selected changes after construction.
     */
    public static class ItemBean {
        public final String packageName;
        public final String appName;
        public final Drawable icon;

        public boolean selected;

        public ItemBean(@NonNull String packageName,
                        @NonNull String appName,
                        @NonNull Drawable icon,
                        boolean selected) {
            this.packageName = packageName;
            this.appName = appName;
            this.icon = icon;
            this.selected = selected;
        }
    }
}
