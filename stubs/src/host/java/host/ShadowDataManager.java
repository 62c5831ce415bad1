package host;

import com.gardebex.soundbook.DataManager;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's native sound archive library (SoundBook behind com.gardebex.soundbook.DataManager's
 * native methods): opens the keyed archive that lies in a byte range of a book file of the stand-ins' own container
 * ({@link BookContainer}: soundbook.zip, a ZIP whose entry names are the keys with '/' for '\') and serves its
 * entries by key. Only the natives the app calls are served.
 */
@Implements(DataManager.class)
public class ShadowDataManager {
    private static final AtomicInteger HANDLES = new AtomicInteger();

    private int handle;
    private Map<String, byte[]> archive;

    /** Opens the archive in bytes [start, end) of the file; 0 when there is none. */
    @Implementation
    protected int init(String file, int start, int end) {
        try {
            archive = BookContainer.readArchive(file, start, end);
        } catch (IOException | RuntimeException e) {
            System.err.println("sound archive: cannot open " + file + " [" + start + ", " + end + "): " + e);
            return 0;
        }
        handle = HANDLES.incrementAndGet();
        return handle;
    }

    /** The entry under that key ('\' separators), or null when the archive has none. */
    @Implementation
    protected byte[] getData(int fileHandle, String key) {
        if (fileHandle == 0 || fileHandle != handle || archive == null) return null;
        return archive.get(key);
    }

    @Implementation
    protected void uninit(int fileHandle) {
        if (fileHandle == handle) {
            archive = null;
            handle = 0;
        }
    }
}
