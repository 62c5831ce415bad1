/*
 * Backs a single-choice list of GradeInfo entries. setList swaps in the data and builds the
 * inflater, getView binds each title into a recycled row, and setSelectItem picks which entry is
 * drawn highlighted. Selection is matched against each entry's getId(), not its position. Each
 * change calls notifyDataSetChanged so that visible rows rebind.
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
import com.gardebex.pojo.GradeInfo;

import java.util.ArrayList;
import java.util.List;

public class BaseGradeAdapter extends BaseAdapter {

    private Context context;
    private List<GradeInfo> list;
    private LayoutInflater mInflater;

    /**
     * Holds an entry id, not a list position, and stays 0 until setSelectItem is called.
     */
    private int selectItem = 0;

    public BaseGradeAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }

    public int getSelectItem() {
        return selectItem;
    }

    /**
     * mInflater is created only here, so setList must run before the list first asks for a new
     * row.
     */
    public void setList(List<GradeInfo> list) {
        this.list = list;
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

        GradeInfo infodepartfierst = list.get(position);
        if (infodepartfierst != null) {
            tagholder.name.setText(infodepartfierst.getTitle());
        }

        // Example: after setSelectItem(5), the row whose GradeInfo has id 5 is highlighted,
        // wherever it sits in the list.
        if (infodepartfierst.getId() == selectItem) {
            tagholder.name.setTextColor(Color.WHITE);
            tagholder.name.setBackgroundResource(R.drawable.networkdata_item_selected);
        } else {
            tagholder.name.setTextColor(0xFF616161);
            // 0xEEEEEE has a zero alpha byte, so unselected rows get a fully transparent
            // background.
            tagholder.name.setBackgroundColor(0xEEEEEE);
        }
        return convertView;
    }

    private class BaseObjectHolder {
        TextView name;
    }
}
