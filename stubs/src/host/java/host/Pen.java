package host;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

/**
 * The pupil's hand on the device's screen: writes a word on a view as a pupil would with the stylus (or a finger),
 * letter by letter in a handwriting font's strokes (host.Handwriting.write), each stroke a down, moves and an up
 * event of that tool, sent through the window the view is in. The word is centred in the view, as large as fits.
 */
public final class Pen {
    private Pen() { }

    /** Writes word on view with the stylus. */
    public static void write(View view, String word) {
        write(view, word, MotionEvent.TOOL_TYPE_STYLUS);
    }

    /** Writes word on view with the given tool (MotionEvent.TOOL_TYPE_STYLUS, _FINGER, _ERASER). */
    public static void write(View view, String word, int toolType) {
        int w = view.getWidth(), h = view.getHeight();
        if (w <= 0 || h <= 0) throw new IllegalStateException("view " + view + " is not laid out");
        float em = Math.min(h * 0.55f, 0.9f * w / Math.max(0.5f, Handwriting.width(word)));
        float left = (w - Handwriting.width(word) * em) / 2;
        float baseline = h * 0.62f;
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        long t = SystemClock.uptimeMillis();
        for (float[][] s : Handwriting.write(word, left, baseline, em)) {
            long down = t;
            int n = s[0].length;
            for (int i = 0; i < n; i++) {
                int action = i == 0 ? MotionEvent.ACTION_DOWN : i == n - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                MotionEvent e = event(down, t, action, at[0] + s[0][i], at[1] + s[1][i], toolType);
                root.dispatchTouchEvent(e);
                e.recycle();
                t += 8;
            }
            if (n == 1) {
                MotionEvent e = event(down, t, MotionEvent.ACTION_UP, at[0] + s[0][0], at[1] + s[1][0], toolType);
                root.dispatchTouchEvent(e);
                e.recycle();
            }
            t += 60;
        }
    }

    /** Taps the eraser end of the stylus on the middle of view. */
    public static void erase(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = event(t, t + 40, action, x, y, MotionEvent.TOOL_TYPE_ERASER);
            view.getRootView().dispatchTouchEvent(e);
            e.recycle();
        }
    }

    private static MotionEvent event(long downTime, long time, int action, float x, float y, int toolType) {
        MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
        p.id = 0;
        p.toolType = toolType;
        MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
        c.x = x;
        c.y = y;
        c.pressure = 0.8f;
        c.size = 1;
        int source = toolType == MotionEvent.TOOL_TYPE_FINGER ? InputDevice.SOURCE_TOUCHSCREEN : InputDevice.SOURCE_STYLUS;
        return MotionEvent.obtain(downTime, time, action, 1, new MotionEvent.PointerProperties[] {p},
                new MotionEvent.PointerCoords[] {c}, 0, 0, 1f, 1f, 0, 0, source, 0);
    }
}
