// Stand-in for PickerView 3.x's com.bigkoo.pickerview.listener.OnDismissListener.
package com.bigkoo.pickerview.listener;

public interface OnDismissListener {
    void onDismiss(Object o);
}
