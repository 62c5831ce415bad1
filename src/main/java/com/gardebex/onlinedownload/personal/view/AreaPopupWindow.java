/*
 * Shows a popup that picks a place in three levels (province, city, district) through a three-page
 * pager of lists, a text field that holds the chosen path, and a label with a located address. The
 * text field is the shared state: each list click writes a dash-separated path into it, and its
 * watcher hands the text to dealDataViewByInput, which counts the dashes to choose the page and
 * filter the matching list. A finished pick reaches AreaTextComeback as "id,path", and then the
 * window is dismissed. setAreaTextComeback must be called before any pick, and againLay before a
 * district pick, because againLay creates the handler that dismisses the window after it.
 */
package com.gardebex.onlinedownload.personal.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardebex.networkdata.R;
import com.gardebex.onlinedownload.personal.adapter.Main_PopAdapter;
import com.gardebex.onlinedownload.personal.adapter.Main_PopRadioAdapter;
import com.gardebex.onlinedownload.personal.tools.PersonalTool;
import com.gardebex.personal.database.Area;
import com.gardebex.personal.database.GetDataApi;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description所在地区的滑动式下拉界面
 */

public class AreaPopupWindow {
    /**
     * Built once in the constructor and reused for every showPop, so each view field below stays
     * bound to the same content across showings.
     */
    private PopupWindow areaPopupWindow;
    private Context context;

    private SearchTextWatcher areaTextWatcher;
    /**
     * One list per pager page, in page order: province, city, district.
     */
    private ListView pop_list_area_sheng, pop_list_area_shi, pop_list_area_qu;
    private TextView mLocatedAddrTv;
    private ProgressBar mLocatedPb;
    private Main_PopAdapter adapter_sheng, adapter_shi;
    private Main_PopRadioAdapter adapter_qu;
    private ImageView pop_img_back;
    private TextView pop_txt_area;
    private Button pop_img_area_yes;
    private SchoolCustomEditView pop_edit_area;
    /**
     * The full province list is loaded once; the city and district lists are cleared and refilled
     * in place by showShi and showQu. The filtered lists are assigned only in dealDataViewByInput,
     * and the click handlers index them, so a click position refers to what the last filter
     * produced.
     */
    private List<Area> shengList, shiList, quList, filtedShengList, filtedShiList, filtedQuList;

    private AreaTextComeback areaTextComeback;
    private AreaCustomViewPager pop__pager_slide;
    /**
     * Page index 0 to 2, kept current by SlideMenuChangeListener and dealDataViewByInput; the
     * province click handler acts only on 0.
     */
    private int pagerIndex = 0;
    /**
     * -1 means no id is chosen yet; againLay and the back button reset it to -1.
     */
    private int areaNumber = -1;//区域ID
    private ArrayList<View> pagerViewList = new ArrayList<View>();

    private boolean isMunicipality = false;//是否是直辖市
    /**
     * Set by the district callback just before it writes the text and cleared by
     * dealDataViewByInput, so that one text change skips refiltering the districts.
     */
    private boolean isValuedByClickInQu = false;//在区层面是否通过点击而选中值
    private boolean isValuedByClickInSheng = false;//在省层面是否通过点击而选中值
    /**
     * False only between a click on a city with no districts and the next one-dash text, so the
     * city list is not refiltered by the chosen city's name.
     */
    private boolean hasNextInShi = true;//在市的层面上，有下一级
    private String shengValue = "";
    View view;
    private static final int SHOW_LOCATED_ADDRESS = 1;
    private Handler mUIHandler;

    public AreaPopupWindow(Context context) {
        this.context = context;
        View contentView = initPopLay();
        // The window has a fixed size in pixels, whatever the content measures.
        areaPopupWindow = new PopupWindow(contentView, 448, 590);
        // 设置允许在外点击消失
        areaPopupWindow.setFocusable(true);
        // 设置背景
        ColorDrawable dw = new ColorDrawable(0x0);
        // A background drawable is set so that touches outside the window can dismiss it; the
        // color is fully transparent.
        areaPopupWindow.setBackgroundDrawable(dw);
        areaPopupWindow.setOutsideTouchable(true);

        areaPopupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        // Asks for the keyboard when the window takes focus and pans the window rather than
        // resizing it.
        areaPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    public AreaTextComeback getAreaTextComeback() {
        return areaTextComeback;
    }

    public void setAreaTextComeback(AreaTextComeback areaTextComeback) {
        this.areaTextComeback = areaTextComeback;
    }

    /**
     * Empties the lists in place; each one stays null until dealDataViewByInput has assigned it.
     */
    private void clearFiltedAreaList() {
        if (filtedShengList != null) {
            filtedShengList.clear();
        }
        if (filtedShiList != null) {
            filtedShiList.clear();
        }
        if (filtedQuList != null) {
            filtedQuList.clear();
        }
    }

    /**
     * Shows the window at an absolute spot and does not reset the location label.
     */
    public void showPop(View rootView, int gravity, int x, int y) {
        areaPopupWindow.showAtLocation(rootView, gravity, x, y);
    }

    public void showPop(View rootView) {
        view = rootView;
        // Shifts the window 300 px left and 20 px up from the anchor, then puts the label into its
        // "locating" state, which remains until a location result replaces it.
        areaPopupWindow.showAsDropDown(rootView, -300, -20);
        onLocationStart();
    }

    private View initPopLay() {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.smartbar_pop_area, null);

        // The same sublayout is inflated three times, so every page has its own ListView with the
        // same id, and each list must be looked up through its page layout.
        LinearLayout pop_lay_sheng = (LinearLayout) inflater.inflate(R.layout.smartbar_pop_area_sublayout, null);
        LinearLayout pop_lay_shi = (LinearLayout) inflater.inflate(R.layout.smartbar_pop_area_sublayout, null);
        LinearLayout pop_lay_qu = (LinearLayout) inflater.inflate(R.layout.smartbar_pop_area_sublayout, null);
        // The order of adding sets the page indexes that pagerIndex and showLay use.
        pagerViewList.add(pop_lay_sheng);
        pagerViewList.add(pop_lay_shi);
        pagerViewList.add(pop_lay_qu);

        mLocatedAddrTv = (TextView) view.findViewById(R.id.area_located_addr_tv);
        mLocatedPb = (ProgressBar) view.findViewById(R.id.area_located_pb);

        pop__pager_slide = (AreaCustomViewPager) view.findViewById(R.id.pop_slide);
        pop__pager_slide.setAdapter(new SlideMenuAdapter());
        pop__pager_slide.setOnPageChangeListener(new SlideMenuChangeListener());

        pop_img_back = (ImageView) view.findViewById(R.id.pop_img_back);
        pop_txt_area = (TextView) view.findViewById(R.id.pop_txt_area);
        pop_img_area_yes = (Button) view.findViewById(R.id.pop_btn_area_yes);
        pop_edit_area = (SchoolCustomEditView) view.findViewById(R.id.pop_edit_area);

        pop_list_area_sheng = (ListView) pop_lay_sheng.findViewById(R.id.pop_list_area);
        pop_list_area_shi = (ListView) pop_lay_shi.findViewById(R.id.pop_list_area);
        pop_list_area_qu = (ListView) pop_lay_qu.findViewById(R.id.pop_list_area);

        // Runs after the views above are bound, since both calls use those fields.
        initViewData();
        addListener();
        return view;
    }

    private void addListener() {
        mLocatedAddrTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores clicks while the progress bar is shown, that is, while no location
                // result has been displayed yet, and while the label shows a failure text.
                String shownText = mLocatedAddrTv.getText().toString();
                if (!mLocatedPb.isShown()
                        && !shownText.equals(context.getResources().getString(R.string.smartbar_located_failed))
                        && !shownText.equals(context.getResources().getString(R.string.smartbar_no_network))) {
                    // An exception during the lookup is printed and the popup stays open.
                    try {
                        clickLocatedCity();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The label holds a dash-separated address, "province-district-city". The first piece is the
     * province and the last piece is the city, so a one-piece address uses the same name for both.
     * Area ids name districts and cities without districts, so the district piece is looked up
     * first and the city piece when it gives none. If the province ID is not numeric, areaNumber
     * keeps its previous value.
     */
    private void clickLocatedCity() {
        String addr = mLocatedAddrTv.getText().toString();
        String[] addrArr = PersonalTool.getStrArrBySplite(addr, "-");
        String provice = addrArr[0];
        String city = addrArr[addrArr.length - 1];
        try {
            areaNumber = Integer.valueOf(GetDataApi.getAreaIdByName(context, provice, true));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // A three-piece address ("A-B-C") is looked up by its middle piece first; a result of "-1"
        // falls back to the last piece.
        String cityId = GetDataApi.getAreaIdByName(context, addrArr.length > 2 ? addrArr[1] : city, false);
        if ("-1".equals(cityId)) {
            cityId = GetDataApi.getAreaIdByName(context, city, false);
        }
        areaTextComeback.proviceIdToView(areaNumber + "");
        areaTextComeback.areaValueToView(cityId + "," + addr);
        areaPopupWindow.dismiss();
    }

    private void initViewData() {
        pagerViewList.get(0).setVisibility(View.VISIBLE);
        pop_edit_area.clearFocus();
        pop_edit_area.setCursorVisible(false);

        pop_edit_area.setOnTouchListener(touchListener);
        pop_edit_area.setOnKeyListener(keyListener);
        pop_edit_area.setOnEditorActionListener(editorListener);

        // The edit view's keyboard-stop callback is left empty here.
        pop_edit_area.setComeback(new SchoolCustomEditView.EditToPopComeback() {

            @Override
            public void softKeyboardAfterStop() {
            }
        });

        // The watcher's deliverValue callback runs dealDataViewByInput, so every setText in this
        // class drives the pager and the filters.
        areaTextWatcher = new SearchTextWatcher(context, pop_edit_area);
        areaTextWatcher.setComback(areaWatcherComeback);
        pop_edit_area.addTextChangedListener(areaTextWatcher);

        pop_img_back.setVisibility(View.INVISIBLE);
        pop_img_back.setOnClickListener(backClick);
        pop_txt_area.setText("选择省");

        clearFiltedAreaList();
        pop_img_area_yes.setOnClickListener(clickListener);
        // The provinces are read from GetDataApi once for each popup instance.
        shengList = GetDataApi.getProvinceInfo(context);

        adapter_sheng = new Main_PopAdapter(
                context, shengList);
        pop_list_area_sheng.setAdapter(adapter_sheng);
        pop_list_area_sheng.setOnItemClickListener(shengItemListener);

        shiList = new ArrayList<Area>();
        adapter_shi = new Main_PopAdapter(context, shiList);
        pop_list_area_shi.setAdapter(adapter_shi);
        pop_list_area_shi.setOnItemClickListener(shiItemListener);

        quList = new ArrayList<Area>();
        // The district list has no item click listener; picks come back through comeback, handled
        // by setItemToText and setQuNumberToPop.
        adapter_qu = new Main_PopRadioAdapter(context, quList, comeback);
        pop_list_area_qu.setAdapter(adapter_qu);
    }

    public void onLocationStart() {
        resetLocation();
    }

    /**
     * On success the progress bar is hidden, the result is shown and saved through PersonalTool.
     * On failure the failure text is shown, and the label's click handler ignores that text.
     */
    public void onLocationEnd(boolean isSucc, String result) {
        if (isSucc) {
            mLocatedPb.setVisibility(View.INVISIBLE);
            mLocatedAddrTv.setText(result);
            PersonalTool.saveLocationToPreference(mLocatedPb.getContext(), result);
        } else {
            mLocatedPb.setVisibility(View.INVISIBLE);
            mLocatedAddrTv.setText(context.getResources().getString(R.string.smartbar_located_failed));
        }
    }

    public void onLocationEndByNetWork() {
        mLocatedPb.setVisibility(View.INVISIBLE);
        mLocatedAddrTv.setText(context.getResources().getString(R.string.smartbar_no_network));
    }

    private AdapterView.OnItemClickListener shengItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (pagerIndex == 0) {//表示当前在省
                // Clears any city prefix left from an earlier pick before the new province is
                // applied.
                shiValue = "";
                isValuedByClickInSheng = true;
                shengValue = filtedShengList.get(position).getName().trim();
                // A number of -1 marks a province with districts directly below it. The city page
                // is skipped and shiValue becomes "A-", so a later district D gives the text
                // "A-D". Integer.valueOf throws on a non-numeric number.
                if (Integer.valueOf(filtedShengList.get(position).getNumber()) == -1) {
                    isMunicipality = true;
                    showQu(filtedShengList.get(position));
                    shiValue = shengValue + "-";
                } else {
                    isMunicipality = false;
                    showShi(filtedShengList.get(position));
                }
                // The province id is reported at once, before any city or district is chosen.
                areaTextComeback.proviceIdToView(filtedShengList.get(position).getId());
                //设置可输入的文本内容
                pop_edit_area.requestFocus();
                // isMunicipality must be set before this call. "A-" has one dash, and
                // dealDataViewByInput uses the flag to pick page 2 instead of 1; "A-".split("-")
                // gives ["A"], so the filter string is empty.
                pop_edit_area.setText(shengValue + "-");
            }
        }
    };
    private String shiValue = "";
    private AdapterView.OnItemClickListener shiItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Numbers 2 and 3 end the pick at city level; any other number loads that city's
            // districts.
            int num = Integer.valueOf(filtedShiList.get(position).getNumber());
            Log.i("----------", "\u5e02\uff1a" + num);
            if (num == 2 || num == 3) {
                // For province A and city B the text becomes "A-B". That is one dash, so
                // dealDataViewByInput sees hasNextInShi false, resets it and skips refiltering
                // cities by "B".
                hasNextInShi = false;
                shiValue = shengValue + "-" + filtedShiList.get(position).getName();
                System.out.println("============== shi = " + shiValue);
                areaNumber = Integer.valueOf(filtedShiList.get(position).getId());
                areaPopupWindow.dismiss();
                // The window is dismissed before reporting; with id 123 the callback gets
                // "123,A-B".
                areaTextComeback.areaValueToView(areaNumber + "," + shiValue.trim());
            } else {
                hasNextInShi = true;
                // The trailing dash makes "A-B-" count two dashes, so the next text change moves
                // to the district page with an empty filter, because split drops the trailing
                // empty piece.
                shiValue = shengValue + "-" + filtedShiList.get(position).getName() + "-";
                showQu(filtedShiList.get(position));
            }
            pop_edit_area.requestFocus();
            pop_edit_area.setText(shiValue);
        }
    };

    // 恢复布局
    public void againLay() {
        // Returns the picker to the province page with an empty field.
        pop__pager_slide.setCurrentItem(0);
        pop_img_back.setVisibility(View.INVISIBLE);
        pop_txt_area.setText("选择省");
        pop_list_area_sheng.requestFocus();

        // The empty text goes through the watcher as a zero-dash input, which filters provinces by
        // an empty string.
        pop_edit_area.setText("");
        pop_edit_area.clearFocus();
        pop_edit_area.setCursorVisible(false);
        areaNumber = -1;
        // Creates the handlers on the first call only; setQuNumberToPop and startLocate need them.
        initHandler();
    }

    private void resetLocation() {
        // Shows the "locating" text together with the progress bar, which the label's click
        // handler treats as not ready.
        mLocatedAddrTv.setText(context.getResources().getString(R.string.smartbar_locating));
        mLocatedPb.setVisibility(View.VISIBLE);
    }

    /**
     * Needs mUIHandler from initHandler. With a network it shows the stored address after 1000 ms;
     * without one it shows the no-network text at once.
     */
    private void startLocate() {
        if (PersonalTool.isNetwork(context)) {
            mUIHandler.sendEmptyMessageDelayed(SHOW_LOCATED_ADDRESS, 1000);
        } else {
            mLocatedPb.setVisibility(View.INVISIBLE);
            mLocatedAddrTv.setText(context.getResources().getString(R.string.smartbar_no_network));
        }
    }

    // ///////////////////////////显示的布局///////////////////////////

    // 设置要显示的总布局
    private void showLay(int item) {
        // Only updates the back arrow and title for the page; the caller moves the pager itself.
        pop__pager_slide.setFocusable(false);
        switch (item) {
            case 0:
                pop_img_back.setVisibility(View.INVISIBLE);
                pop_txt_area.setText("选择\u7701");
                break;
            case 1:
                pop_img_back.setVisibility(View.VISIBLE);
                pop_txt_area.setText("选择\u5e02");
                break;
            case 2:
                pop_img_back.setVisibility(View.VISIBLE);

                pop_txt_area.setText("选择\u533a");
                break;
        }
    }

    // 点击省后 得到值后,显示相应的市,区的值
    private void showShi(Area value) {
        pop__pager_slide.setFocusable(false);
        // The list is refilled in place because the adapter holds this same object.
        shiList.clear();
        // Cities come from the parent's id and number; showQu uses the same call for districts.
        shiList.addAll(GetDataApi.getCityInfo(context, value.getId(), value.getNumber()));

        Log.e("-----\u5e02------", value.getId() + "--------\u5e02---------" + value.getNumber() + "--\u5e02---" + shiList.size());
        adapter_shi.setDateList(shiList);
        // No page change happens here; the caller's following setText reaches dealDataViewByInput,
        // which switches the page and refilters.
        adapter_shi.notifyDataSetInvalidated();

        pop_img_back.setVisibility(View.VISIBLE);
        pop_txt_area.setText("选择\u5e02");

    }

    // 点击市后 显示区这个布局
    private void showQu(Area value) {
        pop__pager_slide.setFocusable(false);

        quList.clear();
        System.out.println("enha value.getId(): " + value.getId());
        System.out.println("enha value.getNumber(): " + value.getNumber());
        quList.addAll(GetDataApi.getCityInfo(context, value.getId(), value.getNumber()));
        adapter_qu.setDateList(quList);
        Log.e("----\u533a-------", value.getId() + "--------\u533a---------" + value.getNumber() + "--\u533a---"
                + quList.size());
        adapter_qu.notifyDataSetInvalidated();
        pop_img_back.setVisibility(View.VISIBLE);

        pop_txt_area.setText("选择\u533a");

    }

    private AreaPopComeback comeback = new AreaPopComeback() {

        @Override
        public void setItemToText(int position) {
            // Set before setText so that the text change skips refiltering. "A-" + "D" has one
            // dash and reaches the municipality branch, while "A-B-D" has two dashes and reaches
            // case 2; both clear the flag.
            isValuedByClickInQu = true;
            pop_edit_area.requestFocus();
            pop_edit_area.setText(shiValue + filtedQuList.get(position).getName());
        }

        @Override
        public void setQuNumberToPop(int number) {
            areaNumber = number;
            // Reads the text as it stands now: with number 456 and text "A-B-D" the callback gets
            // "456,A-B-D".
            areaTextComeback.areaValueToView("" + areaNumber + "," + pop_edit_area.getText().toString().trim());
            // Throws a NullPointerException if againLay never ran, since mDelayHandler is created
            // only in initHandler.
            mDelayHandler.sendEmptyMessage(0);
        }
    };

    // ////////////////////////设置ListView的点击事件及是否显示///////////////////////

    public interface AreaTextComeback {
        // 返回输入框的值
        void areaValueToView(String value);

        // 返回省一层级的序列号
        void proviceIdToView(String id);
    }

    // ////////////////////////输入框点击状态///////////////////////
    private Handler mDelayHandler = null;
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Focus and cursor are enabled only when the finger lifts. Returning false leaves the
            // touch to the EditText's own handling.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                pop_edit_area.setFocusable(true);
                pop_edit_area.setFocusableInTouchMode(true);
                pop_edit_area.setCursorVisible(true);
            }
            return false;
        }
    };

    private TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Done and Go hide the keyboard; returning true consumes every editor action,
            // including the others.
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(pop_edit_area.getWindowToken(), 0);
                }
            }
            return true;
        }
    };
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean isReturn = false;
            // Every key-up is consumed and so never reaches the EditText; key-down events pass
            // through.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                isReturn = true;
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(pop_edit_area.getWindowToken(), 0);
                    }
                }
            }
            return isReturn;
        }
    };

    // ////////////////////////回退键///////////////////////
    private View.OnClickListener backClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clears the chosen id, so confirming afterwards needs a new pick or focus on the
            // field.
            areaNumber = -1;
            String editValue = pop_edit_area.getText().toString();
            // The shortened text is set back, and its dash count then decides which page
            // dealDataViewByInput shows.
            String resultStr = PersonalTool.getStrByClickBack(editValue);

            pop_edit_area.setText(resultStr);
            pop_edit_area.requestFocus();
        }
    };

    // ///////////////////////确定事件////////////////////////
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Blank text does nothing. A focused field confirms at once, passing areaNumber as is,
            // even -1. Otherwise an id must have been chosen.
            if (!pop_edit_area.getText().toString().trim().equals("")) {
                if (pop_edit_area.isFocused()) {
                    Log.i("---AreaPopupWindow---", "-Edit\u5b58\u5728\u7126\u70b9------" + pop_edit_area.getText());
                    cityClickComeback();
                } else {
                    if (areaNumber != -1) {
                        Log.i("---AreaPopupWindow---", pop_edit_area.getText() + "----" + areaNumber);
                        cityClickComeback();
                    } else {
                        // Three fixed texts, two compared exactly and one as a substring, are
                        // accepted without an id and so report -1.
                        if (pop_edit_area.getText().toString().trim().equals("\u53f0\u6e7e\u7701-")
                                || pop_edit_area.getText().toString().trim().equals("\u6fb3\u95e8-")
                                || pop_edit_area.getText().toString().trim().contains("\u6d77\u5916-")) {
                            cityClickComeback();
                        } else {
                            Log.i("----------", "\u6ca1\u6709\u9009\u62e9\u5b8c\u600e\u80fd\u7ed3\u675f\u3002\u3002\u3002\u3002!");
                        }
                    }
                }
            }
        }
    };

    /**
     * 返回城市的名称与序列号
     */
    private void cityClickComeback() {
        // Dismisses the window first, then reports "id,text" with the text trimmed.
        areaPopupWindow.dismiss();
        areaTextComeback.areaValueToView(areaNumber + "," + pop_edit_area.getText().toString().trim());

    }


    // /////////////////////////////匹配输入框内的值///////////////////////////

    private SearchTextWatcher.SearchWatcherComeback areaWatcherComeback = new SearchTextWatcher.SearchWatcherComeback() {

        @Override
        public void deliverValue(String input) {
            System.out.println("input: " + input);
            // 开始处理输入的EditText值
            dealDataViewByInput(input);
        }
    };

    /**
     * The dash count picks the level. "A" filters provinces by "A", "A-B" filters cities (or
     * districts for a municipality) by "B", and "A-B-C" filters districts by "C".
     */
    private void dealDataViewByInput(String input) {
        String[] strArr = input.split("-");
        int length = strArr.length;
        // The count includes trailing dashes, which split drops, so the length checks below guard
        // the index: "A-" counts 1 but splits to length 1.
        int hengNum = PersonalTool.getSpecialStrNum(input, '-');
        System.out.println("hengNum: " + hengNum);
        // With more than two dashes no case matches, and the page and lists stay unchanged.
        switch (hengNum) {
            case 0:
                pagerIndex = 0;
                showLay(pagerIndex);
                pop__pager_slide.setCurrentItem(pagerIndex);
                String shengName = strArr[0];
                // The whole input is the filter, and the filtered list becomes the one the
                // province clicks index.
                filtedShengList = PersonalTool.getAreaListFlitedByStr(shengList, shengName);
                adapter_sheng.setDateList(filtedShengList);
                adapter_sheng.notifyDataSetChanged();
                break;
            case 1:
                String shiQuName = "";
                if (length == 2) {
                    shiQuName = strArr[1];
                }
                if (isMunicipality) {
                    pagerIndex = 2;
                } else {
                    pagerIndex = 1;
                }

                showLay(pagerIndex);
                pop__pager_slide.setCurrentItem(pagerIndex);

                if (isMunicipality) {

                    // A text set by a district click leaves the list unfiltered and clears the
                    // flag.
                    if (isValuedByClickInQu) {
                        System.out.println("isValuedByClickInQu");
                        isValuedByClickInQu = false;
                    } else {
                        filtedQuList = PersonalTool.getAreaListFlitedByStr(quList, shiQuName);
                        adapter_qu.setDateList(filtedQuList);
                        adapter_qu.notifyDataSetChanged();
                    }
                } else {
                    if (hasNextInShi) {
                        filtedShiList = PersonalTool.getAreaListFlitedByStr(shiList, shiQuName);
                        adapter_shi.setDateList(filtedShiList);
                        adapter_shi.notifyDataSetChanged();
                    } else {
                        hasNextInShi = true;
                    }
                }
                break;
            case 2:
                // The same skip applies for a three-level path; the page does not change either.
                if (isValuedByClickInQu) {
                    isValuedByClickInQu = false;
                } else {
                    pagerIndex = 2;
                    showLay(pagerIndex);
                    pop__pager_slide.setCurrentItem(pagerIndex);
                    String quName = "";
                    if (length == 3) {
                        quName = strArr[2];
                    }
                    filtedQuList = PersonalTool.getAreaListFlitedByStr(quList, quName);
                    adapter_qu.setDateList(filtedQuList);
                    adapter_qu.notifyDataSetChanged();
                }
                break;
        }

    }


    // /////////////////////////////////////////////滑动界面显示///////////////////////////////////////////////////////

    class SlideMenuAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Always three pages, built once in initPopLay and reused.
            return pagerViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity works because instantiateItem returns the page view itself.
            return (view == object);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        /**
         * Removes and re-adds the same view objects, so each list keeps its adapter and scroll
         * state when its page is rebuilt.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pagerViewList.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pagerViewList.get(position));
            return pagerViewList.get(position);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        @Override
        public Parcelable saveState() {
            // Nothing is saved, so the pager does not restore a page by itself.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {

        }

        @Override
        public void finishUpdate(View arg0) {
        }
    }

    class SlideMenuChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int pos) {
        }

        @Override
        public void onPageScrolled(int pos, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int pos) {
            // Keeps pagerIndex in step with swipes and setCurrentItem calls.
            pagerIndex = pos;

        }
    }
    private void initHandler() {
        if (mUIHandler == null) {
            // Both handlers bind to the calling thread's looper when first created.
            mUIHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case SHOW_LOCATED_ADDRESS:
                            showLocatedAddr();
                            break;
                    }
                    // Returning false lets the handler's own handleMessage run too.
                    return false;
                }
            });
        }
        if (mDelayHandler == null) {
            // Overriding dispatchMessage bypasses handleMessage and any posted callbacks; only
            // message 0 is acted on.
            mDelayHandler = new Handler() {
                @Override
                public void dispatchMessage(Message msg) {
                    switch (msg.what) {
                        case 0:
                            try {
                                // The handler's thread is blocked for 180 ms before the window is
                                // dismissed.
                                Thread.sleep(180);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            areaPopupWindow.dismiss();
                            break;
                    }

                }
            };
        }

    }

    private void showLocatedAddr() {
        if (PersonalTool.isLocatedSuccess(context)) {
            String addr = PersonalTool.getLocatedAddr(context);
            mLocatedPb.setVisibility(View.INVISIBLE);
            mLocatedAddrTv.setText(addr);
            // An address made of three "null" pieces is shown as a failure instead.
            if ("null-null-null".equals(addr)) {
                mLocatedAddrTv.setText(context.getResources().getString(R.string.smartbar_located_failed));
            }
        } else {
            mLocatedPb.setVisibility(View.INVISIBLE);
            mLocatedAddrTv.setText(context.getResources().getString(R.string.smartbar_located_failed));
        }
    }
}
