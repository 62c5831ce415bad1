/*
 * Shows SiftInfo titles as a single-choice list. The entry whose getId() equals the stored
 * selection is drawn in white on the selected drawable. setList installs the data and the
 * inflater, setSelectItem moves the highlight, and getSelectItem reports the current id. Each
 * row's TextView selected state is also toggled to match the highlight.
 */
package com.gardebex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardebex.networkdata.R;
import com.gardebex.pojo.SiftInfo;

import java.util.ArrayList;
import java.util.List;

public class BasePressAdapter extends BaseAdapter {

    private Context context;
    private List<SiftInfo> list;
    private LayoutInflater mInflater;

    /**
     * The entry id to highlight; the default 0 highlights an entry with id 0 if one exists.
     */
    private int selectItem = 0;

    public BasePressAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }

    public void setList(List<SiftInfo> list) {
        this.list = list;
        // The inflater is created here rather than in the constructor, so rows can only be built
        // after setList.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        notifyDataSetChanged();
    }

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getSelectItem() {
        return selectItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseObjectHolder tagholder;
        if (convertView == null) {
            convertView = mInflater
                    .inflate(R.layout.networkdata_item_list_attr, null);
            tagholder = new BaseObjectHolder();
            tagholder.name = (TextView) convertView
                    .findViewById(R.id.listitemText);
            convertView.setTag(tagholder);
        } else {
            tagholder = (BaseObjectHolder) convertView.getTag();
        }

        SiftInfo infodepartfierst = list.get(position);
        if (infodepartfierst != null) {
            tagholder.name.setText(infodepartfierst.getTitle());
        }
        if (infodepartfierst.getId() == selectItem) {
            tagholder.name.setTextColor(Color.WHITE);
            tagholder.name.setBackgroundResource(R.drawable.networkdata_item_selected);
            // The selected state is set in both branches because a recycled row still carries the
            // previous row's state.
            tagholder.name.setSelected(true);
        } else {
            tagholder.name.setTextColor(0xFF616161);
            // 0xEEEEEE has zero alpha, which leaves the unselected background transparent.
            tagholder.name.setBackgroundColor(0xEEEEEE);
            tagholder.name.setSelected(false);
        }
        return convertView;
    }

    private class BaseObjectHolder {
        TextView name;
    }
}
