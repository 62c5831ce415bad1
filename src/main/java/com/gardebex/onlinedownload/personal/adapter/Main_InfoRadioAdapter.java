/*
 * Backs a list of plain strings in which each row shows its text next to a radio button. The
 * button is checked only on the row whose text matches the string passed to setSelectPos. That
 * call must come before the list draws its rows, because getView reads selectPos on every bind.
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

import java.util.List;

public class Main_InfoRadioAdapter extends BaseAdapter {
	private List<String> dateList;
	private AreaPopComeback comeback;
	private LayoutInflater inflater;
	private Context mContext;
	private int selectedRadio = -1;
	
	public Main_InfoRadioAdapter(Context context, List<String> datalist, AreaPopComeback comeback){
		this.mContext = context;
		this.dateList = datalist;
		this.comeback = comeback;
		
		inflater = LayoutInflater.from(mContext);
	}

	/**
	 * Holds the index into dateList of the checked row; -1 means no row is checked, which is also
	 * what indexOf returns when the text is absent.
	 */
	int selectPos = -1;
	/**
	 * 设置当前选择的那个
	 * @param selectText
	 */
	public void setSelectPos(String selectText){
		// Blank or whitespace-only text leaves the previous selection in place. The text is
		// trimmed before the lookup, so " Maths " matches "Maths".
		if(!selectText.trim().equals("")){
			selectPos = dateList.indexOf(selectText.trim());
		}
	}
	
	@Override
	public int getCount() {
		return dateList.size();
	}

	@Override
	public Object getItem(int position) {
		return dateList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		View view = convertView;
		
		if (view == null) {
			view = inflater.inflate(R.layout.smartbar_list_item_area_radio, null);
		}
		// This stores the row position as the tag, replacing any tag a recycled view carried.
		view.setTag(position);
		view.setBackgroundResource(R.color.no_color);
		
		TextView imgView = (TextView) view.findViewById(R.id.item_img);
		
		imgView.setText(dateList.get(position));
		// The radio button is found by position, so the item layout must keep it as the second
		// child (index 1) of the row's root group.
		RadioButton radioBtn = (RadioButton) ((ViewGroup) view).getChildAt(1);
		radioBtn.setChecked(position == selectPos);
		// The Boolean tag records whether this row is checked; setRadioDisChecked reads it to find
		// the checked row.
		radioBtn.setTag(position == selectPos);

		return view;
	}

	/**
	 * Walks the rows of the given group and, for each row whose radio tag is TRUE, unchecks it and
	 * clears its background. It returns early when selectedRadio is negative or the group is null
	 * or empty.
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
