/*
 * Shows a dropdown popup with three grids, for grade, press and subject. Each grid's adapter is
 * filled from the cached list of a singleton request handler. Item clicks are forwarded to
 * listeners supplied from outside. The setXSelected methods store the choice in the handler and
 * highlight it, and the refresh methods reload a list and reapply the last stored choice. Showing
 * the popup dims the host activity over 500 ms, and dismissing it restores the brightness.
 */
package com.gardebex.window;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.gardebex.adapter.BaseGradeAdapter;
import com.gardebex.adapter.BasePressAdapter;
import com.gardebex.adapter.BaseSiftSubjectAdapter;
import com.gardebex.handler.GradeReqHandler;
import com.gardebex.handler.PressReqHandler;
import com.gardebex.handler.SubjectReqHandler;
import com.gardebex.networkdata.R;
import com.gardebex.pojo.GradeInfo;
import com.gardebex.pojo.SiftInfo;
import com.gardebex.pojo.SiftSubjectInfo;

import java.util.ArrayList;
import java.util.List;

public class FilterWindow {
	protected PopupWindow mWindow;
	protected Context mContext;
	protected View mParentView;
	private GridView mGradeView,mPressView,mSubjectView;
	private BaseGradeAdapter mGradeAdapter;
	private BasePressAdapter mPressAdapter;
	private BaseSiftSubjectAdapter mSubjectAdapter;
	private AdapterView.OnItemClickListener mGradeClick,mPressClick,mSubjectClick;
	
	public FilterWindow(Context context) {
		mContext=context;
		mParentView=View.inflate(context, R.layout.networkdata_filter_layout, null);
		mWindow= new PopupWindow(mParentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// With outside touch, a background drawable and focus, a tap outside the popup or the back
		// key dismisses it.
		mWindow.setOutsideTouchable(true);
		mWindow.setBackgroundDrawable(new BitmapDrawable());
		mWindow.setFocusable(true);
		mWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		
		mGradeView=(GridView)mParentView.findViewById(R.id.grade);
		mPressView=(GridView)mParentView.findViewById(R.id.press);
		mSubjectView=(GridView)mParentView.findViewById(R.id.subject);
		
		mGradeAdapter=new BaseGradeAdapter(context);
		mPressAdapter=new BasePressAdapter(context);
		mSubjectAdapter=new BaseSiftSubjectAdapter(context);
		mGradeView.setAdapter(mGradeAdapter);
		mPressView.setAdapter(mPressAdapter);
		mSubjectView.setAdapter(mSubjectAdapter);
		
		// The grid listeners read mGradeClick and the other click fields when a click happens, so
		// the external listeners can be set after construction.
		setItemClickListener();
		setOnDismissListener();
	}
	
	/**
	 * 年级、网站、学科点击事件
	 * @param grade
	 * @param press
	 * @param subject
	 */
	public void setOnGradeAndPressClickListenr(AdapterView.OnItemClickListener grade,AdapterView.OnItemClickListener press,AdapterView.OnItemClickListener subject){
		mGradeClick=grade;
		mPressClick=press;
		mSubjectClick=subject;
	}
	
	void setOnDismissListener(){
		mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// Reverses the dimming that show applies.
				makeBackground(0.5f, 1.0f);
			}
		});
	}
	/**
	 * 点击事件设置
	 */
	void setItemClickListener(){
		mGradeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks that come before a listener is set are ignored.
				if (mGradeClick != null) {
					mGradeClick.onItemClick(parent, view, position, id);
				}
			}
		});
		
		mPressView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mPressClick != null) {
					mPressClick.onItemClick(parent, view, position, id);
				}
			}
		});
		
		mSubjectView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mSubjectClick != null) {
					mSubjectClick.onItemClick(parent, view, position, id);
				}
			}
		});
	}
	/**
	 * 钻网学科数据更新
	 */
	public void refreshSubject(){
		// The subject row is hidden for a null or empty list, and also for a list with exactly one
		// entry, though that entry is still loaded and selected.
		List<SiftSubjectInfo> list=SubjectReqHandler.getInstance().getSubject();
		if(list!=null&&!list.isEmpty()){
			mSubjectAdapter.setList(list);
			SiftSubjectInfo info=SubjectReqHandler.getInstance().getLastSubjectInfo();
			if(info!=null){
				mSubjectAdapter.setSelectItem(info.getId());
			}
			
			((View)mSubjectView.getParent()).setVisibility(View.VISIBLE);
			
			if (list.size()==1) {
				((View)mSubjectView.getParent()).setVisibility(View.GONE);
			}
		}else{
			mSubjectAdapter.setList(new ArrayList<SiftSubjectInfo>());
			((View)mSubjectView.getParent()).setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * 钻网年级数据刷新
	 */
	public void refreshGrade(){
		// A null grade list becomes an empty adapter list; an empty list is passed through as it
		// is.
		if(GradeReqHandler.getInstance().getGrade()!=null){
			mGradeAdapter.setList(GradeReqHandler.getInstance().getGrade());
			GradeInfo info=GradeReqHandler.getInstance().getLastGradeInfo();
			if(info!=null){
				mGradeAdapter.setSelectItem(info.getId());
			}
		}else{
			mGradeAdapter.setList(new ArrayList<GradeInfo>());
			System.out.println("=========mGradeAdapter==========");
		}
	}
	/**
	 * 设置【钻网学科】已选中项
	 * @param info
	 */
	public void setSubjectSelected(SiftSubjectInfo info){
		// info must not be null, because its id is read right away.
		SubjectReqHandler.getInstance().setLastSubjectInfo(info);
		mSubjectAdapter.setSelectItem(info.getId());
	}
	/**
	 * 设置年级已选择项
	 * @param info
	 */
    public void setGradeSelected(GradeInfo info){
    	GradeReqHandler.getInstance().setLastGradeInfo(info);
    	mGradeAdapter.setSelectItem(info.getId());
	}
    
    /**
     * 设置钻取网站点击选项
     * @param info
     */
    public void setPressSelected(SiftInfo info){
    	// The choice is stored in the handler first, so refreshPress can apply it again later.
    	PressReqHandler.getInstance().setLastSiftInfo(info);
    	mPressAdapter.setSelectItem(info.getId());
    }
    /**
     * 钻网网站数据刷新
     */
    public void refreshPress(){
    	if(PressReqHandler.getInstance().getPress()!=null){
			mPressAdapter.setList(PressReqHandler.getInstance().getPress());
			SiftInfo info=PressReqHandler.getInstance().getLastSiftInfo();
			if(info!=null){
				mPressAdapter.setSelectItem(info.getId());
			}
		}else{
			mPressAdapter.setList(new ArrayList<SiftInfo>());
			System.out.println("=========PressReqHandler==========");
		}
    }
	public void show(View v){
		mWindow.showAsDropDown(v);
		// Dimming starts together with the popup; onDismiss runs the reverse animation.
		makeBackground(1.0F, 0.5F);
	}
	
	
	@SuppressLint("NewApi")
	void makeBackground(float startF,float endF){
		// Dimming needs an Activity window; with any other context, this does nothing.
		if (mContext instanceof Activity) {
			final Window window=((Activity)mContext).getWindow();
			ValueAnimator valueAnimator=ValueAnimator.ofFloat(startF, endF);
			valueAnimator.setDuration(500);
			valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					WindowManager.LayoutParams lp = window.getAttributes();
					// Each frame sets the window alpha to the animated value; at 250 ms into show,
					// it is 0.75.
					lp.alpha = (Float)animation.getAnimatedValue(); // 0.0-1.0
					window.setAttributes(lp);
				}
			});
			valueAnimator.start();
		}
	}
	
	public void dismiss(){
		// Dismissing fires the listener from setOnDismissListener, which restores the window
		// alpha.
		mWindow.dismiss();
	}
}
