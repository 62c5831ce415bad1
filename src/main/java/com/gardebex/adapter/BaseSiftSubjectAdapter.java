/*
 * Binds a list of SiftSubjectInfo titles to single-line rows and highlights the entry whose
 * getId() matches the selected id. The inflater is fetched in the constructor, so rows can be
 * built before any setList call. The default empty list gives a count of 0. setList and
 * setSelectItem each replace state and call notifyDataSetChanged, which makes the list rebind its
 * visible rows.
 */
package com.gardebex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardebex.networkdata.R;
import com.gardebex.pojo.SiftSubjectInfo;

import java.util.ArrayList;
import java.util.List;

public class BaseSiftSubjectAdapter extends BaseAdapter {

    private Context context;
    private List<SiftSubjectInfo> list;
    private LayoutInflater mInflater;

    /**
     * An entry id, not a row index; rows are compared by getId().
     */
    private int selectItem = 0;

    public BaseSiftSubjectAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
        // Getting the inflater here means getView never depends on setList having run first.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getSelectItem() {
        return selectItem;
    }

    public void setList(List<SiftSubjectInfo> list) {
        this.list = list;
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
        // Rows are reused: the holder caches the looked-up views on the row's tag, so findViewById
        // runs once per inflated row.
        if (convertView == null) {
            convertView = mInflater
                    .inflate(R.layout.networkdata_item_list_attr, null);
            tagholder = new BaseObjectHolder();
            tagholder.lay = (LinearLayout) convertView
                    .findViewById(R.id.listitemLay);
            tagholder.name = (TextView) convertView
                    .findViewById(R.id.listitemText);
            convertView.setTag(tagholder);
        } else {
            tagholder = (BaseObjectHolder) convertView.getTag();
        }
        SiftSubjectInfo infodepartfierst = list.get(position);
        if (infodepartfierst != null) {
            tagholder.name.setText(infodepartfierst.getTitle());
        }
        // For example, a selectItem of 2 highlights the entry with id 2, and all other rows get
        // grey 0xFF616161 text on a transparent 0xEEEEEE background.
        if (infodepartfierst.getId() == selectItem) {
            tagholder.name.setTextColor(Color.WHITE);
            tagholder.name.setBackgroundResource(R.drawable.networkdata_item_selected);
        } else {
            tagholder.name.setTextColor(0xFF616161);
            tagholder.name.setBackgroundColor(0xEEEEEE);
        }
        return convertView;
    }

    private class BaseObjectHolder {
        LinearLayout lay;
        TextView name;
    }

}
