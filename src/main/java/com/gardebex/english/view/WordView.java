/*
 * Shows one selectable word, with its English and Chinese text and a check box, for choosing
 * words. Only the constructor that takes a DictationInfo inflates the layout and wires the
 * controls. The other three constructors only store the context and leave the view without
 * children. A tap on the row flips the check box. Every check change, whether from a tap on the
 * box or on the row, reports the new state and the word's index to the listener.
 */
package com.gardebex.english.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardebex.dictation.R;
import com.gardebex.dictation.data.DictationInfo;

/**
 * ClassName：WordView
 * Describe：听写单词项控件
 */
public class WordView extends RelativeLayout{
	private Context                      mContext              = null;                  //上下文
	private DictationInfo                mDictationInfo        = null;                  //单词内容与选中的状态
	private OnCheckedListener            mOnCheckedListener    = null;                  //选中的状态的回调接口
	
	private RelativeLayout               mSelectWordsItemLayout= null;                  //选中单词布局
	private TextView                     mEnTxt                = null;                  //英文显示
	private TextView                     mChTxt                = null;                  //中文显示
	private CheckBox                     mSelectCheckBox       = null;                  //选中控件
	
	/**
	 * showContent reads the info directly, so this constructor needs a non-null info.
	 */
	public WordView(Context context, DictationInfo info) {
		super(context);
		mContext = context;
		if(info != null){
			mDictationInfo = info;
		}
		initWordView();
	}
	
	public WordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	public WordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	public WordView(Context context) {
		super(context);
		mContext = context;
	}
	
	 /** 
     * 设置选择项的状态  
     */  
	public  void setOnCheckedListener(OnCheckedListener listener){
		mOnCheckedListener = listener;
	}
	
	/**
	 * 初始化单词项
	 */
	private void initWordView(){
		findViews();
		// The check box is set from the info here, during construction and before any listener can
		// be attached, so this initial state is not reported through onChecked.
		showContent(mDictationInfo);
	}
	
	  
    /** 
     * 加载所有控件 
     */  
	private void findViews(){
		//获取该视图
		View parentView = LayoutInflater.from(mContext).inflate(R.layout.view_word_layout, this);   //通过XML解析的方式解析的视图
		mSelectWordsItemLayout    = (RelativeLayout)parentView.findViewById(R.id.checkLayoutId);    //选中布局
		mEnTxt                    = (TextView)parentView.findViewById(R.id.wordEnTxtId);            //英文显示
		mChTxt                    = (TextView)parentView.findViewById(R.id.wordChTxtId);            //中文显示
		mSelectCheckBox           = (CheckBox)parentView.findViewById(R.id.wordSelectCheckBoxId);   //复选框选中
		
		mSelectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){   //复选框选中与未选中状态
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(mOnCheckedListener != null){
					// The reported position comes from the info's word index, not from where this
					// view sits in its parent.
					mOnCheckedListener.onChecked(isChecked, mDictationInfo.getmWordIndex());          //回调选中的属性
				}
			}
		});
		
		mSelectWordsItemLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The toggle goes through setChecked, so the change listener above fires just as
				// it does for a direct tap on the box.
				if(mSelectCheckBox != null){
					if(mSelectCheckBox.isChecked()){
						mSelectCheckBox.setChecked(false);
					}else{
						mSelectCheckBox.setChecked(true);
					}
				}
			}
		});
	}
	
	/**
	 * 展现所有的内容
	 * @param info
	 */
	private void showContent(DictationInfo info){
		mChTxt.setText(info.getmWordsCh());
		mEnTxt.setText(info.getmWordsEn());
		mSelectCheckBox.setChecked(info.ismChecked());
	}
	
	/**
	 * 用户的选择的回调函数 
	 */
	public interface OnCheckedListener{
		//参数1  :选中的状态  参数2：选中单词在单词列表中的位置
		public void onChecked(boolean isChecked, int position);
	}
}
