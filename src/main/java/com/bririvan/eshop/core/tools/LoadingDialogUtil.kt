package com.bririvan.eshop.core.tools

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.afollestad.materialdialogs.MaterialDialog

/** The one modal "loading" dialog of the app. */
object LoadingDialogUtil {

    private var dialog: MaterialDialog? = null

    fun showLoadingDialog(context: Context, msg: String = "加载中...") {
        // Only one dialog at a time, so any previous one is closed first.
        closeLoading()
        dialog = MaterialDialog.Builder(context)
            .content(msg)
            .progress(true, 0)
            .cancelable(false)
            .show()
    }

    /** Changes the text of the dialog that is showing. */
    fun notifyContentChange(msg: String) {
        dialog?.setContent(msg)
    }

    /** Closes the dialog if one is open; may be called from any thread. */
    fun closeLoading() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Dialogs must be touched on the main thread, so the call is repeated there.
            Handler(Looper.getMainLooper()).post { closeLoading() }
            return
        }
        val d = dialog ?: return
        // Cleared before dismissing, so a dialog shown later is never closed by this call.
        dialog = null
        // Dismissing is skipped when the owning activity is finishing.
        if (d.isShowing && d.ownerActivity?.isFinishing != true) d.dismiss()
    }
}
