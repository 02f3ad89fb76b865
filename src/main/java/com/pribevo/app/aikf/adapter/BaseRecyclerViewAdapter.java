package com.pribevo.app.aikf.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * RecyclerView适配器的基类: 持有数据集合与条目点击监听
 */
public abstract class BaseRecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Kept by reference, so changes the caller makes to its list show after notifyDataSetChanged.
     */
    protected List<T> mList;
    /**
     * The size of mList, refreshed by getItemCount; 0 while there is no list.
     */
    protected int mLength;
    /**
     * Read by the subclasses' ViewHolders when a row is clicked.
     */
    protected OnItemClickListener mOnItemClickListener;

    public void setList(List<T> list) {
        mList = list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        mLength = mList == null ? 0 : mList.size();
        return mLength;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }
}
