/*
 * Builds one row of the dictation log from a single DictationInfo given at construction. The
 * constructor inflates the row layout into this view, looks up its child views and then fills them
 * from the info, so the info must be non-null before initWordLogItemView runs. A tap on the row
 * layout is passed to the listener together with the same DictationInfo object. The listener can
 * be set after construction, because the click handler reads the field only when a tap arrives.
 */
package com.gardebex.english.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardebex.dictation.R;
import com.gardebex.dictation.data.DictationInfo;

/**
 * ClassName：WordLogItemView
 * Describe： 听写日志的每个单词的布局
 */
public class WordLogItemView extends RelativeLayout{
	
	private Context                 mContext            = null;          //上下文
	private OnLogItemClickListener  mOnLogItemClickListener = null;      //单项的点击事件
	
	private DictationInfo  mUserDictationInfo           = null;          //用户的听写信息
	
	private RelativeLayout mLogItemLayout               = null;          //整个item的布局
	private TextView       mWordIndexTxt                = null;          //序号显示
	private TextView       mWordEnTxt                   = null;          //用户听写用户听写单词显示
	private TextView       mWordChTxt                   = null;          //用户听写单词中文释义显示
	private ImageView      mUserWriteImg                = null;          //用户写的单词图片
	private ImageView      mWriteResultImg              = null;          //用户写的结果 对 错 unknow
	
	/**
	 * The info reference is kept, not copied, so the listener later receives this exact object.
	 */
	public WordLogItemView(Context context, DictationInfo info) {
		super(context);
		mContext = context;
		mUserDictationInfo = info;
		
		initWordLogItemView();
	}
	
	/**
	 * 设置每个Item的点击事件
	 * @param onLogItemClickListener
	 */
	public void setOnLogItemClickListener(OnLogItemClickListener onLogItemClickListener){
		this.mOnLogItemClickListener = onLogItemClickListener;
	}
	
	/**
	 * 初始化听写结果每一项的视图
	 */
	private void initWordLogItemView(){
		// Because this view is passed as the root, the inflated children are attached to this
		// RelativeLayout and parentView is this view itself.
		View parentView = LayoutInflater.from(mContext).inflate(R.layout.view_log_word_item_layout, this);   //通过XML解析的方式解析的视图
		findAllView(parentView);                                                                             //获取所有的控件
		showContent();                                                                                       //给控件赋值
	}
	
	/**
	 * 获取所有的控件
	 * @param parentView
	 */
	private void findAllView(View parentView){
		mLogItemLayout     = (RelativeLayout)parentView.findViewById(R.id.logItemLayoutId);   //整个item的布局
		mWordIndexTxt      = (TextView)parentView.findViewById(R.id.logindexTxtId);           //序号显示
		mWordEnTxt         = (TextView)parentView.findViewById(R.id.wordEnTxtId);             //用户听写用户听写单词显示
		mWordChTxt         = (TextView)parentView.findViewById(R.id.wordChTxtId);             //用户听写单词中文释义显示
		mUserWriteImg      = (ImageView)parentView.findViewById(R.id.userWordImgId);          //用户写的单词图片
		mWriteResultImg    = (ImageView)parentView.findViewById(R.id.writeResultImgId);       //用户写的结果 对 错 unknow
		
		// With no listener set, the tap is consumed and nothing else happens.
		mLogItemLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mOnLogItemClickListener != null){
					mOnLogItemClickListener.onItemClick(mUserDictationInfo);
				}
			}
		});
	}
	
	/**
	 * 给控件赋值
	 */
	private void showContent(){
		// The stored index is zero-based, so it is shown plus one: index 0 displays 1 and index 9
		// displays 10.
		mWordIndexTxt.setText(new StringBuilder(String.valueOf(mUserDictationInfo.getmWordIndex() + 1)).toString());
		mWordEnTxt.setText(mUserDictationInfo.getmWordsEn());
		mWordChTxt.setText(mUserDictationInfo.getmWordsCh());
		// Without a handwriting bitmap, the image keeps whatever background the layout gives it.
		if(mUserDictationInfo.getmWriteBitmap() != null){
			Drawable drawable = new BitmapDrawable(mUserDictationInfo.getmWriteBitmap());
			mUserWriteImg.setBackgroundDrawable(drawable);
		}
		//设置对错
		setWriteResult(mUserDictationInfo.getmWriteResult());
	}
	
	/**
	 * 根据状态:对   错   unknow
	 * @param result 0 unknow, 1 对, 2 错
	 */
	private void setWriteResult(int result){
		// Values other than 0, 1 and 2 match no case, so the result image keeps its layout
		// background.
		switch (result) {
		case 0:
			mWriteResultImg.setBackgroundResource(R.drawable.log_unknown);
			break;
		case 1:
			mWriteResultImg.setBackgroundResource(R.drawable.log_right);
			break;
		case 2:
			mWriteResultImg.setBackgroundResource(R.drawable.log_wrong);
			break;
		}
	}
	
	/**
	 * 日志的每一项的点击处理事件
	 */
	public interface OnLogItemClickListener{
		/**
		 * Implemented by the owner of the log rows; it receives the tapped row's own
		 * DictationInfo.
		 */
		public void onItemClick(DictationInfo logWordInfo);   //触发点击返回处理事件
	}
}
