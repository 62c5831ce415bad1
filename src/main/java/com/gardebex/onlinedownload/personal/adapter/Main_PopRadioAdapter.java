/*
 * Backs a list that shows either Area or School records and lets the user pick one row. Area mode
 * wins whenever dateList is non-null; the school list is used only while dateList is null. Each
 * row shows the record's name. Tapping a row reports its position to the AreaPopComeback callback,
 * and in area mode it also reports the area's id. A ViewHolder is cached in each row's tag, so
 * recycled rows skip the findViewById lookup.
 */
package com.gardebex.onlinedownload.personal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gardebex.networkdata.R;
import com.gardebex.onlinedownload.personal.view.AreaPopComeback;
import com.gardebex.personal.database.Area;
import com.gardebex.personal.database.School;

import java.util.ArrayList;
import java.util.List;

public class Main_PopRadioAdapter extends BaseAdapter {
	private List<Area> dateList;
	private List<School> dateList_school;
	private AreaPopComeback comeback;
	private LayoutInflater inflater;
	private Context mContext;
	private int selectedRadio = -1;
	
	/**
	 * Overload resolution picks this constructor for an ArrayList<School>. dateList stays null, so
	 * every method works on schools.
	 */
	public Main_PopRadioAdapter(Context context, ArrayList<School> datalist, AreaPopComeback comeback){
		this.mContext = context;
		this.dateList_school = datalist;
		this.comeback = comeback;
		
		inflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * Taking a List<Area> makes dateList non-null, so the adapter runs in area mode.
	 */
	public Main_PopRadioAdapter(Context context, List<Area> datalist, AreaPopComeback comeback){
		this.mContext = context;
		this.dateList = datalist;
		this.comeback = comeback;
		
		inflater = LayoutInflater.from(mContext);
	}
	

	public void setDateList_school(List<School> dateList_school) {
		this.dateList_school = dateList_school;
	}

	/**
	 * A non-null list switches every method to areas. Setting null falls back to dateList_school,
	 * which must then be non-null.
	 */
	public void setDateList(List<Area> dateList) {
		this.dateList = dateList;
	}

	@Override
	public int getCount() {
		// If both lists are null, this throws NullPointerException.
		return dateList == null?dateList_school.size() : dateList.size();
	}

	@Override
	public Object getItem(int position) {
		return dateList == null?dateList_school.get(position) : dateList.get(position);
	}
	
	//当前列表项的ID
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 将各参数与组件对应起来.
	 */
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		View view = convertView;
		ViewHolder viewHolder;
		
		if (view == null) {
			//将xml转为view,因为是针对列表的每条数据，所以要使用item布局
			view = inflater.inflate(R.layout.smartbar_list_item_area_radio, null);
			
			viewHolder = new ViewHolder(view);
			
			// The holder is kept in the row's tag so a recycled row can get it back. This relies
			// on every convertView having been built by this adapter.
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) view.getTag();
		}
		
		viewHolder.handleText(position);//对应字段的改变.
		
		// A new listener is set on each bind and captures the current position, so a recycled row
		// reports the item it now shows.
		viewHolder.handleRadio(view,position);

		return view;
	}

	
	
	
/**
 * This is an inner, non-static class because it reads the adapter's lists and its callback
 * directly.
 */
class ViewHolder {
	private TextView text;//中文区域的TextView(可能是学校，年级等）.
	
	public ViewHolder(View view){
		text = (TextView) view.findViewById(R.id.item_img);
	}
	
	//对应字段的改变.
	public void handleText(int position){
		//字段是啥就把字段相对应的函数显示在页面上.
		if(dateList==null){
			text.setText(dateList_school.get(position).getName());
		}else{
			text.setText(dateList.get(position).getName());
		}
	}

	public void handleRadio(View view,final int position){
		view.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The row index is reported in both modes, so the callback can fill in the chosen
				// text.
				comeback.setItemToText(position);
				
				// Only area rows also send their id, converted with Integer.valueOf; school rows
				// report only the position.
				if(dateList != null) {
					comeback.setQuNumberToPop(Integer.valueOf(dateList.get(position).getId()));
				}
				
			}
		});
	}
}


	/**
	 * Unchecks and clears the background of any row in the group whose radio tag is TRUE. It does
	 * nothing when selectedRadio is negative or the group is null or empty.
	 */
	private void setRadioDisChecked(ViewGroup showViews){
		if(selectedRadio < 0 || showViews == null || showViews.getChildCount()<1){
			return;
		}
		
		for(int i=0;i<showViews.getChildCount();i++){
			ViewGroup vew =(ViewGroup)showViews.getChildAt(i);
			RadioButton checedBtn =(RadioButton) vew.getChildAt(1);
			if(checedBtn.getTag() != null && (Boolean) checedBtn.getTag()){
				showViews.getChildAt(i).setBackgroundResource(R.color.no_color);
				checedBtn.setChecked(false);
			}
		}
	}
	
}
