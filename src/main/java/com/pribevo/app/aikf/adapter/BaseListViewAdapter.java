package com.pribevo.app.aikf.adapter;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView适配器的基类: 持有数据集合, 支持分页追加
 */
public abstract class BaseListViewAdapter<T> extends BaseAdapter {

    /**
     * Kept by reference; may be null, which shows an empty list.
     */
    protected List<T> mList;

    public void setList(List<T> list) {
        mList = list;
    }

    /**
     * Appends a further page to the current list.
     */
    public void addList(List<T> list) {
        if (mList == null) {
            mList = list;
        } else {
            mList.addAll(list);
        }
    }

    public void clearList() {
        if (mList != null) {
            mList.clear();
        }
    }

    /**
     * Returns null when the position is outside the list.
     */
    public T getItemData(int position) {
        if (mList == null || position < 0 || position >= mList.size()) {
            return null;
        }
        return mList.get(position);
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }
}
