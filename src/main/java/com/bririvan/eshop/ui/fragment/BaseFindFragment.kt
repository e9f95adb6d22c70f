/*
 * Hosts two FindFragment pages in a ViewPager beneath one SearchView, and sends each submitted
 * query to the page that mCurrent selects. mCurrent changes only when a "find_current" broadcast
 * arrives. That broadcast also moves the pager, redisplays any results the page already holds,
 * hides the keyboard and clears the search text. initViews builds the page list and registers the
 * receiver, lazyLoad attaches the pager adapter, and onDestroy unregisters the receiver.
 */
package com.bririvan.eshop.ui.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v7.widget.SearchView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseFragment
import com.bririvan.eshop.core.tools.KeyboardUtils
import com.bririvan.eshop.core.tools.LoadingDialogUtil
import kotlinx.android.synthetic.main.fragment_basefind.*

class BaseFindFragment() : BaseFragment(){

    // Index into fl of the page that receives queries and focus events; the receiver only ever
    // sets it to 0 or 1.
    private var mCurrent = 0
    private lateinit var  searchview :EditText
    private val fl = ArrayList<Fragment>()
    // Built lazily once, so the instance registered in initViews is the same one unregistered in
    // onDestroy.
    private val mBroadcastReceiver: BroadcastReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if(intent?.action == "find_current"){
                    val current = intent?.getIntExtra("position",-1)
                    // Any position other than 0 selects page 1, including the default -1 when the
                    // extra is absent; for example, position 2 selects page 1.
                    if (current == 0){
                        viewPager.setCurrentItem(0,true)
                        mCurrent = 0
                    }else{
                        viewPager.setCurrentItem(1,true)
                        mCurrent =1
                    }
                    // If the page just switched to already holds results, they are shown again;
                    // the old query text is then cleared from the shared box.
                    val fragment  = fl[mCurrent] as FindFragment
                    if(fragment.hasData()){
                        fragment.showData()
                    }
                    KeyboardUtils.hideSoftInput(activity)
                    searchview.setText("")
                }
            }
        }
    }

    companion object {
        fun newInstance(): BaseFindFragment {
            val fragment = BaseFindFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getBundle(bundle: Bundle) {

    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_basefind
    }

    override fun initViews(rootView: View) {

        // The order of these adds fixes the page index: the page built with "0" is index 0 and the
        // one built with "1" is index 1, matching getItem and mCurrent.
        fl.add(FindFragment.newInstance("0"))
        fl.add(FindFragment.newInstance("1"))

         // The SearchView's inner text field, kept so its text can be sized, cleared and watched
         // for focus.
         searchview = search_layout.findViewById<EditText>(R.id.search_src_text)
         //设置搜索文本大小
         searchview.textSize = 12f
        //去掉SearchView底部下划线
        val field = search_layout.javaClass.getDeclaredField("mSearchPlate")
        //设置mSearchPlate可访问
        field.isAccessible = true
        val mView = field.get(search_layout) as View
        //去掉下划线
        mView.setBackgroundColor(Color.TRANSPARENT)

        // Registered on mContext for the single action "find_current" and paired with the
        // unregister call in onDestroy.
        mContext.registerReceiver(mBroadcastReceiver, IntentFilter("find_current"))

        search_layout.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {

                LoadingDialogUtil.showLoadingDialog(mContext,"正在搜索...")
                val fragment  = fl[mCurrent] as FindFragment
                // The query is trimmed before it reaches the current page, and clearing focus
                // takes the cursor out of the field; returning false lets SearchView also run its
                // default submit handling.
                fragment.search(query!!.trim())
                search_layout.clearFocus()
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {

                return false
            }
        })

        searchview.onFocusChangeListener = object : View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // Only gaining focus acts, and it redisplays the current page's existing results,
                // if it has any.
                if(hasFocus){
                    val fragment  = fl[mCurrent] as FindFragment
                    if(fragment.hasData()){
                        fragment.showData()
                    }
                }
            }

        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (!isVisibleToUser) {
            // The isViewPrepare guard avoids reading searchview before initViews has assigned it,
            // since reading an unassigned lateinit property throws.
            if (isViewPrepare) {
                searchview.setText("")
                KeyboardUtils.hideSoftInput(activity)
            }
        }
        super.setUserVisibleHint(isVisibleToUser)
    }

    override fun lazyLoad() {

        // getItem hands back the instances prebuilt in fl, and the count of 2 matches the two
        // pages added in initViews.
        viewPager.adapter = (object:FragmentPagerAdapter(childFragmentManager){
            override fun getItem(position: Int): Fragment {
                return fl[position]
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                super.destroyItem(container, position, `object`)
            }

            override fun getCount(): Int {
                return 2
            }

        })

    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registration made in initViews.
        mContext.unregisterReceiver(mBroadcastReceiver)
    }
}
