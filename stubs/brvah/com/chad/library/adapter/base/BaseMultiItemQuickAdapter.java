/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), which is not served here.
 * Written from the app's callers only, on RecyclerView 1.0.0: a RecyclerView adapter over a flat
 * list of entities, each item type shown with its own layout (addItemType), bound in convert.
 * Tree rows (AbstractExpandableItem) expand by inserting their direct sub-items right after
 * themselves into the same list, and collapse by removing every shown descendant.
 */
package com.chad.library.adapter.base;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    protected Context mContext;
    private final SparseIntArray layouts = new SparseIntArray();
    private List<T> mData;

    public BaseMultiItemQuickAdapter(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
    }

    protected void addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        if (position >= 0 && position < mData.size()) {
            return mData.get(position);
        }
        return null;
    }

    /** No header views are supported, so adapter positions and data indexes are the same. */
    public int getHeaderLayoutCount() {
        return 0;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only entity item types are returned, unlike the library, which also reserves types here
        // for header, footer, loading and empty views.
        return mData.get(position).getItemType();
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(layouts.get(viewType), parent, false);
        // This is always a plain BaseViewHolder cast to K, so the cast fails at the caller when K
        // is a subclass; the library instead creates K itself by reflection.
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position) {
        convert(holder, getItem(position - getHeaderLayoutCount()));
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mContext = recyclerView.getContext();
    }

    private AbstractExpandableItem expandableAt(int position) {
        T item = getItem(position - getHeaderLayoutCount());
        return item instanceof AbstractExpandableItem ? (AbstractExpandableItem) item : null;
    }

    private int indexOf(Object item, int from) {
        for (int i = Math.max(from, 0); i < mData.size(); i++) {
            if (mData.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Shows the direct sub-items of the row at this adapter position below it and marks it
     * expanded. A row without sub-items is only marked expanded. Returns the number of rows added.
     */
    @SuppressWarnings("unchecked")
    public int expand(int position, boolean animate, boolean shouldNotify) {
        AbstractExpandableItem expandable = expandableAt(position);
        if (expandable == null || expandable.isExpanded()) {
            return 0;
        }
        expandable.setExpanded(true);
        int count = 0;
        if (expandable.hasSubItem()) {
            List<T> subItems = (List<T>) expandable.getSubItems();
            mData.addAll(position - getHeaderLayoutCount() + 1, subItems);
            count = subItems.size();
        }
        if (shouldNotify) {
            if (animate) {
                notifyItemChanged(position);
                notifyItemRangeInserted(position + 1, count);
            } else {
                notifyDataSetChanged();
            }
        }
        return count;
    }

    /**
     * Hides every shown descendant of the row at this adapter position (expanded sub-rows are
     * collapsed too) and marks it collapsed. Returns the number of rows removed.
     */
    public int collapse(int position, boolean animate, boolean shouldNotify) {
        AbstractExpandableItem expandable = expandableAt(position);
        if (expandable == null) {
            return 0;
        }
        int count = removeShownSubItems(expandable, position - getHeaderLayoutCount());
        expandable.setExpanded(false);
        if (shouldNotify) {
            if (animate) {
                notifyItemChanged(position);
                notifyItemRangeRemoved(position + 1, count);
            } else {
                notifyDataSetChanged();
            }
        }
        return count;
    }

    public int collapse(int position, boolean animate) {
        return collapse(position, animate, true);
    }

    public int collapse(int position) {
        return collapse(position, true, true);
    }

    private int removeShownSubItems(AbstractExpandableItem expandable, int index) {
        if (!expandable.hasSubItem()) {
            return 0;
        }
        int count = 0;
        List<?> subItems = expandable.getSubItems();
        for (int i = subItems.size() - 1; i >= 0; i--) {
            Object sub = subItems.get(i);
            int subIndex = indexOf(sub, index + 1);
            if (subIndex < 0) {
                continue;
            }
            if (sub instanceof AbstractExpandableItem) {
                count += removeShownSubItems((AbstractExpandableItem) sub, subIndex);
                ((AbstractExpandableItem) sub).setExpanded(false);
            }
            mData.remove(subIndex);
            count++;
        }
        return count;
    }

    /**
     * Data index of the nearest row above this one whose level is lower, i.e. its parent in the
     * tree; -1 for a top-level row, a row that is not shown, or one that is not a tree node.
     */
    public int getParentPosition(@NonNull T item) {
        int position = indexOf(item, 0);
        if (position == -1 || !(item instanceof AbstractExpandableItem)) {
            return -1;
        }
        int level = ((AbstractExpandableItem) item).getLevel();
        if (level == 0) {
            return -1;
        }
        for (int i = position - 1; i >= 0; i--) {
            T t = mData.get(i);
            if (t instanceof AbstractExpandableItem && ((AbstractExpandableItem) t).getLevel() < level) {
                return i;
            }
        }
        return -1;
    }
}
