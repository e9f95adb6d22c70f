/*
 * Pages a fixed list of fragments and takes each page title by position from a two-entry array: on
 * sale now, and starting soon.
 */
package com.bririvan.eshop.ui.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.bririvan.eshop.core.base.BaseFragment

class SeckillPagerAdapter(private val data: List<BaseFragment>, fm:FragmentManager):FragmentPagerAdapter(fm) {

    private val mTitleArray by lazy {
        arrayOf("正在秒杀","即将开始")
    }
    override fun getItem(position: Int): Fragment {

        return data[position]
    }

    override fun getCount(): Int {
        return data.size
    }
    /**
     * Only positions 0 and 1 have titles, so the fragment list must hold no more than two entries.
     */
    override fun getPageTitle(position: Int): CharSequence {
        return mTitleArray[position]
    }
}
