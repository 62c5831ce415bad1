package host;

import com.gardebex.syncommon.jni.BasicDataInfo;
import com.gardebex.syncommon.jni.ClickReadingHeader;
import com.gardebex.syncommon.jni.ClickReadingInfo;
import com.gardebex.syncommon.jni.DataInfoHeader;
import com.gardebex.syncommon.jni.InfoHeader;
import com.gardebex.syncommon.jni.LibReader;
import com.gardebex.syncommon.jni.MenuContent;
import com.gardebex.syncommon.jni.MenuHeader;
import com.gardebex.syncommon.jni.PackHeader;
import java.util.ArrayList;
import java.util.Arrays;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's native book reader (the Decrypt and SynCommonReader libraries behind
 * com.gardebex.syncommon.jni.LibReader's native methods): serves the reader's records from the stand-ins' own book
 * container ({@link BookContainer}). Only the natives the app calls are served; every other native of the class
 * keeps Robolectric's default (0 / null).
 * <p>
 * Addresses the app gets from one record and hands back for the next one are this reader's own:
 * the menu blocks lie at {@link #MENU_ROOT} + block (0 = the top level, line + 1 = the children of that menu.txt
 * line), the titles at {@link #MENU_TITLES} + offset into the title table, a data entry's data records at
 * {@link #CONTENT} + {@link #DATA_INFO} + line, and the click-reading section is the byte range of soundbook.zip in
 * the book file (its word table maps a link id, the menu.txt line, to the line's pages). A menu block's entry 0 is
 * its head (the book, or the parent line), as the app skips it.
 */
@Implements(LibReader.class)
public class ShadowLibReader {
    static final int MENU_ROOT = 0x1000;
    static final int MENU_TITLES = 0x100000;
    static final int CONTENT = 0x200000;
    static final int DATA_INFO = 0x100;
    /** The type of the reader's voice data. */
    static final int TYPE_VOICE = 25;
    /** The type of a data record that links to a word table entry. */
    static final int TYPE_WORD_LINK = 32;
    private static final int LINK_RECORD_SIZE = 12;

    @Implementation
    public InfoHeader getInfoHeader(String path) {
        return getInfoHeaderEx(path, 0);
    }

    @Implementation
    public InfoHeader getInfoHeaderEx(String path, int offset) {
        BookContainer b = BookContainer.open(path);
        if (b == null) return null;
        InfoHeader h = new InfoHeader();
        h.setUlSize((int) b.fileLength);
        h.setUlSubject(b.infoInt("subject", 0));
        h.setUlGrade(b.infoInt("grade", 0));
        h.setUlTerm(b.infoInt("term", 0));
        h.setUlVesion(b.infoInt("version", 0));
        h.setUlAnnexGradeInfo(b.infoInt("annexGrade", 0));
        h.setUlBookVoiceID(b.infoInt("bookVoice", 0));
        h.setUlContentDataAddr(CONTENT);
        h.setUlClickReadingAddr(b.soundbookOffset);
        h.setUlClickReadingLen(b.soundbookLength);
        return h;
    }

    @Implementation
    public PackHeader getPackHeader(String path) {
        return getPackHeaderEx(path, 0);
    }

    @Implementation
    public PackHeader getPackHeaderEx(String path, int offset) {
        BookContainer b = BookContainer.open(path);
        if (b == null) return null;
        PackHeader h = new PackHeader();
        h.setFileSize((int) b.fileLength);
        h.setFileName(b.info.getProperty("name", "").getBytes(BookContainer.GBK));
        return h;
    }

    @Implementation
    public MenuHeader getMenuHeaderEx(String path, int offset) {
        BookContainer b = BookContainer.open(path);
        if (b == null) return null;
        MenuHeader h = new MenuHeader();
        h.setRootAddr(MENU_ROOT);
        h.setRootLenth(b.roots.size() + 1);
        h.setMenuTitleAddr(MENU_TITLES);
        h.setContentDataAddr(CONTENT);
        return h;
    }

    /** The menu block at that address: its head, then one record per entry. */
    @Implementation
    public ArrayList<MenuContent> getMenuContentEx(String path, int address, int length, int unused) {
        BookContainer b = BookContainer.open(path);
        if (b == null) return null;
        int block = address - MENU_ROOT;
        ArrayList<MenuContent> l = new ArrayList<>();
        if (block == 0) {
            MenuContent head = new MenuContent();
            head.setAttribute(128);
            head.setDataLenth(b.roots.size() + 1);
            l.add(head);
            for (BookContainer.Entry e : b.roots) l.add(record(e));
        } else if (block > 0 && block <= b.entries.size()) {
            BookContainer.Entry parent = b.entries.get(block - 1);
            l.add(record(parent));
            for (BookContainer.Entry e : parent.children) l.add(record(e));
        }
        return l;
    }

    private static MenuContent record(BookContainer.Entry e) {
        MenuContent m = new MenuContent();
        m.setIndex(e.line);
        m.setAttribute(e.attribute);
        m.setAttributeEx(e.attributeEx);
        m.setAudioId(e.audioId);
        m.setTitleOffsetAddr(e.titleOffset);
        m.setTitleLenth(e.titleLength);
        if (!e.children.isEmpty()) {
            m.setDataOffset(e.line + 1);
            m.setDataLenth(e.children.size() + 1);
        } else if (e.hasPages()) {
            m.setDataOffset(e.line);
            m.setDataLenth(1);
        }
        return m;
    }

    @Implementation
    public byte[] getMenuTitle(String path, int address, int length, int unused) {
        BookContainer b = BookContainer.open(path);
        int from = address - MENU_TITLES;
        if (b == null || from < 0 || length < 0 || from + length > b.titles.length) return null;
        return Arrays.copyOfRange(b.titles, from, from + length);
    }

    @Implementation
    public DataInfoHeader getDataInfoHeader(String path, int address) {
        BookContainer b = BookContainer.open(path);
        if (b == null) return null;
        DataInfoHeader h = new DataInfoHeader();
        h.setDataNums(b.entries.size());
        h.setDataInfoAddr(DATA_INFO);
        return h;
    }

    /** The data records of the menu.txt line at that address: one word-table link when the line has pages. */
    @Implementation
    public ArrayList<BasicDataInfo> getBasicDataInfo(String path, int address, int count) {
        BookContainer.Entry e = entryAt(path, address - CONTENT - DATA_INFO);
        if (e == null) return null;
        ArrayList<BasicDataInfo> l = new ArrayList<>();
        if (e.hasPages() && count > 0) {
            BasicDataInfo d = new BasicDataInfo();
            d.setType(TYPE_WORD_LINK);
            d.setAddress(e.line);
            d.setSize(LINK_RECORD_SIZE);
            d.setSerial(e.line);
            l.add(d);
        }
        return l;
    }

    /** A link record: the 4-byte mark FF FF 85 80, 4 reserved bytes, then the link id (the line), 7 bits a byte. */
    @Implementation
    public byte[] getContentData(String path, int address, int size) {
        BookContainer.Entry e = entryAt(path, address - CONTENT - DATA_INFO);
        if (e == null || !e.hasPages()) return null;
        int id = e.line;
        byte[] r = new byte[LINK_RECORD_SIZE];
        r[0] = (byte) 0xff;
        r[1] = (byte) 0xff;
        r[2] = (byte) 0x85;
        r[3] = (byte) 0x80;
        r[8] = (byte) (0x80 | id & 0x7f);
        r[9] = (byte) (0x80 | (id >> 8) & 0x7f);
        r[10] = (byte) (0x80 | (id >> 16) & 0x7f);
        r[11] = (byte) (0x80 | (id >>> 24) & 0x0f | (id & 0x80) >> 3 | (id >> 8 & 0x80) >> 2 | (id >> 16 & 0x80) >> 1);
        return r;
    }

    @Implementation
    public ClickReadingHeader getClickReadingHeader(String path, int address, int length) {
        BookContainer b = BookContainer.open(path);
        if (b == null || address != b.soundbookOffset) return null;
        ClickReadingHeader h = new ClickReadingHeader();
        h.setClickReadingAddr(0);
        h.setClickReadingLen(b.soundbookLength);
        h.setClickReadingWordAddr(0);
        h.setClickReadingWordLen(b.entries.size());
        return h;
    }

    /** The word table entry of a link id: the pages of that line's words. */
    @Implementation
    public ClickReadingInfo getClickReadingData(String path, int address, int linkId) {
        BookContainer.Entry e = entryAt(path, linkId);
        if (e == null || !e.hasPages()) return null;
        ClickReadingInfo i = new ClickReadingInfo();
        i.setType(TYPE_WORD_LINK);
        i.setStartPage(e.startPage);
        i.setEndPage(e.endPage);
        return i;
    }

    /** The cover: a 16-byte head (bytes 4-7 the image's length, little-endian), then the image. */
    @Implementation
    public byte[] getBookCover(String path, int unused, int size, int style) {
        BookContainer b = BookContainer.open(path);
        if (b == null) return null;
        byte[] img = b.files.get("cover/" + size + "_" + style + ".png");
        if (img == null) return null;
        byte[] r = new byte[16 + img.length];
        r[4] = (byte) img.length;
        r[5] = (byte) (img.length >> 8);
        r[6] = (byte) (img.length >> 16);
        r[7] = (byte) (img.length >> 24);
        System.arraycopy(img, 0, r, 16, img.length);
        return r;
    }

    @Implementation
    public byte[] getDataByTypeAndIDEx(String path, int type, int id, int size) {
        BookContainer b = BookContainer.open(path);
        if (b == null || type != TYPE_VOICE) return null;
        return b.files.get("voice/" + id + ".wav");
    }

    private static BookContainer.Entry entryAt(String path, int line) {
        BookContainer b = BookContainer.open(path);
        if (b == null || line < 0 || line >= b.entries.size()) return null;
        return b.entries.get(line);
    }
}
