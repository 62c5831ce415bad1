package host;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.charset.spi.CharsetProvider;
import java.util.Collections;
import java.util.Iterator;

/**
 * Stand-in for a part of the device's charset table that the host JVM lacks: "ucs-2" (the pen view decodes its
 * recognizer's answer with it; on the device the name stands for 16-bit Unicode, high byte first). Registered with the
 * JVM through META-INF/services/java.nio.charset.spi.CharsetProvider.
 */
public class DeviceCharsets extends CharsetProvider {
    private static final Charset UCS2 = new Charset("UCS-2", new String[] {"ucs-2", "ISO-10646-UCS-2"}) {
        @Override
        public boolean contains(Charset cs) {
            return StandardCharsets.UTF_16BE.contains(cs);
        }

        @Override
        public CharsetDecoder newDecoder() {
            return StandardCharsets.UTF_16.newDecoder();
        }

        @Override
        public CharsetEncoder newEncoder() {
            return StandardCharsets.UTF_16BE.newEncoder();
        }
    };

    @Override
    public Iterator<Charset> charsets() {
        return Collections.singletonList(UCS2).iterator();
    }

    @Override
    public Charset charsetForName(String name) {
        return UCS2.name().equalsIgnoreCase(name) || UCS2.aliases().stream().anyMatch(name::equalsIgnoreCase) ? UCS2 : null;
    }
}
