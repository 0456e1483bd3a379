/*
 * Shows the purchasable plans for one shop type in a list and reloads them on every resume, after
 * login and after a successful payment. loadShopData waits for both the plan list and a second
 * HTTP request, turns the pair into a PlansActivityBean and passes it to a ShopPlanClickHandler on
 * the main thread. Once loading ends, whether it succeeded or failed, a footer with the configured
 * shop description is added. The fragment registers with two repository event buses in
 * onViewCreated and unregisters in onDestroyView. Logout cancels any load and clears both the list
 * and the footer.
 */
package com.calvenia.vpn.ui.shop

import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aerofleck.odyssey.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calvenia.centralhub.CentralHub
import com.calvenia.centralhub.services.IToast
import com.calvenia.common.services.DataCenterRxHandler
import com.calvenia.core.utils.I18nUtil
import com.calvenia.core.utils.StringUtil
import com.calvenia.datacenter.event.LoginEvent
import com.calvenia.datacenter.event.LogoutEvent
import com.calvenia.datacenter.event.PaySuccessEvent
import com.calvenia.datacenter.http.HttpBuilder
import com.calvenia.datacenter.http.modules.base.hall.activity.beans.BuyVipActivityBean
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PlansBean
import com.calvenia.datacenter.proxy.ApiConfigProxy
import com.calvenia.datacenter.repository.CommonRepository
import com.calvenia.datacenter.repository.ShopRepository
import com.calvenia.datacenter.repository.VerifyRepository
import com.calvenia.datacenter.repository.beans.PlansActivityBean
import com.calvenia.uikit.fragment.BaseFragment
import com.calvenia.uikit.util.SizeUtils
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import java.util.Collections
import java.util.HashMap
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ShopFragment : BaseFragment() {
    var recyclerView: RecyclerView? = null
    var adapter: BaseQuickAdapter<PlansActivityBean.PlanGoodsActivityBean, BaseViewHolder>? = null
    /**
     * Guards showFooter so the footer is added at most once. Only onLogout sets it back to false,
     * which lets the next load add the footer again.
     */
    var footerShown = false
    @JvmField
    var disposable: Disposable? = null
    /**
     * Stays "time" unless the arguments hold a non-null value under SHOP_ARG_KEY.
     */
    var shopType = "time"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are required, so build the fragment through newInstance. A missing key keeps
        // the default shop type.
        val args = this.arguments ?: throw IllegalStateException("Fragment " + this + " does not have any arguments.")
        val type = args.getString(SHOP_ARG_KEY)
        if (type != null) {
            shopType = type
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registrations in onViewCreated, so the buses stop calling this fragment
        // once its view is gone.
        VerifyRepository.getInstance().getEventBus().unregister(this)
        ShopRepository.getInstance().getEventBus().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // This runs on the first display as well, because onViewCreated sets up the adapter before
        // onResume is called.
        loadShopData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = findViewInRoot(R.id.rv_content) as RecyclerView
        adapter = object : BaseQuickAdapter<PlansActivityBean.PlanGoodsActivityBean, BaseViewHolder>(
            R.layout.app_item_shop
        ) {
            // Rows are recycled. Each branch below therefore sets visibility, text and every
            // affected constraint, so no setting from the row's previous item is left behind.
            override fun convert(holder: BaseViewHolder, item: PlansActivityBean.PlanGoodsActivityBean) {
                val plansBean = item.goods
                val planName = item.planName
                val tvName = holder.getView<TextView>(R.id.tv_name)
                tvName.text = plansBean.getName()
                holder.setText(R.id.tv_price, StringUtil.formatDouble(plansBean.getPrice(), 2))
                if (TextUtils.isEmpty(plansBean.getLabel())) {
                    holder.setGone(R.id.tv_tag, true)
                } else {
                    holder.setGone(R.id.tv_tag, false)
                    holder.setText(R.id.tv_tag, plansBean.getLabel())
                }
                val tvPrice = holder.getView<TextView>(R.id.tv_price)
                val priceLp = tvPrice.layoutParams as ConstraintLayout.LayoutParams
                // With no original price, the price is tied to the parent's end with a 94dp
                // margin. Otherwise it sits 5dp before the original-price view. Each branch clears
                // the constraint the other branch sets.
                if (plansBean.getOriginal_price() == null) {
                    holder.setGone(R.id.stv_origin_price, true)
                    priceLp.endToStart = ConstraintLayout.LayoutParams.UNSET
                    priceLp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    priceLp.setMarginEnd(SizeUtils.dp2px(94f))
                } else {
                    holder.setGone(R.id.stv_origin_price, false)
                    holder.setText(
                        R.id.stv_origin_price,
                        I18nUtil.format(
                            "%s%s",
                            this@ShopFragment.getString(R.string.app_common_money),
                            StringUtil.formatDouble(plansBean.getOriginal_price()!!.toDouble(), 2)
                        )
                    )
                    priceLp.endToStart = R.id.stv_origin_price
                    priceLp.endToEnd = ConstraintLayout.LayoutParams.UNSET
                    priceLp.setMarginEnd(SizeUtils.dp2px(5f))
                }
                tvPrice.layoutParams = priceLp
                // The name is centred vertically unless a gift line is shown below it
                val tvNameLp = tvName.layoutParams as ConstraintLayout.LayoutParams
                // Without a plan name, the name is tied to both the top and bottom of the parent.
                // With a plan name, it sits 2dp above the gift line.
                if (TextUtils.isEmpty(planName)) {
                    holder.setGone(R.id.tv_gift, true)
                    tvNameLp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    tvNameLp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    tvNameLp.bottomToTop = ConstraintLayout.LayoutParams.UNSET
                    tvNameLp.bottomMargin = 0
                } else {
                    holder.setGone(R.id.tv_gift, false)
                    holder.setText(R.id.tv_gift, planName)
                    tvNameLp.topToTop = ConstraintLayout.LayoutParams.UNSET
                    tvNameLp.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                    tvNameLp.bottomToTop = R.id.tv_gift
                    tvNameLp.bottomMargin = SizeUtils.dp2px(2f)
                }
                tvName.layoutParams = tvNameLp
            }
        }
        // The same handler class also receives a successful load in loadShopData.
        adapter!!.setOnItemClickListener(ShopPlanClickHandler(this))
        recyclerView!!.setAdapter(adapter)
        recyclerView!!.setLayoutManager(LinearLayoutManager(requireContext()))
        recyclerView!!.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // No spacing is added while the list has no plan items.
                if (adapter!!.data.isEmpty()) {
                    return
                }
                // Every row gets 15dp on each side and 12dp below. The last row counted by the
                // layout manager gets 4dp on top and 16dp below instead. For example, with 3 plans
                // and a footer the count is 4, so position 3 gets these values.
                outRect.left = SizeUtils.dp2px(15f)
                outRect.right = SizeUtils.dp2px(15f)
                outRect.bottom = SizeUtils.dp2px(12f)
                val layoutManager = parent.getLayoutManager()
                if (layoutManager != null &&
                    parent.getChildAdapterPosition(view) == layoutManager.getItemCount() - 1
                ) {
                    outRect.top = SizeUtils.dp2px(4f)
                    outRect.bottom = SizeUtils.dp2px(16f)
                }
            }
        })
        // This runs after the adapter is created, because the event handlers call loadShopData and
        // use the adapter.
        VerifyRepository.getInstance().getEventBus().register(this)
        ShopRepository.getInstance().getEventBus().register(this)
    }
    override fun getLayoutResId(): Int = R.layout.app_fragment_shop

    fun loadShopData() {
        // Cancels a load that is still running, so an older response cannot overwrite a newer one.
        if (disposable != null) {
            disposable!!.dispose()
            disposable = null
        }
        // Until VerifyRepository is initialized, no request is made. The list is emptied and only
        // the footer is shown.
        if (!VerifyRepository.getInstance().initialized) {
            adapter!!.setList(Collections.emptyList())
            showFooter()
        } else {
            val repository = ShopRepository.getInstance()
            // The plan list for shopType is requested. The same shop type is sent as the "shop"
            // parameter of the activity request.
            val plans = ShopRepository.getPlans(shopType)
            val params = HashMap<String, String>()
            params["shop"] = shopType
            val builder = HttpBuilder("/api/hall/activity/6")
            builder.params = params
            // zip waits until both requests succeed, and an error from either one goes to the
            // error consumer. If cast gets a result that is not a PlansActivityBean, it emits a
            // ClassCastException. doFinally adds the footer after success, error or disposal.
            // AutoDispose ends the load at the lifecycle event that matches onResume, which is
            // pause.
            val proxy = Single.zip(
                plans,
                builder.executeAs(BuyVipActivityBean::class.java),
                DataCenterRxHandler(23)
            )
                .map(DataCenterRxHandler(24))
                .cast(PlansActivityBean::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { showFooter() }
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle)))
            val toast = CentralHub.getInstance(IToast::class.java) as IToast
            // Results arrive on the main thread. Errors are shown through the toast service.
            disposable = proxy.subscribe(ShopPlanClickHandler(this), Consumer { toast.showError(it) })
        }
    }

    // Adds the shop description from the remote config as the list footer
    fun showFooter() {
        if (footerShown) {
            return
        }
        footerShown = true
        // The footer is built with the adapter's context, so the adapter must already exist.
        val context = adapter!!.context
        val textView = AppCompatTextView(context, null)
        // The footer fills the width and wraps its height. It has 16dp of bottom padding and 12dp
        // text, centred horizontally.
        textView.setLayoutParams(ViewGroup.LayoutParams(-1, -2))
        textView.setPaddingRelative(0, 0, 0, SizeUtils.dp2px(16f))
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f)
        textView.setTextColor(-7039335)
        textView.setGravity(Gravity.CENTER_HORIZONTAL)
        textView.setLineSpacing(SizeUtils.dp2px(2f).toFloat(), 1.0f)
        CommonRepository.getInstance()
        val config = ApiConfigProxy.getInstance().config
        // Without a config, the footer is still added but has no text.
        if (config != null) {
            textView.setText(config.getShop().getDesc())
        }
        // If the footer already has a first child, it is replaced and nothing is re-notified.
        // Otherwise the footer row is inserted after the data items (with 3 plans, position 3).
        adapter!!.setFooterView(textView, 0)
    }

    /**
     * Delivered on the main thread, so the reload can change the adapter right away.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogin(event: LoginEvent?) {
        loadShopData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogout(event: LogoutEvent?) {
        // Cancels the running load, empties the list and removes the footer. Resetting footerShown
        // lets the next load add the footer again.
        if (disposable != null) {
            disposable!!.dispose()
            disposable = null
        }
        adapter!!.setList(Collections.emptyList())
        if (footerShown) {
            footerShown = false
            adapter!!.removeEmptyView()
            adapter!!.removeAllFooterView()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPaySuccess(event: PaySuccessEvent?) {
        loadShopData()
    }

    companion object {
        @JvmField
        val SHOP_ARG_KEY = ShopFragment::class.java.name + ".shop"

        @JvmStatic
        fun newInstance(shopType: String): ShopFragment {
            val fragment = ShopFragment()
            val args = Bundle()
            args.putString(SHOP_ARG_KEY, shopType)
            fragment.arguments = args
            return fragment
        }
    }
}
