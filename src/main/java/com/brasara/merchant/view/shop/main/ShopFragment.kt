/*
 * Shows a shop's home screen and sends the user's actions to a presenter, which writes results
 * back through the ShopContract.View methods. onViewCreated starts the presenter and then wires
 * pull-to-refresh, a four-column menu grid, the full-name switch and the click handlers. Menu
 * items live in WorkspaceAdapter, which FooterRecyclerWrapper wraps so an ads banner can sit after
 * them as a footer. The banner is made lazily and kept in a field, so its auto-play can be stopped
 * in onPause and started again in onResume.
 */
package com.brasara.merchant.view.shop.main

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.google.gson.reflect.TypeToken
import com.brasara.merchant.common.config.Config
import com.brasara.merchant.common.view.BindingFragment
import com.brasara.merchant.common.view.Toasts
import com.brasara.merchant.databinding.FragmentShopBinding
import com.brasara.merchant.pojo.Ad
import com.brasara.merchant.pojo.StoreInfo
import com.brasara.merchant.pojo.UserToken
import com.brasara.merchant.pojo.WorkspaceMenu
import com.youth.banner.Banner
import io.reactivex.android.schedulers.AndroidSchedulers
import java.math.BigDecimal
import java.text.DecimalFormat
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import rx.android.common.hide
import rx.android.common.isShow
import rx.android.common.lifecycleActivity
import com.brasara.merchant.R

/**
 * 店铺首页。
 *
 *
 * 采用 MVP 分层设计。（Presenter实现参见[ShopPresenter]）。
 */
class ShopFragment : BindingFragment<FragmentShopBinding>(), ShopContract.View {
    private val presenter: ShopContract.Presenter = ShopPresenter(this)

    /** 先读内存缓存，没有时从本地存储解析并写回内存缓存。 */
    private var userToken: UserToken? by object : ReadWriteProperty<Any, UserToken?> {
        private val cache = Config.cache
        private val key = Config.USER_TOKEN.name

        override fun getValue(thisRef: Any, property: KProperty<*>): UserToken? {
            // containsKey is checked instead of testing for null, so a null held in the memory
            // cache is returned as it is, without reading storage again.
            if (cache.configCache.containsKey(key)) {
                return cache.configCache[key] as UserToken?
            }
            // When storage has nothing under the key, null is returned and nothing is cached, so
            // the next read checks storage again.
            val json = cache.share.get(key) ?: return null
            val type = object : TypeToken<UserToken>() {}.type
            val token = cache.gson.fromJson<Any?>(json, type) as UserToken
            cache.configCache[key] = token
            return token
        }

        override fun setValue(thisRef: Any, property: KProperty<*>, value: UserToken?) {
            // Writes go through cache.set under the same key that the getter reads.
            cache.set(key, value)
        }
    }

    // region Ads Banner
    private var banner: Banner? = null

    private val adapter = WorkspaceAdapter()
    private val wrapperAdapter = FooterRecyclerWrapper(adapter)

    // endregion
    private val priceFormat = DecimalFormat("#,##0.00")

    /**
     * Label backgrounds take these colors in turn by label index: index 0 gets the first and index
     * 3 the last.
     */
    private val labelColors = arrayOf("#FF9A45", "#1FCAC2", "#FFAD00", "#56A8EC")

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = FragmentShopBinding.inflate(inflater, container, false)

    override fun onPause() {
        banner?.stopAutoPlay()
        super.onPause()
    }

    override fun onResume() {
        banner?.startAutoPlay()
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        presenter.init()

        binding.swipe.setProgressViewEndTarget(
            true,
            view.resources.getDimension(R.dimen.swipe_offset).toInt()
        )

        binding.swipe.setOnRefreshListener { presenter.refreshData() }
        binding.swipe.setColorSchemeResources(R.color.colorAccent)

        val manager = GridLayoutManager(requireActivity(), 4)
        manager.spanSizeLookup =
            object : GridLayoutManager.SpanSizeLookup() {
                // Each menu item takes one of the four spans, so four items fill a row. Any
                // position past the menu data, which is the banner footer, takes all four spans.
                // When the menu is empty or null, every position spans the full row.
                override fun getSpanSize(position: Int): Int =
                    if (adapter.data?.isNotEmpty() == true && position < adapter.data!!.size) 1 else 4
            }
        binding.workspace.layoutManager = manager
        binding.workspace.adapter = wrapperAdapter
        wrapperAdapter.onItemClickListener = { _: Int, menu: WorkspaceMenu ->
            this.presenter.gotoMenu(
                menu
            )
        }

        initFullNameVisibility()
        bindEvents()
    }

    /** 绑定是否显示完整店铺名称的开关状态。  */
    private fun initFullNameVisibility() {
        presenter.updateFullNameVisibility(binding.fullVisibility.isChecked)
        binding.fullVisibility.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            presenter.updateFullNameVisibility(isChecked)
        }
    }

    /**
     * 绑定视图列表中可交互的控件事件。
     */
    private fun bindEvents() {
        binding.namePoint.setOnClickListener { presenter.gotoMine() }
        binding.userName.setOnClickListener { presenter.gotoMine() }
        binding.changeShop.setOnClickListener { presenter.gotoSwitching() }
        binding.more.setOnClickListener { presenter.gotoBusiness() }
    }

    /**
     * 构建业务标签。
     */
    override fun updateLabel(labels: List<String>?) {
        binding.shopFlags.removeAllViews()
        binding.more.hide()
        if (labels == null) {
            return
        }
        // 最多取 4 个标签，且累计字数不超过 11。
        var length = 0
        // The running total only grows, so once it passes 11 every later label is dropped too. For
        // lengths 2, 6, 4 and 1 the totals are 2, 8, 12 and 13, so only the first two labels are
        // built.
        labels.take(4).filterTo(ArrayList()) {
            length += it.length
            length <= 11
        }.forEachIndexed { index, label ->
            buildLabel(index, label)
        }
        // The more button follows the unfiltered list, so it shows whenever any label was given,
        // even if none passed the filter.
        binding.more.isShow = labels.isNotEmpty()
    }

    private fun buildLabel(index: Int, label: String) {
        val color = labelColors[index % labelColors.size]
        val view = LayoutInflater.from(lifecycleActivity).inflate(
            R.layout.item_shop_flag, binding.shopFlags, false
        ) as TextView
        view.text = label
        val background = GradientDrawable()
        background.setColor(Color.parseColor(color))
        // GradientDrawable takes this radius in pixels, not dp.
        val radius = 14f
        background.cornerRadius = radius
        view.background = background
        binding.shopFlags.addView(view)
    }

    override fun updateUserName(name: String?) {
        if (name == null) {
            // A null name falls back to the userName of the stored token, which may itself be
            // null.
            binding.userName.text = userToken?.userName
        } else {
            binding.userName.text = name
        }
    }

    override fun updateShopName(name: String?) {
        binding.shopName.text = name
    }

    override fun updateData(storeInfo: StoreInfo?) {
        updateAmountOrOrders(storeInfo)
        updateWorkspace(storeInfo)
        updateErpCode(binding, storeInfo?.store?.erpCode)
    }

    private fun updateAmountOrOrders(storeInfo: StoreInfo?) {
        if (storeInfo == null) {
            clearStatistical(binding)
            return
        }
        // Both branches write the same four views: admins see repair income and withdrawable
        // amounts, and everyone else sees pending and completed order counts.
        if (storeInfo.isAdmin) {
            refreshAmount(storeInfo.repairIncomeAmount, storeInfo.cashWithdrawalAmount)
        } else {
            refreshOrderCount(storeInfo.pendingOrder, storeInfo.completedOrder)
        }
    }

    private fun clearStatistical(binding: FragmentShopBinding) {
        binding.leftCount.text = null
        binding.leftInfo.text = null
        binding.rightCount.text = null
        binding.rightInfo.text = null
    }

    override fun refreshAmount(earning: String?, cashWithdrawal: String?) {
        binding.run {
            leftCount.text = formatPrice(earning)
            leftInfo.setText(R.string.repair_earnings)
            rightCount.text = formatPrice(cashWithdrawal)
            rightInfo.setText(R.string.can_carry)
        }
    }

    override fun refreshOrderCount(pending: Int?, completed: Int?) {
        binding.run {
            // A null count shows "-", the same placeholder that formatPrice uses for a missing
            // amount.
            leftCount.text = pending?.toString() ?: "-"
            leftInfo.setText(R.string.pending_order)
            rightCount.text = completed?.toString() ?: "-"
            rightInfo.setText(R.string.completed_order)
        }
    }

    override fun updateAdsBanner(ads: List<Ad>?) {
        if (ads.isNullOrEmpty()) {
            banner?.update(null)
            wrapperAdapter.setFooterView(null)
        } else {
            // The banner is built on the first non-empty list and then reused. Later calls only
            // set its layout as the footer again, which an empty list removes, and replace the
            // images and the click handler.
            if (banner == null) {
                val layout = LayoutInflater.from(context).inflate(
                    R.layout.item_shop_ads_banner, binding.workspace, false
                )
                banner = layout.findViewById<Banner>(R.id.banner)
                banner?.setImageLoader(BannerImageLoader())
                banner?.setDelayTime(3000)
            }
            // The footer is the inflated banner layout, which is the banner's parent, and not the
            // Banner itself.
            wrapperAdapter.setFooterView(banner?.parent as View?)
            banner?.setImages(ads.map(Ad::imgPath))
            banner?.setOnBannerListener { position ->
                val ad = ads[position]
                val href = ad.adHref
                if (!href.isNullOrEmpty()) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(href))
                    try {
                        startActivity(intent)
                    } catch (e: Exception) {
                        if (href.startsWith("dingtalk://")) {
                            Toasts.show(requireActivity(), R.string.please_install_dingtalk)
                        } else {
                            Toasts.show(requireActivity(), R.string.can_not_start_activity)
                        }
                    }
                }
            }
            banner?.start()
        }
        // Runs in both branches, so the grid picks up a footer that was added, removed or reused.
        wrapperAdapter.notifyDataSetChanged()
    }

    private fun updateErpCode(binding: FragmentShopBinding, erpCode: String?) {
        if (erpCode.isNullOrEmpty()) {
            // INVISIBLE hides the code and the copy button but keeps their layout space, so nearby
            // views do not move.
            binding.easCode.visibility = View.INVISIBLE
            binding.copyClipboard.visibility = View.INVISIBLE
        } else {
            binding.easCode.visibility = View.VISIBLE
            binding.copyClipboard.visibility = View.VISIBLE
            binding.easCode.text = getText(R.string.eas_code).toString() + erpCode
            // Each call replaces the listener, so a click copies the latest erpCode.
            binding.copyClipboard.setOnClickListener {
                // The result is observed on the main thread so the toast is shown from the UI
                // thread.
                presenter
                    .copyClipboard(erpCode)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { success: Boolean ->
                        Toasts.show(
                            context, if (success) R.string.copy_success else R.string.copy_fail
                        )
                    }
            }
        }
    }

    private fun updateWorkspace(storeInfo: StoreInfo?) {
        // storeInfo.menus replaces the adapter data. A null storeInfo clears the menu, and the
        // span lookup then gives each remaining position a full row.
        adapter.data = storeInfo?.menus
        wrapperAdapter.notifyDataSetChanged()
    }

    /**
     * 格式化金额，为空时返回 "-"。
     */
    private fun formatPrice(value: String?): String {
        // A non-null value is parsed as a BigDecimal, so "1234.5" becomes "1,234.50". A string
        // that is not a number throws NumberFormatException.
        return if (value == null) {
            "-"
        } else priceFormat.format(BigDecimal(value))
    }

    /**
     * 更新是否正在刷新数据。
     *
     * @param isRefreshing `true`，显示刷新指示器；反之取消刷新指示器。
     */
    override fun updateRefreshState(isRefreshing: Boolean) {
        // When lifecycleActivity is null, the call returns without touching the binding.
        if (lifecycleActivity == null) {
            return
        }
        binding.swipe.isRefreshing = isRefreshing
    }
}
