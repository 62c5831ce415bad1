package host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the files and cover pictures that the store's servers hand out: each file is made from its book's
 * entry in the catalogue (the "file" object), each cover is a plain coloured picture made from the book id.
 * A "file" with "entries" becomes an archive of those entries, a rar when the book's fileExt is "rar" (RAR 4, stored),
 * else a zip; an entry is {name, text} (the UTF-8 text) or {name, unit, words} (a book of that unit). An .hsr file
 * is a book (the stand-ins' book container, {@link SampleBook}) named by the book's title with its "unit" and
 * "words" ("english" or "english=中文"); any other file is the UTF-8 text of its "unit" line followed by its
 * "words", one a line. Each file is made once, so its bytes (and MD5) stay the same.
 */
final class StoreFiles {
    private StoreFiles() { }

    private static final Map<String, byte[]> MADE = new ConcurrentHashMap<>();

    /** The bytes of a book's file. */
    static byte[] make(JsonObject book) throws IOException {
        String key = book.toString();
        byte[] made = MADE.get(key);
        if (made == null) {
            made = build(book);
            MADE.put(key, made);
        }
        return made;
    }

    private static byte[] build(JsonObject book) throws IOException {
        JsonObject file = book.has("file") ? book.getAsJsonObject("file") : new JsonObject();
        String title = book.get("title").getAsString();
        if (file.has("entries")) {
            Map<String, byte[]> entries = new LinkedHashMap<>();
            for (JsonElement e : file.getAsJsonArray("entries")) {
                JsonObject entry = e.getAsJsonObject();
                String name = entry.get("name").getAsString();
                entries.put(name, entry.has("words") ? book(name.replaceAll("\\.[^.]*$", ""), title, entry)
                        : entry.get("text").getAsString().getBytes(StandardCharsets.UTF_8));
            }
            return "rar".equals(book.get("fileExt").getAsString()) ? rar(entries) : zip(entries);
        }
        if ("hsr".equals(book.get("fileExt").getAsString())) {
            return book(title, title, file);
        }
        StringBuilder text = new StringBuilder();
        text.append(file.has("unit") ? file.get("unit").getAsString() : title).append('\n');
        JsonArray words = file.has("words") ? file.getAsJsonArray("words") : new JsonArray();
        for (JsonElement w : words) {
            text.append(w.getAsString()).append('\n');
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A book named name of one unit (the "unit" and "words" of unit), its term (上册/下册) from the title. */
    private static byte[] book(String name, String title, JsonObject unit) throws IOException {
        JsonArray words = unit.has("words") ? unit.getAsJsonArray("words") : new JsonArray();
        String[][] pairs = new String[words.size()][];
        for (int i = 0; i < pairs.length; i++) {
            String w = words.get(i).getAsString();
            int eq = w.indexOf('=');
            pairs[i] = eq < 0 ? new String[] {w, w} : new String[] {w.substring(0, eq), w.substring(eq + 1)};
        }
        String unitTitle = unit.has("unit") ? unit.get("unit").getAsString() : name;
        return SampleBook.book(name, title.contains("下册") ? 2 : 3, new Object[][] {{unitTitle, 11, "5-8", pairs}});
    }

    private static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out, StandardCharsets.UTF_8)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue());
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    /**
     * A RAR 4 archive of the entries, stored (not compressed): the marker, the archive header, a file header with
     * its data per entry (UTF-8 names), the end block; each header carries the low 16 bits of its CRC32.
     */
    private static byte[] rar(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x00});
        rarBlock(out, 0x73, 0, new byte[6], null);
        for (Map.Entry<String, byte[]> e : entries.entrySet()) {
            byte[] name = e.getKey().getBytes(StandardCharsets.UTF_8);
            byte[] data = e.getValue();
            CRC32 crc = new CRC32();
            crc.update(data);
            ByteArrayOutputStream h = new ByteArrayOutputStream();
            le(h, data.length, 4);                              // packed size
            le(h, data.length, 4);                              // unpacked size
            h.write(0);                                         // host OS: MS-DOS
            le(h, crc.getValue(), 4);
            le(h, (34L << 25) | (9 << 21) | (1 << 16), 4);      // DOS time: 2014-09-01
            h.write(20);                                        // version needed: 2.0
            h.write(0x30);                                      // method: store
            le(h, name.length, 2);
            le(h, 0x20, 4);                                     // attributes: archive
            h.write(name);
            boolean ascii = name.length == e.getKey().length();
            rarBlock(out, 0x74, 0x8000 | (ascii ? 0 : 0x200), h.toByteArray(), data);
        }
        rarBlock(out, 0x7b, 0x4000, new byte[0], null);
        return out.toByteArray();
    }

    private static void rarBlock(ByteArrayOutputStream out, int type, int flags, byte[] rest, byte[] data)
            throws IOException {
        ByteArrayOutputStream h = new ByteArrayOutputStream();
        h.write(type);
        le(h, flags, 2);
        le(h, 7 + rest.length, 2);
        h.write(rest);
        CRC32 crc = new CRC32();
        crc.update(h.toByteArray());
        le(out, crc.getValue() & 0xffff, 2);
        h.writeTo(out);
        if (data != null) {
            out.write(data);
        }
    }

    private static void le(ByteArrayOutputStream o, long v, int n) {
        for (int i = 0; i < n; i++) {
            o.write((int) (v >>> (8 * i)) & 255);
        }
    }

    /** A cover: a 90x120 PNG in a colour taken from the id, with a darker frame. */
    static byte[] cover(int id) throws IOException {
        int w = 90, h = 120;
        float hue = (id * 37 % 360) / 360f;
        int fill = hsv(hue, 0.45f, 0.95f), frame = hsv(hue, 0.7f, 0.55f);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                boolean edge = x < 4 || y < 4 || x >= w - 4 || y >= h - 4 || (y > 30 && y < 36 && x > 14 && x < w - 14);
                int c = edge ? frame : fill;
                raw.write(c >> 16 & 255);
                raw.write(c >> 8 & 255);
                raw.write(c & 255);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        writeInt(ihdr, w);
        writeInt(ihdr, h);
        ihdr.write(new byte[] {8, 2, 0, 0, 0});
        chunk(png, "IHDR", ihdr.toByteArray());
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat, new Deflater(9))) {
            raw.writeTo(z);
        }
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static int hsv(float h, float s, float v) {
        int i = (int) (h * 6) % 6;
        float f = h * 6 - (int) (h * 6), p = v * (1 - s), q = v * (1 - f * s), t = v * (1 - (1 - f) * s);
        float[][] rgb = {{v, t, p}, {q, v, p}, {p, v, t}, {p, q, v}, {t, p, v}, {v, p, q}};
        return (Math.round(rgb[i][0] * 255) << 16) | (Math.round(rgb[i][1] * 255) << 8) | Math.round(rgb[i][2] * 255);
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        writeInt(png, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        png.write(t);
        png.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(png, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream o, int v) {
        o.write(v >>> 24);
        o.write(v >>> 16 & 255);
        o.write(v >>> 8 & 255);
        o.write(v & 255);
    }
}
