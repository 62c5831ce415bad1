package host;

import com.gardanex.core.StrokeView;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowView;

/**
 * Stand-in for the pen view's own native recognizer (libhandwrite behind StrokeView's native methods): candidates from
 * host.Handwriting for the pen points given, the written words of a candidate joined by spaces, as UTF-16LE units,
 * two zero bytes after each candidate and two more at the end, in a buffer of at least 1028 bytes (the view reads
 * 1024 bytes and looks 3 ahead). The English mode gives letters, the other two letters and digits (the stand-in knows
 * no Chinese characters).
 */
@Implements(StrokeView.class)
public class ShadowStrokeView extends ShadowView {
    private String alphabet = Handwriting.LOWER + Handwriting.UPPER + Handwriting.DIGITS;

    @Implementation
    protected byte[] recognition(short[] penPoints) {
        List<List<String>> words = Handwriting.recognize(penPoints, alphabet);
        StringBuilder b = new StringBuilder();
        for (int i = 0; !words.isEmpty() && i < words.get(0).size(); i++) {
            StringBuilder c = new StringBuilder(words.get(0).get(i));
            for (int w = 1; w < words.size(); w++) {
                List<String> more = words.get(w);
                if (i < more.size()) c.append(' ').append(more.get(i));
            }
            if (b.length() + c.length() + 2 > 500) break;
            b.append(c).append('\0');
        }
        b.append('\0');
        byte[] bytes = b.toString().getBytes(StandardCharsets.UTF_16LE);
        byte[] out = new byte[Math.max(1028, bytes.length + 4)];
        System.arraycopy(bytes, 0, out, 0, bytes.length);
        return out;
    }

    @Implementation
    protected void nativeSetRecogModeChi() {
        alphabet = Handwriting.LOWER + Handwriting.UPPER + Handwriting.DIGITS;
    }

    @Implementation
    protected void nativeSetRecogModeEng() {
        alphabet = Handwriting.LOWER + Handwriting.UPPER;
    }

    @Implementation
    protected void nativeSetRecogModeAll() {
        alphabet = Handwriting.LOWER + Handwriting.UPPER + Handwriting.DIGITS;
    }
}
