package android.media;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the device's framework extension of android.media.MediaPlayer (the device's own framework is a
 * host part): setDataSource(byte[], int) plays audio held in memory. Members that stock Android has are declared
 * only so that the app compiles against this class; their bodies never run, android-all's own ones do.
 * tools/AndroidAllOverlay.java adds the extension to android-all for Robolectric; it writes the bytes to a
 * temporary file and hands its path to the stock setDataSource(String).
 */
public class MediaPlayer {
    public MediaPlayer() { throw new UnsupportedOperationException("stub"); }

    public static MediaPlayer create(Context context, int resid) { throw new UnsupportedOperationException("stub"); }

    public void setDataSource(String path)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        throw new UnsupportedOperationException("stub");
    }

    public void prepare() throws IOException, IllegalStateException { throw new UnsupportedOperationException("stub"); }

    public void start() throws IllegalStateException { throw new UnsupportedOperationException("stub"); }

    public void stop() throws IllegalStateException { throw new UnsupportedOperationException("stub"); }

    public void reset() { throw new UnsupportedOperationException("stub"); }

    public void release() { throw new UnsupportedOperationException("stub"); }

    public boolean isPlaying() { throw new UnsupportedOperationException("stub"); }

    public int getDuration() { throw new UnsupportedOperationException("stub"); }

    public void setOnCompletionListener(OnCompletionListener listener) { throw new UnsupportedOperationException("stub"); }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    // --- device extension ---

    /**
     * Sets the first length bytes of data (a complete audio file, e.g. mp3) as the data source. The player
     * opens the file in setDataSource(String), so the temporary file is removed again right after.
     */
    public void setDataSource(byte[] data, int length)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        if (data == null || length < 0 || length > data.length) {
            throw new IllegalArgumentException("bad audio buffer");
        }
        File file = File.createTempFile("mediaplayer", ".dat");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data, 0, length);
            } finally {
                out.close();
            }
            setDataSource(file.getAbsolutePath());
        } finally {
            file.delete();
        }
    }
}
