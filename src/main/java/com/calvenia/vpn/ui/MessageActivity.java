/*
 * Shows the user's message list. setupWindow first builds a RecyclerView adapter that binds each
 * message's title, creation time and body. It then adds a decoration that spaces rows only while
 * data exists, and finally requests the list. The response passes through a MessageListMapper
 * built on the MessageManager instance before it is handed to an ActivityResultConsumer, and
 * errors go to the toast service.
 */
package com.calvenia.vpn.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;
import androidx.core.text.method.LinkMovementMethodCompat;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aerofleck.odyssey.R;
import com.blankj.utilcode.util.LanguageUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.message.beans.ListBean;
import com.calvenia.datacenter.manager.MessageListMapper;
import com.calvenia.datacenter.manager.MessageManager;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.SizeUtils;
import com.calvenia.vpn.manager.CommonUtils;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleMap;
import io.reactivex.Single;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageActivity extends BaseActivity {

    public RecyclerView recyclerView;
    /**
     * Also read by the item decoration, which checks the adapter's data list on every offset pass.
     */
    public BaseQuickAdapter<ListBean.MessageBean, BaseViewHolder> adapter;
    public boolean isLoaded;

    @Override
    public final int getContentLayoutId() {
        return R.layout.app_activity_message;
    }

    @Override
    public final void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        recyclerView = findViewById(R.id.rv_content);

        adapter = new BaseQuickAdapter<ListBean.MessageBean, BaseViewHolder>(R.layout.app_item_message) {
            @Override
            protected final void convert(BaseViewHolder helper, ListBean.MessageBean item) {
                helper.setText(R.id.tv_title, item.getTitle());
                // create_time is treated as epoch milliseconds and formatted as year-month-day
                // hour:minute in the app's language locale.
                helper.setText(R.id.tv_time, new SimpleDateFormat("yyyy-MM-dd HH:mm", LanguageUtils.getAppContextLanguage())
                        .format(new Date(item.getCreate_time())));

                TextView tvContent = helper.getView(R.id.tv_content);

                String title = item.getContent();
                String content = item.getContent2();

                // A non-empty second content field wins and is rendered as HTML in legacy mode;
                // otherwise the plain content field is shown.
                if (!TextUtils.isEmpty(content)) {
                    tvContent.setText(HtmlCompat.fromHtml(content, HtmlCompat.FROM_HTML_MODE_LEGACY));
                    // LinkMovementMethodCompat makes the links in the rendered HTML tappable.
                    tvContent.setMovementMethod(LinkMovementMethodCompat.getInstance());
                } else {
                    tvContent.setText(title);
                    // Rows are recycled, so a plain-text row must clear any link handling that an
                    // earlier HTML row set on this view.
                    tvContent.setMovementMethod(null);
                }
            }
        };

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public final void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // Side margins and spacing apply only while the adapter holds items.
                if (!adapter.getData().isEmpty()) {
                    outRect.left = SizeUtils.dp2px(15.0F);
                    outRect.right = SizeUtils.dp2px(15.0F);

                    RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

                    if (layoutManager != null) {
                        // With three items, position 0 gets a 13dp top, positions 1 and 2 get
                        // 10dp, and position 2 also gets a 13dp bottom. A single item gets 13dp at
                        // both top and bottom.
                        int position = parent.getChildAdapterPosition(view);

                        if (position == 0) {
                            outRect.top = SizeUtils.dp2px(13.0F);
                        } else {
                            outRect.top = SizeUtils.dp2px(10.0F);
                        }

                        // This compares the position with the layout manager's item count, so only
                        // the last row gets extra bottom space. Other rows keep the zero bottom
                        // set by super.getItemOffsets.
                        if (position == layoutManager.getItemCount() - 1) {
                            outRect.bottom = SizeUtils.dp2px(13.0F);
                        }
                    }
                }
            }
        });

        SelfRepository.getInstance();
        MessageManager manager = MessageManager.getInstance();
        // Both stages observe on the main thread, so MessageListMapper's result reaches
        // ActivityResultConsumer there. The subscription is disposed at ON_DESTROY.
        Single<ListBean> response = new HttpBuilder("/api/user/message/list").executeAs(ListBean.class).observeOn(AndroidSchedulers.mainThread());
        // MessageListMapper is given the MessageManager instance and returns a ListBean, so the
        // subscriber receives the mapped list rather than the raw response.
        Single<ListBean> mapped = new SingleMap<>(response, new MessageListMapper(manager)).observeOn(AndroidSchedulers.mainThread());
        SingleSubscribeProxy<ListBean> proxy = CommonUtils.autoDisposeOn(getLifecycle(), Lifecycle.Event.ON_DESTROY, mapped);
        // Failures from either the request or the mapper are passed to the toast service's
        // showError.
        proxy.subscribe(
                new ActivityResultConsumer(this, 3),
                CentralHub.getInstance(IToast.class)::showError
        );
    }

    @Override
    public final int getTopInsetViewId() {
        return R.id.vw_status;
    }

    @Override
    public final int getBottomInsetViewId() {
        return R.id.vw_navi;
    }

}
