/*
 * Lets the user confirm buying one plan. It shows the plan price, an optional struck-through
 * original price and an optional coupon-code row. Below them is a breakdown of coupon discount,
 * account balance used and amount left to pay, which updatePrices recomputes and which setupWindow
 * first fills with no discount. The check button sends the code to the verifyCoupon endpoint and
 * keeps at most one check in flight through couponDisposable. The confirm button submits the order
 * to the submitOrder endpoint, but only when a PayOrderHandler listener has been set. Keyboard
 * insets are bound in onStart and unbound in onStop.
 */
package com.calvenia.vpn.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Space;
import android.widget.TextView;

import androidx.activity.ClickAndStringHelpers;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import app.ToastErrorConsumer;

import com.aerofleck.odyssey.R;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.utils.StringUtil;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PlansBean;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.SubmitOrderBean;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.VerifyCouponBean;
import com.calvenia.datacenter.http.modules.base.user.account.beans.BalanceBean;
import com.calvenia.datacenter.repository.PaySuccessNotifier;
import com.calvenia.datacenter.repository.ShopRepository;
import com.calvenia.uikit.dialog.KeepStatusBarDialog;
import com.calvenia.uikit.util.IMEUtil;
import com.calvenia.uikit.util.LoadingSingleTransformer;
import com.calvenia.uikit.util.SizeUtils;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.uikit.view.StrikeTextView;
import com.calvenia.vpn.manager.CommonUtils;
import com.calvenia.vpn.manager.PayManager;
import com.calvenia.vpn.manager.PayOrderHandler;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleDoFinally;
import io.reactivex.internal.operators.single.SingleMap;
import io.reactivex.disposables.Disposable;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * @desc: 付款确认弹窗
 */
public class PayConfirmDialog extends KeepStatusBarDialog implements ThrottleClickListener {

    public static final int INITIAL_INDEX = 0;

    /* --------------------------------------------------- 网络请求相关变量 ---------------------------------------------------- */

    // 是否启用优惠券功能
    public final boolean couponEnabled;

    // 余额信息
    public final BalanceBean balance;

    // 检查优惠券有效性请求
    public Disposable couponDisposable;

    /* --------------------------------------------------- Dialog逻辑 ---------------------------------------------------- */

    public ConstraintLayout rootLayout;

    public TextView nameView;
    public TextView priceView;
    public StrikeTextView originPriceView;

    public ConstraintLayout codeLayout;
    public EditText codeInput;
    public Button checkButton;

    public ConstraintLayout discountLayout;
    public TextView discountCountView;

    public ConstraintLayout balanceLayout;
    public TextView balanceCountView;

    public Space planSpace;

    public TextView finalPriceView;

    public Button confirmButton;

    /* --------------------------------------------------- 业务逻辑 ---------------------------------------------------- */

    // 套餐信息
    public final PlansBean.PlanGoodsBean plan;

    // 上一次折扣金额
    public double lastDiscount = -1.0d;

    /* ---------------------------------------------------- 关键回调 --------------------------------------------------- */

    // 支付订单回调
    public PayOrderHandler listener;

    /* ---------------------------------------------------- 初始化 --------------------------------------------------- */

    // 构造函数
    public PayConfirmDialog(FragmentActivity activity, PlansBean.PlanGoodsBean plan,
                            boolean couponEnabled, BalanceBean balance) {
        // The plan and balance stay fixed for the dialog's lifetime. updatePrices dereferences
        // both on every call, so both must be non-null by the time setupWindow runs.
        super(activity);
        this.plan = plan;
        this.couponEnabled = couponEnabled;
        this.balance = balance;
    }

    // 布局文件
    @Override
    public final int getLayoutResId() {
        return R.layout.app_dialog_pay_confirm;
    }

    @Override
    public final int getInsetsTargetId() {
        return R.id.vw_navi;
    }

    @Override
    public final void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        setLightNavigationBars(true);

        // 页面元素
        rootLayout = findViewById(R.id.cl_root);
        nameView = findViewById(R.id.tv_name);
        priceView = findViewById(R.id.tv_price);
        originPriceView = findViewById(R.id.stv_origin_price);
        codeLayout = findViewById(R.id.cl_code);
        codeInput = findViewById(R.id.et_code);
        checkButton = findViewById(R.id.btn_check);
        discountLayout = findViewById(R.id.cl_discount);
        discountCountView = findViewById(R.id.tv_discount_count);
        balanceLayout = findViewById(R.id.cl_balance);
        balanceCountView = findViewById(R.id.tv_balance_count);
        planSpace = findViewById(R.id.sp_plan);
        finalPriceView = findViewById(R.id.tv_final_price);
        confirmButton = findViewById(R.id.btn_confirm);

        // 初始化
        nameView.setText(plan.getName());

        priceView.setText(getContext().getString(R.string.app_common_money) +
                StringUtil.formatDouble(plan.getPrice(), 2));

        ConstraintLayout.LayoutParams priceLayoutParams =
                (ConstraintLayout.LayoutParams) priceView.getLayoutParams();

        // With no original price, the struck-through view is hidden and the price gets a 15dp end
        // margin. When there is one, the original price is shown and the gap shrinks to 5dp so the
        // two sit close together.
        if (plan.getOriginal_price() == null) {
            originPriceView.setVisibility(View.GONE);
            priceLayoutParams.setMarginEnd(SizeUtils.dp2px(15f));
        } else {
            originPriceView.setVisibility(View.VISIBLE);
            originPriceView.setText(getContext().getString(R.string.app_common_money) +
                    StringUtil.formatDouble(plan.getOriginal_price(), 2));
            priceLayoutParams.setMarginEnd(SizeUtils.dp2px(5f));
        }

        // The edited margin is reapplied through setLayoutParams so the price view lays out again
        // with it.
        priceView.setLayoutParams(priceLayoutParams);

        // When coupons are disabled the code row is hidden. updatePrices then also hides
        // planSpace, because it shows the spacer only when couponEnabled is true and there is no
        // discount.
        codeLayout.setVisibility(couponEnabled ? View.VISIBLE : View.GONE);

        // 绑定事件
        checkButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // lastDiscount starts at -1, so this first call with 0 is never skipped and fills the
        // discount, balance and final-price rows.
        updatePrices(0);
    }

    @Override
    public final void onClick(View view) {
        ClickAndStringHelpers.throttleClick(this, view);
    }

    @Override
    public final void onStart() {
        super.onStart();

        Window window = getWindow();
        if (window != null) {
            // While the dialog is started, keyboard insets go to a PayConfirmCallback for this
            // dialog; onStop binds null in its place.
            IMEUtil.bindImeInsets(window, new PayConfirmCallback(this, 0));
        }
    }

    @Override
    public final void onStop() {
        super.onStop();

        Window window = getWindow();
        if (window != null) {
            IMEUtil.bindImeInsets(window, null);
        }
    }

    @Override
    public final void onThrottleClick(View view) {
        int id = view.getId();

        if (id == R.id.btn_confirm) {

            // 优惠券代码
            final String coupon = CommonUtils.getTrimmedText(codeInput);

            // With no listener set, the confirm click does nothing.
            PayOrderHandler handler = listener;
            if (handler != null) {
                // 空的优惠券代码不提交
                String couponCode = TextUtils.isEmpty(coupon) ? null : coupon;

                // The pay manager, the activity and the plan whose product id is submitted all
                // come from the listener, not from this dialog's plan field.
                PayManager payManager = (PayManager) handler.first;
                PlansBean.PlanBean orderPlan = (PlansBean.PlanGoodsBean) handler.third;
                FragmentActivity activity = (FragmentActivity) handler.second;

                // 提交订单
                ShopRepository repository = ShopRepository.getInstance();
                // coupon_code goes into the request only for a non-empty trimmed code, so an empty
                // field submits the product id alone.
                HashMap<String, Object> params = new HashMap<>();
                params.put("product_id", orderPlan.getProduct_id());
                if (couponCode != null) {
                    params.put("coupon_code", couponCode);
                }
                HttpBuilder builder = new HttpBuilder("/api/trans/shop/submitOrder");
                builder.params = params;
                // The submit result is observed on the main thread and passed through a
                // PaySuccessNotifier for the shop repository. It is then wrapped by
                // LoadingSingleTransformer and tied to the activity's lifecycle, so AutoDispose
                // disposes it at ON_DESTROY.
                Single request = builder.executeAs(SubmitOrderBean.class).observeOn(AndroidSchedulers.mainThread());
                SingleMap mappedRequest = new SingleMap<>(request, new PaySuccessNotifier(repository, 1));
                Single loadingRequest = new LoadingSingleTransformer<>().apply(mappedRequest)
                        .observeOn(AndroidSchedulers.mainThread());
                SingleSubscribeProxy proxy = AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(
                        activity.getLifecycle(), Lifecycle.Event.ON_DESTROY)).apply(loadingRequest);

                // 连接订阅观察者
                IToast toast = CentralHub.getInstance(IToast.class);
                // A new PayOrderHandler built from the pay manager, this dialog and the activity
                // receives a successful result, and errors go to a ToastErrorConsumer on the
                // IToast service.
                proxy.subscribe(new PayOrderHandler(payManager, this, activity, 2),
                        new ToastErrorConsumer(toast, 12));
            }

        } else if (id == R.id.btn_check) {

            // 销毁先前的检查
            if (couponDisposable != null) {
                // Any earlier check still in flight is disposed first, so its late response cannot
                // be delivered after a newer check has started.
                couponDisposable.dispose();
                couponDisposable = null;
            }

            // 优惠券代码
            String coupon = CommonUtils.getTrimmedText(codeInput);
            // An empty code removes any discount by recomputing with 0 and makes no request.
            if (TextUtils.isEmpty(coupon)) {
                updatePrices(0);
                return;
            }

            // 检查优惠券有效性
            ShopRepository.getInstance();
            HashMap<String, Object> params = new HashMap<>();
            params.put("product_id", plan.getProduct_id());
            params.put("coupon_code", coupon);
            HttpBuilder builder = new HttpBuilder("/api/trans/shop/verifyCoupon");
            builder.params = params;
            Single request = builder.executeAs(VerifyCouponBean.class).observeOn(AndroidSchedulers.mainThread());
            // SingleDoFinally runs PayConfirmClearAction once, whether the check succeeds, fails
            // or is disposed. The subscription below is tied to this dialog's own lifecycle and
            // kept in couponDisposable, with separate PayConfirmCallback instances for success and
            // error.
            SingleDoFinally finallyRequest = new SingleDoFinally<>(request, new PayConfirmClearAction(this));

            // 连接订阅观察者
            couponDisposable = AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(
                            getLifecycle(), Lifecycle.Event.ON_DESTROY))
                    .apply(finallyRequest)
                    .subscribe(
                            new PayConfirmCallback(this, 1),
                            new PayConfirmCallback(this, 2)
                    );
        }
    }

    /**
     * 更新价格
     */
    public final void updatePrices(double discount) {

        // 避免重复更新且浪费性能
        if (BigDecimal.valueOf(lastDiscount).equals(BigDecimal.valueOf(discount))) {
            // Returns early when the discount equals the last one applied, compared as BigDecimal
            // values of the two doubles; the -1 start value lets the first call through.
            return;
        }
        lastDiscount = discount;

        double finalPrice;

        // 折扣
        if (BigDecimal.valueOf(discount).compareTo(BigDecimal.ZERO) <= 0) {
            // A zero or negative discount hides the discount row, and the amount to pay is the
            // full plan price. The spacer takes the row's place only while the coupon row is
            // visible.
            discountLayout.setVisibility(View.GONE);
            planSpace.setVisibility(couponEnabled ? View.VISIBLE : View.GONE);

            finalPrice = plan.getPrice();
        } else {
            discountLayout.setVisibility(View.VISIBLE);
            planSpace.setVisibility(View.GONE);
            // The displayed discount is capped at the plan price, so a plan of 30 with a discount
            // of 40 shows a deduction of 30.
            discountCountView.setText("-" + getContext().getString(R.string.app_common_money) +
                    StringUtil.formatDouble(Math.min(plan.getPrice(), discount), 2));

            // The remainder is computed with BigDecimal to avoid binary rounding error, then
            // clamped at 0, so the 30-versus-40 case leaves 0 to pay.
            finalPrice = Math.max(0.0d, BigDecimal.valueOf(plan.getPrice())
                    .subtract(BigDecimal.valueOf(discount)).doubleValue());
        }

        // 余额
        if (balance.getBalance() <= 0.00d ||
                finalPrice <= 0.00d) {
            // The balance row is hidden when the balance is not positive or nothing is left to pay
            // after the discount.
            balanceLayout.setVisibility(View.GONE);
        } else {
            balanceLayout.setVisibility(View.VISIBLE);
            // Shows the smaller of balance and remainder, then subtracts the full balance with a
            // floor of 0. For example, a remainder of 20 with a balance of 25 shows 20 and leaves
            // 0, while a balance of 8 shows 8 and leaves 12.
            balanceCountView.setText("-" + getContext().getString(R.string.app_common_money) +
                    StringUtil.formatDouble(Math.min(balance.getBalance(), finalPrice), 2));

            finalPrice = Math.max(0.0d, BigDecimal.valueOf(finalPrice)
                    .subtract(BigDecimal.valueOf(balance.getBalance())).doubleValue());
        }

        // The final amount is written without the currency string that the other amount views
        // carry.
        finalPriceView.setText(StringUtil.formatDouble(finalPrice, 2));
    }

    //------------------------------------------------------ 相关接口回调----------------------------------------------------------

    /**
     * 监听器
     */
    public interface Listener {
    }
}
