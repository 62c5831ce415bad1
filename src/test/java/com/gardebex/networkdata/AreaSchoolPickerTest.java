/*
 * Exercises the store's area and school pickers through their popups, with the book lists served
 * by host.StoreServer. Each test opens DownLoadActivity as it is opened for word dictation, waits
 * until the city label is enabled, and reaches the popup's views by reading the window manager's
 * root views through reflection. A choice is proven by counting getBookListByModuleNew requests
 * before it and waiting for a higher count and a new school label. After that the test checks the
 * LocationReqHandler and SchoolReqHandler singletons. Located addresses come from system
 * properties, which are cleared after each test, and saved locations come from a timestamped
 * preference file.
 */
package com.gardebex.networkdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.gardebex.DASpider.entity.PersonalInfo.InfoColumns;
import com.gardebex.dictation.run.RunApp;
import com.gardebex.handler.LocationReqHandler;
import com.gardebex.handler.SchoolReqHandler;
import host.StoreServer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The store's SmartBar pickers: the area picker (provinces, cities, districts from the personal centre's database),
 * the school picker, and the located address the area picker offers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AreaSchoolPickerTest {
    /**
     * Static, so it outlives each test's instance; at 0 the first tap of a run does not wait.
     */
    private static long lastTap;
    /**
     * Set by openStore; every helper that reads the store expects it set.
     */
    private DownLoadActivity store;

    /**
     * Runs after each test so a located address set with locate does not carry into the next one;
     * a test also calls it directly to make locating fail.
     */
    @After
    public void forgetLocation() {
        System.clearProperty("location.latitude");
        System.clearProperty("location.longitude");
        System.clearProperty("location.address");
    }

    @Test
    public void areaPickerGoesProvinceCityDistrictAndTheStoreReloadsForIt() throws Exception {
        openStore();
        tap(R.id.city);
        // Page 0 of the area picker lists the provinces in this order.
        assertEquals(Arrays.asList("北京", "广东", "湖南"), rows(0));
        assertEquals("选择省", popupText(R.id.pop_txt_area));

        tapRow(0, "广东");
        assertEquals("选择市", popupText(R.id.pop_txt_area));
        assertEquals(Arrays.asList("广州市", "深圳市", "东莞市"), rows(1));
        tapRow(1, "广州市");
        assertEquals("选择区", popupText(R.id.pop_txt_area));
        assertEquals(Arrays.asList("越秀区", "天河区"), rows(2));
        // The filter text is "province-city-" followed by a prefix, which narrows the district
        // page to the one district starting with 天.
        type(R.id.pop_edit_area, "广东-广州市-天");
        assertEquals(Arrays.asList("天河区"), rows(2));

        // The request count taken before the choice is what storeReloaded compares against.
        int before = bookListRequests();
        tapRow(2, "天河区");
        // The bar shows a shortened school name ending in "...", while the handler below holds the
        // full name.
        storeReloaded(before, "天河外国语学...");
        assertFalse("the picker closes", popupShown(R.id.pop_edit_area));
        assertEquals("广东", barText(R.id.city));
        // The city id is the district's code as an int, while the province id comes back as a
        // string.
        assertEquals(440106, LocationReqHandler.getInstance().getCityID());
        assertEquals("440000", LocationReqHandler.getInstance().getProviceId());
        // the district's first primary school becomes the store's school, and its English press the store's press
        assertEquals("天河外国语学校", SchoolReqHandler.getInstance().getSchoolInfo().getPersonalSchool());
        assertEquals("900215", SchoolReqHandler.getInstance().getSchoolInfo().getPersonalSchoolId());
        assertTrue(barText(R.id.filter_click), barText(R.id.filter_click).contains("外语教学与研究出版社"));
    }

    @Test
    public void municipalityListsItsDistrictsAndACityWithoutDistrictsIsChosenAtOnce() throws Exception {
        openStore();
        tap(R.id.city);
        // Beijing has no city page: the picker jumps from page 0 straight to the district page,
        // page 2.
        tapRow(0, "北京");
        assertEquals("选择区", popupText(R.id.pop_txt_area));
        assertEquals(Arrays.asList("东城区", "海淀区"), rows(2));
        int before = bookListRequests();
        tapRow(2, "东城区");
        storeReloaded(before, "东城实验小学");
        assertEquals("北京", barText(R.id.city));
        assertEquals(110101, LocationReqHandler.getInstance().getCityID());
        assertEquals("东城实验小学", SchoolReqHandler.getInstance().getSchoolInfo().getPersonalSchool());

        tap(R.id.city);
        tapRow(0, "广东");
        before = bookListRequests();
        // 东莞市 has no districts, so choosing it on the city page reloads the store at once with the
        // id 440990.
        tapRow(1, "东莞市");
        storeReloaded(before, "东莞小学");
        assertFalse(popupShown(R.id.pop_edit_area));
        assertEquals(440990, LocationReqHandler.getInstance().getCityID());
        assertEquals("东莞小学", SchoolReqHandler.getInstance().getSchoolInfo().getPersonalSchool());
    }

    @Test
    public void schoolPickerListsTheAreasSchoolsOfTheTypeFiltersAndReturnsNameAndId() throws Exception {
        ContentValues profile = new ContentValues();
        profile.put(InfoColumns.AREA, "广东-广州市-天河区");
        profile.put(InfoColumns.AREAID, "440106");
        profile.put(InfoColumns.SCHOOL, "天河实验小学");
        profile.put(InfoColumns.SCHOOL_ID, "900211");
        profile.put(InfoColumns.TYPE, "小学");
        profile.put(InfoColumns.GRADE, "三年级");
        profile.put(InfoColumns.IS_REGISTERED, "1");
        host.Host.start();
        // Inserted before the store opens, so the bar starts with the profile's school.
        RuntimeEnvironment.getApplication().getContentResolver().insert(InfoColumns.CONTENT_URI, profile);
        openStore();
        assertEquals("天河实验小学", barText(R.id.school));

        tap(R.id.school);
        // The school list fills in after the tap; schoolRows returns an empty list while the list
        // is hidden, so the wait keeps polling.
        waitFor(() -> !schoolRows().isEmpty());
        // primary schools of the district (type 1, 3 or 7), not its junior or senior ones
        assertEquals(Arrays.asList("天河外国语学校", "天河实验小学", "天河路小学"), schoolRows());
        // One character is enough to filter the list down to the schools whose names contain it.
        type(R.id.pop_edit_info, "路");
        assertEquals(Arrays.asList("天河路小学"), schoolRows());

        int before = bookListRequests();
        tapRow(popupList(R.id.pop_list_info), "天河路小学");
        storeReloaded(before, "天河路小学");
        assertFalse(popupShown(R.id.pop_edit_info));
        assertEquals("天河路小学", barText(R.id.school));
        assertEquals("900212", SchoolReqHandler.getInstance().getSchoolInfo().getPersonalSchoolId());
    }

    @Test
    public void locatedAddressIsOfferedAndChosenForTheStore() throws Exception {
        // The address is given in the order province-district-city, and the picker shows it
        // unchanged.
        locate("广东-天河区-广州市");
        openStore();
        tap(R.id.city);
        waitForLabel("广东-天河区-广州市");

        int before = bookListRequests();
        // A tap on the located label picks that address exactly as a district chosen from the
        // lists would.
        tapPopup(R.id.area_located_addr_tv);
        storeReloaded(before, "天河外国语学...");
        assertFalse(popupShown(R.id.pop_edit_area));
        assertEquals("广东", barText(R.id.city));
        assertEquals(440106, LocationReqHandler.getInstance().getCityID());
        assertEquals("天河外国语学校", SchoolReqHandler.getInstance().getSchoolInfo().getPersonalSchool());
    }

    @Test
    public void savedLocationServesFor60HoursAndAFailedLocationSaysSo() throws Exception {
        locate("湖南-岳麓区-长沙市");
        openStore();
        // Written after openStore because it needs the store's preferences; 59 h 59 min is still
        // under 60 h, so the saved Guangdong address is shown instead of the located Hunan one.
        saved("广东-天河区-广州市", Duration.ofHours(59).plusMinutes(59));
        tap(R.id.city);
        RunApp.waitFor(1100);
        assertEquals("saved 59 h 59 min ago", "广东-天河区-广州市", popupText(R.id.area_located_addr_tv));
        back();

        // At exactly 60 h the saved address is no longer used, and the located Hunan address takes
        // its place.
        saved("广东-天河区-广州市", Duration.ofHours(60));
        tap(R.id.city);
        waitForLabel("湖南-岳麓区-长沙市");
        back();

        // With the location properties cleared and the saved entry 61 h old, there is no address
        // to offer, so the label shows the failure text and the progress bar is hidden.
        forgetLocation();
        saved("广东-天河区-广州市", Duration.ofHours(61));
        tap(R.id.city);
        waitForLabel(store.getString(R.string.smartbar_located_failed));
        assertEquals(View.INVISIBLE, popupView(R.id.area_located_pb).getVisibility());
    }

    @Test
    public void aTapOnTheFailedLocationChoosesNothing() throws Exception {
        openStore();
        // The bar's label before the tap, which must be unchanged afterwards.
        String city = barText(R.id.city);
        saved("广东-天河区-广州市", Duration.ofHours(61));
        tap(R.id.city);
        waitForLabel(store.getString(R.string.smartbar_located_failed));
        tapPopup(R.id.area_located_addr_tv);
        assertTrue("the picker stays open", popupShown(R.id.pop_edit_area));
        assertEquals(city, barText(R.id.city));
    }

    // ------------------------------------------------------------------------------------------ helpers

    private static void locate(String address) {
        // Fixed coordinates go with any address, because the tests check only the address text.
        System.setProperty("location.latitude", "23.13");
        System.setProperty("location.longitude", "113.36");
        System.setProperty("location.address", address);
    }

    /** A location the picker saved that long ago. */
    private void saved(String address, Duration age) {
        // The entry's time is now minus the age; for example, 60 h puts it 216,000,000 ms in the
        // past, and commit() writes it before the next tap.
        store.getSharedPreferences("share_location_name", Context.MODE_PRIVATE).edit().putBoolean("is_located", true)
                .putString("location", address).putLong("time", System.currentTimeMillis() - age.toMillis()).commit();
    }

    /** The store as the shelf opens it for word dictation, once its first list has arrived. */
    private void openStore() throws Exception {
        host.Host.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownLoadActivity.class)
                .putExtra("moduel_name", "单词听写").putExtra("reserve", "英语听写")
                .putExtra("issynchronized", false).putExtra("grade_type", 1)
                .putExtra("open_file_action", "gardebex.intent.action.dictation.NetData");
        // setup() runs create, start and resume, so the store starts its first list request here.
        store = Robolectric.buildActivity(DownLoadActivity.class, intent).setup().get();
        waitForStore();
    }

    /** Waits for the store's new list (asked for after `before` book-list requests) and the school it shows. */
    private void storeReloaded(int before, String school) throws Exception {
        // The count must rise above the count taken before the choice, and then the school label
        // must show the expected text; either wait alone could pass on an earlier reload.
        waitFor(() -> bookListRequests() > before);
        waitFor(() -> school.equals(barText(R.id.school)));
    }

    /** Waits until the SmartBar is enabled again, which the store does when a list has arrived. */
    private void waitForStore() throws Exception {
        // The fixed waits around the enabled check let the store finish laying out the list before
        // and after the bar is enabled again.
        RunApp.waitFor(300);
        waitFor(() -> store.findViewById(R.id.city).isEnabled());
        RunApp.waitFor(300);
    }

    private interface Check {
        boolean ok();
    }

    private static void waitFor(Check check) throws Exception {
        // Checks at most 100 times, 50 apart (about 5 s), and the final assertion checks once
        // more, so a success on the last wait still passes.
        for (int i = 0; i < 100 && !check.ok(); i++) {
            RunApp.waitFor(50);
        }
        assertTrue("timed out", check.ok());
    }

    /** Waits for the area picker's located-address label to show the text. */
    private void waitForLabel(String text) throws Exception {
        for (int i = 0; i < 100 && !text.equals(popupText(R.id.area_located_addr_tv)); i++) {
            RunApp.waitFor(50);
        }
        assertEquals(text, popupText(R.id.area_located_addr_tv));
    }

    private static int bookListRequests() {
        int n = 0;
        // Counts every recorded server request whose text contains the book-list method name,
        // whatever its parameters.
        for (String r : StoreServer.get().requests()) {
            if (r.contains("getBookListByModuleNew")) n++;
        }
        return n;
    }

    private String barText(int id) {
        return ((TextView) store.findViewById(id)).getText().toString();
    }

    /** A tap on a SmartBar label, a second after the last one (the bar ignores faster taps, even across tests). */
    private void tap(int id) throws Exception {
        // Waits out the rest of 1100 ms since the last tap; for example, a tap 400 ms ago means a
        // 700 ms wait, and Math.max keeps the wait at zero or more.
        RunApp.waitFor(Math.max(0, lastTap + 1100 - System.currentTimeMillis()));
        lastTap = System.currentTimeMillis();
        store.findViewById(id).performClick();
        RunApp.waitFor(100);
    }

    private void back() throws Exception {
        for (View root : popupRoots()) {
            // Each popup root gets a full key press, down then up; the store's own decor view is
            // not in the list, so the activity itself gets no back key.
            root.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            root.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        }
        RunApp.waitFor(300);
    }

    /** The root views of the popups shown over the store. */
    @SuppressWarnings("unchecked")
    private List<View> popupRoots() throws Exception {
        // Reads the private mViews list of the framework's WindowManagerGlobal, which holds the
        // root view of every window added through the window manager.
        Class<?> g = Class.forName("android.view.WindowManagerGlobal");
        Object wmg = g.getMethod("getInstance").invoke(null);
        java.lang.reflect.Field f = g.getDeclaredField("mViews");
        f.setAccessible(true);
        List<View> l = new ArrayList<>();
        // The list is copied first, so the loop still runs if windows are added or removed while
        // it goes through them.
        for (View v : new ArrayList<>((List<View>) f.get(wmg))) {
            // Leaves out the store's own window and any view that is no longer attached, so only
            // popups shown now remain.
            if (v != store.getWindow().getDecorView() && v.isAttachedToWindow()) l.add(v);
        }
        return l;
    }

    private View popupView(int id) {
        try {
            // Returns the first popup root that contains the id, or null when no shown popup has
            // it.
            for (View root : popupRoots()) {
                View v = root.findViewById(id);
                if (v != null) return v;
            }
        } catch (Exception e) {
            // Reflection errors are rethrown unchecked, so callers such as popupShown need no
            // throws clause.
            throw new IllegalStateException(e);
        }
        return null;
    }

    private boolean popupShown(int id) {
        return popupView(id) != null;
    }

    private String popupText(int id) {
        View v = popupView(id);
        // Null when the popup is not shown, which the assertions treat as a value of its own.
        return v == null ? null : ((TextView) v).getText().toString();
    }

    private void tapPopup(int id) throws Exception {
        popupView(id).performClick();
        RunApp.waitFor(300);
    }

    private void type(int id, String text) throws Exception {
        TextView box = (TextView) popupView(id);
        box.requestFocus();
        // The text is set in one step, with no key events; the 100 wait lets the popup filter its
        // list.
        box.setText(text);
        RunApp.waitFor(100);
    }

    /** The list of the area picker's page (0 provinces, 1 cities, 2 districts); the pager lays page n at n widths. */
    private ListView page(int page) {
        ViewGroup pager = (ViewGroup) popupView(R.id.pop_slide);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // A child's left edge divided by the pager's width, rounded, gives its page; for
            // example, a 720 px wide pager puts page 2 at left 1440. At width 0 no child matches,
            // and the method throws.
            if (pager.getWidth() > 0 && Math.round((float) child.getLeft() / pager.getWidth()) == page) {
                return child.findViewById(R.id.pop_list_area);
            }
        }
        throw new IllegalStateException("page " + page + " is not laid out");
    }

    private ListView popupList(int id) {
        return (ListView) popupView(id);
    }

    private List<String> rows(int page) {
        return rows(page(page));
    }

    private List<String> schoolRows() {
        ListView list = popupList(R.id.pop_list_info);
        // A hidden list counts as empty, so a wait on it keeps polling.
        return list.getVisibility() == View.VISIBLE ? rows(list) : new ArrayList<>();
    }

    private static List<String> rows(ListView list) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter, so rows that do not fit on screen are read
            // too.
            View row = list.getAdapter().getView(i, null, list);
            l.add(((TextView) row.findViewById(R.id.item_img)).getText().toString());
        }
        return l;
    }

    private void tapRow(int page, String text) throws Exception {
        tapRow(page(page), text);
    }

    /** A finger on the row showing the text: the row's own click listener, else the list's item click. */
    private static void tapRow(ListView list, String text) throws Exception {
        // Measures and lays the list out at 400 x 800 so it has child views; only the rows that
        // fit are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getLeft() + 400, list.getTop() + 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text.equals(((TextView) row.findViewById(R.id.item_img)).getText().toString())) {
                // A row with its own listener takes the click directly; otherwise the item click
                // goes through the list, with the position shifted by the first visible position.
                if (row.hasOnClickListeners()) {
                    row.performClick();
                } else {
                    int position = list.getFirstVisiblePosition() + i;
                    list.performItemClick(row, position, list.getAdapter().getItemId(position));
                }
                RunApp.waitFor(400);
                return;
            }
        }
        throw new IllegalStateException("no row " + text);
    }
}
