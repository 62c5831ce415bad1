/*
 * Action-bar view that inflates area and school pickers, a filter label, a search icon and a
 * download-manager button into this LinearLayout. Each tap first passes a shared debounce and a
 * network check. It then calls any listener set from outside before opening an area or school
 * popup. Popup callbacks update the labels and the cached area, school and grade state, and report
 * changes through the OnChangedListener pair. initLoacate registers a Handler with the location
 * worker so that a located address is saved to preferences and a default school can be applied.
 * Which widgets show, and how they are styled, depends on the module name read from ModuleParam.
 */
package com.gardebex.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardebex.global.ModuleParam;
import com.gardebex.handler.LocationReqHandler;
import com.gardebex.networkdata.R;
import com.gardebex.onlinedownload.personal.model.Address;
import com.gardebex.onlinedownload.personal.model.LocationDataWorker;
import com.gardebex.onlinedownload.personal.tools.CommonStaticUtil;
import com.gardebex.onlinedownload.personal.tools.PersonalInfo;
import com.gardebex.onlinedownload.personal.tools.PersonalTool;
import com.gardebex.onlinedownload.personal.view.AreaPopupWindow;
import com.gardebex.onlinedownload.personal.view.MainInfoPopupWindow;
import com.gardebex.personal.database.GetDataApi;
import com.gardebex.personal.database.School;
import com.gardebex.pojo.LocationInfo;
import com.gardebex.pojo.SchoolInfo;
import com.gardebex.utils.DA;
import com.gardebex.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class SmartBar extends LinearLayout {
	/**
	 * Default school type, used until setSchoolType copies the configured one; it is passed to
	 * both popups and to the grade lookup as a string, e.g. "2".
	 */
	public final static int SCHOOL_TYPE = 2;

	private Context mContext;
	/**
	 * -1 marks an unknown city; onSchoolClick tries the located city, then the registered profile,
	 * to replace it before building the school popup.
	 */
	protected int mCityID = -1;
	private String mProviceId = "";
	private int mSchoolTypeInt = SCHOOL_TYPE;
	/**
	 * Area as picked or loaded; after a city pick it holds only the part before the first dash.
	 */
	protected String areaStr = null;
	/**
	 * Grade name that setDefaultSchool and updateSubjectPressList use to look up mCurrentGradeId;
	 * nothing here changes it.
	 */
	protected String gradeStr = "七年级";
	private String mSchoolId = "";
	/**
	 * null means not yet loaded, so showAreaAndSchool fills it from the profile;
	 * clearWhenSelectArea sets it to "" instead, so a cleared school is not reloaded.
	 */
	protected String schoolStr = null;
	private String mCurrentGrade = "";
	private String mCurrentGradeId = "";
	private String mPress = "";
	private String mSubject = "";
	private OnChangedListener mCityChangeListener;
	private OnChangedListener mSchoolChangeListener;
	private OnClickListener mSchoolListener;
	private OnClickListener mCityListener;
	private OnClickListener mFilterListener;
	private OnClickListener mSearchListener;
	private OnClickListener mDMListener;
	private LocationDataWorker mLocationWorker;
	private Handler mUIHandler;
	private MainInfoPopupWindow mSchoolPop;
	private AreaPopupWindow mAreaPop;
	/**
	 * Ids and names are filled from the same map by typeToSelectGrade and kept index-aligned, so
	 * index 0 of each is the current grade.
	 */
	private ArrayList<String> mGradeIdList = new ArrayList<String>();
	private ArrayList<String> mGradeList = new ArrayList<String>();
	private ArrayList<String> mSubjectList = new ArrayList<String>();
	private ArrayList<String> mPressList = new ArrayList<String>();
	private View mRoot;
	private View mViewParent;
	private TextView mSchool;
	private TextView mCity;
	private TextView mFilter;
	private ImageView mSearch;
	private Button mDownManager;

	public SmartBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public SmartBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
	}

	public SmartBar(Context context) {
		super(context);
		init(context);
	}



	private void init(Context context) {
		mContext = context;

		// Inflating with this bar as root attaches the layout to the bar and returns the bar
		// itself, so the lookups below search the inflated children.
		mViewParent = View.inflate(mContext, R.layout.networddata_activity_main_actionbar, this);
		mRoot = mViewParent.findViewById(R.id.relativeLayout1);	
		mCity = (TextView) mViewParent.findViewById(R.id.city);		
		mSchool = (TextView) mViewParent.findViewById(R.id.school);		
		mFilter = (TextView) mViewParent.findViewById(R.id.filter_click);		
		mSearch = (ImageView) mViewParent.findViewById(R.id.search);	
		mDownManager = (Button)mViewParent.findViewById(R.id.down_manager);
		//事件监听
		setListener();
		// Module-based hiding and the disabled state are applied once at construction; the bar
		// stays inert until setCanClickable(true) is called.
		setNoNeedFilter();
		setCanClickable(false);

	}
	public void setCanClickable(boolean isclick){
		// City and school are made unclickable and disabled; the filter only loses clickability
		// and keeps its enabled look; search and download manager are untouched.
		mSchool.setClickable(isclick);
		mSchool.setEnabled(isclick);
		mCity.setClickable(isclick);
		mCity.setEnabled(isclick);
		mFilter.setClickable(isclick);
	}
	
	public void setTheme(){
		String module = ModuleParam.getInstance().getModuelName();
		String resver = ModuleParam.getInstance().getReserve();
		// The alternate drawables and the opaque 0xff002a85 text color apply only for this module
		// name when the reserve value differs; otherwise the layout's defaults remain.
		if(module.equals("背诵词库") && !"宠物单词".equals(resver)){
			mRoot.setBackgroundResource(R.drawable.networkdata_rct_navigation_bg);
			mSearch.setImageResource(R.drawable.networkdata_rct_search_indicator_selector);
			mCity.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.networkdata_rct_location_indicator_selector), null, null, null);
			mSchool.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.networkdata_rct_school_selector), null, null, null);
			mFilter.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.networkdata_rct_filter_indicator_selector), null, null, null);
			mCity.setTextColor(0xff002a85);
			mFilter.setTextColor(0xff002a85);
			mSchool.setTextColor(0xff002a85);
		}
	}

	public void setCityAndSchoolText(String city, String school) {
		mCity.setText(city);
		mSchool.setText(getShowSchool(school));

		// Visibility follows the shortened text actually shown, so a null or empty school hides
		// the label.
		if (TextUtils.isEmpty(mSchool.getText())) {
			mSchool.setVisibility(View.GONE);
		} else {
			mSchool.setVisibility(View.VISIBLE);
			setSchoolVisable();
		}
		// An empty city overrides the previous step: placeholder texts are set and the school is
		// shown again, though setSchoolVisable may still hide both for certain modules.
		if (TextUtils.isEmpty(mCity.getText())) {
			mCity.setText("地区");
			mSchool.setVisibility(View.VISIBLE);
			mSchool.setText("学校");
			setSchoolVisable();
		}

	}

	public void setSubject(String subject) {
		mSubject = subject;
	}

	public void setFilterText(String text) {
		mFilter.setText(text);
	}

	/** 定位 */
	public void initLoacate() {
		setSchoolType();
		initHandler();
	}

	private void setSchoolType() {
		mSchoolTypeInt = ModuleParam.getInstance().getSchoolType();
	}

	public void showAreaAndSchool() {
		// Registered users fall back to profile values when nothing is cached; unregistered users
		// see only cached values, and an empty cache leaves the labels as they were.
		if (PersonalInfo.isUserRegistered(mContext)) {
			if (TextUtils.isEmpty(areaStr)) {
				String area = PersonalInfo.getArea(mContext);
				String showArea = getShowAera(area);
				mCity.setText(showArea);
				areaStr = area;
			} else {
				mCity.setText(getShowAera(areaStr));
			}

			if (schoolStr == null) {
				String school = PersonalInfo.getSchool(mContext);
				mSchool.setText(getShowSchool(school));
				schoolStr = school;
			} else {
				mSchool.setText(getShowSchool(schoolStr));
			}
		} else {
			if (!TextUtils.isEmpty(areaStr)) {
				mCity.setText(getShowAera(areaStr));
			}
			if (!TextUtils.isEmpty(schoolStr)) {
				mSchool.setText(getShowSchool(schoolStr));				
			}
		}

		// Same visibility rules as setCityAndSchoolText, applied to whatever text the branches
		// above left.
		if (TextUtils.isEmpty(mSchool.getText())) {
			mSchool.setVisibility(View.GONE);
		} else {
			mSchool.setVisibility(View.VISIBLE);
			setSchoolVisable();
		}
		if (TextUtils.isEmpty(mCity.getText())) {
			mCity.setText("地区");
			mSchool.setVisibility(View.VISIBLE);
			mSchool.setText("学校");
			setSchoolVisable();
		}

	}

	/**修改长度*/
	private String getShowSchool(String school) {
		// Names longer than six characters are cut to six plus "...", so an eight-character name
		// keeps its first six; null or short names pass through unchanged.
		final int LENGTH = 6;
		if (!TextUtils.isEmpty(school) && school.length() > LENGTH) {
			school = school.substring(0, LENGTH) + "...";
		}
		return school;
	}
	
	/**修改长度*/
	private String getShowAera(String area) {
		// Takes the part before the first dash, then cuts it to three characters plus "..."; e.g.
		// "Abcde-Fg" gives "Abcde", then "Abc...".
		final int LENGTH = 3;
		area = getCityNameEx(area);
		if (!TextUtils.isEmpty(area) && area.length() > LENGTH) {
			area = area.substring(0, LENGTH) + "...";
		}
		return area;
	}
	private void setListener() {
		// Each handler checks the shared MyUtils debounce, then requires a network connection
		// (showing a toast otherwise), then calls the externally set listener.
		mCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!MyUtils.isFastDoubleClick()) {
					if (Utils.isNetworkAvailable(mContext)) {
						if (mCityListener != null) {
							mCityListener.onClick(v);
						}
						// The outside listener runs before the popup opens, and the popup opens
						// even when no listener is set.
						onCityClick(v);
						DA.DAClick(mContext, "资料下载 点击地区 ", "DownLoadActivity",
								"", "");
					} else {
						Toast.makeText(mContext, "请连接网络...",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		mSchool.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!MyUtils.isFastDoubleClick()) {
					if (Utils.isNetworkAvailable(mContext)) {
						if (mSchoolListener != null) {
							mSchoolListener.onClick(v);
						}
						onSchoolClick(v);
						DA.DAClick(mContext, "资料下载 点击学校", "DownLoadActivity",
								"", "");
					} else {
						Toast.makeText(mContext, "请连接网络...",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		mFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!MyUtils.isFastDoubleClick()) {
					if (Utils.isNetworkAvailable(mContext)) {
						// Filter and search do nothing of their own; without a set listener a tap
						// only passes the checks, and the analytics event is logged only when a
						// listener exists.
						if (mFilterListener != null) {
							mFilterListener.onClick(v);
							 DA.DAClick(mContext, "资料下载 点击筛选",
							 "DownLoadActivity", "", "");
						}
					} else {
						Toast.makeText(mContext, "请连接网络...",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		mSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!MyUtils.isFastDoubleClick()) {
					if (Utils.isNetworkAvailable(mContext)) {
						if (mSearchListener != null) {
							mSearchListener.onClick(v);
							DA.DAClick(mContext, "资料下载 点击搜索", "DownLoadActivity",
									"", "");
						}
					} else {
						Toast.makeText(mContext, "请连接网络...",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

	}

	private void onSchoolClick(View v) {
		// The school popup is created once and reused; later taps only re-lay it out with the
		// current city id and school type, so a city picked later is reflected.
		if (mSchoolPop == null) {
			LocationInfo locationInfo = LocationReqHandler.getInstance()
					.getLocationInfo();
			// The city id is resolved only while it is still -1: first from the located city, then
			// from the registered profile; it may stay -1 if neither source is available.
			if (locationInfo != null && mCityID == -1) {
				mCityID = locationInfo.getCityID();
			}
			if (mCityID == -1) {
				if (PersonalInfo.isUserRegistered(mContext)) {
					mCityID = Integer.valueOf(PersonalInfo.getCityId(mContext));
				}
			}
			mSchoolPop = new MainInfoPopupWindow(mContext, mCityID,
					mSchoolTypeInt);

			mSchoolPop
					.setComback(new MainInfoPopupWindow.MainInfoPopComeback() {
						@Override
						public void valueToMainView(String value) {
							// The popup returns "name,id"; the id part is optional, and when it is
							// absent the previous mSchoolId is kept.
							String[] school = CommonStaticUtil
									.getStrArrBySplite(value, ",");
							mSchool.setText(getShowSchool(school[0]));
							schoolStr = school[0];
							if (school.length > 1) {
								mSchoolId = school[1];
							}
							// Grades are reloaded for the new school before the grade id lookup,
							// so both refer to this school.
							typeToSelectGrade();
							updateSubjectPressList();

							
							// Visibility is updated and the change reported only when a school
							// listener is registered.
							if (mSchoolChangeListener != null) {
								/**是否可见*/
								if (TextUtils.isEmpty(mSchool.getText())) {
									mSchool.setVisibility(View.GONE);
								} else {									
									setSchoolVisable();	
								}
								SchoolInfo schoolInfo = new SchoolInfo(
										school[0], mSchoolId);
								mSchoolChangeListener.onChange(schoolInfo);
							}
						}
					});
		} else {
			mSchoolPop.againSchoolLay(mCityID, mSchoolTypeInt);
		}
		mSchoolPop.showPop(mSchool);
	}
	private void setSchoolVisable() {
		// For the two listed modules both city and school stay hidden; otherwise only the school
		// is made visible and the city's visibility is left as is.
		if("专业词典".equals(ModuleParam.getInstance().getModuelName()) || "影视欣赏".equals(ModuleParam.getInstance().getModuelName())){
			mCity.setVisibility(View.GONE);
			mSchool.setVisibility(View.GONE);
		}else{
			mSchool.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Replays the address last saved in preferences as a successful location result.
	 */
	public void onLocationByPrefence() {
		onLocationEnd(true, PersonalTool.getLocatedAddr(mContext));
	}

	public void onLocationEnd(boolean isSucc, String locationAddr) {
		// Location results go only to an area popup created by an earlier city tap; before any tap
		// they are dropped.
		if (mAreaPop != null) {
			mAreaPop.onLocationEnd(isSucc, locationAddr);
		}
	}

	public void onLocationEndByNetWork() {
		if (mAreaPop != null) {
			mAreaPop.onLocationEndByNetWork();
		}
	}

	private void onCityClick(View v) {
		// A new area popup is built on every city tap and replaces the one that location results
		// are forwarded to.
		mAreaPop = new AreaPopupWindow(mContext);
		mAreaPop.setAreaTextComeback(new AreaPopupWindow.AreaTextComeback() {			
			@Override
			public void areaValueToView(String area) {												
				// The popup returns "cityId,cityName"; a blank id keeps the previous mCityID, and
				// the name is reduced to its part before the first dash.
				String[] strings = area.split(",");		
				if(!strings[0].trim().equals("")){
					mCityID = Integer.valueOf(strings[0].trim());
				}			
				mCity.setText(getCityNameEx(strings[1]));
				// Clearing runs before areaStr is set, so the school, grades, subjects and presses
				// of the old area are dropped.
				clearWhenSelectArea();
				areaStr = getCityNameEx(strings[1]);
				if (mCityChangeListener != null) {					
					// mProviceId comes from the proviceIdToView callback, so it holds whatever
					// province the popup last reported.
					LocationInfo lo = new LocationInfo(mCityID,mProviceId,strings[1],areaStr);
					mCityChangeListener.onChange(lo);
				}
			}
			
			@Override
			public void proviceIdToView(String proviceId) {
				mProviceId = proviceId;			
			}
		});
		mAreaPop.againLay();
		mAreaPop.showPop(mCity);
	}

	public void setOnChangedListener(OnChangedListener mCListener,
			OnChangedListener school) {
		mCityChangeListener = mCListener;
		mSchoolChangeListener = school;
	}

	public interface OnChangedListener {
		void onChange(Object info);
	}

	private void startLocate() {
	}

	private void clearWhenSelectArea() {
		 mSchool.setText("");

		schoolStr = "";
		mSchoolId = "";
		mGradeIdList.clear();
		mGradeList.clear();
		mSubjectList.clear();
		mPressList.clear();
	}



	public void setSchoolOnLoading(String text) {
		if (!TextUtils.isEmpty(text)) {
			mSchool.setText(text);
		} else {
			mSchool.setText("学校");
		}
	}

	public void setOnDownManagerListener(final String action) {
		// The button is shown and wired only for the two listed modules; elsewhere it keeps the
		// layout's visibility and has no click handler.
		if(ModuleParam.getInstance().getModuelName().equals("影视欣赏") || ModuleParam.getInstance().getModuelName().equals("我的动漫")){
			mDownManager.setVisibility(View.VISIBLE);
			mDownManager.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startDownLoadManager(action);		
				}
			});
			
		}
	}

	private void startDownLoadManager(String action) {
			// Starts an activity through an implicit intent built from the caller's action string.
			Intent in = new Intent(action);
			mContext.startActivity(in);
	}
	
	public void setNoNeedFilter(){
		// Reads the module name at call time and only hides views; it never shows them again for
		// other modules.
		if("专业词典".equals(ModuleParam.getInstance().getModuelName()) ||
				"剑桥英语".equals(ModuleParam.getInstance().getModuelName())){
			mFilter.setVisibility(View.GONE);
		}
		if("专业词典".equals(ModuleParam.getInstance().getModuelName()) ||
				"影视欣赏".equals(ModuleParam.getInstance().getModuelName())){
			mCity.setVisibility(View.GONE);
			mSchool.setVisibility(View.GONE);
		}
	}
	
	private void initHandler() {
		// The worker is fetched once and reused, but each call builds a new Handler and registers
		// it.
		if (mLocationWorker == null) {
			mLocationWorker = LocationDataWorker.getInstance(
					mContext.getApplicationContext(), mContext);
		}

		// The Handler binds to the Looper of the calling thread, so initLoacate must run on a
		// thread that has one, normally the UI thread.
		mUIHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				// Code 2 carries an Address and code 6 a School in obj; other codes are ignored.
				case 2:
					Address addr = (Address) msg.obj;
					saveAddrToPreference(addr);
					break;
				case 6:
					School school = (School) msg.obj;
					setDefaultSchool(school);

					break;
				default:
					break;
				}
				// Returning false lets the Handler's own handleMessage run as well, per the
				// Handler.Callback contract.
				return false;
			}
		});

		mLocationWorker.registerListener(mUIHandler);

	}

	private void saveAddrToPreference(Address addr) {
		if (addr != null) {
			// Stored as province, district and city joined by dashes, in that order.
			String value = addr.getProvince() + "-" + addr.getDistrict() + "-"
					+ addr.getCity();
			PersonalTool.saveLocationToPreference(mContext, value);
		}
	}

	private void setDefaultSchool(School school) {
		// A null school hides the label; otherwise the name, id and grade lists are updated, and
		// the grade id from gradeStr replaces the first-grade id set by typeToSelectGrade.
		if (school == null) {
			mSchool.setVisibility(View.GONE);
		} else {
			mSchool.setText(getShowSchool(school.getName()));
			mSchoolId = school.getId();
			schoolStr = school.getName();
			typeToSelectGrade();

			mCurrentGradeId = GetDataApi.getGradeId(mContext, gradeStr);

			if (TextUtils.isEmpty(mSchool.getText())) {
				mSchool.setVisibility(View.GONE);
			} else {
				setSchoolVisable();
			}

		}
	}

	protected void updateSubjectPressList() {
		// Only refreshes the grade id from gradeStr; the subject and press lists are not touched
		// here.
		mCurrentGradeId = GetDataApi.getGradeId(mContext, gradeStr);
	}
	
	/**
	 * Returns the text before the first dash, e.g. "A-B-C" gives "A"; null, empty or dash-free
	 * input is returned as is.
	 */
	public static String getCityNameEx(String cityName){
		if(!TextUtils.isEmpty(cityName)){
			String[] names = cityName.split("-");
			// Guards a split with no elements: for "--" the array is empty, so the input is kept,
			// whereas getCityName returns "" for it.
			if(names.length > 0){
				cityName = names[0];
			}
		}
		return cityName;
	}
	
	public static String getCityName(String cityName) {
		if (cityName != null && cityName.length() > 0) {
			int start = 0;
			final int end = cityName.indexOf('-');
			// Without a dash the name is returned whole; e.g. "A-B" gives "A", and "-B" gives "".
			if (end > -1) {
				cityName = cityName.substring(start, end);
			}
		}
		return cityName;
	}

	private void typeToSelectGrade() {
		// The map is keyed by grade id with names as values for the current province, school type
		// and school; the first entry in its iteration order becomes the current grade.
		HashMap<String, String> map = GetDataApi.getGradeNameList(mContext,
				mProviceId, mSchoolTypeInt + "", mSchoolId);
		mGradeList = GetDataApi.convertValueToListFromMap(map);
		mGradeIdList = GetDataApi.convertKeyToListFromMap(map);
		mCurrentGrade = mGradeList.get(0);
		mCurrentGradeId = mGradeIdList.get(0);
	}
	public void setOnDownManager (OnClickListener l) {
		this.mDMListener = l;
	}
	public void setOnSchoolListener(OnClickListener l) {
		this.mSchoolListener = l;
	}

	/** 防快速点击 **/
	public static class MyUtils {
		/**
		 * Static, so one debounce is shared by every SmartBar and every button: a tap on one
		 * button blocks taps on any other within the interval.
		 */
		private static long lastClickTime;
		private static long interval = 1000;

		/**
		 * A tap within the interval of the last accepted tap is rejected without moving
		 * lastClickTime; with 1000 ms, taps at 5000, 5600 and 6100 give false, true, false, since
		 * 6100 is 1100 ms after 5000. A zero or negative gap, as after the clock moves back, is
		 * accepted.
		 */
		public static boolean isFastDoubleClick() {
			long time = System.currentTimeMillis();
			long timeD = time - lastClickTime;
			if (0 < timeD && timeD < getInterval()) {
				return true;
			}
			lastClickTime = time;
			return false;
		}

		/**
		 * 置防快速点击 时间间隔
		 * 
		 * @param interval
		 *            毫秒
		 */
		public static void setInterval(long interval) {
			// Changes the interval for every caller at once.
			MyUtils.interval = interval;
		}

		public static long getInterval() {
			return interval;
		}

	}
	/**
	 * This listener runs before the city popup opens; with null, only the popup opens.
	 */
	public void setOnCityListener(OnClickListener l) {
		this.mCityListener = l;
	}
	public void setOnFilterListener(OnClickListener l) {
		this.mFilterListener = l;
	}
	public void setOnSearchListener(OnClickListener l) {
		this.mSearchListener = l;
	}
}
