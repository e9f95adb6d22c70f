// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library) BaseQuickAdapter: a support RecyclerView.Adapter
// with header/footer/empty views, load more, item and child clicks; only the members this app calls.
package com.chad.library.adapter.base;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.util.MultiTypeDelegate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    static final int HEADER = 0x10000111, LOADING = 0x10000222, FOOTER = 0x10000333, EMPTY = 0x10000555;
    private static final int LOAD_DEFAULT = 0, LOAD_LOADING = 1, LOAD_FAIL = 2, LOAD_END = 3;

    protected Context mContext;
    private final int layoutResId;
    private List<T> data;
    private MultiTypeDelegate<T> multiTypeDelegate;
    private OnItemClickListener onItemClickListener;
    private OnItemChildClickListener onItemChildClickListener;
    private LinearLayout headerLayout, footerLayout;
    private FrameLayout emptyLayout;
    private RequestLoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled, loadEndGone;
    private int loadStatus = LOAD_DEFAULT;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return data;
    }

    public T getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public void setNewData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        loadStatus = LOAD_DEFAULT;
        notifyDataSetChanged();
    }

    public void addData(T item) {
        int frame = frame();
        data.add(item);
        if (frame != frame()) notifyDataSetChanged();
        else notifyItemInserted(headerCount() + data.size() - 1);
    }

    public void addData(int position, T item) {
        int frame = frame();
        data.add(position, item);
        if (frame != frame()) notifyDataSetChanged();
        else notifyItemInserted(headerCount() + position);
    }

    public void addData(Collection<? extends T> items) {
        int frame = frame();
        data.addAll(items);
        if (frame != frame()) notifyDataSetChanged();
        else notifyItemRangeInserted(headerCount() + data.size() - items.size(), items.size());
    }

    public void remove(int position) {
        int frame = frame();
        data.remove(position);
        if (frame != frame()) {
            notifyDataSetChanged();
        } else {
            notifyItemRemoved(headerCount() + position);
            notifyItemRangeChanged(headerCount() + position, data.size() - position);
        }
    }

    public void setMultiTypeDelegate(MultiTypeDelegate<T> multiTypeDelegate) {
        this.multiTypeDelegate = multiTypeDelegate;
    }

    public MultiTypeDelegate<T> getMultiTypeDelegate() {
        return multiTypeDelegate;
    }

    // ---- header, footer, empty view

    public void addHeaderView(View header) {
        if (headerLayout == null) headerLayout = wrapper(header.getContext());
        addTo(headerLayout, header);
    }

    public void addFooterView(View footer) {
        if (footerLayout == null) footerLayout = wrapper(footer.getContext());
        addTo(footerLayout, footer);
    }

    public void setEmptyView(View emptyView) {
        if (emptyLayout == null) {
            emptyLayout = new FrameLayout(emptyView.getContext());
            emptyLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        emptyLayout.removeAllViews();
        emptyLayout.addView(emptyView);
        notifyDataSetChanged();
    }

    private static LinearLayout wrapper(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    private void addTo(LinearLayout layout, View view) {
        int frame = frame();
        layout.addView(view);
        if (frame != frame()) notifyDataSetChanged();
    }

    private boolean emptyShown() {
        return emptyLayout != null && emptyLayout.getChildCount() > 0 && data.isEmpty();
    }

    int headerCount() {
        return !emptyShown() && headerLayout != null && headerLayout.getChildCount() > 0 ? 1 : 0;
    }

    private int footerCount() {
        return !emptyShown() && footerLayout != null && footerLayout.getChildCount() > 0 ? 1 : 0;
    }

    /** The shape around the data rows; a change of it means positions can't be told item by item. */
    private int frame() {
        return (emptyShown() ? 1 : 0) | headerCount() << 1 | footerCount() << 2 | loadMoreCount() << 3;
    }

    // ---- load more

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        int frame = frame();
        loadMoreListener = listener;
        loadMoreEnabled = true;
        loadStatus = LOAD_DEFAULT;
        if (frame != frame()) notifyDataSetChanged();
    }

    public void setEnableLoadMore(boolean enable) {
        int frame = frame();
        loadMoreEnabled = enable;
        if (frame != frame()) {
            loadStatus = LOAD_DEFAULT;
            notifyDataSetChanged();
        }
    }

    /** Turns load more off when the rows don't fill the RecyclerView, so a short list asks for no next page. */
    public void disableLoadMoreIfNotFullPage(final RecyclerView recyclerView) {
        setEnableLoadMore(false);
        recyclerView.post(() -> {
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (!(lm instanceof LinearLayoutManager)) return;
            LinearLayoutManager llm = (LinearLayoutManager) lm;
            if (llm.findFirstCompletelyVisibleItemPosition() != 0 || llm.findLastCompletelyVisibleItemPosition() + 1 != getItemCount()) {
                setEnableLoadMore(true);
            }
        });
    }

    public void loadMoreComplete() {
        setLoadStatus(LOAD_DEFAULT, false);
    }

    public void loadMoreEnd() {
        loadMoreEnd(false);
    }

    public void loadMoreEnd(boolean gone) {
        setLoadStatus(LOAD_END, gone);
    }

    public void loadMoreFail() {
        setLoadStatus(LOAD_FAIL, false);
    }

    private void setLoadStatus(int status, boolean endGone) {
        if (loadMoreCount() == 0) return;
        int position = getItemCount() - 1;
        loadStatus = status;
        loadEndGone = endGone;
        if (loadMoreCount() == 0) notifyItemRemoved(position);
        else notifyItemChanged(position);
    }

    private int loadMoreCount() {
        if (loadMoreListener == null || !loadMoreEnabled || data.isEmpty()) return 0;
        return loadStatus == LOAD_END && loadEndGone ? 0 : 1;
    }

    private void bindLoadMore(final K holder) {
        TextView text = (TextView) ((ViewGroup) holder.itemView).getChildAt(0);
        if (loadStatus == LOAD_DEFAULT) {
            loadStatus = LOAD_LOADING;
            holder.itemView.post(() -> loadMoreListener.onLoadMoreRequested());
        }
        text.setText(loadStatus == LOAD_LOADING ? "正在加载中..." : loadStatus == LOAD_FAIL ? "加载失败，请点我重试" : "没有更多数据");
        holder.itemView.setOnClickListener(loadStatus != LOAD_FAIL ? null : v -> {
            loadStatus = LOAD_DEFAULT;
            notifyItemChanged(getItemCount() - 1);
        });
    }

    // ---- clicks

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public final OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }

    public final OnItemChildClickListener getOnItemChildClickListener() {
        return onItemChildClickListener;
    }

    public View getViewByPosition(RecyclerView recyclerView, int position, int viewId) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(position);
        return holder instanceof BaseViewHolder ? ((BaseViewHolder) holder).getView(viewId) : null;
    }

    // ---- RecyclerView.Adapter

    @Override
    public int getItemCount() {
        return emptyShown() ? 1 : headerCount() + data.size() + footerCount() + loadMoreCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (emptyShown()) return EMPTY;
        int index = position - headerCount();
        if (index < 0) return HEADER;
        if (index < data.size()) return getDefItemViewType(index);
        return index - data.size() < footerCount() ? FOOTER : LOADING;
    }

    int getDefItemViewType(int position) {
        return multiTypeDelegate != null ? multiTypeDelegate.getDefItemViewType(data, position) : 0;
    }

    int getLayoutId(int viewType) {
        return multiTypeDelegate != null ? multiTypeDelegate.getLayoutId(viewType) : layoutResId;
    }

    static boolean isDataType(int viewType) {
        return viewType != HEADER && viewType != FOOTER && viewType != LOADING && viewType != EMPTY;
    }

    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view;
        if (viewType == HEADER) view = detach(headerLayout);
        else if (viewType == FOOTER) view = detach(footerLayout);
        else if (viewType == EMPTY) view = detach(emptyLayout);
        else if (viewType == LOADING) {
            FrameLayout frame = new FrameLayout(mContext);
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (40 * mContext.getResources().getDisplayMetrics().density)));
            TextView text = new TextView(mContext);
            frame.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            view = frame;
        } else view = LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false);
        K holder = (K) new BaseViewHolder(view);
        holder.adapter = this;
        return holder;
    }

    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        return view;
    }

    @Override
    public void onBindViewHolder(final K holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == LOADING) {
            bindLoadMore(holder);
        } else if (isDataType(viewType)) {
            if (onItemClickListener != null) {
                holder.itemView.setOnClickListener(v -> {
                    if (onItemClickListener != null) onItemClickListener.onItemClick(this, v, holder.getLayoutPosition() - headerCount());
                });
            }
            convert(holder, data.get(position - headerCount()));
        }
    }

    /** Header, footer, empty and load-more rows take a whole row of a grid. */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return isDataType(getItemViewType(position)) ? 1 : grid.getSpanCount();
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }
}
