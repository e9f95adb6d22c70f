/*
 * Checks how MMRequestObserver turns a ResponseBean into RequestCallBack calls. A Recorder logs
 * each callback as a string, and each case subscribes the observer to a one-item Observable and
 * then compares the logged order.
 */
package com.bririvan.eshop.core.network

import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MMRequestObserverTest {

    /**
     * Records callbacks in the order they arrive; onError also keeps the throwable so its type and
     * fields can be checked afterwards.
     */
    private class Recorder : RequestCallBack<String>() {
        val calls = mutableListOf<String>()
        var error: Throwable? = null
        override fun onStart() { calls += "start" }
        override fun onSuccess(entity: String?, message: String) { calls += "success:$entity:$message" }
        override fun onError(e: Throwable) { calls += "error"; error = e }
        override fun onFinish() { calls += "finish" }
    }

    @Test
    fun status200IsSuccessAndOtherStatusIsMsgException() {
        val ok = Recorder()
        // Status "200": the bean's first field arrives as entity and its second as message,
        // between onStart and onFinish.
        Observable.just(ResponseBean("goods", "ok", "200", "")).subscribe(MMRequestObserver(ok))
        assertEquals(listOf("start", "success:goods:ok", "finish"), ok.calls)

        val refused = Recorder()
        Observable.just(ResponseBean("", "wrong code", "400", "")).subscribe(MMRequestObserver(refused))
        assertEquals(listOf("start", "error", "finish"), refused.calls)
        val e = refused.error
        // A non-200 status reaches onError as a MsgException that carries the status as code and
        // the bean's second field as message; onFinish still follows.
        assertTrue(e is MsgException)
        assertEquals("400", (e as MsgException).code)
        assertEquals("wrong code", e.message)
    }
}
