/*
 * A LinearLayout that covers a content area with one of three panels: a loading animation, a
 * no-data message or a network error prompt, picked by the LoadingState passed to updateState.
 * Each constructor inflates the layout into this view, looks up the child views and wires the
 * error-panel buttons once. updateState sends the state to a per-state method that sets the
 * visibility of this view and its panels, then records the state for getLastState. The no-data
 * text depends on the LoadingType and, for searches, on the keyword, so setLoadingType and
 * setSearchKeyWord belong before updateState.
 */
package com.gardebex.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardebex.network.WifiSupport;
import com.gardebex.networkdata.R;
import com.gardebex.utils.Utils;

public class LoadingView extends LinearLayout {
	public static enum LoadingState {
		/**
		 * STATE_FINISH hides only this container, while STATE_INTI also hides every panel inside
		 * it.
		 */
		STATE_NO_DATA, STATE_ERROR, STATE_LOADING, STATE_FINISH, STATE_INTI
	}

	public static enum LoadingType {
		TYPE_SEARCH, TYPE_VIDEO, TYPE_PAGER, TYPE_DATA
	}

	/**
	 * Request code for the wireless settings screen; a host Activity receives it in
	 * onActivityResult.
	 */
	public static final int RESULT_NETWORK = 0x01;

	private LoadingType mLoadingType;
	private String mSearchKeyWord;

	private View mParentView;
	private View ErrorLayout;

	private Button mBtnCheckNet;
	private Button mRefresh;
	private TextView mErrorText;

	private View mLoadingLayout;
	private TextView mLoadingText;
	private ProgressBar mLoadingBar;
	private View mLayoutNodata;
	private TextView mSearchText;
	private TextView mTip;
	private TextView mNodataOther;

	/**
	 * Holds the state from the most recent updateState call, and stays null until the first call.
	 */
	private LoadingState mLastState;
	private OnClickListener mOnRefreshClick;
	private Context mContext;

	/**
	 * The view is changed first and the state recorded afterwards, so getLastState always matches
	 * what the last call displayed.
	 */
	public void updateState(LoadingState state) {
		this.update(state);
		this.setLastState(state);
	}

	public void setOnRefreshClickListener(OnClickListener l) {
		this.mOnRefreshClick = l;
	}

	public LoadingState getLastState() {
		return this.mLastState;
	}

	private void setLastState(LoadingState lastState) {
		this.mLastState = lastState;
	}

	private void update(LoadingState state) {
		switch (state) {
		case STATE_NO_DATA:
			this.stateNodata();
			break;
		case STATE_ERROR:
			this.stateError();
			break;
		case STATE_LOADING:
			this.stateLoading();
			break;
		case STATE_FINISH:
			this.stateFinish();
			break;
		case STATE_INTI:
			this.stateInit();
			break;
		default:
			break;
		}
	}

	/**
	 * Also resets every panel to GONE, so the next visible state starts from a blank layout.
	 */
	private void stateInit() {
		this.setVisibility(View.GONE);
		this.mLoadingLayout.setVisibility(View.GONE);
		this.ErrorLayout.setVisibility(View.GONE);
		this.mLayoutNodata.setVisibility(View.GONE);
	}

	/**
	 * Panel visibilities are left as they are, which works because each visible state sets every
	 * panel it depends on.
	 */
	private void stateFinish() {
		this.setVisibility(View.GONE);
	}

	private void stateLoading() {
		this.setVisibility(View.VISIBLE);
		this.mLoadingLayout.setVisibility(View.VISIBLE);
		this.mLoadingBar.setVisibility(View.VISIBLE);
		this.mLoadingText.setVisibility(View.VISIBLE);
		this.mLoadingText.setText("努力加载中...  ");
		this.mLoadingText
				.setBackgroundResource(R.drawable.networkdata_loading_bg);
		Drawable loadingDrawble = mContext.getResources().getDrawable(
				R.drawable.networkdata_loading);
		this.mLoadingText.setCompoundDrawablesWithIntrinsicBounds(
				loadingDrawble, null, null, null);
		// The cast requires networkdata_loading to be an AnimationDrawable resource. Index 0 is
		// the left drawable set just above, and the animation is restarted on each loading call.
		AnimationDrawable anim = (AnimationDrawable) mLoadingText
				.getCompoundDrawables()[0];
		anim.start();
		this.ErrorLayout.setVisibility(View.GONE);
		this.mLayoutNodata.setVisibility(View.GONE);
	}

	private void stateNodata() {
		this.setVisibility(View.VISIBLE);
		// The loading layout stays visible as the frame for the no-data panel, with its bar and
		// text hidden.
		this.mLoadingLayout.setVisibility(View.VISIBLE);
		this.mLoadingBar.setVisibility(View.GONE);
		this.mLoadingText.setVisibility(View.GONE);
		this.ErrorLayout.setVisibility(View.GONE);
		this.mLayoutNodata.setVisibility(View.VISIBLE);
		this.showNoDataView(this.mLoadingType);
	}

	private void showNoDataView(LoadingType type) {
		// A null type falls back to the generic data message.
		if (type == null) {
			type = LoadingType.TYPE_DATA;
		}
		switch (type) {
		case TYPE_SEARCH:
			this.typeSearch();
			break;
		case TYPE_VIDEO:
			this.typeVideo();
			break;
		case TYPE_PAGER:
			this.typePager();
			break;
		case TYPE_DATA:
			this.typeData();
			break;
		default:
			break;
		}
	}

	private void typePager() {
		this.mSearchText.setVisibility(View.GONE);
		this.mTip.setVisibility(View.GONE);
		this.mLayoutNodata.setVisibility(View.VISIBLE);
		this.mNodataOther.setVisibility(View.VISIBLE);
		Drawable otherDrawble = mContext.getResources().getDrawable(
				R.drawable.networkdata_nodata_icon);
		this.mNodataOther.setCompoundDrawablesWithIntrinsicBounds(otherDrawble,
				null, null, null);
		this.mNodataOther.setText("我暂时没有找到适合你的试卷~");
	}

	private void typeVideo() {
		this.mSearchText.setVisibility(View.GONE);
		this.mTip.setVisibility(View.GONE);
		this.mLayoutNodata.setVisibility(View.VISIBLE);
		this.mNodataOther.setVisibility(View.VISIBLE);
		Drawable otherDrawble = mContext.getResources().getDrawable(
				R.drawable.networkdata_nodata_icon);
		this.mNodataOther.setCompoundDrawablesWithIntrinsicBounds(otherDrawble,
				null, null, null);
		this.mNodataOther.setText("我暂时没有找到适合你的视频~");
	}

	/**
	 * A non-null keyword must be set before this runs, since its length is read directly.
	 * mLayoutNodata is not touched here because stateNodata has already made it visible.
	 */
	private void typeSearch() {
		this.mSearchText.setVisibility(View.VISIBLE);
		this.mTip.setVisibility(View.VISIBLE);
		this.mNodataOther.setVisibility(View.GONE);
		// shorten long keywords to five characters
		String lenText = mSearchKeyWord;
		// For example, an eight-character keyword "abcdefgh" becomes "abcde...", while one of five
		// characters or fewer is shown unchanged.
		if (this.mSearchKeyWord.length() > 5) {
			lenText = this.mSearchKeyWord.substring(0, 5);
			lenText = lenText + "...";
		}
		this.mSearchText.setText("抱歉！未找到与“" + lenText + "”相关的内容或信息。");
	}

	private void typeData() {
		this.mSearchText.setVisibility(View.GONE);
		this.mTip.setVisibility(View.GONE);
		this.mLayoutNodata.setVisibility(View.VISIBLE);
		this.mNodataOther.setVisibility(View.VISIBLE);
		Drawable otherDrawble = mContext.getResources().getDrawable(
				R.drawable.networkdata_nodata_icon);
		this.mNodataOther.setCompoundDrawablesWithIntrinsicBounds(otherDrawble,
				null, null, null);
		this.mNodataOther.setText("我暂时没有找到适合你的数据~");
	}

	private void stateError() {
		this.setVisibility(View.VISIBLE);
		this.ErrorLayout.setVisibility(View.VISIBLE);
		// When Utils.isNetworkAvailable returns true, the two-line message is shown with no
		// padding. Otherwise the shorter message is pushed down by 30 pixels of top padding.
		if (Utils.isNetworkAvailable(this.mContext)) {
			this.mRefresh.setPadding(0, 0, 0, 0);
			this.mRefresh.setText("哎呀，网络不给力！\n建议检查网络连接后，再点击屏幕刷新哦！");
		} else {
			this.mRefresh.setPadding(0, 30, 0, 0);
			this.mRefresh.setText("想找我，先连接网络吧！");
		}
		this.mLoadingLayout.setVisibility(View.GONE);
		this.mLayoutNodata.setVisibility(View.GONE);
	}

	@SuppressWarnings("unused")
	private String getDAActivity() {
		if (mLoadingType != null) {
			switch (mLoadingType) {
			case TYPE_SEARCH:
				return "SearchActivity";

			case TYPE_VIDEO:
				return "VideoActivity";

			case TYPE_PAGER:
				return "PagerDownLoadActivity";

			case TYPE_DATA:
				return "DownLoadActivity";

			default:
				break;
			}
		}
		return "DownLoadActivity";
	}

	private void setOnCheckNetWork() {
		this.mBtnCheckNet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new WifiSupport(mContext).openWifi();
				// startActivityForResult is only available on an Activity, so any other context
				// gets only the openWifi call.
				if (mContext instanceof Activity) {
					((Activity) mContext)
							.startActivityForResult(
									new Intent(
											android.provider.Settings.ACTION_WIRELESS_SETTINGS),
									RESULT_NETWORK);
				}
			}
		});
	}

	private void setOnRefresh() {
		// Both the error text and the refresh button forward to the same listener. The field is
		// read at click time, so setOnRefreshClickListener can be called after construction, and
		// clicks before then do nothing.
		this.mErrorText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnRefreshClick != null) {
					mOnRefreshClick.onClick(v);
				}
			}
		});
		this.mRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnRefreshClick != null) {
					mOnRefreshClick.onClick(v);
				}
			}
		});
	}

	private void init(Context context) {
		this.mContext = context;
		// Inflating with this view as root attaches the layout to it and returns the root, so
		// mParentView refers to this LinearLayout.
		this.mParentView = View.inflate(this.mContext,
				R.layout.networkdata_loading_view, this);
		// 错误
		this.ErrorLayout = this.mParentView.findViewById(R.id.error_layout);
		this.mBtnCheckNet = (Button) this.mParentView
				.findViewById(R.id.check_network);
		this.mRefresh = (Button) this.mParentView.findViewById(R.id.refresh);
		this.mErrorText = (TextView) this.mParentView.findViewById(R.id.error);
		this.mLoadingLayout = this.mParentView.findViewById(R.id.loading_layout);
		this.mLoadingText = (TextView) this.mParentView.findViewById(R.id.nodata);
		this.mLoadingBar = (ProgressBar) this.mParentView.findViewById(R.id.loading_bar);
		// 没有数据
		this.mLayoutNodata = this.mParentView.findViewById(R.id.nodata_layout);
		this.mSearchText = (TextView) this.mParentView.findViewById(R.id.keyword);
		this.mTip = (TextView) this.mParentView.findViewById(R.id.tip);
		this.mNodataOther = (TextView) this.mParentView.findViewById(R.id.other_nodata);

		// Listeners are attached once per construction. Later state changes only toggle visibility
		// and text.
		this.setOnCheckNetWork();

		this.setOnRefresh();

	}

	/**
	 * Each constructor calls init after super, so the child view fields are set before any state
	 * method can run.
	 */
	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadingView(Context context) {
		super(context);
		init(context);
	}

	public String getSearchKeyWord() {
		return mSearchKeyWord;
	}

	public void setSearchKeyWord(String mSearchKeyWord) {
		this.mSearchKeyWord = mSearchKeyWord;
	}

	public LoadingType getLoadingType() {
		return mLoadingType;
	}

	public void setLoadingType(LoadingType mLoadingType) {
		this.mLoadingType = mLoadingType;
	}

}
