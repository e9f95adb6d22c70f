/*
 * Tracks open activities in a single stack so any code can look up, finish or count them without
 * holding references. Each activity is pushed with addActivity and taken out with removeActivity,
 * most recent on top. The finish methods read this shared stack, and AppExit ends with
 * System.exit.
 */
package com.bririvan.eshop.core.tools

import android.app.Activity
import android.app.ActivityManager
import android.content.Context

import java.util.Stack

object AppManager {

    private val activityStack = Stack<Activity>()

    /**
     * 将当前Activity推入栈中
     */
    fun addActivity(activity: Activity) {
        activityStack.push(activity)
    }

    /**
     * 移除Activity
     */
    fun removeActivity(activity:Activity){
        activityStack.remove(activity)
    }


    /**
     * 是否包含当前Activity
     */
    fun <T> hasActivity(cls: Class<T>): Boolean {
        // The match is on the exact runtime class, so an instance of a subclass of cls does not
        // count.
        var haveActivity = false
        activityStack.forEach {
            if (it.javaClass == cls) {
                haveActivity = true
            }
        }
        return haveActivity
    }


    /**
     * 获取当前Activity
     */
    fun currentActivity(): Activity = activityStack.lastElement()


    /**
     * 结束当前Activity
     */
    fun finishCurrentActivity() {
        // Pops the top entry before finishing it, so it leaves the stack even if it was already
        // finishing; on an empty stack pop throws EmptyStackException.
        activityStack.pop()?.finish()
    }

    /**
     * 结束指定的Activity
     */
    private fun finishActivity(activity: Activity?) {
        activity?.apply {
            // Removal happens even when the activity is already finishing; only the finish call is
            // skipped.
            activityStack.remove(activity)
            if (!isFinishing) {
                activity.finish()
            }
        }
    }


    /**
     * 结束指定类名的Activity
     */
    fun finishActivity(cls: Class<Activity>) {
        // filter builds a separate list first, so finishActivity can remove entries from the stack
        // without changing the collection being iterated.
        activityStack.filter { it.javaClass == cls }
            .forEach { finishActivity(it) }
    }

    /**
     * 结束所有Activity
     */
    fun finishAllActivity() {
        while (!activityStack.empty()) {
            // Pops from the top, so the most recently added activity finishes first.
            activityStack.pop()?.finish()
        }
        activityStack.clear()
    }

    fun finishAllExceptMain() {
        // Index 0 is the first activity pushed; every later one is finished, but all entries stay
        // in the stack here.
        activityStack.forEachIndexed {i,activity->
            if(i>0){
                activity.finish()
            }
        }
    }

    /**
     * 退出应用程序
     */
    fun AppExit(context: Context) {
        // Runs in order: finish activities, kill background processes, exit. An exception at any
        // step is printed and the remaining steps are skipped.
        try {
            finishAllActivity()
            val mActivityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            mActivityManager.killBackgroundProcesses(context.packageName)
            System.exit(0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
