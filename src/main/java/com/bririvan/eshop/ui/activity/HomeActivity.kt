/*
 * Hosts the main screen: a ViewPager of four fragments switched by a bottom RadioGroup, with a
 * shared TitleBar and a two-tab TabLayout whose buttons, icons and visibility are reset on each
 * tab change. initViews builds the pages and registers a local receiver for "logout" and "page_1".
 * It also schedules two delayed tasks: caching a start-ad bitmap after 10 s, and after 5 s showing
 * either a gift popup or a notification-settings prompt. mCurrentPosition, kept by the pager
 * listener, decides where back presses go and whether resume sets the push alias. Actions that
 * need login check the "user_login" preference and otherwise open the login screen.
 */
package com.bririvan.eshop.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.NotificationManagerCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.lxj.xpopup.XPopup
import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.bean.ReadStatusBean
import com.bririvan.eshop.core.bean.StartAdBean
import com.bririvan.eshop.core.network.MMApi
import com.bririvan.eshop.core.network.RequestCallBack
import com.bririvan.eshop.core.tools.ALog
import com.bririvan.eshop.core.tools.AppManager
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.core.tools.T
import com.bririvan.eshop.core.tools.click
import com.bririvan.eshop.core.tools.dimenPx
import com.bririvan.eshop.core.ui.TitleBar
import com.bririvan.eshop.ui.adapter.MainPagerAdapter
import com.bririvan.eshop.ui.fragment.BaseFindFragment
import com.bririvan.eshop.ui.fragment.CarFragment
import com.bririvan.eshop.ui.fragment.FindEditFragment
import com.bririvan.eshop.ui.fragment.HtmlHomeFragment
import com.bririvan.eshop.ui.fragment.NewUserFragment
import com.bririvan.eshop.ui.widget.GetGiftPopup
import com.bririvan.eshop.ui.widget.NotifyPopup
import com.tencent.bugly.beta.Beta
import kotlinx.android.synthetic.main.activity_home.*

class HomeActivity : BaseActivity(), RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    // Index 0 is cast to HtmlHomeFragment in several methods, so the list built in initViews must
    // keep that fragment first.
    private lateinit var fragmentList: List<Fragment>
    // Updated only by onPageSelected, so it reads 0 until the pager reports a page change.
    private var mCurrentPosition = 0
    private lateinit var pagerAdapter: MainPagerAdapter
    private lateinit var mManager: LocalBroadcastManager
    // Time of the last back press that showed the exit hint. Starting at 0 makes the first press
    // always show the hint, because the current time minus 0 exceeds 2000.
    private var mExitTime: Long = 0
    // Set from the read-status response. While true, setSearcVisible copies the search visibility
    // onto the title bar point.
    private var pointShow = false
    // Assigned only when getStartAd runs, which is why finish checks isInitialized first.
    private lateinit var mAdRequest: RequestCallBack<List<StartAdBean>>
    // Read from the disk cache on first access and then kept. It is null if nothing was cached,
    // and later cache writes are not seen by this instance.
    private val mEntity: LoginBean? by lazy {
        CacheDiskUtils.getInstance().getSerializable("user_entity") as LoginBean?
    }

    override fun initViews() {
        titlebar.setVisibility(View.GONE)
        titlebar.setLeftImage()
        titlebar.setOnLeftClickListener(object : TitleBar.OnLeftClickListener {
            override fun onClick(view: View) {
                if (SPUtils.getInstance().getBoolean("user_login")){
                    KindActivity.start(this@HomeActivity)
                }else{
                    T.show(this@HomeActivity,"请先登录",2)
                    NewLoginActivity.start(this@HomeActivity,1)
                }
            }
        })
        // This runs before group.setOnCheckedChangeListener, so onCheckedChanged is not called for
        // this click; it only leaves the home button checked.
        findViewById<RadioButton>(R.id.rb_home).performClick()
        find_tab.addTab(find_tab.newTab().setText("美妆百科"))
        find_tab.addTab(find_tab.newTab().setText("热门发布"))

        // Posting defers the work until after layout, so the tab views exist. The private
        // "slidingTabIndicator" and "textView" fields are read by reflection. Each tab then loses
        // its padding, takes its text's width and gets a 20dp right margin.
        find_tab.post {
            val mTabStrip = find_tab.javaClass.getDeclaredField("slidingTabIndicator")
            mTabStrip.setAccessible(true)
            val linearLayout = mTabStrip.get(find_tab) as LinearLayout
            val count = linearLayout.childCount
            for (i in 0 until count) {
                val tab = linearLayout.getChildAt(i)
                //重设tab的padding
                val mTextViewField = tab.javaClass.getDeclaredField("textView")
                mTextViewField.setAccessible(true)
                val mTextView = mTextViewField.get(tab) as TextView
                tab.setPadding(0, 0, 0, 0)
                // A text view not yet laid out is measured with unspecified specs (0, 0), so
                // measuredWidth gives its natural width instead of 0.
                if (mTextView.width == 0) {
                    mTextView.measure(0, 0)
                }
                val params = tab.layoutParams as LinearLayout.LayoutParams
                params.width = mTextView.measuredWidth

                //设置tab的rightMargin
                params.rightMargin = mTextView.dimenPx(R.dimen.dp_20)
                tab.layoutParams = params
                tab.invalidate()
            }
        }

        search_layout.click {
            if (SPUtils.getInstance().getBoolean("user_login")){
                SearchActivity.start(this)
            }else{
                T.show(this@HomeActivity,"请先登录",2)
                NewLoginActivity.start(this,1)
            }

        }
        findViewById<TitleBar>(R.id.titlebar).setOnRightClickListener(object : TitleBar.OnRightClickListener {
            override fun onClick(view: View) {
                if (SPUtils.getInstance().getBoolean("user_login")){
                    MessageKindActivity.start(this@HomeActivity)
                }else{
                    T.show(this@HomeActivity,"请先登录",2)
                    NewLoginActivity.start(this@HomeActivity,1)
                }

            }
        })



        // Tells the find pages which sub-tab is active through a system-wide broadcast, not
        // mManager. Position 0 sends 0; any other position, including a null tab, sends 1.
        find_tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {}
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab?.position == 0) sendBroadcast(Intent("find_current").putExtra("position", 0))
                else sendBroadcast(Intent("find_current").putExtra("position", 1))
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

        })

        // This order fixes the pager indices used in onCheckedChanged: 0 home, 1 find, 2 car, 3
        // personal.
        fragmentList = mutableListOf(HtmlHomeFragment.newInstance(),
                BaseFindFragment.newInstance(), CarFragment.newInstance(), NewUserFragment.newInstance())

        pagerAdapter = MainPagerAdapter(fragmentList, supportFragmentManager)

        // A limit of 5 covers all four pages, so every fragment stays alive once created and keeps
        // its state when tabs switch.
        viewpager.setOffscreenPageLimit(5)
        viewpager.adapter = pagerAdapter
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                mCurrentPosition = position
            }
        })
        group.setOnCheckedChangeListener(this)
        // The same manager and receiver instance are used to unregister in onDestroy.
        mManager = LocalBroadcastManager.getInstance(this)
        val intentFilter = IntentFilter()
        intentFilter.addAction("logout")
        intentFilter.addAction("page_1")
        mManager.registerReceiver(mBroadcastReceiver, intentFilter)
        Handler().postDelayed({ getStartAd() }, 10000)
        // After 5 s, a logged-in user with a cached entity whose level is below 3 gets the gift
        // popup, and the notification check is skipped. For example, level 2 gives 2 < 3, so the
        // popup shows; level 3 goes on to checkNotify. At level below 3 the return also runs when
        // another activity is on top, so no popup shows at all.
        Handler().postDelayed({
            if (mEntity != null && SPUtils.getInstance().getBoolean("user_login")) {
                val level = mEntity!!.level
                if (level.toInt() < 3) {
                    if (AppManager.currentActivity() is HomeActivity) {
                        XPopup.Builder(this@HomeActivity).dismissOnTouchOutside(false)
                                .asCustom(mGiftPopup).show()
                    }
                    return@postDelayed
                }
            }
            checkNotify()
        }, 5000)


    }

    // Only the first ad's picture is used. Glide loads it as a bitmap and stores it in the disk
    // cache under "start_ad". An empty or null list, a finishing activity, or an error leaves the
    // cache untouched.
    private fun getStartAd() {
        mAdRequest = object : RequestCallBack<List<StartAdBean>>() {
            override fun onSuccess(entity: List<StartAdBean>?, message: String) {
                if (entity != null && !entity.isEmpty()) {
                    if (!isFinishing)
                        Glide.with(this@HomeActivity).asBitmap().load(entity[0].ad_pic).into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                CacheDiskUtils.getInstance().put("start_ad", resource)
                            }
                        })
                }
            }

            override fun onError(exception: Throwable) {}
        }
        MMApi.startAd(mAdRequest)
    }

    // Built on first show. Its click opens the gift bag screen and then dismisses the popup.
    private val mGiftPopup: GetGiftPopup by lazy {
        val giftPopup = GetGiftPopup(this)
        giftPopup.onClick = {
            GiftBagActivity.start(this@HomeActivity)
            giftPopup.dismiss()
        }
        giftPopup
    }
    // The click opens the app's notification settings, adding the package extras expected on API
    // 26 and above or on 21 to 25. Other levels send the bare action. If startActivity throws, the
    // app details settings page for this package opens instead.
    private val mNotifyPopup: NotifyPopup by lazy {
        val notifyPopup = NotifyPopup(this)
        notifyPopup.onClick = { try {
            val intent = Intent()
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //8.0及以上
                intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
                intent.putExtra("android.provider.extra.CHANNEL_ID", applicationInfo.uid)
            } else if (Build.VERSION.SDK_INT in 21..25) { //5.0-7.1
                intent.putExtra("app_package", packageName)
                intent.putExtra("app_uid", applicationInfo.uid)
            }
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            //跳到应用信息界面
            val intent = Intent()
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.putExtra("package", packageName)
            intent.data = Uri.fromParts("package", packageName, null)
            startActivity(intent)
        }
        }
        notifyPopup
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_home
    }

    // A read_status of 1 records pointShow and shows the dot only while the home page is current;
    // any other value hides the dot.
    private fun checkRead() {
        MMApi.getReadStatus(object : RequestCallBack<ReadStatusBean>() {
            override fun onSuccess(entity: ReadStatusBean?, message: String) {
                pointShow = if (entity!!.read_status == 1) {
                    if (mCurrentPosition == 0)
                        titlebar.setPointVisable(true)
                    true
                } else {
                    titlebar.setPointVisable(false)
                    false
                }

            }

            override fun onError(exception: Throwable) {

            }

        })
    }

    // Prompts only when notifications are disabled and this activity is the current one. Any
    // exception is caught and only logged.
    private fun checkNotify() {
        try {
            val notification = NotificationManagerCompat.from(this)
            val isOpened = notification.areNotificationsEnabled()
            if (AppManager.currentActivity() is HomeActivity) {
                if (!isOpened) {
                    if (AppManager.currentActivity() is HomeActivity) {
                        XPopup.Builder(this).dismissOnTouchOutside(false).asCustom(mNotifyPopup).show()
                    }
                }
            }
        } catch (e: Exception) {
            ALog.d("弹窗失败")
        }

    }


    // "page_1" clicks the home button, and since the group listener is registered by then,
    // onCheckedChanged switches to page 0. "logout" is passed to the home fragment.
    private val mBroadcastReceiver: BroadcastReceiver by lazy {
        object : BroadcastReceiver(){
            override fun onReceive(context: Context?, intent: Intent?) {
                when(intent?.action){
                    "page_1"->findViewById<RadioButton>(R.id.rb_home).performClick()
                    "logout"->{
                       val homeFragment=fragmentList[0] as HtmlHomeFragment
                        homeFragment.logout()
                    }
                }
            }
        }
    }

    companion object {
        fun start(c: Context) {
            c.startActivity(Intent(c, HomeActivity::class.java))
        }
    }

    // Uses the current time in seconds as the JPush sequence and the cached cellphone as the
    // alias. The cast assumes the cache holds a LoginBean, which onResume expects when
    // "user_login" is true. This method does not write the "alias" flag that onResume checks.
    private fun setAlias() {
        val mEntity = CacheDiskUtils.getInstance().getSerializable("user_entity") as LoginBean
        JPushInterface.setAlias(this, (System.currentTimeMillis() / 1000).toInt(), mEntity.cellphone)
    }

    // Each branch moves the pager without animation and then reconfigures the title bar, because
    // all tabs share one TitleBar.
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.rb_home -> {
                // The home page reloads only when arriving from another page, so tapping home
                // while on it does not reload.
                if (mCurrentPosition != 0) {
                    val homeFragment=fragmentList[0] as HtmlHomeFragment
                    homeFragment.reload()
                }
                viewpager.setCurrentItem(0, false)
                setSearcVisible(false)
                setTitle("")
                titlebar.setLeftBtnVisible(true)
                (titlebar.rightView as ImageView).setImageResource(R.drawable.nav_icon_message)
                titlebar.setRightBtnVisable(true)
                titlebar.setOnRightClickListener(object : TitleBar.OnRightClickListener {
                    override fun onClick(view: View) {
                        if (SPUtils.getInstance().getBoolean("user_login")){
                            MessageKindActivity.start(this@HomeActivity)
                        }else{
                            T.show(this@HomeActivity,"请先登录",2)
                            NewLoginActivity.start(this@HomeActivity,1)
                        }

                    }
                })
                setTitleVisible(false)
                find_tab.visibility = View.GONE
            }
            // On the find page, the right button opens the FindEditFragment dialog for logged-in
            // users, and the tab strip is shown.
            R.id.rb_find -> {
                viewpager.setCurrentItem(1, false)
                setSearcVisible(false)
                (titlebar.rightView as ImageView).setImageResource(R.drawable.find_creat)
                titlebar.setOnRightClickListener(object : TitleBar.OnRightClickListener {
                    override fun onClick(view: View) {
                        if (SPUtils.getInstance().getBoolean("user_login")){
                            FindEditFragment().show(supportFragmentManager, "find")
                        }else{
                            T.show(this@HomeActivity,"请先登录",2)
                            NewLoginActivity.start(this@HomeActivity,1)
                        }

                    }
                })
                titlebar.setLeftBtnVisible(false)
                setTitleVisible(true)
                setTitle("")
                titlebar.setRightBtnVisable(true)
                find_tab.visibility = View.VISIBLE
            }
            // goShoppingcar selects page 2 and sets the title; this branch then hides the tab
            // strip and the right button.
            R.id.rb_car -> {
                goShoppingcar()
                find_tab.visibility = View.GONE
                setTitleVisible(true)
                titlebar.setRightBtnVisable(false)
            }
            R.id.rb_personal -> {
                viewpager.setCurrentItem(3, false)
                setSearcVisible(false)
                setTitleVisible(false)
                titlebar.setRightBtnVisable(false)
                titlebar.setLeftBtnVisible(false)
                find_tab.visibility = View.GONE
            }
        }
    }

    private fun goShoppingcar() {
        viewpager.setCurrentItem(2, false)
        setSearcVisible(false)
        setTitleVisible(true)
        titlebar.setLeftBtnVisible(false)
        setTitle("购物车")

    }

    override fun onClick(v: View?) {
    }

    // Every call shown passes false, so any tab switch hides the search layout. It also hides the
    // point when pointShow is set.
    private fun setSearcVisible(flag: Boolean) {
        if (flag)
            search_layout.visibility = View.VISIBLE
        else
            search_layout.visibility = View.GONE
        if (pointShow){
            titlebar.setPointVisable(flag)
        }
    }

    private fun setTitle(str: String) {
        titlebar.setTitle(str)
    }

    private fun setTitleVisible(flag: Boolean) {
        if (flag) {
            titlebar.visibility = View.VISIBLE
        } else
            titlebar.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        // Asks Bugly Beta for a patch when more than 120000 ms (2 minutes) have passed since the
        // stored download time.
        if (System.currentTimeMillis() - SPUtils.getInstance().getLong("tinker_patch_download_time") > 1000*60*2) {
            Beta.downloadPatch()
        }
        // The push alias is set only while the home page is current, for a logged-in user whose
        // "alias" flag is still false.
        if (mCurrentPosition == 0) {
            if (SPUtils.getInstance().getBoolean("user_login") && !SPUtils.getInstance().getBoolean("alias")) {
                setAlias()
            }
        }
    }

    override fun onBackPressed() {
        // On the home page, back first steps through the home fragment's own history, if it has
        // one, before counting toward exit.
        if (mCurrentPosition == 0) {
            val homeFragment = fragmentList[0] as HtmlHomeFragment
            if (homeFragment.hasBack()) {
                homeFragment.back()
                return
            }
        }

        // Exit needs two presses within 2000 ms and ends the whole process. A press at 10000 ms
        // shows the hint; another at 11500 gives 1500 ≤ 2000, so the app exits; one at 12500 would
        // show the hint again.
        if (System.currentTimeMillis() - mExitTime > 2000) {
            T.show(this, "再按一次退出程序", 2)
            mExitTime = System.currentTimeMillis()
        } else {
            System.exit(0)
        }

    }

    override fun finish() {
        // The ad callback exists only if the 10 s delay has already run getStartAd; before that
        // there is nothing to cancel.
        if (::mAdRequest.isInitialized)
            mAdRequest.cancelRequest()
        super.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in initViews.
        mManager.unregisterReceiver(mBroadcastReceiver)
    }
}
