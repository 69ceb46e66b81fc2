/*
 * Drives a RecyclerView whose rows use several layouts, each owned by an ItemViewDelegate
 * registered under an int viewType. getItemViewType asks the delegates which one claims each item,
 * onCreateViewHolder inflates that delegate's layout and wires row clicks, and onBindViewHolder
 * hands the item to the same delegate's convert.
 */
package com.melsanor.app.lib.commui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 多条目类型的 RecyclerView 适配器：每种 viewType 对应一个 ItemViewDelegate。
 */
public class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    protected Context mContext;
    /**
     * The caller's list is held as is, so later changes to it show only after a notify call.
     */
    protected List<T> mDatas;

    /**
     * SparseArray keeps keys in ascending order, so the scans below go from the lowest viewType
     * up, not in registration order.
     */
    private final SparseArray<ItemViewDelegate<T>> mDelegates = new SparseArray<>();
    private OnItemClickListener mOnItemClickListener;

    public MultiItemTypeAdapter(Context context, List<T> datas) {
        mContext = context;
        mDatas = datas;
    }

    public List<T> getData() {
        return mDatas;
    }

    /**
     * 替换数据并刷新
     */
    public void setData(List<T> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

    public MultiItemTypeAdapter<T> addItemViewDelegate(int viewType, ItemViewDelegate<T> delegate) {
        // One delegate per viewType; a second one for the same number throws instead of replacing
        // the first.
        if (mDelegates.get(viewType) != null) {
            throw new IllegalArgumentException("An ItemViewDelegate is already registered for viewType " + viewType);
        }
        mDelegates.put(viewType, delegate);
        return this;
    }

    /**
     * 默认取第一个 isForViewType 匹配的 delegate 的 viewType；子类可覆写
     */
    @Override
    public int getItemViewType(int position) {
        T item = mDatas.get(position);
        // First match wins: if delegates under types 2 and 5 both accept an item, it gets type 2.
        for (int i = 0; i < mDelegates.size(); i++) {
            if (mDelegates.valueAt(i).isForViewType(item, position)) {
                return mDelegates.keyAt(i);
            }
        }
        // Every item must be claimed; an item no delegate accepts makes the layout pass throw.
        throw new IllegalArgumentException("No ItemViewDelegate matches position " + position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemViewDelegate<T> delegate = mDelegates.get(viewType);
        if (delegate == null) {
            throw new IllegalArgumentException("No ItemViewDelegate registered for viewType " + viewType);
        }
        final ViewHolder holder = ViewHolder.createViewHolder(mContext, parent, delegate.getItemViewLayoutId());
        View itemView = holder.getConvertView();
        itemView.setOnClickListener(v -> {
            // Read at click time because the holder is reused for other items; NO_POSITION, while
            // the row is being removed or is not yet bound, drops the click.
            int position = holder.getBindingAdapterPosition();
            if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClick(v, holder, position);
            }
        });
        itemView.setOnLongClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                return mOnItemClickListener.onItemLongClick(v, holder, position);
            }
            // With no listener the long press is reported as not handled.
            return false;
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        T item = mDatas.get(position);
        // The holder's viewType normally names its delegate; the scan only runs when that type has
        // none registered.
        ItemViewDelegate<T> delegate = mDelegates.get(holder.getItemViewType());
        if (delegate == null) {
            for (int i = 0; i < mDelegates.size(); i++) {
                if (mDelegates.valueAt(i).isForViewType(item, position)) {
                    delegate = mDelegates.valueAt(i);
                    break;
                }
            }
        }
        if (delegate != null) {
            delegate.convert(holder, item, position);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * 条目点击 / 长按
     */
    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);

        boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);
    }
}
