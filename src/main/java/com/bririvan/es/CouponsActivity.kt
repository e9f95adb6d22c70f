/*
 * Shows coupons as three swipeable pages, each with a tab title. initViews binds the tab strip to
 * the pager and then sets an adapter. The adapter hands out fragments that were built up front,
 * picking them and their titles by position. start opens this screen from any Context.
 */
package com.bririvan.es

import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter

import com.bririvan.eshop.R
import com.bririvan.eshop.core.base.BaseActivity
import com.bririvan.eshop.ui.fragment.CouponsFragment

import kotlinx.android.synthetic.main.activity_coupons.*

class CouponsActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_coupons
    }

    override fun initViews() {
        tablayout.setupWithViewPager(viewpager)
        viewpager.adapter = VPAdapter()
        // With three pages, a limit of 2 keeps every page alive from any position, so swiping
        // never rebuilds a fragment.
        viewpager.offscreenPageLimit = 2
    }

    private val mTitle = mutableListOf("未使用","已使用","已过期")
    // Index p in this list matches index p in mTitle, and the fragment at position p is built with
    // p + 1.
    private val mFragment = mutableListOf<Fragment>(CouponsFragment(1),
            CouponsFragment(2),CouponsFragment(3))


    inner class VPAdapter : FragmentPagerAdapter(supportFragmentManager) {
        override fun getItem(position: Int): Fragment {
            return mFragment[position]
        }

        override fun getCount(): Int {
            // The count is fixed, so it must equal the size of both mFragment and mTitle, or
            // getItem and getPageTitle index past their end.
            return 3

        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mTitle[position]
        }
    }

    companion object {
        fun start(c:Context){
            val intent = Intent(c,CouponsActivity::class.java)
            c.startActivity(intent)
        }
    }
}
