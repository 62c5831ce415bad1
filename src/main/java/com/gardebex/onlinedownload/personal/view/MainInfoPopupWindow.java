/*
 * Builds one PopupWindow in one of two forms: a fixed 448 by 590 school picker, or a wrap-content
 * list of plain strings such as grades. The school picker shows a flying loading animation while a
 * background thread fills schoolList, then swaps the list back in through handler message 1 and
 * filters it as the user types. Any row picked in either form goes through radioComeback to the
 * MainInfoPopComeback set with setComback, and then message 0 dismisses the window. The callback
 * must be set before a row or the confirm button is used.
 */
package com.gardebex.onlinedownload.personal.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardebex.networkdata.R;
import com.gardebex.onlinedownload.personal.adapter.Main_InfoRadioAdapter;
import com.gardebex.onlinedownload.personal.adapter.Main_PopRadioAdapter;
import com.gardebex.onlinedownload.personal.tools.PersonalTool;
import com.gardebex.personal.database.GetDataApi;
import com.gardebex.personal.database.School;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置个人信息 的 各种弹出窗口
 */
public class MainInfoPopupWindow {

    private Context context;
    private PopupWindow infoPopupWindow;
    private RelativeLayout pop_lay_info;
    private TextView pop_txt_info;
    private ListView pop_list_info;
    private ProgressBar pop_progress;
    private Button pop_btn_info_yes;
    private SchoolCustomEditView pop_edit_info;
    private RelativeLayout pop_lay_click_info;
    private LinearLayout mLoadingLl;
    private ImageView mFlyingIv;
    private AnimationDrawable mFlyDrawable;
    private ArrayList<String> popList;// 年级列表
    private Main_PopRadioAdapter schoolAdapter;
    private ArrayList<School> schoolList;
    private ArrayList<String> mPressList;
    private ArrayList<String> mFilteredPressList;
    private SearchTextWatcher schoolTextWatcher;
    /**
     * Rows shown while the search text is non-empty; with empty text it is the same object as
     * schoolList, so clearing one clears the other.
     */
    private List<School> filtedSchoolList;
    private MainInfoPopComeback comback;
    /**
     * Counts pending school loads; a worker thread loads only if the counter still matches the
     * value it was started for, and message 1 resets it to 0.
     */
    private int flag_over = 0;

    public MainInfoPopComeback getComback() {
        return comback;
    }

    public void setComback(MainInfoPopComeback comback) {
        this.comback = comback;
    }

    /**
     * School form: infoId and comebackMode are passed on as the province id and city id of the
     * school query, and the window is 448 by 590 pixels.
     */
    public MainInfoPopupWindow(Context context, int infoId, int comebackMode) {
        this.context = context;
        initPop(448, 590);
        initSchoolDate(infoId, comebackMode);
    }

    /**
     * List form: shows pop_list as selectable rows at wrap-content size.
     */
    public MainInfoPopupWindow(Context context, ArrayList<String> pop_list, boolean flag) {
        this.context = context;
        initAgeGradePop(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        initGradeDate(pop_list);
    }

    /**
     * Inflates the list-only layout and binds only the list view.
     */
    private void initAgeGradePop(int width, int height) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view1 = inflater.inflate(R.layout.smartbar_pop_age_grade_info, null);

        pop_list_info = (ListView) view1.findViewById(R.id.pop_age_grade_list_info);

        infoPopupWindow = new PopupWindow(view1, width, height);
        infoPopupWindow.setFocusable(true);
        // A transparent background drawable is what lets setOutsideTouchable close the window on
        // an outside tap or Back.
        ColorDrawable dw = new ColorDrawable(0);
        infoPopupWindow.setBackgroundDrawable(dw);
        infoPopupWindow.setOutsideTouchable(true);
        // Pans the window rather than resizing it when the keyboard opens, and asks for the
        // keyboard whenever the window takes focus.
        infoPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void initPop(int width, int height) {
        View view = View.inflate(context, R.layout.smartbar_pop_main_info, null);

        pop_lay_info = (RelativeLayout) view.findViewById(R.id.pop_lay_info);
        pop_txt_info = (TextView) view.findViewById(R.id.pop_txt_info);
        pop_list_info = (ListView) view.findViewById(R.id.pop_list_info);
        pop_progress = (ProgressBar) view.findViewById(R.id.progress);

        pop_lay_click_info = (RelativeLayout) view.findViewById(R.id.pop_lay_click_info);
        pop_btn_info_yes = (Button) view.findViewById(R.id.pop_btn_info_yes);
        pop_edit_info = (SchoolCustomEditView) view.findViewById(R.id.pop_edit_info);
        // The field starts without focus or cursor; touchListener turns them back on at the first
        // tap.
        pop_edit_info.clearFocus();
        pop_edit_info.setCursorVisible(false);
        pop_edit_info.setOnTouchListener(touchListener);

        mLoadingLl = (LinearLayout) view.findViewById(R.id.school_loading_ll);
        mFlyingIv = (ImageView) view.findViewById(R.id.fly_icon_iv);
        // The image's drawable must be an AnimationDrawable, otherwise this cast throws
        // ClassCastException.
        mFlyDrawable = (AnimationDrawable) mFlyingIv.getDrawable();

        infoPopupWindow = new PopupWindow(view, width, height);
        infoPopupWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0);
        infoPopupWindow.setBackgroundDrawable(dw);
        infoPopupWindow.setOutsideTouchable(true);
        infoPopupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        infoPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returns false so the EditText still handles the touch itself after focus and cursor
            // are enabled on finger-up.
            switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                pop_edit_info.setFocusable(true);
                pop_edit_info.setFocusableInTouchMode(true);
                pop_edit_info.setCursorVisible(true);
                break;
            }
            return false;
        }
    };

    /**
     * 设置学校Pop数据
     * @param provinceId
     * @param cityId
     */
    private void initSchoolDate(int provinceId, final int cityId) {
        // Example: on a new object the counter goes from 0 to 1, so the thread below sees 1 and
        // loads; message 1 sets it back to 0.
        flag_over++;
        handleLoadingSchoolData(true);
        addSchoolEditListener();

        pop_txt_info.setText("选择学校");
        pop_lay_click_info.setVisibility(View.VISIBLE);
        pop_btn_info_yes.setOnClickListener(clickListener);

        schoolList = new ArrayList<School>();
        // Runs the school query off the UI thread and posts message 1 after schoolList is filled.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                if (flag_over == 1) {
                    schoolList.clear();
                    schoolList.addAll(GetDataApi.getSchool(context, provinceId + "", cityId + ""));
                    handler.sendEmptyMessage(1);
                }
            }
        });
        thread.start();

        // The adapter is bound to the same schoolList object that the thread fills, and message 1
        // refreshes it.
        schoolAdapter = new Main_PopRadioAdapter(context, schoolList, radioComeback);
        pop_list_info.setAdapter(schoolAdapter);
    }

    private void handleLoadingSchoolData(boolean isLoading) {
        // Showing the loading view and hiding the list always go together, so the list is never
        // visible while it is being refilled.
        if (isLoading) {
            // 因为是在获取学校数据，所以请写在一起
            showLoading(true);
            // 当在获取学校数据的时或者数据为空的时候，需要把pop_list_info清空(因为有去使用一个adapter，所以请写在一起)
            showSchoolInfo(false);
        } else {
            showLoading(false);
            showSchoolInfo(true);
        }
    }

    private void showLoading(boolean isLoading) {
        if (null != mLoadingLl && null != mFlyDrawable) {
            if (isLoading) {
                mLoadingLl.setVisibility(View.VISIBLE);
                mFlyDrawable.start();
            } else {
                mLoadingLl.setVisibility(View.GONE);
                mFlyDrawable.stop();
            }
        }
    }

    private void showSchoolInfo(boolean isShow) {
        if (pop_list_info != null) {
            if (isShow) {
                pop_list_info.setVisibility(View.VISIBLE);
            } else {
                pop_list_info.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置个人信息年级Pop数据
     * @param grade_tips
     */
    private void initGradeDate(ArrayList<String> grade_tips) {

        // popList keeps the caller's list itself; because schoolList stays null in this form,
        // radioComeback takes the popList branch.
        popList = grade_tips;
        Main_InfoRadioAdapter fileAdapter = new Main_InfoRadioAdapter(context, popList, radioComeback);

        pop_list_info.setAdapter(fileAdapter);
    }
    /**
     * Created with no looper argument, so it runs on the thread that built this object, normally
     * the UI thread, where both messages touch views.
     */
    private Handler handler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {

            switch (msg.what) {
            case 0: {

                try {
                    // Blocks the handler thread for 180 ms before dismissing, so the window closes
                    // just after the selection.
                    Thread.sleep(180);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                infoPopupWindow.dismiss();
                break;
            }
            case 1:{

                handleLoadingSchoolData(false);
                
                // Puts the full list back, so any earlier filter is dropped until the next text
                // change.
                schoolAdapter.setDateList_school(schoolList);
                schoolAdapter.notifyDataSetInvalidated();

                pop_progress.setVisibility(View.GONE);
                pop_btn_info_yes.setEnabled(true);
                pop_edit_info.setEnabled(true);
                // Reset so the next againSchoolLay request starts again at 1.
                flag_over = 0;
                break;
            }
            }
        }

    };



    /**
     * 学校Pop填写完毕后点击确定时调用
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sends the typed text alone, without an id; if the input is empty or only spaces, the
            // window stays open.
            String input_school = pop_edit_info.getText().toString().trim();
            if (!input_school.equals("")) {
                comback.valueToMainView(input_school);
                infoPopupWindow.dismiss();
            }
        }
    };

    // 智能监听回调
    private SearchTextWatcher.SearchWatcherComeback schoolWatcherComeback = new SearchTextWatcher.SearchWatcherComeback() {

        @Override
        public void deliverValue(String content) {
            // Empty text shows every school; other text shows the subset returned by PersonalTool,
            // and later row taps index into whichever list is shown here.
            if ("".equals(content)) {
                filtedSchoolList = schoolList;
            } else {
                filtedSchoolList = PersonalTool.getSchoolInfoFlitedByStr(schoolList,
                        content);
            }
            schoolAdapter.setDateList_school(filtedSchoolList);
            schoolAdapter.notifyDataSetInvalidated();
        }
    };
    
    /**
     * 将智能监听添加至学校的EditText
     */
    private void addSchoolEditListener() {
        pop_edit_info.setComeback(new SchoolCustomEditView.EditToPopComeback() {
            
            @Override
            public void softKeyboardAfterStop() {
            }
        });
        
        TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done, Go, or Enter key-up only hides the keyboard; returning false keeps the
                // field's default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_GO) {
                    hideIme();
                }
                return false;
            }
        };
        pop_edit_info.setOnEditorActionListener(actionListener);

        View.OnKeyListener keyListener = new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_UP) && keyCode == KeyEvent.KEYCODE_ENTER) {
                    hideIme();
                }
                return false;
            }
        };
        pop_edit_info.setOnKeyListener(keyListener);

        // Each change to the text now reaches schoolWatcherComeback, which refilters the list.
        schoolTextWatcher = new SearchTextWatcher(context, pop_edit_info);
        schoolTextWatcher.setComback(schoolWatcherComeback);
        pop_edit_info.addTextChangedListener(schoolTextWatcher);
    }
    
    private void hideIme() {
        InputMethodManager inputMethodManager = (InputMethodManager)context.
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != inputMethodManager) {
            inputMethodManager.hideSoftInputFromWindow(pop_edit_info.getWindowToken(), 0);
        }
    }
// --------------------end 智能监听设置-----------------

    // 展示弹窗
    public void showPop(View view, int x, int y, int z) {
        // Passes gravity and offsets straight to showAtLocation; in this overload, x is the
        // gravity.
        infoPopupWindow.showAtLocation(view, x, y, z);
    }

    View view;

    public void showPop(View view) {

        this.view = view;
        int[] position = {
                0, 0
        };
        view.getLocationOnScreen(position);
        // Centres the window under the anchor and raises it by 18 px. Example: anchor at x 100,
        // width 200, window width 448 gives 100 - (224 - 100) = -24.
        infoPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, position[0]
                - (infoPopupWindow.getWidth() / 2 - view.getWidth() / 2), position[1]
                + view.getHeight() - 18);
        System.out.println("===show==");

        // Each time the window is shown, the field goes back to having no focus or cursor until it
        // is tapped.
        pop_edit_info.clearFocus();
        pop_edit_info.setCursorVisible(false);
        pop_edit_info.setOnTouchListener(touchListener);
    }

    public void showPressPop(View view) {
        this.view = view;
        int[] position = {
                0, 0
        };
        view.getLocationOnScreen(position);
        // Centres horizontally and places the window's bottom edge at the anchor's top edge.
        infoPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, position[0]
                - (infoPopupWindow.getWidth() / 2 - view.getWidth() / 2), position[1]
                - infoPopupWindow.getHeight());
    }

    /**
     * 显示学校、年级、年龄段Pop (点击视图的中下方 > 与中上方)
     * @param view
     */
    public void showSchoolPop(View view) {
        this.view = view;
        int[] position = {
                0, 0
        };
        view.getLocationOnScreen(position);
        // Centres under the anchor, then shifts 30 px left, with the top edge at the anchor's
        // bottom.
        infoPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, position[0]
                - (infoPopupWindow.getWidth() / 2 - view.getWidth() / 2)
                - 30,
                position[1] + view.getHeight());
    }

    /**
     * 同省市重新加载学校列表
     * @param proId
     * @param cityId
     */
    public void againSchoolLay(final int proId, final int cityId) {

        handleLoadingSchoolData(true);

        // Example: the counter is 0, so this request's token is 1; a second call before the load
        // finishes takes token 2, and a thread that starts after that finds 1 stale and does
        // nothing.
        final int request = ++flag_over;
        // Clearing the text fires the watcher with empty text, which resets the filter to the full
        // list; input stays disabled until message 1.
        pop_edit_info.setText("");
        pop_edit_info.setEnabled(false);
        pop_btn_info_yes.setEnabled(false);

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                if (flag_over == request) {
                    if (filtedSchoolList != null) {
                        filtedSchoolList.clear();
                    }
                    schoolList.clear();
                    schoolList.addAll(GetDataApi.getSchool(context, proId + "", cityId + ""));
                    handler.sendEmptyMessage(1);
                }

            }
        });
        thread.start();
    }

    /**
     * Receives "name,id" for a school row, the plain string for a list row, or the raw typed text
     * from the confirm button.
     */
    public interface MainInfoPopComeback {
        public void valueToMainView(String str);

    }
    
    private AreaPopComeback radioComeback = new AreaPopComeback() {

        @Override
        public void setQuNumberToPop(int quNumber) {
        }

        @Override
        public void setItemToText(int position) {

            // The position indexes the list the adapter currently shows: the full schools when the
            // text is empty, the filtered ones otherwise, e.g. typed "a" and row 0 gives the first
            // filtered match.
            if (schoolList != null) {
                String inputText = pop_edit_info.getText().toString().trim();
                if ("".equals(inputText)) {
                    comback.valueToMainView(schoolList.get(position).getName() + ","
                            + schoolList.get(position).getId());
                } else {
                    comback.valueToMainView(filtedSchoolList.get(position).getName() + ","
                            + filtedSchoolList.get(position).getId());
                }
            } else if (popList != null) {
                comback.valueToMainView(popList.get(position));
            } else if (mPressList != null){
                String inputText = pop_edit_info.getText().toString().trim();
                if ("".equals(inputText)) {
                    comback.valueToMainView(mPressList.get(position));
                } else {
                    comback.valueToMainView(mFilteredPressList.get(position));
                }
            }
            // Every selection ends by scheduling the delayed dismiss in message 0.
            handler.sendEmptyMessage(0);
        }

    };
}
