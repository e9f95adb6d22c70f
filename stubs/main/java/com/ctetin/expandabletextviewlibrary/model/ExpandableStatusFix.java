// Stand-in for ExpandableTextView's com.ctetin.expandabletextviewlibrary.model.ExpandableStatusFix: the list
// item that keeps a row's expanded/collapsed state across view recycling.
package com.ctetin.expandabletextviewlibrary.model;

import com.ctetin.expandabletextviewlibrary.app.StatusType;

public interface ExpandableStatusFix {
    void setStatus(StatusType status);

    StatusType getStatus();
}
