package host;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Test data: makes a small English book, grade 3, in the stand-ins' own book container ({@link BookContainer}) that
 * stands for the device's book files. It has a starter lesson without words and two units with learn-word entries
 * ("Unit 1 School things": pen, ruler, book; "Unit 2 Colours": red, blue, green, yellow), English and Chinese texts,
 * generated voices (short tone patterns, one per text), two cover styles in two sizes, and padding to just over
 * 1 MiB because the app takes a book file whose size in whole MiB is 0 for empty.
 */
public final class SampleBook {
    private SampleBook() { }

    /** The units: title, unit voice id, pages, then English/Chinese word pairs. */
    static final Object[][] UNITS = {
        {"Unit 1 School things", 11, "5-8", new String[][] {{"pen", "钢笔"}, {"ruler", "尺子"}, {"book", "书"}}},
        {"Unit 2 Colours", 12, "9-12", new String[][] {{"red", "红色"}, {"blue", "蓝色"}, {"green", "绿色"}, {"yellow", "黄色"}}},
    };
    static final int BOOK_VOICE = 1;
    private static final int MIN_SIZE = (1 << 20) + 4096;

    /**
     * Writes the sample book to that file (making its folders) and returns the file.
     * @param term the book's term as the reader reports it (3 = first term, 2 = second term)
     */
    public static File write(File file, int term) throws IOException {
        byte[] book = book("人教版三年级英语", term, UNITS);
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream o = new FileOutputStream(file)) {
            o.write(book);
        }
        return file;
    }

    /**
     * A grade-3 English book of that name in the container, with the starter lesson and the given units (title, unit
     * voice id, pages, English/Chinese word pairs as in {@link #UNITS}).
     */
    static byte[] book(String name, int term, Object[][] units) throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("info.properties", ("# sample book (stand-in container)\nname=" + name + "\nsubject=3\ngrade=3\nterm=" + term
                + "\nversion=1\nannexGrade=0\nbookVoice=" + BOOK_VOICE + "\n").getBytes(StandardCharsets.UTF_8));
        StringBuilder menu = new StringBuilder("# depth\tattribute\tattributeEx\taudioId\tpages\ttitle\n");
        menu.append("0\t2\t0\t10\t-\tStarter Hello!\n");
        for (Object[] u : units) {
            menu.append("0\t2\t6\t").append(u[1]).append('\t').append(u[2]).append('\t').append(u[0]).append('\n');
        }
        entries.put("menu.txt", menu.toString().getBytes(StandardCharsets.UTF_8));
        entries.put("cover/0_1.png", cover(185, 232, 0xFF2E7D32, 0xFFFFEB3B));
        entries.put("cover/0_2.png", cover(185, 232, 0xFF1565C0, 0xFFFFFFFF));
        entries.put("cover/1_1.png", cover(370, 464, 0xFF2E7D32, 0xFFFFEB3B));
        entries.put("cover/1_2.png", cover(370, 464, 0xFF1565C0, 0xFFFFFFFF));
        entries.put("voice/" + BOOK_VOICE + ".wav", voice("English book three", 1.2));
        entries.put("voice/10.wav", voice("Starter Hello!", 0.8));
        for (Object[] u : units) entries.put("voice/" + u[1] + ".wav", voice((String) u[0], 0.8));
        entries.put("soundbook.zip", zip(soundbook(units)));
        byte[] book = zip(entries, "soundbook.zip");
        if (book.length < MIN_SIZE) {
            // the app's size check counts whole MiB: a stored filler entry makes the book count as not empty
            entries.put("padding.bin", new byte[MIN_SIZE - book.length]);
            book = zip(entries, "soundbook.zip", "padding.bin");
        }
        return book;
    }

    private static byte[] zip(Map<String, byte[]> entries, String... stored) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(buf)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                put(z, e.getKey(), e.getValue(), java.util.Arrays.asList(stored).contains(e.getKey()));
            }
        }
        return buf.toByteArray();
    }

    /** The sound archive: the module count, then per unit its module info and, per word, texts and voices. */
    private static Map<String, byte[]> soundbook(Object[][] units) throws IOException {
        Map<String, byte[]> m = new LinkedHashMap<>();
        byte[] vocabulary = new byte[16];
        le32(vocabulary, 12, units.length);
        m.put("dict/vocabulary", vocabulary);
        for (int i = 0; i < units.length; i++) {
            String[][] words = (String[][]) units[i][3];
            String[] pages = ((String) units[i][2]).split("-");
            byte[] info = new byte[32];
            le32(info, 0, words.length + 1);
            le32(info, 4, Integer.parseInt(pages[0]));
            le32(info, 8, Integer.parseInt(pages[1]));
            le32(info, 24, i + 1);
            le32(info, 28, 1);
            String dir = "dict/module" + i + "/";
            m.put(dir + "moduleinfo", info);
            String[] title = {"Unit " + (i + 1), "第" + "一二三四五".charAt(i) + "单元"};
            words = concat(title, words);
            for (int n = 0; n < words.length; n++) {
                String w = dir + "word" + n + "/";
                m.put(w + "engtext/data.txt", words[n][0].getBytes("GB2312"));
                m.put(w + "chntext/data.txt", words[n][1].getBytes("GB2312"));
                m.put(w + "engvoice/voiceData.mp3", voice(words[n][0], 0.7));
                m.put(w + "chnvoice/voiceData.mp3", voice(words[n][1], 0.7));
            }
        }
        return m;
    }

    private static String[][] concat(String[] first, String[][] rest) {
        String[][] r = new String[rest.length + 1][];
        r[0] = first;
        System.arraycopy(rest, 0, r, 1, rest.length);
        return r;
    }

    private static void put(ZipOutputStream z, String name, byte[] data, boolean stored) throws IOException {
        ZipEntry e = new ZipEntry(name);
        if (stored) {
            CRC32 crc = new CRC32();
            crc.update(data);
            e.setMethod(ZipEntry.STORED);
            e.setSize(data.length);
            e.setCompressedSize(data.length);
            e.setCrc(crc.getValue());
        }
        z.putNextEntry(e);
        z.write(data);
        z.closeEntry();
    }

    /** A 16 kHz mono 16-bit WAV: a tone pattern drawn from the text, so each text sounds different. */
    static byte[] voice(String text, double seconds) {
        int rate = 16000;
        int n = (int) (rate * seconds);
        byte[] pcm = new byte[n * 2];
        int parts = Math.max(1, Math.min(text.length(), 6));
        for (int i = 0; i < n; i++) {
            int part = i * parts / n;
            int c = text.charAt(part * text.length() / parts);
            double f = 220 + (c * 37 % 660);
            double env = Math.min(1, Math.min(i, n - i) / (rate * 0.02));
            short s = (short) (Math.sin(2 * Math.PI * f * i / rate) * 9000 * env);
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        b.writeBytes(le(36 + pcm.length, 4));
        b.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        b.writeBytes(le(16, 4));
        b.writeBytes(le(1, 2));
        b.writeBytes(le(1, 2));
        b.writeBytes(le(rate, 4));
        b.writeBytes(le(rate * 2, 4));
        b.writeBytes(le(2, 2));
        b.writeBytes(le(16, 2));
        b.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        b.writeBytes(le(pcm.length, 4));
        b.writeBytes(pcm);
        return b.toByteArray();
    }

    /** A PNG cover: a coloured board with a light border, a title band and a row of blocks. */
    static byte[] cover(int w, int h, int board, int band) throws IOException {
        int[] px = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = board;
                int edge = Math.min(Math.min(x, y), Math.min(w - 1 - x, h - 1 - y));
                if (edge < w / 40 + 1) c = 0xFFFFFFFF;
                else if (y > h / 6 && y < h / 3) c = band;
                else if (y > h / 2 && y < h / 2 + h / 8 && (x * 5 / w) % 2 == 1) c = 0xFFFF7043;
                px[y * w + x] = c;
            }
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                int c = px[y * w + x];
                raw.write(c >> 16 & 0xff);
                raw.write(c >> 8 & 0xff);
                raw.write(c & 0xff);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w);
        d.writeInt(h);
        d.writeByte(8);
        d.writeByte(2);
        d.writeByte(0);
        d.writeByte(0);
        d.writeByte(0);
        chunk(png, "IHDR", ihdr.toByteArray());
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat, new Deflater(9))) {
            z.write(raw.toByteArray());
        }
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(png);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    private static byte[] le(int v, int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (v >> 8 * i);
        return b;
    }

    private static void le32(byte[] b, int at, int v) {
        System.arraycopy(le(v, 4), 0, b, at, 4);
    }
}
