/*
 * Feeds a list view with comment rows: the caller hands in a list of comment entries, and each row
 * shows one entry's score on a rating bar plus its user name, time and text. Rows reuse recycled
 * views and keep the looked-up child widgets in a holder attached as the view's tag, so each
 * inflated row looks its widgets up once. The list must be set before the view asks for a count or
 * a row.
 */
package com.vallenix.comment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.vallenix.comment.pojo.CMCommentContent;
import com.gardebex.networkdata.R;

import java.util.List;

/**
 * 显示评论列表的适配器:BaseAdapter
 */

public class CommentAdapter extends BaseAdapter {
	/** 自定义item的数据结构列表 */
	private List<CMCommentContent> list_CMCommentContent;
	/** 自定义item的容器 */
	public static class ViewHolder {
		RatingBar cm_ratingBarUser;
		TextView textViewUser;
		TextView textViewTime;
		TextView textViewContent;
	}

	private LayoutInflater mLayoutInflater;

	public CommentAdapter(Context context) {

		mLayoutInflater = LayoutInflater.from(context);
	}

	public void setCommentList(List<CMCommentContent> list_CMCommentContent) {

		// The list reference is stored as given, and the adapter does not call
		// notifyDataSetChanged itself, so the caller decides when the view redraws.
		this.list_CMCommentContent = list_CMCommentContent;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 第一步，对ViewHolder和convertView进行初始化
		ViewHolder holder = null;
		// A null convertView means no recycled row is available, so a new row is inflated and its
		// holder built; otherwise the holder stored by setTag is read back.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.comment_item_comment_data, null);
			holder.cm_ratingBarUser = (RatingBar) convertView
					.findViewById(R.id.cm_ratingBarUser);
			holder.textViewUser = (TextView) convertView
					.findViewById(R.id.cm_textViewUser);
			holder.textViewTime = (TextView) convertView
					.findViewById(R.id.cm_textViewTime);
			holder.textViewContent = (TextView) convertView
					.findViewById(R.id.cm_textViewContent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 第二步，对传入的数据进行渲染。
		// 此数据由getView()的第一个参数position指定
		CMCommentContent mTreeChapterInfo = list_CMCommentContent.get(position);
		// A null entry leaves the row's widgets untouched, so a recycled row keeps showing the
		// values of whatever entry it held before.
		if (mTreeChapterInfo != null) {
			holder.cm_ratingBarUser.setRating(mTreeChapterInfo.getUserScore());
			holder.textViewUser.setText(mTreeChapterInfo.getUserName());
			holder.textViewTime.setText(mTreeChapterInfo.getCommentTime());
			holder.textViewContent.setText(mTreeChapterInfo.getCommentText());
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return list_CMCommentContent.size();
	}

	@Override
	public Object getItem(int position) {
		return list_CMCommentContent.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an id names a slot in the list rather than a particular
		// comment.
		return position;
	}
}
