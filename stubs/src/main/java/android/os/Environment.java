package android.os;

import java.io.File;

/**
 * Stand-in for the device's framework extensions of android.os.Environment (the device's own framework is a host
 * part). Members that stock Android has are declared only so that the app compiles against this class; their bodies
 * never run, android-all's own ones do. tools/AndroidAllOverlay.java adds the extensions to android-all for
 * Robolectric: the device's flash and internal storage map onto folders of the external storage.
 */
public class Environment {
    public static final String MEDIA_MOUNTED = "mounted";
    public static File getExternalStorageDirectory() { throw new UnsupportedOperationException("stub"); }
    public static String getExternalStorageState() { throw new UnsupportedOperationException("stub"); }

    // --- device extensions ---
    public static File getExternalFlashStorageDirectory() { return new File(getExternalStorageDirectory(), "flash"); }
    public static File getInternalStorageDirectory() { return new File(getExternalStorageDirectory(), "internal"); }
    public static String getExternalFlashStorageState() { return getExternalStorageState(); }
}
