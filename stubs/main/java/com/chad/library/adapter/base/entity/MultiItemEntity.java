// Stand-in for BaseRecyclerViewAdapterHelper 2.x's MultiItemEntity: only the member this app calls.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
