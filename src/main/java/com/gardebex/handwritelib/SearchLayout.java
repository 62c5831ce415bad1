/*
 * Implements a two-state search bar: an expanded panel with an edit field, delete, clear and
 * search buttons and a handwriting recognition view, and a collapsed bar that shows the last
 * submitted query. The two-argument constructor inflates the layout, but init must run before most
 * other methods, because it looks up every child view and wires the listeners. A search can be
 * submitted from the search button, from a typed line break, or from an editor action. Each path
 * rejects blank text with a toast; otherwise it passes the text to SearchListerner, copies it to
 * the collapsed label, collapses the bar and hides the keyboard. The handwriting view appears on
 * hover enter and hides on hover leave, after a recognition result, or on touch type 1.
 */
package com.gardebex.handwritelib;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardanex.core.StrokeView;

import java.util.List;

/**
 * 搜索栏
 */
public class SearchLayout extends LinearLayout implements StrokeView.RecognitionListerner, StrokeView.ViewHoverListerner {
    /**
     * Modes accepted by setMode; any other int is stored but triggers no stroke-view call.
     */
    public static final int RECOGNITION_CHI = 0;
    public static final int RECOGNITION_ENG = 1;
    public static final int RECOGNITION_ALL = 2;

    private final String TAG = "SearchLayout";
    /**
     * Last laid-out size; onLayout overwrites it only when the width or the height differs from
     * these values.
     */
    private int mWidth = 0, mHeight = 0;
    private Context mContext;
    private StrokeView mStrokeView = null;
    private int mMode = 0;
    private ExEditText mExEditText = null;
    private LinearLayout mSearchEdit, mSearchLayout;
    private TextView mSearchText;
    private RelativeLayout mEditArea;
    private Button mBtnDelete, mBtnSearch, mBtnClear;
    private SearchListerner mSearchListerner;
    private int mLastSelection;
    private HandWriteRecognitionView mHandWriteRecognitionView;
    private boolean bHandWriteMode = true;
    /**
     * Holds the text as it was before each edit, so afterTextChanged can put it back when a line
     * break arrives.
     */
    private String mLastText = "";

    public interface SearchListerner {
        void onSearch(String searchKey);
    }

    public SearchLayout(Context context) {
        super(context);

        mContext = context;
    }

    /**
     * Inflates the layout into this view. The child fields stay null until init is called.
     */
    public SearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.search_layout, this);
        setClickable(true);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Log.d(TAG, "onLayout: 1111111111111111111111111:" + mWidth + " " + mHeight);

        if (mWidth != r-l || mHeight != b-t) {
            mWidth = r-l;
            mHeight = b-t;
            Log.d(TAG, "onLayout: 1111111111111111111111111:" + mWidth + " " + mHeight);
        }
    }

    public void init(Context context) {
        mContext = context;

        mExEditText = (ExEditText)findViewById(R.id.edittext);
        mSearchLayout = (LinearLayout) findViewById(R.id.search_bar_layout);
        mSearchEdit = (LinearLayout) findViewById(R.id.search_edit);
        mSearchText = (TextView) findViewById(R.id.search_layout_text);
        mEditArea = (RelativeLayout) findViewById(R.id.editarea);
        mHandWriteRecognitionView = (HandWriteRecognitionView)findViewById(R.id.handwriterecognition);
        // Hands this object to the recognition view as its hover and recognition listener, so
        // recognition results and hover-leave events come back to onRecognitionResult and
        // onHoverLeave.
        mHandWriteRecognitionView.setMode(2);
        mHandWriteRecognitionView.init(mContext);
        mHandWriteRecognitionView.setViewHoverListerner(this);
        mHandWriteRecognitionView.setRecognitionListener(this);
        mHandWriteRecognitionView.setEditText(mExEditText);
        mBtnDelete = (Button)findViewById(R.id.btn_delete);
        mBtnSearch = (Button)findViewById(R.id.btn_search);
        mBtnClear = (Button)findViewById(R.id.btn_clear);

        // Starts with the handwriting view hidden and the expanded panel showing; hovering over
        // the edit field reveals the handwriting view later.
        mHandWriteRecognitionView.setVisibility(INVISIBLE);
        bHandWriteMode = true;
        showSearchEdit(true);
        mExEditText.setPrivateImeOptions("gardebex.softinput");
        mExEditText.setLongClickable(false);
        mExEditText.setHoverListerner(new ExEditText.HoverListener() {
            @Override
            public void onHoverEnter() {
                mHandWriteRecognitionView.setVisibility(VISIBLE);
            }
        });

        mBtnDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mExEditText.deleteEditValue(mExEditText.getEditSelection());
            }
        });

        mBtnSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the button does nothing at all, not even the blank-text
                // toast.
                if (mSearchListerner != null) {
                    // Only the blank check trims, so "   " is rejected, but " abc " is sent and
                    // shown with its spaces.
                    if (mExEditText.getText().toString().trim().equals("")) {
                        Toast.makeText(mContext, "想要搜索就先输入关键词吧！", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        mSearchListerner.onSearch(mExEditText.getText().toString());
                        mSearchText.setText(mExEditText.getText().toString());
                        showSearchEdit(false);
                        hideSoftKeyboard();
                    }
                }
            }
        });

        mBtnClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mExEditText != null) {
                    mExEditText.setText("");
                    showBtnClear(false);
                    showSoftKeyboard(mExEditText);
                }
            }
        });

        // Tapping the collapsed bar re-expands the panel, focuses the field and asks for the
        // keyboard.
        mSearchLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchEdit(true);
                mHandWriteRecognitionView.requestLayout();
                mExEditText.requestFocus();
                showSoftKeyboard(mExEditText);
            }
        });

        mExEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
                // Runs before every change, including the changes this watcher makes itself
                // through setText.
                mLastText = mExEditText.getText().toString();
                Log.d(TAG, "mLastText:" + mLastText);
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d(TAG, "mExEditText.getText().toString():" + mExEditText.getText().toString() + "  end");
                // A typed line break restores the previous text and triggers the search
                if (mExEditText.getText().toString().indexOf("\n") != -1) {
                    // setText re-enters this watcher. The nested run sees the restored text
                    // without the line break and takes the length and clear-button branch. Its
                    // beforeTextChanged call stores the text that still holds the line break into
                    // mLastText.
                    mExEditText.setText(mLastText);

                    if (mExEditText.getText().toString().trim().equals("")) {
                        Toast.makeText(mContext, "想要搜索就先输入关键词吧！", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // Unlike the button path, this path collapses the bar and hides the
                        // keyboard even when no listener is set.
                        if (mSearchListerner != null) {
                            mSearchListerner.onSearch(mExEditText.getText().toString());
                        }
                        mSearchText.setText(mExEditText.getText().toString());
                        mExEditText.setSelection(mExEditText.getText().toString().length());
                        showSearchEdit(false);
                        hideSoftKeyboard();
                    }
                }
                else {
                    // Caps the text at 128 characters. For example, a paste that makes it 130
                    // characters keeps the first 128, moves the cursor to the end and shows a
                    // toast. The nested watcher run then finds 128 and cuts nothing more.
                    if (mExEditText.getText().length() > 128) {
                        String str = mExEditText.getText().toString();
                        str = str.substring(0, 128);
                        mExEditText.setText(str);
                        mExEditText.setSelection(mExEditText.getText().length());
                        Toast.makeText(mContext, mContext.getString(R.string.text_length_max), Toast.LENGTH_SHORT).show();
                    }

                    // The clear button tracks whether the field is empty after any cut.
                    if (mExEditText.getText().toString().equals("")) {
                        showBtnClear(false);
                    }
                    else {
                        showBtnClear(true);
                    }
                }
            }
        });

        mExEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_ACTION_SEARCH comes from the keyboard's search key, and IME_NULL comes with
                // an Enter key event. Returning false leaves the action unconsumed, so default
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_NULL) {
                    if (mSearchListerner != null) {
                        if (mExEditText.getText().toString().trim().equals("")) {
                            Toast.makeText(mContext, "想要搜索就先输入关键词吧！", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            mSearchListerner.onSearch(mExEditText.getText().toString());
                            mSearchText.setText(mExEditText.getText().toString());
                            mExEditText.setSelection(mExEditText.getText().toString().length());
                            showSearchEdit(false);
                            hideSoftKeyboard();
                        }
                    }
                }
                return false;
            }
        });

        mHandWriteRecognitionView.setControlListener(new HandWriteRecognitionView.ControlListener() {
            @Override
            public void onTouchType(int type) {
                // Touch type 1 hides the handwriting view; other types are ignored.
                if (type == 1) {
                    mHandWriteRecognitionView.setVisibility(INVISIBLE);
                }
            }

            @Override
            public void onClick() {
            }
        });
    }

    private void showBtnClear(boolean bShow) {
        // Skips only a request to show a button that is already shown. For example,
        // showBtnClear(true) while the button is on screen changes nothing, while
        // showBtnClear(false) always sets it to GONE.
        if(!(bShow && mBtnClear.isShown())) {
            mBtnClear.setVisibility(bShow ? VISIBLE : GONE);
        }
    }

    public void showSearchEdit(boolean bShow) {
        // Writes the pixel heights 200 (expanded) and 70 (collapsed) into the existing layout
        // params. The panel and the bar are never visible together.
        if (bShow) {
            mSearchEdit.getLayoutParams().height = 200;
            mSearchEdit.setVisibility(VISIBLE);
            mSearchLayout.setVisibility(GONE);
        }
        else {
            mSearchEdit.setVisibility(GONE);
            mSearchEdit.getLayoutParams().height = 70;
            mSearchLayout.setVisibility(VISIBLE);
        }
    }

    public void setBackground(int color) {
        if (mStrokeView != null) {
            mStrokeView.setBackgroundColor(color);
        }
    }

    public void clear() {
        if (mStrokeView != null) {
            mStrokeView.clear();
        }
    }

    /**
     * Returns the raw bytes from the stroke view's native recognition, or null when there is no
     * stroke view.
     */
    public byte[] test() {
        if (mStrokeView != null) {
            return mStrokeView.nativeRecognition();
        }
        return null;
    }

    public void setMode(int mode) {
        // The mode is stored even without a stroke view, but it reaches a stroke view only if one
        // exists at the time of this call.
        mMode = mode;
        if (mStrokeView != null) {
            if (mMode == RECOGNITION_CHI) {
                mStrokeView.setRecogRangeCHI();
            }
            else if (mMode == RECOGNITION_ENG) {
                mStrokeView.setRecogModeEng();
            }
            else if (mMode == RECOGNITION_ALL) {
                mStrokeView.setRecogModeAll();
            }
        }
    }

    @Override
    public void onRecognitionResult(List<String> result) {
        // An empty result list is ignored. Every candidate is logged, but only the first is
        // inserted into the field.
        if (mExEditText != null && result.size() >0) {
            for (int i=0; i<result.size(); i++) {
                Log.d(TAG, "onResult:" + result.get(i));
            }
            mExEditText.addString(result.get(0));
            // Moves the selection to its current start, which collapses any selected range to that
            // point.
            mExEditText.setSelection(mExEditText.getSelectionStart());
            mHandWriteRecognitionView.setVisibility(INVISIBLE);
        }
    }

    public void setOnSearchListerner(SearchListerner listener) {
        mSearchListerner = listener;
    }

    private void showSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard without forcing it open.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the edit field's window token, so this needs init to have run.
        imm.hideSoftInputFromWindow(mExEditText.getWindowToken(), 0);
    }

    @Override
    public void onHoverChanged(boolean hovered) {
        super.onHoverChanged(hovered);
        Log.d(TAG, "onHoverChanged:" + hovered);
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        Log.d(TAG, "onHoverChanged:" + event.getAction());
        // Only hover enter is handled here. Hiding comes through onHoverLeave from the recognition
        // view, and the event still goes to the superclass.
        if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
            mHandWriteRecognitionView.setVisibility(VISIBLE);
        }
        return super.onHoverEvent(event);
    }

    @Override
    public void onHoverLeave() {
        mHandWriteRecognitionView.setVisibility(INVISIBLE);
    }

    public boolean isLandscape() {
    	// Configuration orientation 2 is ORIENTATION_LANDSCAPE, so this is true exactly when the
    	// orientation is 2, since 2 already differs from 1.
    	return mContext.getResources().getConfiguration().orientation != 1 && mContext.getResources().getConfiguration().orientation == 2;
    }

    public void updateLayout() {
        if (isLandscape()) {
            // Landscape sizes are fixed pixels on a 1280-wide bar. The edit area spans 130 + 920 =
            // 1050 px, leaving 230 px to its right, and the collapsed label starts at 260 and is
            // 770 wide.
            RelativeLayout.LayoutParams searchEditParams = new RelativeLayout.LayoutParams(1280, 200);
            mSearchEdit.setLayoutParams(searchEditParams);

            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(920, 160);
            params1.leftMargin = 130;
            params1.topMargin = 10;
            mEditArea.setLayoutParams(params1);

            RelativeLayout.LayoutParams searchLayoutParams = new RelativeLayout.LayoutParams(1280, 70);
            mSearchLayout.setLayoutParams(searchLayoutParams);

            params1 = new LinearLayout.LayoutParams(770, 47);
            params1.leftMargin = 260;
            params1.gravity = Gravity.CENTER;
            mSearchText.setLayoutParams(params1);
        }
        else {
            // Portrait uses an 800-wide bar. The edit area spans 40 + 615 = 655 px, and the label
            // starts at 170 and is 480 wide.
            RelativeLayout.LayoutParams searchEditParams = new RelativeLayout.LayoutParams(800, 200);
            mSearchEdit.setLayoutParams(searchEditParams);

            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(615, 160);
            params1.leftMargin = 40;
            params1.topMargin = 10;
            mEditArea.setLayoutParams(params1);

            RelativeLayout.LayoutParams searchLayoutParams = new RelativeLayout.LayoutParams(800, 70);
            mSearchLayout.setLayoutParams(searchLayoutParams);

            params1 = new LinearLayout.LayoutParams(480, 40);
            params1.leftMargin = 170;
            params1.gravity = Gravity.CENTER;
            mSearchText.setLayoutParams(params1);
            mHandWriteRecognitionView.isShown();
        }
        
        // Requests a new layout pass for the handwriting view and for this bar, so the replaced
        // params are measured again.
        mHandWriteRecognitionView.requestLayout();
        requestLayout();
    }

    public void clearWrite() {
        mHandWriteRecognitionView.clear();
    }

    /**
     * @return the mHandWriteRecognitionView
     */
    public HandWriteRecognitionView getHandWriteRecognitionView() {
        return mHandWriteRecognitionView;
    }

    /**
     * @return the mExEditText
     */
    public ExEditText getExEditText() {
        return mExEditText;
    }

    /**
     * Passes the release on to the recognition view, and does nothing before init has set that
     * view.
     */
    public void freeMemery() {
    	if (mHandWriteRecognitionView != null) {
    		mHandWriteRecognitionView.freeMemery();
    	}
    }
}
