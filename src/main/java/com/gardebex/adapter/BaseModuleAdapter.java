/*
 * Adapts a list of ModelInfo entries to single-line rows and highlights the entry whose getId()
 * equals the selected id. setList replaces the data and creates the inflater, and setSelectItem
 * changes the highlighted id. Both trigger a rebind through notifyDataSetChanged. Text colours
 * come from the aquamarine and blue colour resources.
 */
package com.gardebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardebex.networkdata.R;
import com.gardebex.pojo.ModelInfo;

import java.util.ArrayList;
import java.util.List;

public class BaseModuleAdapter extends BaseAdapter {

    private Context context;
    private List<ModelInfo> list;
    private LayoutInflater mInflater;

    /**
     * Compared with each entry's id, not its position; it starts at 0.
     */
    private int selectItem = 0;

    public BaseModuleAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }

    public void setList(List<ModelInfo> list) {
        this.list = list;
        // The inflater exists only after the first setList call, and getView depends on it
        // whenever no recycled view is passed in.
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

        ModelInfo infodepartfierst = list.get(position);
        // The title and the colour choice both sit inside this null check, so a null entry leaves
        // the recycled row showing its previous content.
        if (infodepartfierst != null) {
            tagholder.name.setText(infodepartfierst.getTitle());
            if (infodepartfierst.getId() == selectItem) {
                tagholder.name.setTextColor(context.getResources().getColor(R.color.aquamarine));
                // The selected row uses opaque 0xFFEEEEEE, while unselected rows use 0xEEEEEE,
                // whose zero alpha makes the background transparent.
                tagholder.name.setBackgroundColor(0xFFEEEEEE);
            } else {
                tagholder.name.setTextColor(context.getResources().getColor(R.color.blue));
                tagholder.name.setBackgroundColor(0xEEEEEE);
            }
        }

        return convertView;
    }

    private class BaseObjectHolder {
        TextView name;
    }
}
