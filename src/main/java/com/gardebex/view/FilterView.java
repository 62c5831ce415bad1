/*
 * Shows three grids of filter choices (grade, publisher, subject), fills each from the list held
 * by its request handler singleton, and sizes their containers from the item counts. The refresh
 * methods copy each handler's current list and last chosen entry into the matching adapter and set
 * that container's layout height. setHeight then adds those heights into the height of the whole
 * view, so it should run after the refresh calls. Item clicks look up the tapped entry in the same
 * handler list and pass it to the listeners given to setOnGradeAndPressClickListenr. The
 * setXSelected methods write a choice to the handler and the adapter together, keeping both in
 * step.
 */
package com.gardebex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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
import com.gardebex.utils.DA;

import java.util.ArrayList;
import java.util.List;

public class FilterView extends LinearLayout {

	public interface onSizeChangeListenter {
		public void onSizeChanged(int width,int height);
	}

	private onSizeChangeListenter mSizeChangeListenter ;

	public void setSizeChangeListenter(onSizeChangeListenter s) {
		this.mSizeChangeListenter = s ;
	}

	/**
	 * Root returned by inflating the filter layout with this view as root, so it is this view
	 * itself; its layout params hold the height that setHeight sets.
	 */
	protected View mParentView;

	private GridView mGradeView;// 年级
	private GridView mPressView;// 出版社
	private GridView mSubjectView;// 科目
	/**
	 * Containers whose layout param heights the refresh methods set and setHeight sums; their
	 * visibility decides which heights setHeight takes off again.
	 */
	View gradeParent ;
	View pressParent ;
	View subjectParent ;

	private BaseGradeAdapter mGradeAdapter;
	private BasePressAdapter mPressAdapter;
	private BaseSiftSubjectAdapter mSubjectAdapter;

	/**
	 * Sets clickable and enabled together on every grid, so one flag turns all three on or off.
	 */
	public void setGridClickable(boolean clickable) {
		this.mGradeView.setClickable(clickable);
		this.mGradeView.setEnabled(clickable);
		this.mPressView.setClickable(clickable);
		this.mPressView.setEnabled(clickable);
		this.mSubjectView.setClickable(clickable);
		this.mSubjectView.setEnabled(clickable);
	}

	/**
	 * Called by every constructor; the adapters start empty until a refresh method loads a handler
	 * list, and the click listeners are attached last, once the grids have been found.
	 */
	private void init(Context context){
	    mContext = context;
		mParentView = inflate(context, R.layout.networkdata_filter_layout, this);
		mGradeView = (GridView) mParentView.findViewById(R.id.grade);
		mPressView = (GridView) mParentView.findViewById(R.id.press);
		mSubjectView = (GridView) mParentView.findViewById(R.id.subject) ;
		
		gradeParent = mParentView.findViewById(R.id.relativeLayout1) ;
		pressParent = mParentView.findViewById(R.id.relativeLayout2) ;
		subjectParent = mParentView.findViewById(R.id.relativeLayout3) ;

		mGradeAdapter = new BaseGradeAdapter(context);
		mPressAdapter = new BasePressAdapter(context);
		mSubjectAdapter = new BaseSiftSubjectAdapter(context);
		mGradeView.setAdapter(mGradeAdapter);
		mPressView.setAdapter(mPressAdapter);
		mSubjectView.setAdapter(mSubjectAdapter);
		setItemClickListener() ;
	}
	
	void setItemClickListener(){
		
		mGradeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes the handler's list directly, which matches what is shown
				// because refreshGrade gives the adapter that same list.
				GradeInfo info = GradeReqHandler.getInstance().getGrade().get(position);
				// A tap on the entry already selected is ignored; the listener and the analytics
				// event fire only for a different id, and only when a listener is set. Selection
				// is not changed here; setGradeSelected does that.
				if (info.getId() != mGradeAdapter.getSelectItem()) {// 选中的新id不等于老ID的时候 才掉用点击事件
					if(mGradeClick != null){
						mGradeClick.onItemClick(parent, view, position, id) ;
						DA.DAClick(mContext, "资料下载 筛选年级 ", "DownLoadActivity", "选中的年级 ： " + info.getTitle(), "");
					}
				}
			}
		});
		
		mPressView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same rule as the grade grid, using the publisher handler's list and the
				// publisher adapter's selected id.
				SiftInfo info = PressReqHandler.getInstance().getPress().get(position);
				if(info.getId() != mPressAdapter.getSelectItem()){// 选中的新id不等于老ID的时候 才掉用点击事件
					if(mPressClick != null){
						mPressClick.onItemClick(parent, view, position, id) ;
						DA.DAClick(mContext, "资料下载 筛选出版社 ", "DownLoadActivity", "选中的出版社 ： " + info.getTitle(), "");
					}
				}
			}
		});

		mSubjectView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Same rule again for subjects.
				SiftSubjectInfo info = SubjectReqHandler.getInstance().getSubject().get(position);
				if(info.getId() != mSubjectAdapter.getSelectItem()){// 选中的新id不等于老ID的时候 才掉用点击事件
					if(mSubjectClick != null){
						mSubjectClick.onItemClick(parent, view, position, id) ;
						DA.DAClick(mContext, "资料下载 筛选科目 ", "DownLoadActivity", "选中的科目 ： " + info.getTitle(), "");
					}
				}
			}
		});
	}
	
	/**
	 * Empties all three grids without touching the handler lists or stored selections, so a later
	 * refresh fills them again.
	 */
	public void clear(){
		mSubjectAdapter.setList(new ArrayList<SiftSubjectInfo>());
		mPressAdapter.setList(new ArrayList<SiftInfo>());
		mGradeAdapter.setList(new ArrayList<GradeInfo>());
	}
	
	/**
	 * With no subjects the subject row and its image are hidden; with exactly one they are shown
	 * and then hidden again, so the row shows only for two or more subjects.
	 */
	public void refreshSubject(){
		List<SiftSubjectInfo> subject = SubjectReqHandler.getInstance().getSubject();
		if(subject != null && !subject.isEmpty()){
			
			mSubjectAdapter.setList(subject);
			// Reselects the last chosen subject by id; if none is stored, setSelectItem is not
			// called.
			SiftSubjectInfo info = SubjectReqHandler.getInstance().getLastSubjectInfo();
			if(info != null)
				mSubjectAdapter.setSelectItem(info.getId());
			
			((View)mSubjectView.getParent()).setVisibility(View.VISIBLE);
			mParentView.findViewById(R.id.imageView1).setVisibility(View.VISIBLE);
			
			if(subject.size() == 1){
				((View)mSubjectView.getParent()).setVisibility(View.GONE);
				mParentView.findViewById(R.id.imageView1).setVisibility(View.GONE);
			}
			
			LinearLayout.LayoutParams mSubjectLayoutParams = (LinearLayout.LayoutParams) subjectParent.getLayoutParams();
			// Ten subjects per row at 48 per row; adding 9 before the integer division rounds up,
			// so 13 subjects give (13+9)/10 = 2 rows, height 96.
			int i =  (int) Math.ceil((SubjectReqHandler.getInstance().getSubject().size()+9)/10) * 48;	
			mSubjectLayoutParams.height = i;
		}else{
			mSubjectAdapter.setList(new ArrayList<SiftSubjectInfo>());
			((View)mSubjectView.getParent()).setVisibility(View.GONE);
			mParentView.findViewById(R.id.imageView1).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Unlike the other two, a null grade list only empties the grid and never hides the grade row.
	 */
	public void refreshGrade(){
		if(GradeReqHandler.getInstance().getGrade() != null ){
			mGradeAdapter.setList(GradeReqHandler.getInstance().getGrade());
			GradeInfo info = GradeReqHandler.getInstance().getLastGradeInfo();
			if(info != null)
				mGradeAdapter.setSelectItem(info.getId());
			LinearLayout.LayoutParams mGradeLayoutParams = (LinearLayout.LayoutParams) gradeParent.getLayoutParams();
			// Eight grades per row: 17 grades give (17+7)/8 = 3 rows, height 144.
			int i =  (int) Math.ceil((GradeReqHandler.getInstance().getGrade().size() +7)/8) * 48;	
			mGradeLayoutParams.height = i ;
		}else{
			mGradeAdapter.setList(new ArrayList<GradeInfo>());

		}
	}

	public void refreshPress(){
		if(PressReqHandler.getInstance().getPress() != null){
			mPressAdapter.setList(PressReqHandler.getInstance().getPress());
			SiftInfo info = PressReqHandler.getInstance().getLastSiftInfo();
			if(info != null)
				mPressAdapter.setSelectItem(info.getId());
			LinearLayout.LayoutParams mPressLayoutParams = (LinearLayout.LayoutParams) pressParent.getLayoutParams();
			// Six publishers per row: 6 give (6+5)/6 = 1 row, 48; 7 give 2 rows, 96. An empty but
			// non-null list keeps the row visible at height 0.
			int i =  (int) Math.ceil((PressReqHandler.getInstance().getPress().size()+5)/6) * 48;	
			mPressLayoutParams.height = i ;
		}else{
			// A null list empties the grid and hides the publisher row and its image.
			mPressAdapter.setList(new ArrayList<SiftInfo>());
			((View)mPressView.getParent()).setVisibility(View.GONE);
			mParentView.findViewById(R.id.imageView2).setVisibility(View.GONE);
		}
	}

	/**
	 * Sums the three container heights plus fixed 40 and 80, then takes off each hidden
	 * container's height plus 40. Example: grade 96, subject 96, publisher 48, all visible, gives
	 * 96+40+80+96+48 = 360, capped to 280.
	 */
	public void setHeight() { // 确定控件高度

		int i = gradeParent.getLayoutParams().height + 40 + 80 + subjectParent.getLayoutParams().height +pressParent.getLayoutParams().height  ;
		System.out.println("height: pre " +i ) ;
		System.out.println("height: gradeParent.getHeight()"+ gradeParent.getLayoutParams().height) ;
		System.out.println("height: subjectParent.getHeight() "+ subjectParent.getLayoutParams().height ) ;
		System.out.println("height: pressParent.getHeight() "+  pressParent.getLayoutParams().height ) ;
		if (gradeParent.getVisibility() == View.GONE) { // 年级控件隐藏的时候 减去其高度
			i = i - gradeParent.getLayoutParams().height - 40;
		}
		if (subjectParent.getVisibility() == View.GONE) { // 科目 控件隐藏的时候 减去其高度
			i = i - subjectParent.getLayoutParams().height - 40;
		}
		if (pressParent.getVisibility() ==View.GONE) { // 出版社 控件隐藏的时候 减去其高度
			i = i - pressParent.getLayoutParams().height - 40;
		}
		System.out.println("height: "+   i ) ;

		if (i > 280) {
			mParentView.getLayoutParams().height = 280 ; // 高度上限为280
		} else {
			mParentView.getLayoutParams().height = i;
		}
		// Checked after the cap, so any total under 60 becomes 100 rather than the smaller value.
		if (i < 60) {
			mParentView.getLayoutParams().height = 100;

		}
		// Needed because the heights above were written into existing layout params, which alone
		// does not trigger a new layout.
		requestLayout();
	}

	/**
	 * Returns the height last written by setHeight or by the layout, not the measured height.
	 */
	public int getParentHeight(){
		return mParentView.getLayoutParams().height ;
	}
	
	/**
	 * Writes the choice to the handler first so a later refreshSubject reselects it, then
	 * highlights it now; info must not be null.
	 */
	public void setSubjectSelected(SiftSubjectInfo info) {
		SubjectReqHandler.getInstance().setLastSubjectInfo(info);
		mSubjectAdapter.setSelectItem(info.getId());
	}

	public void setGradeSelected(GradeInfo info) {
		GradeReqHandler.getInstance().setLastGradeInfo(info);
		mGradeAdapter.setSelectItem(info.getId());
	}

	public void setPressSelected(SiftInfo info) {
		PressReqHandler.getInstance().setLastSiftInfo(info);
		mPressAdapter.setSelectItem(info.getId());
	}

    private Context mContext;
    public FilterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FilterView(Context context) {
        super(context);
        init(context);
    }

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	private AdapterView.OnItemClickListener mGradeClick  ;
	private AdapterView.OnItemClickListener mPressClick  ;
	private AdapterView.OnItemClickListener mSubjectClick  ;
	/**
	 * Stores the outside listeners the grid click handlers forward to; any may be null, and then
	 * taps on that grid do nothing past the duplicate check.
	 */
	public void setOnGradeAndPressClickListenr(AdapterView.OnItemClickListener grade,AdapterView.OnItemClickListener press,AdapterView.OnItemClickListener subject) {
		mGradeClick = grade ;
		mPressClick = press ;
		mSubjectClick = subject ;
	}

	/**
	 * Sizes three given containers and their parent from list sizes with the same per-row counts
	 * as the refresh methods, adding 30 per section; a null list leaves that section's height
	 * unchanged and out of the sum. A total over 600 sets the parent to 320, otherwise to the
	 * total. Example: 10 grades give (10+7)/8 = 2 rows, 96+30 = 126.
	 */
	protected void setLayoutHeight(LinearLayout mLinearLayout,
			List<GradeInfo> mGradeInfos, List<SiftInfo> mSiftInfos,
			List<SiftSubjectInfo> mSiftSubjectInfoList,
			RelativeLayout llyt_sift_grade_layout,
			RelativeLayout llyt_sift_subject_layout,
			RelativeLayout llyt_sift_publisher_layout, int flag) {
		LinearLayout.LayoutParams mParent = (LinearLayout.LayoutParams) mLinearLayout
				.getLayoutParams();
		RelativeLayout.LayoutParams mGradeLayoutParams = (RelativeLayout.LayoutParams) llyt_sift_grade_layout
				.getLayoutParams();
		RelativeLayout.LayoutParams mSubjectLayoutParams = (RelativeLayout.LayoutParams) llyt_sift_subject_layout
				.getLayoutParams();
		RelativeLayout.LayoutParams mPublisherLayoutParams = (RelativeLayout.LayoutParams) llyt_sift_publisher_layout
				.getLayoutParams();
		int heigth = 0;
		if (mGradeInfos != null) {
			mGradeLayoutParams.height = (int) Math.ceil((mGradeInfos.size() + 7) / 8) * 48 + 30;
			heigth += mGradeLayoutParams.height;
		}
		if (mSiftSubjectInfoList != null) {
			mSubjectLayoutParams.height = (int) Math.ceil((mSiftSubjectInfoList.size() + 9) / 10) * 48 + 30;
			heigth += mSubjectLayoutParams.height;
		}

		if (mSiftInfos != null) {
			mPublisherLayoutParams.height = (int) Math
					.ceil((mSiftInfos.size() + 5) / 6)
					* 48 + 30;
			heigth += mPublisherLayoutParams.height;
		}
		if (heigth > 600) {
			mParent.height = 320;
		} else {
			mParent.height = heigth;
		}
		mLinearLayout.setLayoutParams(mParent);
	}

}
