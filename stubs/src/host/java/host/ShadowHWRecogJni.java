package host;

import com.gardebex.hw.recognition.HWRecogJni;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's handwriting recognizer library (libBBKHWRecog behind HWRecogJni's native methods): the
 * candidates come from host.Handwriting, computed from the pen points given. getResult answers the first written word
 * (block) and getNextBlockResult each further one, then null. Each block is short[]: the UTF-16 units of each
 * candidate followed by 0, and one more 0 after the last (a leading 0: nothing recognised). The dictionaries named
 * in open are not read (the stand-in's letters come from fonts); the Chinese and symbol modes know no characters.
 */
@Implements(HWRecogJni.class)
public class ShadowHWRecogJni {
    static final int PEN_ENGLISH = 0x1;
    static final int PEN_NUM = 0x4;

    private int mode = PEN_ENGLISH;
    private final Deque<short[]> blocks = new ArrayDeque<>();

    @Implementation
    protected int open(String cnLibFileName, String enLibFileName, String enUserLibFileName) {
        blocks.clear();
        return 0;
    }

    @Implementation
    protected void close() {
        blocks.clear();
    }

    @Implementation
    protected void setRecogMode(int recogMode, int symbolRecogType) {
        mode = recogMode;
    }

    @Implementation
    protected short[] getResult(short[] stroke) {
        blocks.clear();
        for (List<String> word : Handwriting.recognize(stroke, alphabet(mode))) blocks.add(encode(word));
        return blocks.isEmpty() ? new short[] {0, 0} : blocks.poll();
    }

    @Implementation
    protected short[] getNextBlockResult() {
        return blocks.poll();
    }

    static String alphabet(int mode) {
        return ((mode & PEN_ENGLISH) != 0 ? Handwriting.LOWER + Handwriting.UPPER : "")
                + ((mode & PEN_NUM) != 0 ? Handwriting.DIGITS : "");
    }

    private static short[] encode(List<String> candidates) {
        StringBuilder b = new StringBuilder();
        for (String c : candidates) b.append(c.length() > 49 ? c.substring(0, 49) : c).append('\0');
        b.append('\0');
        short[] out = new short[b.length()];
        for (int i = 0; i < out.length; i++) out[i] = (short) b.charAt(i);
        return out;
    }
}
