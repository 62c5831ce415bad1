package com.gardebex.dictation.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import com.gardebex.dictation.data.HsrBookInfoConverter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way its launcher does (or the activity named by -Dactivity=class), under Robolectric with the
 * app's own Application class, applies the user steps of -Dsteps, follows each activity that opens or closes, and
 * after each step writes a PNG and a text dump of the visible windows to -Dout (target/run).
 * The device's screen: -Dqualifiers (resource qualifiers, e.g. w1280dp-h800dp-land-mdpi; default below).
 * Extras of the start intent: -Dextras="k=v;k=v" (booleans, ints, strings); the user's profile: -Dprofile="column=v;...";
 * the user's publisher per subject: -Dpress="subject=publisher;..." (full names); -Dbook=PATH[,PATH...] puts the
 * sample book at those paths of the storage ({term} in a path becomes the current term, 上册 or 下册).
 * Steps, separated by ';': tap:ID (a view by id name), tapText:TEXT (the view showing TEXT; a row of a list is
 * tapped as a list item), touch:X,Y (a finger tap
 * at screen pixels), hold:X,Y (a long press there), swipe:X1,Y1,X2,Y2 (a finger drag), hover:ID (the stylus near a view), type:ID=TEXT, write:ID=WORD (writes the word with the stylus
 * on that view, see host.Pen), back, wait:MS (lets the main looper and background threads run that long, e.g. for
 * sounds to play out), publish:ID (the store server puts up a newer version of book ID's file),
 * book:PATH (puts the sample book there, as -Dbook), rm:PATH (takes that file off the storage),
 * crash:FLAGS (CrashHandler's flags, e.g. 7 = catch|upload|report; then an uncaught exception), clock:MS (moves the
 * device's clock on by MS at once, running what the main looper has due).
 * An activity started by action alone is the one the manifest gives that action.
 * Not a test (no *Test name): mvn -q test -Dtest=RunApp [-Dactivity=...] [-Dsteps="tap:x;wait:500"]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private PrintStream log;
    private File out;
    private int step;

    @Test
    public void run() throws Exception {
        String qualifiers = System.getProperty("qualifiers", "");
        if (!qualifiers.isEmpty()) RuntimeEnvironment.setQualifiers(qualifiers);
        host.Host.start();
        Intent launch = launcher(System.getProperty("activity", ""));
        extras(launch, System.getProperty("extras", ""));
        profile(System.getProperty("profile", ""));
        press(System.getProperty("press", ""));
        String books = System.getProperty("book", "");
        for (String b : books.isEmpty() ? new String[0] : books.split(",")) {
            System.out.println("RUN book " + host.Host.putBook(b.replace("{term}", HsrBookInfoConverter.getTerm())));
        }
        begin(new File(System.getProperty("out", "target/run")), launch);
        String steps = System.getProperty("steps", "");
        for (String s : steps.isEmpty() ? new String[0] : steps.split(";")) {
            step(s.trim());
        }
    }

    /**
     * For tests (after host.Host.start() and their set-up): starts the app from its launcher as a user does; the
     * pictures and the view dump go to target/run/NAME. Then step() drives it and top() is the screen on top.
     */
    public static RunApp launch(String name) throws Exception {
        RunApp app = new RunApp();
        app.begin(new File("target/run", name), launcher(""));
        return app;
    }

    /** As launch(name), from the activity of that class with the extras "k=v;k=v" (as -Dactivity and -Dextras). */
    public static RunApp launch(String name, String activity, String extras) throws Exception {
        Intent intent = launcher(activity);
        extras(intent, extras);
        RunApp app = new RunApp();
        app.begin(new File("target/run", name), intent);
        return app;
    }

    /** The intent that starts the activity of that class, or the manifest's launcher activity for "". */
    private static Intent launcher(String name) {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        if (name.isEmpty()) {
            ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
            if (ri == null) throw new IllegalStateException("no launcher activity in the manifest of " + pkg);
            name = ri.activityInfo.name;
        }
        return launch.setClassName(pkg, name);
    }

    private void begin(File dir, Intent launch) throws Exception {
        out = dir;
        out.mkdirs();
        log = new PrintStream(new FileOutputStream(new File(out, "views.txt")), true, "UTF-8");
        open(launch);
        shot(step++, "start");
    }

    /** Lets time pass (and screens open or close) until the condition holds; fails after ms milliseconds. */
    public void waitUntil(java.util.function.BooleanSupplier condition, long ms) throws Exception {
        for (long t = 0; !condition.getAsBoolean(); t += 50) {
            if (t > ms) throw new AssertionError("still waiting after " + ms + " ms");
            waitFor(50);
            settle();
        }
    }

    /** One user step (as in -Dsteps), the screens it opened or closed, and a picture after it. */
    public void step(String s) throws Exception {
        apply(s);
        shot(step++, s);
    }

    /** Extras "k=v;k=v": true/false give a boolean, whole numbers an int, anything else a String. */
    private static void extras(Intent intent, String extras) {
        for (String kv : extras.isEmpty() ? new String[0] : extras.split(";")) {
            String k = kv.substring(0, kv.indexOf('=')).trim(), v = kv.substring(kv.indexOf('=') + 1);
            if (v.equals("true") || v.equals("false")) intent.putExtra(k, Boolean.parseBoolean(v));
            else if (v.matches("-?\\d+")) intent.putExtra(k, Integer.parseInt(v));
            else intent.putExtra(k, v);
        }
    }

    /** The user's profile in the personal-centre app: "column=value;..." (e.g. isRegistered=1;area=...;school=...). */
    private static void profile(String columns) {
        if (columns.isEmpty()) return;
        android.content.ContentValues v = new android.content.ContentValues();
        for (String kv : columns.split(";")) v.put(kv.substring(0, kv.indexOf('=')).trim(), kv.substring(kv.indexOf('=') + 1));
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(com.gardebex.DASpider.entity.PersonalInfo.InfoColumns.CONTENT_URI, v);
    }

    /** The publisher the user chose per subject in the personal-centre app: "subject=publisher;...". */
    private static void press(String presses) {
        for (String kv : presses.isEmpty() ? new String[0] : presses.split(";")) {
            android.content.ContentValues v = new android.content.ContentValues();
            v.put(com.gardebex.DASpider.entity.PersonalInfo.PressColumns.BNAME, kv.substring(0, kv.indexOf('=')).trim());
            v.put(com.gardebex.DASpider.entity.PersonalInfo.PressColumns.PNAME, kv.substring(kv.indexOf('=') + 1));
            RuntimeEnvironment.getApplication().getContentResolver()
                    .insert(com.gardebex.DASpider.entity.PersonalInfo.PressColumns.CONTENT_URI, v);
        }
    }

    /** One user step on the top activity, then the activity changes it caused. */
    public void apply(String s) throws Exception {
        String op = s.contains(":") ? s.substring(0, s.indexOf(':')) : s;
        String arg = s.contains(":") ? s.substring(s.indexOf(':') + 1) : "";
        Activity a = top();
        switch (op) {
            case "tap": click(find(arg, true)); break;
            case "tapText": click(find(arg, false)); break;
            case "touch":
            case "hold": {
                String[] xy = arg.split(",");
                touch(a.getWindow().getDecorView(), Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), op.equals("hold"));
                break;
            }
            case "swipe": {
                String[] p = arg.split(",");
                swipe(a.getWindow().getDecorView(), Float.parseFloat(p[0]), Float.parseFloat(p[1]),
                        Float.parseFloat(p[2]), Float.parseFloat(p[3]));
                break;
            }
            case "type": {
                String[] kv = arg.split("=", 2);
                TextView t = (TextView) find(kv[0], true);
                t.requestFocus();
                t.setText(kv.length > 1 ? kv[1] : "");
                break;
            }
            case "write": {
                String[] kv = arg.split("=", 2);
                host.Pen.write(find(kv[0], true), kv.length > 1 ? kv[1] : "");
                break;
            }
            case "hover": hover(find(arg, true)); break;
            case "back": a.onBackPressed(); break;
            case "wait": waitFor(Long.parseLong(arg)); break;
            case "book": System.out.println("RUN book " + host.Host.putBook(arg)); break;
            case "rm": {   // a file taken off the storage, and the media scanner's new look at it
                File f = new File(android.os.Environment.getExternalStorageDirectory(), arg);
                System.out.println("RUN rm " + f + " " + f.delete());
                host.MediaIndexProvider.scan(a);
                break;
            }
            case "crash": crash(Integer.parseInt(arg)); break;
            case "clock": shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(arg))); break;
            case "publish": host.StoreServer.get().publish(Integer.parseInt(arg)); break;
            default: throw new IllegalArgumentException("unknown step " + s);
        }
        settle();
    }

    /** Follows the activities that the last step started or finished, as the system would. */
    private void settle() throws Exception {
        for (int guard = 0; guard < 20; guard++) {
            idle();
            Activity a = top();
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {   // by action: the activity the manifest gives it
                ResolveInfo ri = a.getPackageManager().resolveActivity(next, 0);
                if (ri != null) next.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
            }
            if (next != null && next.getComponent() != null && (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                clearTop(next.getComponent().getClassName());
            }
            if (next != null && next.getComponent() != null) {
                ActivityController<? extends Activity> below = stack.peek();
                below.pause();
                open(next);
                idle();
                shot(step++, "open");   // each screen that opens leaves a picture, even one that moves on at once
                if (a.isFinishing()) {
                    stack.remove(below);
                    below.stop().destroy();
                } else {
                    below.stop();
                }
                continue;
            }
            if (a.isFinishing() && stack.size() > 1) {
                ActivityController<? extends Activity> done = stack.pop();
                Activity prev = top();
                done.pause();
                try {   // hands the result to the caller when it started this one for a result
                    shadowOf(prev).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // started without startActivityForResult
                }
                stack.peek().restart().start().resume().windowFocusChanged(true);
                done.stop().destroy();
                System.out.println("RUN back to " + prev.getClass().getName());
                continue;
            }
            if (a.isFinishing() && !a.isDestroyed()) {   // the last screen closed: the user has left the app
                stack.peek().pause().stop().destroy();
                System.out.println("RUN left the app from " + a.getClass().getName());
            }
            return;
        }
    }

    /**
     * Sets CrashHandler's flags by its own setter, crashes the main thread (the process end is held off), and opens
     * what the restart alarm that the crash set starts.
     */
    @SuppressWarnings("removal")
    private void crash(int flags) throws Exception {
        com.gardebex.platform.crashstats.CrashHandler.getInstance().setCrashHandleFlag(flags);
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(java.security.Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash step"));
        } catch (SecurityException exit) {
            System.out.println("RUN process ended: " + exit.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
        android.app.AlarmManager am = (android.app.AlarmManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ALARM_SERVICE);
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a; (a = shadowOf(am).getNextScheduledAlarm()) != null; ) {
            open(shadowOf(a.operation).getSavedIntent());
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP: when an activity of that class is in the stack, it and the ones above it finish (the
     * top one is closed by settle() as the new one opens).
     */
    private void clearTop(String className) {
        List<ActivityController<? extends Activity>> l = new ArrayList<>(stack);   // top first
        for (int at = 0; at < l.size(); at++) {
            if (!l.get(at).get().getClass().getName().equals(className)) continue;
            l.get(0).get().finish();
            for (int i = 1; i <= at; i++) {
                ActivityController<? extends Activity> c = l.get(i);
                stack.remove(c);
                c.get().finish();
                c.destroy();
                System.out.println("RUN cleared " + c.get().getClass().getName());
            }
            return;
        }
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("RUN open " + c.getName());
        stack.push(Robolectric.buildActivity(c, intent).setup().windowFocusChanged(true));   // its window gets the focus
    }

    public Activity top() { return stack.peek().get(); }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** Real time for background threads and the same time on the main looper's clock. */
    public static void waitFor(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The stylus comes near the middle of the view without touching it (hover enter, move, exit). */
    public static void hover(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties()};
        pp[0].toolType = MotionEvent.TOOL_TYPE_STYLUS;
        MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords()};
        pc[0].x = x;
        pc[0].y = y;
        for (int action : new int[] {MotionEvent.ACTION_HOVER_ENTER, MotionEvent.ACTION_HOVER_MOVE}) {
            MotionEvent e = MotionEvent.obtain(now, now, action, 1, pp, pc, 0, 0, 1, 1, 0, 0,
                    android.view.InputDevice.SOURCE_STYLUS, 0);
            view.getRootView().dispatchGenericMotionEvent(e);
            e.recycle();
        }
    }

    /** A finger drag from (x1,y1) to (x2,y2) in ten moves. */
    public static void swipe(View root, float x1, float y1, float x2, float y2) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x1, y1, 0);
        root.dispatchTouchEvent(e);
        e.recycle();
        for (int i = 1; i <= 10; i++) {
            e = MotionEvent.obtain(now, now + i * 16, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0);
            root.dispatchTouchEvent(e);
            e.recycle();
        }
        e = MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x2, y2, 0);
        root.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A tap on the view reaches it or the nearest ancestor with a click listener, or the list whose row it is in. */
    private static void click(View v) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.hasOnClickListeners()) {
                p.performClick();
                return;
            }
            if (p.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) p.getParent();
                int position = list.getPositionForView(p);
                list.performItemClick(p, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        v.performClick();
    }

    private static void touch(View root, float x, float y, boolean longPress) {
        long now = SystemClock.uptimeMillis();
        long hold = longPress ? 1000 : 80;
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + hold, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(down);
        if (longPress) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold));
        root.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /** The visible view with that id name (byId) or showing that text, in the top-most window first. */
    public View find(String key, boolean byId) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = find(roots.get(i), key, byId);
            if (v != null) return v;
        }
        throw new IllegalStateException("no view " + (byId ? "id/" : "text ") + key + " on " + top().getClass().getName());
    }

    private static View find(View v, String key, boolean byId) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (byId ? key.equals(idName(v)) : v instanceof TextView && key.equals(String.valueOf(((TextView) v).getText()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), key, byId);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Root views of the windows on screen: the activity's, then its dialogs and popups. */
    @SuppressWarnings("unchecked")
    private List<View> roots() {
        List<View> l = new ArrayList<>();
        l.add(top().getWindow().getDecorView());
        try {
            Class<?> g = Class.forName("android.view.WindowManagerGlobal");
            Object wmg = g.getMethod("getInstance").invoke(null);
            java.lang.reflect.Field f = g.getDeclaredField("mViews");
            f.setAccessible(true);
            for (View v : (List<View>) f.get(wmg)) {
                if (v != l.get(0) && v.isAttachedToWindow() && v.getVisibility() == View.VISIBLE
                        && v.getContext() != null && v.getWindowToken() != null && belongsToTop(v)) {
                    l.add(v);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return l;
    }

    private boolean belongsToTop(View v) {
        View decor = top().getWindow().getDecorView();
        Object token = v.getLayoutParams() instanceof WindowManager.LayoutParams
                ? ((WindowManager.LayoutParams) v.getLayoutParams()).token : null;
        return v.getApplicationWindowToken() == decor.getWindowToken()
                || v.getWindowToken() == decor.getApplicationWindowToken()
                || token != null && token == top().getWindow().getAttributes().token;   // a dialog of the activity
    }

    public void shot(int step, String what) throws Exception {
        Activity a = top();
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        String head = String.format("step%02d-%s", step, a.getClass().getSimpleName());
        log.println("== " + head + " after '" + what + "'");
        System.out.println("RUN screen " + step + ": " + a.getClass().getName() + " after '" + what + "' -> " + head + ".png");
        for (View v : roots()) {
            int save = canvas.save();
            if (v != root && v.getLayoutParams() instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams p = (WindowManager.LayoutParams) v.getLayoutParams();
                int x = p.x, y = p.y;
                if ((p.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) x += (b.getWidth() - v.getWidth()) / 2;
                if ((p.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) y += (b.getHeight() - v.getHeight()) / 2;
                if ((p.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) y = b.getHeight() - v.getHeight() - p.y;
                canvas.translate(x, y);
                log.println("  (window at " + x + "," + y + ")");
            }
            v.draw(canvas);
            canvas.restoreToCount(save);
            dump(v, "  ");
        }
        try (FileOutputStream o = new FileOutputStream(new File(out, head + ".png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    private static String idName(View v) {
        try {
            if (v.getId() > 0) return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException ignored) {
            // an id made in code
        }
        return "";
    }

    private void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = idName(v);
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) log.println(indent + v.getClass().getSimpleName() + (id.isEmpty() ? "" : " id/" + id) + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
