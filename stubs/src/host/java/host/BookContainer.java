package host;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for the device's book file format, which the device's native reader libraries (Decrypt, SynCommonReader)
 * and sound archive library (SoundBook) decode; that format is the maker's and is not used here. This is the
 * stand-ins' own plain container, a ZIP archive (see {@link SampleBook} for a maker):
 * <pre>
 * info.properties   (UTF-8) name (the book's inner name), subject (3 = English), grade, term, version, annexGrade, bookVoice
 * menu.txt          UTF-8, one menu entry a line, '#' starts a comment line:
 *                   depth TAB attribute TAB attributeEx TAB audioId TAB pages TAB title
 *                   depth 0 = top level, a line one deeper than a menu line above it is that line's child;
 *                   attribute/attributeEx as the reader's menu records have them (2 = data entry, 1 = menu;
 *                   attributeEx 6 = learn-word entry); audioId -1 = none; pages "start-end" = the pages of the
 *                   entry's words in the sound archive, "-" = none
 * cover/S_T.png     the cover, S = 0 small / 1 big, T = cover style 1 / 2 (JPEG or PNG bytes)
 * voice/ID.wav      voice ID (the book's and the entries' voices; type 25 of the reader)
 * soundbook.zip     STORED (uncompressed): the sound archive, itself a ZIP whose entry names are the archive's keys
 *                   with '/' for '\' (dict/vocabulary, dict/module0/moduleinfo, dict/module0/word1/engtext/data.txt, ...)
 * </pre>
 * The sound archive is opened as the byte range of the book file that holds soundbook.zip, as the reader's
 * click-reading header tells the app.
 */
final class BookContainer {
    static final Charset GBK = Charset.forName("GBK");

    /** One line of menu.txt. */
    static final class Entry {
        int line;
        int depth;
        int attribute;
        int attributeEx;
        int audioId;
        int startPage = -1;
        int endPage = -1;
        String title;
        Entry parent;
        final List<Entry> children = new ArrayList<>();
        /** Offset of the title in {@link #titles}, and its length with the 2-byte terminator. */
        int titleOffset;
        int titleLength;

        boolean hasPages() {
            return startPage >= 0;
        }
    }

    final Properties info = new Properties();
    final List<Entry> entries = new ArrayList<>();
    final List<Entry> roots = new ArrayList<>();
    /** Every title, GBK, each ended by two zero bytes, in line order. */
    byte[] titles;
    final Map<String, byte[]> files = new HashMap<>();
    /** Where soundbook.zip's bytes lie in the book file. */
    int soundbookOffset;
    int soundbookLength;
    final long fileLength;

    private static final Map<String, BookContainer> CACHE = new ConcurrentHashMap<>();

    /** The container at that path, or null when there is no such file or it is not a book container. */
    static BookContainer open(String path) {
        if (path == null) return null;
        File f = new File(path);
        if (!f.isFile()) return null;
        String key = f.getAbsolutePath() + "|" + f.length() + "|" + f.lastModified();
        BookContainer c = CACHE.get(key);
        if (c == null) {
            try {
                c = new BookContainer(f);
            } catch (IOException | RuntimeException e) {
                System.err.println("book container: cannot read " + path + ": " + e);
                return null;
            }
            CACHE.put(key, c);
        }
        return c;
    }

    private BookContainer(File f) throws IOException {
        fileLength = f.length();
        try (ZipFile zip = new ZipFile(f)) {
            Enumeration<? extends ZipEntry> en = zip.entries();
            while (en.hasMoreElements()) {
                ZipEntry e = en.nextElement();
                if (e.isDirectory() || e.getName().equals("soundbook.zip")) continue;
                try (InputStream in = zip.getInputStream(e)) {
                    files.put(e.getName(), in.readAllBytes());
                }
            }
            ZipEntry sb = zip.getEntry("soundbook.zip");
            if (sb == null || sb.getMethod() != ZipEntry.STORED) throw new IOException("no stored soundbook.zip");
            soundbookLength = (int) sb.getCompressedSize();
        }
        byte[] props = files.get("info.properties");
        byte[] menu = files.get("menu.txt");
        if (props == null || menu == null) throw new IOException("no info.properties or menu.txt");
        info.load(new InputStreamReader(new ByteArrayInputStream(props), StandardCharsets.UTF_8));
        readMenu(new String(menu, StandardCharsets.UTF_8));
        soundbookOffset = dataOffset(f, "soundbook.zip");
    }

    int infoInt(String key, int def) {
        String v = info.getProperty(key);
        return v == null ? def : Integer.parseInt(v.trim());
    }

    private void readMenu(String text) {
        Entry[] lastAtDepth = new Entry[64];
        ByteArrayOutputStream t = new ByteArrayOutputStream();
        for (String raw : text.split("\n")) {
            String s = raw.replace("\r", "");
            if (s.trim().isEmpty() || s.startsWith("#")) continue;
            String[] p = s.split("\t", 6);
            if (p.length < 6) throw new IllegalArgumentException("menu.txt: 6 fields needed: " + s);
            Entry e = new Entry();
            e.line = entries.size();
            e.depth = Integer.parseInt(p[0].trim());
            e.attribute = Integer.parseInt(p[1].trim());
            e.attributeEx = Integer.parseInt(p[2].trim());
            e.audioId = Integer.parseInt(p[3].trim());
            if (!p[4].trim().equals("-")) {
                String[] pages = p[4].trim().split("-");
                e.startPage = Integer.parseInt(pages[0]);
                e.endPage = Integer.parseInt(pages[pages.length - 1]);
            }
            e.title = p[5];
            byte[] title = e.title.getBytes(GBK);
            e.titleOffset = t.size();
            e.titleLength = title.length + 2;
            t.write(title, 0, title.length);
            t.write(0);
            t.write(0);
            if (e.depth == 0) {
                roots.add(e);
            } else {
                Entry parent = lastAtDepth[e.depth - 1];
                if (parent == null) throw new IllegalArgumentException("menu.txt: no parent for " + s);
                e.parent = parent;
                parent.children.add(e);
            }
            lastAtDepth[e.depth] = e;
            for (int d = e.depth + 1; d < lastAtDepth.length; d++) lastAtDepth[d] = null;
            entries.add(e);
        }
        titles = t.toByteArray();
    }

    /** The file offset of a stored entry's bytes, from the archive's central directory and local header. */
    private static int dataOffset(File f, String name) throws IOException {
        try (RandomAccessFile r = new RandomAccessFile(f, "r")) {
            long len = r.length();
            int tail = (int) Math.min(len, 22 + 65535);
            byte[] end = new byte[tail];
            r.seek(len - tail);
            r.readFully(end);
            int eocd = -1;
            for (int i = tail - 22; i >= 0; i--) {
                if (le32(end, i) == 0x06054b50) {
                    eocd = i;
                    break;
                }
            }
            if (eocd < 0) throw new IOException("no end of central directory");
            int count = le16(end, eocd + 10);
            int cdSize = le32(end, eocd + 12);
            int cdOffset = le32(end, eocd + 16);
            byte[] cd = new byte[cdSize];
            r.seek(cdOffset);
            r.readFully(cd);
            int p = 0;
            for (int i = 0; i < count; i++) {
                int n = le16(cd, p + 28), m = le16(cd, p + 30), k = le16(cd, p + 32);
                String entry = new String(cd, p + 46, n, StandardCharsets.UTF_8);
                if (entry.equals(name)) {
                    byte[] local = new byte[30];
                    r.seek(le32(cd, p + 42));
                    r.readFully(local);
                    return le32(cd, p + 42) + 30 + le16(local, 26) + le16(local, 28);
                }
                p += 46 + n + m + k;
            }
            throw new IOException("no entry " + name);
        }
    }

    /** The sound archive held in bytes [start, end) of a book file: its entries by key ('\' separators). */
    static Map<String, byte[]> readArchive(String path, int start, int end) throws IOException {
        byte[] region = new byte[end - start];
        try (RandomAccessFile r = new RandomAccessFile(path, "r")) {
            r.seek(start);
            r.readFully(region);
        }
        Map<String, byte[]> m = new HashMap<>();
        try (ZipInputStream z = new ZipInputStream(new ByteArrayInputStream(region))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                if (!e.isDirectory()) m.put(e.getName().replace('/', '\\'), z.readAllBytes());
            }
        }
        if (m.isEmpty()) throw new IOException("no sound archive at " + start + ".." + end + " of " + path);
        return m;
    }

    private static int le16(byte[] b, int i) {
        return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8;
    }

    private static int le32(byte[] b, int i) {
        return le16(b, i) | le16(b, i + 2) << 16;
    }
}
