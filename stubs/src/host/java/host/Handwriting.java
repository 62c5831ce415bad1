/*
 * Stand-in for the device's handwriting recognition engine (the native libraries behind
 * com.gardebex.hw.recognition.HWRecogJni and com.gardanex.core.StrokeView, which can't be had here). It recognises
 * Latin letters (and digits when asked) from the pen points it is given: the strokes are split into letters by the
 * horizontal gaps between them and into words by wider gaps; each letter's ink is compared (chamfer distance of the
 * thinned shapes, in a frame fixed by the line's baseline and letter height) with the letters of a few fonts that ship
 * with Robolectric's native runtime, and the best letter sequences become the candidates. It knows no Chinese.
 * Also used by host.Pen to turn a word into the strokes a pupil would write (the centre lines of a handwriting font).
 */
package host;

import java.awt.Font;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

public final class Handwriting {
    private Handwriting() { }

    /** Fonts the recognizer knows letters from (files under fonts/ on the class path). */
    static final String[] TEMPLATE_FONTS = {"Roboto-Regular", "SourceSansPro-Regular", "ComingSoon"};
    /** The hand host.Pen writes with. */
    static final String PEN_FONT = "ComingSoon";

    static final String LOWER = "abcdefghijklmnopqrstuvwxyz";
    static final String UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    static final String DIGITS = "0123456789";

    private static final int GRID = 32;            // matching grid (cells per side)
    private static final double FRAME_TOP = 0.95;  // frame above the baseline, in em
    private static final double FRAME_EM = 1.25;   // frame height (and width), in em
    private static final int CANDIDATES = 10;

    // ---------------------------------------------------------------- fonts and glyph skeletons

    private static final Map<String, Font> FONTS = new HashMap<>();
    private static final Map<String, Glyph> GLYPHS = new HashMap<>();
    private static final Map<String, double[]> METRICS = new HashMap<>();

    static synchronized Font font(String name) {
        Font f = FONTS.get(name);
        if (f == null) {
            try (InputStream in = Handwriting.class.getClassLoader().getResourceAsStream("fonts/" + name + ".ttf")) {
                if (in == null) throw new IllegalStateException("font fonts/" + name + ".ttf not on the class path");
                f = Font.createFont(Font.TRUETYPE_FONT, in).deriveFont(100f);
            } catch (Exception e) {
                throw new IllegalStateException("cannot load font " + name, e);
            }
            FONTS.put(name, f);
        }
        return f;
    }

    /** Outline of c at 100 units per em, baseline at y=0 (y grows downwards). */
    static Shape outline(String fontName, char c) {
        GlyphVector gv = font(fontName).createGlyphVector(new FontRenderContext(null, true, true), String.valueOf(c));
        return gv.getOutline();
    }

    /** A glyph's thinned shape: points in em units, x from the ink's left edge, y from the baseline (down +). */
    static final class Glyph {
        final char c;
        final double[] xs;
        final double[] ys;
        final double width;     // ink width in em
        final double top;       // ink top (negative = above baseline), em
        final double bottom;    // ink bottom, em
        final List<double[][]> strokes; // skeleton traced into pen strokes (x[], y[]) in em, same origin
        int[] cells;            // template cells in the matching grid
        float[] dt;             // distance transform of the cells

        Glyph(char c, double[] xs, double[] ys, double width, double top, double bottom, List<double[][]> strokes) {
            this.c = c;
            this.xs = xs;
            this.ys = ys;
            this.width = width;
            this.top = top;
            this.bottom = bottom;
            this.strokes = strokes;
        }
    }

    static synchronized Glyph glyph(String fontName, char c) {
        String key = fontName + "/" + c;
        Glyph g = GLYPHS.get(key);
        if (g == null) {
            g = skeletonGlyph(c, outline(fontName, c), 96);
            GLYPHS.put(key, g);
        }
        return g;
    }

    /** Heights of x, H, d, i and t, then the descender (positive, em) of a font, read off its letters. */
    static synchronized double[] metrics(String fontName) {
        double[] m = METRICS.get(fontName);
        if (m == null) {
            m = new double[] {
                -outline(fontName, 'x').getBounds2D().getMinY() / 100,
                -outline(fontName, 'H').getBounds2D().getMinY() / 100,
                -outline(fontName, 'd').getBounds2D().getMinY() / 100,
                -outline(fontName, 'i').getBounds2D().getMinY() / 100,
                -outline(fontName, 't').getBounds2D().getMinY() / 100,
                outline(fontName, 'p').getBounds2D().getMaxY() / 100 };
            METRICS.put(fontName, m);
        }
        return m;
    }

    private static Glyph skeletonGlyph(char c, Shape shape, int pxPerEm) {
        Rectangle2D b = shape.getBounds2D();
        double scale = pxPerEm / 100.0;
        int pad = 2;
        int w = (int) Math.ceil(b.getWidth() * scale) + 2 * pad;
        int h = (int) Math.ceil(b.getHeight() * scale) + 2 * pad;
        boolean[][] px = new boolean[h][w];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double ux = b.getMinX() + (x - pad + 0.5) / scale;
                double uy = b.getMinY() + (y - pad + 0.5) / scale;
                px[y][x] = shape.contains(ux, uy);
            }
        }
        thin(px);
        List<Double> xs = new ArrayList<>();
        List<Double> ys = new ArrayList<>();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (px[y][x]) {
                    xs.add((x - pad + 0.5) / pxPerEm);
                    ys.add((b.getMinY() * scale + y - pad + 0.5) / pxPerEm);
                }
            }
        }
        List<double[][]> strokes = new ArrayList<>();
        for (List<int[]> s : trace(px)) {
            double[][] st = new double[2][s.size()];
            for (int i = 0; i < s.size(); i++) {
                st[0][i] = (s.get(i)[0] - pad + 0.5) / pxPerEm;
                st[1][i] = (b.getMinY() * scale + s.get(i)[1] - pad + 0.5) / pxPerEm;
            }
            strokes.add(st);
        }
        return new Glyph(c, unbox(xs), unbox(ys), b.getWidth() / 100, b.getMinY() / 100, b.getMaxY() / 100, strokes);
    }

    private static double[] unbox(List<Double> l) {
        double[] a = new double[l.size()];
        for (int i = 0; i < a.length; i++) a[i] = l.get(i);
        return a;
    }

    /** Zhang-Suen thinning, in place. */
    static void thin(boolean[][] p) {
        int h = p.length, w = p[0].length;
        boolean changed = true;
        List<int[]> del = new ArrayList<>();
        while (changed) {
            changed = false;
            for (int pass = 0; pass < 2; pass++) {
                del.clear();
                for (int y = 1; y < h - 1; y++) {
                    for (int x = 1; x < w - 1; x++) {
                        if (!p[y][x]) continue;
                        boolean p2 = p[y - 1][x], p3 = p[y - 1][x + 1], p4 = p[y][x + 1], p5 = p[y + 1][x + 1];
                        boolean p6 = p[y + 1][x], p7 = p[y + 1][x - 1], p8 = p[y][x - 1], p9 = p[y - 1][x - 1];
                        boolean[] n = {p2, p3, p4, p5, p6, p7, p8, p9};
                        int count = 0, trans = 0;
                        for (int i = 0; i < 8; i++) {
                            if (n[i]) count++;
                            if (!n[i] && n[(i + 1) % 8]) trans++;
                        }
                        if (count < 2 || count > 6 || trans != 1) continue;
                        if (pass == 0 ? (p2 && p4 && p6) || (p4 && p6 && p8) : (p2 && p4 && p8) || (p2 && p6 && p8)) continue;
                        del.add(new int[] {x, y});
                    }
                }
                for (int[] d : del) p[d[1]][d[0]] = false;
                if (!del.isEmpty()) changed = true;
            }
        }
    }

    private static final int[][] NB = {{1, 0}, {0, 1}, {-1, 0}, {0, -1}, {1, 1}, {-1, 1}, {-1, -1}, {1, -1}};

    /** Walks a thinned image into strokes (pixel paths), the way a pen would go over it. */
    static List<List<int[]>> trace(boolean[][] p) {
        int h = p.length, w = p[0].length;
        boolean[][] seen = new boolean[h][w];
        List<List<int[]>> strokes = new ArrayList<>();
        while (true) {
            int[] start = null;
            int best = 9;
            for (int y = 0; y < h; y++) {          // top-most, left-most pixel with the fewest open neighbours
                for (int x = 0; x < w; x++) {
                    if (!p[y][x] || seen[y][x]) continue;
                    int n = open(p, seen, x, y);
                    if (n < best) {
                        best = n;
                        start = new int[] {x, y};
                    }
                }
            }
            if (start == null) break;
            List<int[]> s = new ArrayList<>();
            s.add(start);
            seen[start[1]][start[0]] = true;
            int[] cur = start;
            int dx = 0, dy = 0;
            while (true) {
                int[] next = null;
                double bestScore = Double.MAX_VALUE;
                for (int[] d : NB) {
                    int nx = cur[0] + d[0], ny = cur[1] + d[1];
                    if (nx < 0 || ny < 0 || nx >= w || ny >= h || !p[ny][nx] || seen[ny][nx]) continue;
                    double turn = (dx == 0 && dy == 0) ? 0 : -(d[0] * dx + d[1] * dy) / Math.hypot(d[0], d[1]);
                    double score = turn + (d[0] != 0 && d[1] != 0 ? 0.05 : 0) + 0.01 * open(p, seen, nx, ny);
                    if (score < bestScore) {
                        bestScore = score;
                        next = new int[] {nx, ny};
                    }
                }
                if (next == null) break;
                dx = next[0] - cur[0];
                dy = next[1] - cur[1];
                seen[next[1]][next[0]] = true;
                s.add(next);
                cur = next;
            }
            boolean joined = false;
            for (int end = 0; end < 2; end++) {    // join both ends to ink already written (closes loops, meets stems)
                int[] e = end == 0 ? s.get(s.size() - 1) : s.get(0);
                int[] link = null;
                for (int[] d : NB) {
                    int nx = e[0] + d[0], ny = e[1] + d[1];
                    if (nx < 0 || ny < 0 || nx >= w || ny >= h || !p[ny][nx] || contains(s, nx, ny, end == 0 ? s.size() - 3 : 3, end == 0)) continue;
                    link = new int[] {nx, ny};
                    break;
                }
                if (link != null) {
                    joined = true;
                    if (end == 0) s.add(link); else s.add(0, link);
                }
            }
            if (!joined || extent(s) >= 6) strokes.add(s);   // drops the short spurs thinning leaves at corners
        }
        return strokes;
    }

    private static int extent(List<int[]> s) {
        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
        for (int[] q : s) {
            minX = Math.min(minX, q[0]);
            maxX = Math.max(maxX, q[0]);
            minY = Math.min(minY, q[1]);
            maxY = Math.max(maxY, q[1]);
        }
        return Math.max(maxX - minX, maxY - minY);
    }

    private static boolean contains(List<int[]> s, int x, int y, int limit, boolean before) {
        for (int i = 0; i < s.size(); i++) {
            if (before ? i < limit : i >= limit) continue;
            int[] q = s.get(i);
            if (q[0] == x && q[1] == y) return false;   // far along this same stroke: a loop to close
        }
        for (int[] q : s) if (q[0] == x && q[1] == y) return true;
        return false;
    }

    private static int open(boolean[][] p, boolean[][] seen, int x, int y) {
        int n = 0;
        for (int[] d : NB) {
            int nx = x + d[0], ny = y + d[1];
            if (nx >= 0 && ny >= 0 && ny < p.length && nx < p[0].length && p[ny][nx] && !seen[ny][nx]) n++;
        }
        return n;
    }

    // ---------------------------------------------------------------- recognition

    /** One stroke of ink: its points. */
    static final class Stroke {
        final float[] x;
        final float[] y;
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;

        Stroke(List<float[]> pts) {
            x = new float[pts.size()];
            y = new float[pts.size()];
            for (int i = 0; i < x.length; i++) {
                x[i] = pts.get(i)[0];
                y[i] = pts.get(i)[1];
                minX = Math.min(minX, x[i]);
                maxX = Math.max(maxX, x[i]);
                minY = Math.min(minY, y[i]);
                maxY = Math.max(maxY, y[i]);
            }
        }
    }

    /**
     * Reads pen points as the device's recognizers get them: x,y pairs, (-1,0) after each stroke, (-1,-1) at the
     * end (the end of the array also ends the input).
     */
    static List<Stroke> strokes(short[] dots) {
        List<Stroke> out = new ArrayList<>();
        List<float[]> cur = new ArrayList<>();
        for (int i = 0; dots != null && i + 1 < dots.length; i += 2) {
            int x = dots[i], y = dots[i + 1];
            if (x == -1 && y == -1) break;
            if (x == -1 && y == 0) {
                if (!cur.isEmpty()) out.add(new Stroke(cur));
                cur = new ArrayList<>();
            } else {
                cur.add(new float[] {x, y});
            }
        }
        if (!cur.isEmpty()) out.add(new Stroke(cur));
        return out;
    }

    /**
     * Recognises the written words: one list of candidates (best first, at most 10) per word, left to right. No ink
     * gives an empty list.
     */
    public static List<List<String>> recognize(short[] dots, String alphabet) {
        List<Stroke> strokes = strokes(dots);
        List<List<String>> words = new ArrayList<>();
        if (strokes.isEmpty()) return words;
        // letters: strokes whose x ranges overlap (or nearly touch) belong to one letter
        strokes.sort(Comparator.comparingDouble(s -> s.minX));
        float top = Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
        for (Stroke s : strokes) {
            top = Math.min(top, s.minY);
            bottom = Math.max(bottom, s.maxY);
        }
        float band = Math.max(1, bottom - top);
        List<List<Stroke>> letters = new ArrayList<>();
        float right = -Float.MAX_VALUE;
        for (Stroke s : strokes) {
            if (letters.isEmpty() || s.minX > right + 0.08f * band) {
                letters.add(new ArrayList<>());
                right = s.maxX;
            }
            letters.get(letters.size() - 1).add(s);
            right = Math.max(right, s.maxX);
        }
        // words: letters further apart than half the line height
        List<List<List<Stroke>>> blocks = new ArrayList<>();
        float prevRight = 0;
        for (List<Stroke> l : letters) {
            float lx = Float.MAX_VALUE, rx = -Float.MAX_VALUE;
            for (Stroke s : l) {
                lx = Math.min(lx, s.minX);
                rx = Math.max(rx, s.maxX);
            }
            if (blocks.isEmpty() || lx - prevRight > 0.55f * band) blocks.add(new ArrayList<>());
            blocks.get(blocks.size() - 1).add(l);
            prevRight = rx;
        }
        for (List<List<Stroke>> b : blocks) words.add(recognizeWord(b, alphabet));
        return words;
    }

    private static List<String> recognizeWord(List<List<Stroke>> letters, String alphabet) {
        float top = Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
        for (List<Stroke> l : letters) {
            for (Stroke s : l) {
                top = Math.min(top, s.minY);
                bottom = Math.max(bottom, s.maxY);
            }
        }
        Map<String, Double> found = new HashMap<>();
        for (String fontName : TEMPLATE_FONTS) {
            double[] m = metrics(fontName);
            double[] tops = {m[0], m[1], m[2], m[3], m[4]};
            double[] bottoms = {0, m[5]};
            for (double t : tops) {
                for (double d : bottoms) {
                    // this guess: the ink's top is at height t, its bottom at depth d
                    double s = Math.max(1, bottom - top) / (t + d);
                    double base = bottom - s * d;
                    double[][] costs = new double[letters.size()][];
                    for (int i = 0; i < letters.size(); i++) {
                        // capitals are less likely, and inside a word much less
                        costs[i] = letterCosts(letters.get(i), base, s, fontName, alphabet, i == 0 ? 0.3 : 0.6);
                    }
                    for (Map.Entry<String, Double> e : best(costs, alphabet).entrySet()) {
                        found.merge(e.getKey(), e.getValue(), Math::min);
                    }
                }
            }
        }
        List<Map.Entry<String, Double>> ranked = new ArrayList<>(found.entrySet());
        ranked.sort(Map.Entry.comparingByValue());
        List<String> out = new ArrayList<>();
        for (int i = 0; i < ranked.size() && out.size() < CANDIDATES; i++) out.add(ranked.get(i).getKey());
        return out;
    }

    /** Cost of each letter of the alphabet for this ink, which is drawn in the frame of baseline base, scale s. */
    private static double[] letterCosts(List<Stroke> ink, double base, double s, String fontName, String alphabet,
            double upperPenalty) {
        float lx = Float.MAX_VALUE, rx = -Float.MAX_VALUE;
        for (Stroke st : ink) {
            lx = Math.min(lx, st.minX);
            rx = Math.max(rx, st.maxX);
        }
        double cx = (lx + rx) / 2;
        boolean[] grid = new boolean[GRID * GRID];
        double cell = FRAME_EM / GRID;
        for (Stroke st : ink) {
            for (int i = 0; i < st.x.length; i++) {
                int j = Math.max(0, i - 1);
                double x0 = (st.x[j] - cx) / s, y0 = (st.y[j] - base) / s;
                double x1 = (st.x[i] - cx) / s, y1 = (st.y[i] - base) / s;
                int steps = (int) Math.ceil(Math.hypot(x1 - x0, y1 - y0) / (cell / 2)) + 1;
                for (int k = 0; k <= steps; k++) {
                    double x = x0 + (x1 - x0) * k / steps, y = y0 + (y1 - y0) * k / steps;
                    mark(grid, x, y);
                }
            }
        }
        int[] inkCells = cells(grid);
        float[] inkDt = distance(grid);
        double[] costs = new double[alphabet.length()];
        for (int a = 0; a < alphabet.length(); a++) {
            Glyph g = template(fontName, alphabet.charAt(a));
            double there = 0, back = 0;
            for (int c : g.cells) there += inkDt[c];
            for (int c : inkCells) back += g.dt[c];
            costs[a] = (g.cells.length == 0 ? 9 : there / g.cells.length) + (inkCells.length == 0 ? 9 : back / inkCells.length)
                    + (Character.isUpperCase(alphabet.charAt(a)) ? upperPenalty : 0);
        }
        return costs;
    }

    private static void mark(boolean[] grid, double x, double y) {
        int gx = (int) Math.floor((x + FRAME_EM / 2) / FRAME_EM * GRID);
        int gy = (int) Math.floor((y + FRAME_TOP) / FRAME_EM * GRID);
        if (gx >= 0 && gy >= 0 && gx < GRID && gy < GRID) grid[gy * GRID + gx] = true;
    }

    private static synchronized Glyph template(String fontName, char c) {
        Glyph g = glyph(fontName, c);
        if (g.cells == null) {
            boolean[] grid = new boolean[GRID * GRID];
            for (int i = 0; i < g.xs.length; i++) mark(grid, g.xs[i] - g.width / 2, g.ys[i]);
            g.dt = distance(grid);
            g.cells = cells(grid);
        }
        return g;
    }

    private static int[] cells(boolean[] grid) {
        int n = 0;
        for (boolean b : grid) if (b) n++;
        int[] c = new int[n];
        n = 0;
        for (int i = 0; i < grid.length; i++) if (grid[i]) c[n++] = i;
        return c;
    }

    /** Chamfer (3-4) distance of every cell to the nearest set cell, in cells. */
    private static float[] distance(boolean[] grid) {
        int big = 1 << 20;
        int[] d = new int[GRID * GRID];
        for (int i = 0; i < d.length; i++) d[i] = grid[i] ? 0 : big;
        for (int y = 0; y < GRID; y++) {
            for (int x = 0; x < GRID; x++) {
                int i = y * GRID + x;
                if (x > 0) d[i] = Math.min(d[i], d[i - 1] + 3);
                if (y > 0) {
                    d[i] = Math.min(d[i], d[i - GRID] + 3);
                    if (x > 0) d[i] = Math.min(d[i], d[i - GRID - 1] + 4);
                    if (x < GRID - 1) d[i] = Math.min(d[i], d[i - GRID + 1] + 4);
                }
            }
        }
        for (int y = GRID - 1; y >= 0; y--) {
            for (int x = GRID - 1; x >= 0; x--) {
                int i = y * GRID + x;
                if (x < GRID - 1) d[i] = Math.min(d[i], d[i + 1] + 3);
                if (y < GRID - 1) {
                    d[i] = Math.min(d[i], d[i + GRID] + 3);
                    if (x < GRID - 1) d[i] = Math.min(d[i], d[i + GRID + 1] + 4);
                    if (x > 0) d[i] = Math.min(d[i], d[i + GRID - 1] + 4);
                }
            }
        }
        float[] f = new float[d.length];
        for (int i = 0; i < d.length; i++) f[i] = Math.min(d[i], 3 * GRID) / 3f;
        return f;
    }

    /** The cheapest letter sequences (at most 10) for per-letter costs, with their summed cost per letter. */
    private static Map<String, Double> best(double[][] costs, String alphabet) {
        int n = costs.length;
        int[][] order = new int[n][];
        for (int i = 0; i < n; i++) {
            final double[] c = costs[i];
            Integer[] idx = new Integer[c.length];
            for (int k = 0; k < c.length; k++) idx[k] = k;
            Arrays.sort(idx, Comparator.comparingDouble(k -> c[k]));
            order[i] = new int[Math.min(6, c.length)];
            for (int k = 0; k < order[i].length; k++) order[i][k] = idx[k];
        }
        // best-first over rank vectors
        PriorityQueue<int[]> queue = new PriorityQueue<>(Comparator.comparingDouble(r -> sum(r, costs, order)));
        java.util.Set<String> visited = new java.util.HashSet<>();
        queue.add(new int[n]);
        Map<String, Double> out = new LinkedHashMap<>();
        while (!queue.isEmpty() && out.size() < CANDIDATES) {
            int[] r = queue.poll();
            StringBuilder w = new StringBuilder();
            for (int i = 0; i < n; i++) w.append(alphabet.charAt(order[i][r[i]]));
            out.putIfAbsent(w.toString(), sum(r, costs, order) / n);
            for (int i = 0; i < n; i++) {
                if (r[i] + 1 >= order[i].length) continue;
                int[] next = r.clone();
                next[i]++;
                if (visited.add(Arrays.toString(next))) queue.add(next);
            }
        }
        return out;
    }

    private static double sum(int[] r, double[][] costs, int[][] order) {
        double s = 0;
        for (int i = 0; i < r.length; i++) s += costs[i][order[i][r[i]]];
        return s;
    }

    // ---------------------------------------------------------------- writing

    /**
     * The strokes of word in the pen's hand, in pixels: letters em pixels high per em, starting at (left, baseline),
     * letters a little apart and words further apart. Each stroke is {x[], y[]}.
     */
    public static List<float[][]> write(String word, float left, float baseline, float em) {
        List<float[][]> out = new ArrayList<>();
        float x = left;
        for (char c : word.toCharArray()) {
            if (c == ' ') {
                x += 0.8f * em;
                continue;
            }
            if (!Character.isLetterOrDigit(c)) continue;
            Glyph g = glyph(PEN_FONT, c);
            for (double[][] s : g.strokes) {
                int step = Math.max(1, s[0].length / 12);
                List<float[]> pts = new ArrayList<>();
                for (int i = 0; i < s[0].length; i += step) pts.add(new float[] {x + (float) s[0][i] * em, baseline + (float) s[1][i] * em});
                int last = s[0].length - 1;
                if (last % step != 0) pts.add(new float[] {x + (float) s[0][last] * em, baseline + (float) s[1][last] * em});
                if (pts.size() == 1) {     // a dot: a tiny circle
                    float[] p = pts.get(0);
                    pts.clear();
                    for (int k = 0; k <= 6; k++) {
                        double a = k * Math.PI / 3;
                        pts.add(new float[] {p[0] + (float) (0.02 * em * Math.cos(a)), p[1] + (float) (0.02 * em * Math.sin(a))});
                    }
                }
                float[][] st = new float[2][pts.size()];
                for (int i = 0; i < pts.size(); i++) {
                    st[0][i] = pts.get(i)[0];
                    st[1][i] = pts.get(i)[1];
                }
                out.add(st);
            }
            x += (float) (g.width + 0.14) * em;
        }
        return out;
    }

    /** Width of word as write() lays it out, in em. */
    public static float width(String word) {
        float w = 0;
        for (char c : word.toCharArray()) {
            if (c == ' ') w += 0.8f;
            else if (Character.isLetterOrDigit(c)) w += (float) glyph(PEN_FONT, c).width + 0.14f;
        }
        return w;
    }

    /** Pen points of strokes in the devices' format (x,y pairs; -1,0 after each stroke; -1,-1 at the end). */
    public static short[] dots(List<float[][]> strokes) {
        List<Short> d = new ArrayList<>();
        for (float[][] s : strokes) {
            for (int i = 0; i < s[0].length; i++) {
                d.add((short) s[0][i]);
                d.add((short) s[1][i]);
            }
            d.add((short) -1);
            d.add((short) 0);
        }
        d.add((short) -1);
        d.add((short) -1);
        short[] a = new short[d.size()];
        for (int i = 0; i < a.length; i++) a[i] = d.get(i);
        return a;
    }
}
