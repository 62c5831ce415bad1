/*
 * Shows items as selectable titles, styling only ChapterInfo entries. The selection is kept as a
 * chapter id, not a row position. Releasing a touch on a row selects its id, redraws the list and
 * reports the row's position and id to the click listener.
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

public class SeniorWhatEverAdapter extends BaseAdapter{
	private Context mContext;
	private List<?> mListData;
	
	/**
	 * Holds the selected chapter's id, compared with getId in handleSelected; it starts at 0.
	 */
	private int mSelectedItem=0;
	private AdapterView.OnItemClickListener mOnItemClickListener;
	public List<?> getmListData() {
		return mListData;
	}

	public void setmListData(List<?> mListData) {
		this.mListData = mListData;
		notifyDataSetChanged();
	}

	public SeniorWhatEverAdapter(Context context ){
		this.mContext=context;
		mListData=new ArrayList<Object>();
	}
	
	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		if(convertView==null){
			convertView=View.inflate(mContext, R.layout.networkdata_senior_info_item, null);
			viewHolder=new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		final View view=convertView;
		final Object info=getItem(position);
		viewHolder.handleEvent(view,info,position);
		// Passes the selected id, which handleSelected receives under the name position.
		viewHolder.handleSelected(info,getSelectedItem());
		viewHolder.handleText(info);
		return convertView;
	}

	/**
	 * Behaves the same as setmListData apart from the parameter type.
	 */
	public void setListData(List<Object> mListData) {
		this.mListData = mListData;
		notifyDataSetChanged();
	}
	
	public int getSelectedItem() {
		return mSelectedItem;
	}

	public void setSelectedItem(int mSelectedItem) {
		this.mSelectedItem = mSelectedItem;
		notifyDataSetChanged();
	}


	class ViewHolder {
		private TextView mTitle;
		private HorizontalScrollView mHorizontalScrollView;
		public ViewHolder(View view) {
			mTitle=(TextView)view.findViewById(R.id.title);
			mHorizontalScrollView=(HorizontalScrollView)view.findViewById(R.id.title_root);
		}
		public void handleText(Object info) {
			if(info instanceof ChapterInfo){
				mTitle.setText(((ChapterInfo)info).getTitle());
            }
		}

		/**
		 * Highlights the row whose id equals the selected id; for example, with 5 selected, only
		 * the item with id 5 is highlighted. The colour 0xffffff has zero alpha, so other rows get
		 * a transparent background.
		 */
		public void handleSelected(Object info,int position) {
			if(info instanceof ChapterInfo){
				if(((ChapterInfo)info).getId()==position){
					mHorizontalScrollView.setBackgroundResource(R.drawable.networkdata_senior_chapter_selected);
					mTitle.setTextColor(0xffffffff);
				}else{
					mHorizontalScrollView.setBackgroundColor(0xffffff);
					mTitle.setTextColor(0xff363637);
				}
			}
		}
		/**
		 * The listener is re-attached on every bind so it captures this row's item and position.
		 * On ACTION_UP it casts the item to ChapterInfo without a check and calls the click
		 * listener with a null parent. It returns false so the scroll view still handles the touch
		 * itself.
		 */
		public void handleEvent(final View view,final Object info,final int position){
			mHorizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
				      if(event.getAction()==MotionEvent.ACTION_UP){
				    	  setSelectedItem(((ChapterInfo)info).getId());
	                       if(mOnItemClickListener!=null){
	                    	   mOnItemClickListener.onItemClick(null, view, position,((ChapterInfo)info).getId());
	                       }
				      }
					return false;
				}
			});
		}
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener l){
		mOnItemClickListener=l;
	}
}
