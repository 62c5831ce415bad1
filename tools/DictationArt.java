/*
 * Draws every placeholder image from main by calling button for rounded rectangles or disc for
 * circles. Each helper makes a transparent ARGB image of the given size, gets antialiased graphics
 * from start, fills the shape, centres the label through word and writes the PNG through save. The
 * two static fonts are loaded once at the top of main, and word reads them, so they must be set
 * before any image is drawn.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import javax.imageio.ImageIO;

/**
 * Writes the plain placeholder PNGs of the menu, dictation, result and ranking screens that show a word or a number (no
 * real art): a solid rounded rectangle or disc in a colour that tells the button or state apart, with the word in
 * white. The font comes from Robolectric's native runtime jar. Run from the project's root (PNGs are committed):
 * java -cp ~/.m2/repository/org/robolectric/nativeruntime-dist-compat/1.0.19/nativeruntime-dist-compat-1.0.19.jar tools/DictationArt.java
 */
public class DictationArt {
    /**
     * A relative path, so the PNGs land in the resource folder only when the tool runs from the
     * directory that holds src.
     */
    static final String OUT = "src/main/res/drawable-nodpi";
    /**
     * Both fonts are read from the classpath in main and only resized later by deriveFont in word.
     */
    static Font font;      // Chinese words
    static Font latin;     // digits and Latin marks

    public static void main(String[] args) throws Exception {
        // The font files are found through the class loader, which is why the runtime jar has to
        // be on the -cp given in the launch command.
        try (InputStream in = DictationArt.class.getClassLoader().getResourceAsStream("fonts/DroidSansFallback.ttf")) {
            font = Font.createFont(Font.TRUETYPE_FONT, in);
        }
        try (InputStream in = DictationArt.class.getClassLoader().getResourceAsStream("fonts/Roboto-Bold.ttf")) {
            latin = Font.createFont(Font.TRUETYPE_FONT, in);
        }
        // Any missing parent folders are created too; an existing folder is left alone, and later
        // writes replace PNGs of the same name.
        new File(OUT).mkdirs();
        // dictation screen buttons: normal and pressed
        button("start", "继续", 0x43A047, 128, 96);
        button("start_select", "继续", 0x1B5E20, 128, 96);
        button("stop", "暂停", 0xFB8C00, 128, 96);
        button("stop_select", "暂停", 0xE65100, 128, 96);
        button("next_btn", "下一个", 0x1E88E5, 128, 96);
        button("next_btn_press", "下一个", 0x0D47A1, 128, 96);
        button("done_btn", "完成", 0x8E24AA, 128, 96);
        button("done_btn_press", "完成", 0x4A148C, 128, 96);
        button("play_again", "重听", 0x00897B, 128, 96);
        button("play_again_press", "重听", 0x004D40, 128, 96);
        button("clear_btn", "清除", 0x757575, 128, 96);
        button("clear_btn_press", "清除", 0x424242, 128, 96);
        button("dictation_type_all", "中英", 0x5E35B1, 128, 96);
        button("dictation_type_all_press", "中英", 0x311B92, 128, 96);
        button("dictation_type_chinese", "中文", 0xC62828, 128, 96);
        button("dictation_type_chinese_press", "中文", 0x7F0000, 128, 96);
        button("dictation_type_english", "英文", 0x3949AB, 128, 96);
        button("dictation_type_english_press", "英文", 0x1A237E, 128, 96);
        button("exit", "退出", 0xE53935, 112, 72);
        button("exit_press", "退出", 0x8E0000, 112, 72);
        // the menu's button that opens the bookshelf
        button("select_book", "选书", 0x1E88E5, 128, 80);
        button("select_book_select", "选书", 0x0D47A1, 128, 80);
        // countdown digits, time-out mark, right and wrong marks
        for (int i = 1; i <= 5; i++) disc("number_" + i, String.valueOf(i), 0xFF7043, 112);
        button("timeout_img", "时间到", 0xD32F2F, 200, 112);
        disc("dictation_right_background", "对", 0x43A047, 220);
        disc("dictation_wrong_background", "错", 0xE53935, 220);
        // the guide over the writing area
        button("user_guide_use_pen_background", "用笔写", 0xFFB300, 180, 170);
        // result screen
        button("redictation", "错题重听", 0xFB8C00, 200, 88);
        button("redictation_press", "错题重听", 0xE65100, 200, 88);
        button("score_list_btn", "排行榜", 0x1E88E5, 200, 88);
        button("score_list_btn_press", "排行榜", 0x0D47A1, 200, 88);
        button("go_home", "返回目录", 0x43A047, 200, 88);
        button("go_home_press", "返回目录", 0x1B5E20, 200, 88);
        disc("log_right", "对", 0x43A047, 56);
        disc("log_wrong", "错", 0xE53935, 56);
        // "?" is ASCII as well, so it uses the Latin font, unlike the two Chinese marks beside it.
        disc("log_unknown", "?", 0x9E9E9E, 56);
        // tips dialog
        button("tips_ok", "确定", 0xE53935, 180, 80);
        button("tips_ok_reverse", "确定", 0x8E0000, 180, 80);
        button("tips_connect", "连接", 0x1E88E5, 180, 80);
        button("tips_connect_reverse", "连接", 0x0D47A1, 180, 80);
        button("tips_cancle", "取消", 0x757575, 180, 80);
        button("tips_cancle_reverse", "取消", 0x424242, 180, 80);
        // ranking window
        button("score_close", "关闭", 0xE53935, 120, 72);
        button("score_close_press", "关闭", 0x8E0000, 120, 72);
        button("score_go_back", "返回", 0x757575, 120, 72);
        button("score_go_back_press", "返回", 0x424242, 120, 72);
        disc("score_1", "1", 0xFFC107, 72);
        disc("score_2", "2", 0x90A4AE, 72);
        disc("score_3", "3", 0xA1887F, 72);
        disc("user_icon", "我", 0x78909C, 72);
    }

    /**
     * The rectangle is inset 2 px on every side so antialiased edges are not clipped, with a 24 px
     * corner arc; for 128 x 96 it spans 124 x 92.
     */
    static void button(String name, String word, int rgb, int w, int h) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = start(img);
        g.setColor(new Color(rgb));
        g.fillRoundRect(2, 2, w - 4, h - 4, 24, 24);
        word(g, word, w, h);
        save(img, name);
    }

    /**
     * Adds a translucent white ring inside the disc, inset by d / 14 with integer division; for d
     * = 220 the inset is 2 + 15 = 17, the ring is 220 - 4 - 31 = 185 wide, and the stroke is
     * max(2, 7.86) = 7.86.
     */
    static void disc(String name, String word, int rgb, int d) throws Exception {
        BufferedImage img = new BufferedImage(d, d, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = start(img);
        g.setColor(new Color(rgb));
        g.fillOval(2, 2, d - 4, d - 4);
        // An alpha of 160 out of 255 lets the fill colour show through the ring.
        g.setColor(new Color(255, 255, 255, 160));
        g.setStroke(new BasicStroke(Math.max(2, d / 28f)));
        g.drawOval(2 + d / 14, 2 + d / 14, d - 4 - d / 7, d - 4 - d / 7);
        word(g, word, d, d);
        save(img, name);
    }

    /**
     * Without these two hints the edges of the shapes and the glyphs would be drawn jagged.
     */
    static Graphics2D start(BufferedImage img) {
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        return g;
    }

    /**
     * The size is the smaller of half the height and 80% of the width split among the characters;
     * "错题重听" on 200 x 88 gives min(44, 160 / 4) = 40. Math.max keeps an empty word from dividing
     * by zero.
     */
    static void word(Graphics2D g, String word, int w, int h) {
        float size = Math.min(h * 0.5f, (w * 0.8f) / Math.max(1, word.length()));
        // The Latin font is used only when every char is below 128, so a single Chinese character
        // switches to the fallback font.
        g.setFont((word.chars().allMatch(ch -> ch < 128) ? latin : font).deriveFont(Font.PLAIN, size));
        FontMetrics m = g.getFontMetrics();
        g.setColor(Color.WHITE);
        // x centres the measured width, and y puts the top of the line box at (h - height) / 2 and
        // then moves down by the ascent to reach the baseline.
        g.drawString(word, (w - m.stringWidth(word)) / 2f, (h - m.getHeight()) / 2f + m.getAscent());
    }

    /**
     * The path of each file is printed so a run can be checked against the folder.
     */
    static void save(BufferedImage img, String name) throws Exception {
        File f = new File(OUT, name + ".png");
        ImageIO.write(img, "png", f);
        System.out.println(f);
    }
}
