/*
 * Stand-in for PullToRefreshBase of the pull-to-refresh widget library that the app ships renamed
 * under com.nd.handmark.pulltorefresh.library (no registry serves that package). A small working
 * widget with the members the app calls: a vertical layout holding the refreshable view between a
 * top and a bottom progress indicator. Dragging down at the start of the content
 * (PULL_FROM_START/BOTH) or up at its end (PULL_FROM_END/BOTH) past a threshold calls the
 * OnRefreshListener2 once; onRefreshComplete ends the refresh. The NDptr attributes read are
 * NDptrMode (0 disabled, 1 pullFromStart, 2 pullFromEnd, 3 both), NDptrScrollingWhileRefreshingEnabled
 * and NDptrRefreshableViewBackground.
 */
package com.nd.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.gardebex.networkdata.R;

/**
 * Unlike the library's widget, whose header and footer are loading layouts with a text label and
 * an image, this one shows a bare ProgressBar at the pulled end and only scrolls itself while
 * pulled.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        /**
         * NDptrMode 4, which the library maps to MANUAL_REFRESH_ONLY, has no constant here and
         * falls back to PULL_FROM_START, like every other unknown value; values 0 to 3 map by
         * ordinal as in the library.
         */
        static Mode mapIntToValue(int value) {
            for (Mode mode : values()) {
                if (mode.ordinal() == value) {
                    return mode;
                }
            }
            return PULL_FROM_START;
        }

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The finger moves this many times farther than the content. */
    private static final float FRICTION = 2.0f;
    /** Content pull (dp) beyond which a release refreshes. */
    private static final int PULL_THRESHOLD_DP = 48;

    private final T mRefreshableView;
    private final ProgressBar mHeaderIndicator;
    private final ProgressBar mFooterIndicator;
    private final int mTouchSlop;
    private final int mPullThreshold;

    private Mode mMode;
    private boolean mScrollingWhileRefreshingEnabled;
    private boolean mRefreshing;
    private OnRefreshListener2<T> mOnRefreshListener2;

    private float mInitialMotionY;
    private boolean mIsBeingDragged;
    /** Which end is being pulled while mIsBeingDragged. */
    private boolean mPullingFromStart;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPullThreshold = (int) (PULL_THRESHOLD_DP * context.getResources().getDisplayMetrics().density);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        mMode = Mode.mapIntToValue(a.getInteger(R.styleable.PullToRefresh_NDptrMode, Mode.PULL_FROM_START.ordinal()));
        mScrollingWhileRefreshingEnabled = a.getBoolean(R.styleable.PullToRefresh_NDptrScrollingWhileRefreshingEnabled, false);
        Drawable background = a.getDrawable(R.styleable.PullToRefresh_NDptrRefreshableViewBackground);
        a.recycle();

        mRefreshableView = createRefreshableView(context, attrs);
        if (background != null) {
            mRefreshableView.setBackground(background);
        }
        mHeaderIndicator = new ProgressBar(context);
        mFooterIndicator = new ProgressBar(context);
        mHeaderIndicator.setVisibility(GONE);
        mFooterIndicator.setVisibility(GONE);
        addView(mHeaderIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        addView(mFooterIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mHeaderIndicator.setLayoutParams(centered(mHeaderIndicator));
        mFooterIndicator.setLayoutParams(centered(mFooterIndicator));
    }

    private static LayoutParams centered(View view) {
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        lp.gravity = android.view.Gravity.CENTER_HORIZONTAL;
        return lp;
    }

    /** Builds the inner view from this widget's XML attributes. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** The content is scrolled to its very start. */
    protected abstract boolean isReadyForPullStart();

    /** The content is scrolled to its very end. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    public final void setScrollingWhileRefreshingEnabled(boolean allowScrollingWhileRefreshing) {
        mScrollingWhileRefreshingEnabled = allowScrollingWhileRefreshing;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    public final void onRefreshComplete() {
        mRefreshing = false;
        mHeaderIndicator.setVisibility(GONE);
        mFooterIndicator.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mRefreshing && !mScrollingWhileRefreshingEnabled) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionY = event.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mRefreshing && !mIsBeingDragged) {
                    float diff = event.getY() - mInitialMotionY;
                    if (diff > mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()) {
                        mIsBeingDragged = true;
                        mPullingFromStart = true;
                    } else if (diff < -mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
                        mIsBeingDragged = true;
                        mPullingFromStart = false;
                    }
                }
                break;
            default:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mRefreshing && !mScrollingWhileRefreshingEnabled) {
            return true;
        }
        if (!mIsBeingDragged) {
            return false;
        }
        int pull = Math.round((event.getY() - mInitialMotionY) / FRICTION);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                scrollTo(0, mPullingFromStart ? Math.min(-pull, 0) : Math.max(-pull, 0));
                return true;
            case MotionEvent.ACTION_UP:
                mIsBeingDragged = false;
                scrollTo(0, 0);
                if (Math.abs(pull) >= mPullThreshold && (mPullingFromStart ? pull > 0 : pull < 0)) {
                    startRefresh(mPullingFromStart);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                scrollTo(0, 0);
                return true;
            default:
                return true;
        }
    }

    private void startRefresh(boolean fromStart) {
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        (fromStart ? mHeaderIndicator : mFooterIndicator).setVisibility(VISIBLE);
        if (mOnRefreshListener2 != null) {
            if (fromStart) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }
}
