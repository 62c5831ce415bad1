/*
 * Adds pull-to-refresh and load-more to a ListView by tracking vertical finger movement in
 * onTouchEvent. A pull at the top grows the layout height of the header content, and a pull at the
 * bottom grows the footer's bottom padding, each by the move divided by OFFSET_RADIO. On release,
 * a header taller than its natural height starts onRefresh, and a footer pulled past
 * PULL_LOAD_MORE_DELTA starts onLoadMore. A shared Scroller then slides them back through
 * computeScroll. The flags mPullRefreshing and mPullLoading stop each call repeating until
 * stopRefresh or stopLoadMore.
 */
package com.vallenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.gardebex.networkdata.R;

/**
 * A ListView with a pull-down-to-refresh header and a pull-up / tap-to-load-more footer.
 * <p>
 * The header is R.layout.comment_xlistview_header: its view R.id.xlistview_header_content is
 * shown as tall as it is pulled; R.id.xlistview_header_arrow (turned over when a release would
 * refresh), R.id.xlistview_header_progressbar (while refreshing),
 * R.id.xlistview_header_hint_textview and R.id.xlistview_header_time are optional. The footer is
 * R.layout.comment_xlistview_footer with R.id.xlistview_footer_content,
 * R.id.xlistview_footer_progressbar and R.id.xlistview_footer_hint_textview (optional).
 * <p>
 * The listener's onRefresh / onLoadMore run once per gesture; stopRefresh / stopLoadMore end them.
 */
public class XListView extends ListView {

    /** The interface the owner implements to refresh and to load more. */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Shared by header and footer: NORMAL is idle, READY means a release now would start the work,
     * and LOADING lasts while the owner works.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;

    /** The finger moves this many times farther than the header/footer grows. */
    private static final float OFFSET_RADIO = 1.8f;
    /**
     * Milliseconds the Scroller takes to slide the header or footer back.
     */
    private static final int SCROLL_DURATION = 400;
    /** Footer pull (px) beyond which a release loads more. */
    private static final int PULL_LOAD_MORE_DELTA = 50;

    /**
     * One Scroller serves both header and footer; mScrollBackHeader tells computeScroll which one
     * it moves, so starting a slide of one takes over from the other.
     */
    private final Scroller mScroller;
    private boolean mScrollBackHeader;
    /**
     * Raw Y of the last touch event, or -1 between gestures.
     */
    private float mLastY = -1;

    private IXListViewListener mListViewListener;

    private final LinearLayout mHeaderView;
    private final View mHeaderContent;
    private final View mHeaderArrow;
    private final View mHeaderProgressBar;
    private final TextView mHeaderHint;
    private final TextView mHeaderTime;
    /**
     * Natural height of the header content. A pull beyond it makes a release refresh, and while
     * refreshing the header settles at this height.
     */
    private int mHeaderContentHeight;
    /**
     * Last state applied by setHeaderState, kept so that repeated calls with the same state do
     * nothing.
     */
    private int mHeaderState = STATE_NORMAL;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;

    private final LinearLayout mFooterView;
    private final View mFooterContent;
    private final View mFooterProgressBar;
    private final TextView mFooterHint;
    /**
     * False until setPullLoadEnable(true) is called; the footer content starts hidden.
     */
    private boolean mEnablePullLoad;
    private boolean mPullLoading;
    /**
     * Set by the first setAdapter call so the footer is added only once.
     */
    private boolean mFooterAdded = false;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context, new DecelerateInterpolator());
        LayoutInflater inflater = LayoutInflater.from(context);

        mHeaderView = new LinearLayout(context);
        mHeaderView.setOrientation(LinearLayout.VERTICAL);
        // Inflating into a wrapping LinearLayout keeps the header row in the list while only the
        // inner content view changes height.
        inflater.inflate(R.layout.comment_xlistview_header, mHeaderView, true);
        mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
        mHeaderArrow = mHeaderView.findViewById(R.id.xlistview_header_arrow);
        mHeaderProgressBar = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
        mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
        // Measured as unspecified so the natural height is known before layout; a fixed height in
        // the layout params takes precedence over the measurement.
        mHeaderContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        ViewGroup.LayoutParams headerLp = mHeaderContent.getLayoutParams();
        mHeaderContentHeight = headerLp != null && headerLp.height > 0 ? headerLp.height
                : mHeaderContent.getMeasuredHeight();
        // Starts hidden at height 0; setHeaderVisibleHeight only acts when the content view has
        // layout params.
        setHeaderVisibleHeight(0);
        // Added as a non-selectable header with no data, so it counts in getCount and occupies
        // position 0.
        addHeaderView(mHeaderView, null, false);

        mFooterView = new LinearLayout(context);
        mFooterView.setOrientation(LinearLayout.VERTICAL);
        inflater.inflate(R.layout.comment_xlistview_footer, mFooterView, true);
        mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
        mFooterProgressBar = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
        mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
        setFooterState(STATE_NORMAL);
        mFooterContent.setVisibility(View.GONE);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes in once, and before the adapter, so that it is the list's last row.
        if (!mFooterAdded) {
            mFooterAdded = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // Turning pull-to-refresh off collapses the header at once, with no animation.
        if (!enable) {
            setHeaderVisibleHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!enable) {
            mFooterContent.setVisibility(View.GONE);
            mFooterView.setOnClickListener(null);
        } else {
            // Enabling clears the loading flag, so an earlier onLoadMore that never got
            // stopLoadMore no longer blocks the next one.
            mPullLoading = false;
            mFooterContent.setVisibility(View.VISIBLE);
            setFooterState(STATE_NORMAL);
            // A tap on the footer loads more without any pull.
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    public void stopRefresh() {
        // Only acts while refreshing, so extra calls have no effect; with the flag cleared, the
        // header then slides from its height down to 0.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setHeaderState(STATE_NORMAL);
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            setFooterState(STATE_NORMAL);
        }
    }

    /** The text of the "last refreshed" label. */
    public void setRefreshTime(String time) {
        if (mHeaderTime != null) {
            mHeaderTime.setText(time);
        }
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Seeded from the current event when it is -1, so a gesture whose down event never arrived
        // here starts with a zero delta.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // This is a pull at the top: the header is already showing or the finger moves
                // down. For example, a 36 px downward move grows the header by 20 px (36 / 1.8).
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (mEnablePullLoad && mFooterAdded && getLastVisiblePosition() == getCount() - 1
                        && (getFooterPull() > 0 || deltaY < 0)) {
                    // The sign is flipped so an upward move grows the footer; for example, 18 px
                    // up gives +10 px of pull.
                    updateFooterPull(-deltaY / OFFSET_RADIO);
                }
                break;
            default:
                // ACTION_UP / ACTION_CANCEL: a pull far enough starts the work, then the header
                // and footer slide back.
                mLastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    // Only a header pulled past its natural height starts a refresh, and the
                    // listener is not called again while one is running.
                    if (mEnablePullRefresh && !mPullRefreshing
                            && getHeaderVisibleHeight() > mHeaderContentHeight) {
                        mPullRefreshing = true;
                        setHeaderState(STATE_LOADING);
                        if (mListViewListener != null) {
                            mListViewListener.onRefresh();
                        }
                    }
                    // Runs even without a refresh, so a short pull slides back to 0 and a
                    // refreshing header settles at its natural height.
                    resetHeaderHeight();
                }
                if (getLastVisiblePosition() == getCount() - 1) {
                    // For example, with the footer pulled 60 px, 60 > 50, so a release loads more;
                    // at exactly 50 px it only slides back.
                    if (mEnablePullLoad && getFooterPull() > PULL_LOAD_MORE_DELTA) {
                        startLoadMore();
                    }
                    resetFooterPull();
                }
                break;
        }
        // The event is always passed on, so the list still scrolls and handles clicks.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // Each frame moves the header or footer one step toward the Scroller's target and asks for
        // another frame until the scroll ends.
        if (mScroller.computeScrollOffset()) {
            if (mScrollBackHeader) {
                setHeaderVisibleHeight(mScroller.getCurrY());
            } else {
                setFooterPull(mScroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    private void startLoadMore() {
        // Prevents a second onLoadMore before stopLoadMore is called.
        if (mPullLoading) {
            return;
        }
        mPullLoading = true;
        setFooterState(STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    private void updateHeaderHeight(float delta) {
        // The float delta is cut to an int, so a move under 1 px after division changes nothing.
        setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
        if (mEnablePullRefresh && !mPullRefreshing) {
            setHeaderState(getHeaderVisibleHeight() > mHeaderContentHeight ? STATE_READY : STATE_NORMAL);
        }
        // Keeps the list pinned to the top while the header grows.
        setSelection(0);
    }

    /** Slides the header back: to its full height while refreshing, else out of sight. */
    private void resetHeaderHeight() {
        int height = getHeaderVisibleHeight();
        // Nothing to do when the header is hidden, or when refreshing and not above its natural
        // height. For example, refreshing at 150 px with a 100 px natural height scrolls by -50 to
        // 100, while not refreshing at 150 px scrolls by -150 to 0.
        if (height == 0 || (mPullRefreshing && height <= mHeaderContentHeight)) {
            return;
        }
        int finalHeight = (mPullRefreshing && height > mHeaderContentHeight) ? mHeaderContentHeight : 0;
        mScrollBackHeader = true;
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private void updateFooterPull(float delta) {
        // For example, a pull of 40 plus a delta of 15 gives 55, which is over 50, so the footer
        // shows READY unless it is already loading.
        int pull = getFooterPull() + (int) delta;
        setFooterPull(pull);
        if (!mPullLoading) {
            setFooterState(pull > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
        }
    }

    private void resetFooterPull() {
        int pull = getFooterPull();
        if (pull > 0) {
            mScrollBackHeader = false;
            // Slides the padding from its current value down to 0.
            mScroller.startScroll(0, pull, 0, -pull, SCROLL_DURATION);
            invalidate();
        }
    }

    private int getHeaderVisibleHeight() {
        // The layout height serves as the visible height; negative values such as WRAP_CONTENT
        // count as 0.
        return mHeaderContent.getLayoutParams() != null ? Math.max(mHeaderContent.getLayoutParams().height, 0) : 0;
    }

    private void setHeaderVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
        if (lp == null) {
            return;
        }
        // Clamped at 0 so that pushing up never gives a negative layout height.
        lp.height = Math.max(height, 0);
        mHeaderContent.setLayoutParams(lp);
    }

    private int getFooterPull() {
        // The footer pull is stored as the footer's bottom padding, so any bottom padding the
        // footer has counts as pull.
        return mFooterView.getPaddingBottom();
    }

    private void setFooterPull(int pull) {
        // Also sets the footer's left, top and right padding to 0.
        mFooterView.setPadding(0, 0, 0, Math.max(pull, 0));
    }

    private void setHeaderState(int state) {
        // Skipping an unchanged state avoids rewriting the arrow and hint on every move.
        if (state == mHeaderState) {
            return;
        }
        if (mHeaderArrow != null) {
            mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
            // The arrow turns over at READY to show that a release would refresh.
            mHeaderArrow.setRotation(state == STATE_READY ? 180f : 0f);
        }
        if (mHeaderProgressBar != null) {
            mHeaderProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
        }
        if (mHeaderHint != null) {
            mHeaderHint.setText(state == STATE_LOADING ? R.string.xlistview_header_hint_loading
                    : state == STATE_READY ? R.string.xlistview_header_hint_ready
                    : R.string.xlistview_header_hint_normal);
        }
        mHeaderState = state;
    }

    private void setFooterState(int state) {
        // Unlike the header, the footer keeps no saved state, so every call rewrites its views;
        // LOADING shows the spinner and hides the hint.
        if (mFooterProgressBar != null) {
            mFooterProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
        }
        if (mFooterHint != null) {
            mFooterHint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
            mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
                    : R.string.xlistview_footer_hint_normal);
        }
    }
}
