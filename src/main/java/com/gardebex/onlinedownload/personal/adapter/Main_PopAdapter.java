/*
 * Feeds a list view one row per Area from the held list, reusing a recycled row when one is given
 * and setting its text view to the area's name. The list can be swapped for another one.
 */
package com.gardebex.onlinedownload.personal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardebex.networkdata.R;
import com.gardebex.personal.database.Area;

import java.util.List;

/**
 * List of areas (provinces or cities) showing each area's name. Taps are handled by the ListView's
 * OnItemClickListener.
 */
public class Main_PopAdapter extends BaseAdapter {
	private List<Area> dateList;
	private LayoutInflater inflater;

	public Main_PopAdapter(Context context, List<Area> datalist) {
		this.dateList = datalist;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * The rows change only after notifyDataSetChanged.
	 */
	public void setDateList(List<Area> dateList) {
		this.dateList = dateList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows.
		return dateList == null ? 0 : dateList.size();
	}

	@Override
	public Object getItem(int position) {
		return dateList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids follow the current list order rather than any
		// area.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Only a fresh row is inflated; a recycled row already has the layout and just gets new
		// text.
		if (view == null) {
			view = inflater.inflate(R.layout.smartbar_list_item_area, null);
		}
		TextView text = (TextView) view.findViewById(R.id.item_img);
		text.setText(dateList.get(position).getName());
		return view;
	}
}
