/*
 * Feeds an Android list view from a flat list of TreeNode rows, one row per position. getView
 * inflates content_item only when no recycled view is given and caches its child views in a
 * ViewHolder. It then styles the row from the node: level-0 nodes that aren't root menus become
 * bold orange headers. All other nodes get grey text, a no-content label when needed, the
 * highlight background at mReverseIndex, and a score badge from setScore. Both branches set the
 * same set of properties, since views are recycled. A touch on the title hands that TextView to
 * the DictationMenuListener when its text is wider than the view.
 */
package com.gardebex.english.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardebex.dictation.R;
import com.gardebex.syncommon.jni.MenuContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class TreeListAdapter extends BaseAdapter {
	/**
	 * Position drawn with the highlighted background; -1 or any out-of-range value highlights
	 * nothing. Set by the constructor or by notifyDataSetChanged(int).
	 */
	private int mReverseIndex = -1;
	private LayoutInflater mLayoutInflater = null;
	/**
	 * Holder of the row being bound. getView sets it before setScore reads it, so setScore only
	 * works inside getView.
	 */
	private ViewHolder mViewHolder = null;
	public static interface DictationMenuListener {
		public void setTextView(TextView epmView);
	}
	/**
	 * Receives title views whose text does not fit; null disables that callback.
	 */
	private DictationMenuListener mDictationMenuListener = null;
	// 用于存放树型节点数据
	private List<TreeNode> mTreeNodes = new ArrayList<TreeNode>();

	private HashMap<Integer, View> mHashMap = new HashMap<Integer, View>();

	public TreeListAdapter(Context context, List<TreeNode> listTreeNode, DictationMenuListener dictationMenuListener, int reverseIndex) {

		// The list reference is kept as given, so later changes to it show after
		// notifyDataSetChanged.
		this.mTreeNodes = listTreeNode;
		this.mDictationMenuListener = dictationMenuListener;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mReverseIndex = reverseIndex;
	}

	// 设置适配器的List数组
	public void setTreeNodes(ArrayList<TreeNode> treeNodes) {
		this.mTreeNodes = treeNodes;
	}

	// 获取当前节点的个数
	@Override
	public int getCount() {
		return (mTreeNodes == null) ? 0 : mTreeNodes.size();
	}

	// 获取当前位置下对应项的数据
	@Override
	public Object getItem(int position) {
		return (mTreeNodes == null) ? null : mTreeNodes.get(position);
	}

	// 获取当前位置下对应项的编号(id)
	@Override
	public long getItemId(int position) {
		return (mTreeNodes == null) ? 0 : position;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Moves the highlight and redraws in one call.
	 */
	public void notifyDataSetChanged(int reverseIndex) {
		this.mReverseIndex = reverseIndex;
		super.notifyDataSetChanged();
	}

	/*
	 * 获取每行Item显示的视图 @see android.widget.Adapter#getView(int,
	 * android.view.View, android.view.ViewGroup)
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		// No list means no rows; getCount already reports 0 in that case.
		if (mTreeNodes == null) {
			return null;
		}

		// 当前行显示的View
		final View currentView;
		// 这个引用是为了访问列表中的每个对象
		TreeNode treeNode;
		// 从Adapter中得到需要显示的数据
		treeNode = mTreeNodes.get(position);
		if (convertView == null) {
			//这个是为了提高iView的加载效率。只有用convertView存放加载好的View后，方便以后改变数据不用再加载布局，速度快
			// 给引用View赋值，其实就相当于findViewById
			mViewHolder = new ViewHolder();
			// 为显示Item的View
			currentView = mLayoutInflater.inflate(R.layout.content_item, null);
			mViewHolder.mTreeLayout = (RelativeLayout) currentView.findViewById(R.id.treeLayoutId);
			mViewHolder.mTreeLayout.setClickable(false);
			mViewHolder.mTreeItemLayout = (RelativeLayout) currentView.findViewById(R.id.treeItemLayoutId);
			// General sub-title
			mViewHolder.mTreeItemTxt = (TextView) currentView.findViewById(R.id.treeItemTxtId);
			// General sub-title logo
			mViewHolder.mDataFlagTxt = (TextView) currentView.findViewById(R.id.dataFlagTxtId);

			mViewHolder.mScoreImg = (ImageView) currentView.findViewById(R.id.scoreImgId);
			// The touch listener is attached only at inflation and captures that view's own title
			// TextView, so it stays correct when the view is recycled for other positions.
			final TextView unitTitle = mViewHolder.mTreeItemTxt;

			mViewHolder.mTreeItemTxt.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					Paint p = unitTitle.getPaint();
					// Compares the full measured text width with the view width, so 300 px of text
					// in a 200 px view triggers the callback. Returning false lets the touch
					// continue to normal handling.
					int width = (int)p.measureText( unitTitle.getText().toString());
					if(mDictationMenuListener != null){
						
						if(width > unitTitle.getWidth()){
							mDictationMenuListener.setTextView(unitTitle);
						}
					}
					return false;
				}
			});
			mHashMap.put(position, currentView);
			currentView.setTag(mViewHolder);
		} else {
			currentView = convertView;
			mViewHolder = (ViewHolder) currentView.getTag();
		}

		MenuContent menuContent = treeNode.getMenuContent();

		boolean isRootMenu = false;
		if (menuContent != null) {
			// Root-menu nodes at level 0 get the ordinary row style rather than the header style.
			if (SynMenuAttr.IsRootMenuAttr(menuContent.getAttribute())) {
				// 根目录处理
				isRootMenu = true;

			}
		}

		if (treeNode.getLevel() == 0 && !isRootMenu) {// 一级菜单，卷类型处理
			
			mViewHolder.mTreeLayout.setBackgroundResource(0);
			mViewHolder.mTreeItemLayout.setBackgroundResource(0);

			mViewHolder.mTreeItemTxt.setTextColor(0xffdd5501);
			mViewHolder.mTreeItemTxt.setText(treeNode.getTitle());
			mViewHolder.mDataFlagTxt.setText("");
			TextPaint tp = mViewHolder.mTreeItemTxt.getPaint();
			// Fake bold is set here and cleared in the other branch, because the paint belongs to
			// a reused view.
			tp.setFakeBoldText(true);
		} else {// 二级及其二级以下菜单处理
			mViewHolder.mTreeLayout.setBackgroundResource(0);
			mViewHolder.mTreeItemTxt.setTextColor(0xff4a4a4a);
			mViewHolder.mTreeItemTxt.setText(treeNode.getTitle());

			if (treeNode.ismHasContent()) {
				mViewHolder.mDataFlagTxt.setText("");
			} else {
				// Marker text shown for nodes flagged as having no content.
				mViewHolder.mDataFlagTxt.setText("\uff08\u65e0\u542c\u5199\u5185\u5bb9\uff09");
			}
			TextPaint tp = mViewHolder.mTreeItemTxt.getPaint();
			tp.setFakeBoldText(false);

			// The highlight applies only to non-header rows.
			if (mReverseIndex >= 0 && mReverseIndex < mTreeNodes.size()) {
				if(position == mReverseIndex){
					mViewHolder.mTreeItemLayout.setBackgroundResource(R.drawable.tree_list_content_background);
				}else{
					mViewHolder.mTreeItemLayout.setBackgroundResource(R.drawable.listview_bg);
				}
			}else{
				mViewHolder.mTreeItemLayout.setBackgroundResource(R.drawable.listview_bg);
			}
		}

		setScore(treeNode);
		return currentView;
	}

	/**
	 * A score above 90 shows the perfect badge, 71 to 90 good, and 70 or below the encouragement
	 * badge, so 91 is perfect and 90 is good. Undictated rows get a transparent background, so a
	 * recycled badge disappears.
	 */
	private void setScore(TreeNode treeNode) {
		if(treeNode.isDictationed()){
			int score = treeNode.getDictationScore();
			if(score > 90){
				mViewHolder.mScoreImg.setBackgroundResource(R.drawable.score_perfect);
				
			}else if(score > 70){
				mViewHolder.mScoreImg.setBackgroundResource(R.drawable.score_good);
				
			}else{
				mViewHolder.mScoreImg.setBackgroundResource(R.drawable.score_comeon);
				
			}
		}
		else{
			mViewHolder.mScoreImg.setBackgroundColor(0);
		}
	}

	public int getReverseIndex() {
		return mReverseIndex;
	}

	// 这个类是为了程序的运行速度更加快为好，这样省去了每次都要findViewById的时间
	// ，这个东西就像一个Map，里面存放着Item中每个View的实例
	public class ViewHolder {
		RelativeLayout mTreeLayout = null;
		RelativeLayout mTreeItemLayout = null;
		TextView mTreeItemTxt = null;
		TextView mDataFlagTxt = null;
		ImageView mScoreImg = null;
	}
}
