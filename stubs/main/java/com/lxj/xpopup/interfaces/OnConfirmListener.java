// Stand-in for XPopup 1.x's com.lxj.xpopup.interfaces.OnConfirmListener.
package com.lxj.xpopup.interfaces;

public interface OnConfirmListener {
    void onConfirm();
}
