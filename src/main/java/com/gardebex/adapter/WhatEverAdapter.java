/*
 * Shows ChapterInfo titles in rows that each contain a horizontal scroll view, and highlights the
 * row whose chapter id is selected. Selection is tracked by chapter id, not by position. Lifting a
 * finger on a row's scroll view stores that id and redraws every row. It then forwards the touch
 * to an AdapterView.OnItemClickListener with a null parent view, the row's position and the
 * chapter id. Items that are not ChapterInfo keep whatever text and background the reused view
 * had.
 */
package com.gardebex.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.gardebex.networkdata.R;
import com.gardebex.pojo.video.ChapterInfo;

import java.util.ArrayList;
import java.util.List;

public class WhatEverAdapter extends BaseAdapter {

    /**
     * Items are drawn as ChapterInfo when they are one; the list is kept by reference.
     */
    private List<?> mListData;

    private Context mContext;

    public List<?> getmListData() {
        return mListData;
    }

    public void setListData(List<?> mListData) {
        this.mListData = mListData;
        notifyDataSetChanged();
    }

    public WhatEverAdapter(Context context) {
        this.mContext = context;
        mListData = new ArrayList();
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public Object getItem(int pos) {
        return mListData.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // Every handler is re-run on each bind, because a recycled row carries the listener,
        // background and text of the item it last showed.
        View view = convertView;
        ViewHolder viewHolder;
        if (view == null) {
            view = View.inflate(mContext, R.layout.networkdata_info_item, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final Object object = getItem(position);
        viewHolder.handleEvent(view, object, position);
        viewHolder.handleSelected(view, object, getSelectedItem());
        viewHolder.handleText(object);
        return view;
    }

    class ViewHolder {
        private TextView mTitle;

        private HorizontalScrollView mHorizontalScrollView;

        public ViewHolder(View contentView) {
            mTitle = (TextView) contentView.findViewById(R.id.title);
            mHorizontalScrollView =
                    (HorizontalScrollView) contentView.findViewById(R.id.title_root);
        }

        public void handleText(Object object) {
            if (object instanceof ChapterInfo) {
                mTitle.setText(((ChapterInfo) object).getTitle());
            }
        }

        public void handleSelected(View view, Object object, int selectedItem) {
            if (object instanceof ChapterInfo) {
                // Compares the stored chapter id with this item's id, so with the default of 0 a
                // chapter whose id is 0 starts out selected.
                if (((ChapterInfo) object).getId() == selectedItem) {
                    view.setBackgroundResource(R.drawable.networkdata_item_junior_selected);
                } else {
                    // Fully transparent, clearing any highlight a recycled row might carry.
                    view.setBackgroundColor(0x00FFFFFF);
                }
            }
        }

        /**
         * A new touch listener is set on each bind so that it captures this row's item, position
         * and row view.
         */
        public void handleEvent(final View view, final Object object, final int position) {
            // 设置item项目中的 孩子（滚动的view）的监听器
            mHorizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(final View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {// 如果松开手指的话
                        // 设置成选中模式
                        setSelectedItem(((ChapterInfo) object).getId());
                        if (mOnItemClickListener != null) {
                            // The AdapterView argument is null, so the listener must not rely on
                            // it.
                            mOnItemClickListener.onItemClick(null, view, position,
                                    ((ChapterInfo) object).getId());
                        }
                    }
                    return false; // 这里设置成false为了让后面滚动的监听器能够继续往下支持
                }
            });
        }
    }

    /**
     * Chapter id of the selected row, not its position.
     */
    private int mSelectedItem = 0;

    public int getSelectedItem() {
        return mSelectedItem;
    }

    /**
     * Redraws the list so the highlight moves to the rows matching the new id.
     */
    public void setSelectedItem(int selectedItem) {
        mSelectedItem = selectedItem;
        notifyDataSetChanged();
    }

    private AdapterView.OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

}
