package host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the files and cover pictures that the store's servers hand out: each file is made from its book's
 * entry in the catalogue (the "file" object), each cover is a plain coloured picture made from the book id.
 * A "file" with "entries" ([{name, text}]) becomes a zip of those entries; any other file is the UTF-8 text of its
 * "unit" line followed by its "words", one a line.
 */
final class StoreFiles {
    private StoreFiles() { }

    /** The bytes of a book's file. */
    static byte[] make(JsonObject book) throws IOException {
        JsonObject file = book.has("file") ? book.getAsJsonObject("file") : new JsonObject();
        if (file.has("entries")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out, StandardCharsets.UTF_8)) {
                for (JsonElement e : file.getAsJsonArray("entries")) {
                    JsonObject entry = e.getAsJsonObject();
                    zip.putNextEntry(new ZipEntry(entry.get("name").getAsString()));
                    zip.write(entry.get("text").getAsString().getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
            }
            return out.toByteArray();
        }
        StringBuilder text = new StringBuilder();
        text.append(file.has("unit") ? file.get("unit").getAsString() : book.get("title").getAsString()).append('\n');
        JsonArray words = file.has("words") ? file.getAsJsonArray("words") : new JsonArray();
        for (JsonElement w : words) {
            text.append(w.getAsString()).append('\n');
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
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
