/*
 * Reads each R.java line by line, taking the most recent nested class name as the resource type
 * and collecting "type/name" to id in a sorted map. It then checks that no id is used twice and
 * writes one line per entry in key order. The arguments are the package, the output path, then one
 * or more R files.
 */
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

/**
 * Turns hand-written R.java files into an aapt2 --stable-ids file ("pkg:type/name = 0x7f......").
 * Usage (Java 11+ single-file launch): java tools/RToStableIds.java <package> <out> <R.java>...
 * Skips 'styleable'; fails when two R files give one name different ids, or two names one id.
 */
public class RToStableIds {
    public static void main(String[] a) throws Exception {
        String pkg = a[0];
        Path out = Paths.get(a[1]);
        Pattern cls = Pattern.compile("static final class (\\w+)");
        Pattern decl = Pattern.compile("\\bint\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)\\s*;");
        // This matches lines that give a name and a value without the int keyword.
        Pattern assign = Pattern.compile("^\\s*(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)\\s*;");
        TreeMap<String, Integer> ids = new TreeMap<>();
        for (int i = 2; i < a.length; i++) {
            String type = null;
            for (String line : Files.readAllLines(Paths.get(a[i]))) {
                Matcher m = cls.matcher(line);
                if (m.find()) { type = m.group(1); continue; }
                // Lines before the first class are skipped, and so is everything in styleable
                // until another class line changes the type.
                if (type == null || type.equals("styleable")) continue;
                m = decl.matcher(line);
                if (!m.find()) { m = assign.matcher(line); if (!m.find()) continue; }
                String key = type + "/" + m.group(1);
                // Integer.decode reads both the 0x hex form and plain decimal.
                int v = Integer.decode(m.group(2));
                Integer old = ids.put(key, v);
                // The same value repeated for a key in another file is accepted; only a different
                // value stops the run.
                if (old != null && old != v)
                    throw new IllegalStateException(key + ": " + Integer.toHexString(old) + " vs " + Integer.toHexString(v) + " in " + a[i]);
            }
        }
        Map<Integer, String> byId = new HashMap<>();
        StringBuilder sb = new StringBuilder();
        // The TreeMap iterates by type/name, so the output order stays the same from run to run.
        for (Map.Entry<String, Integer> e : ids.entrySet()) {
            String prev = byId.put(e.getValue(), e.getKey());
            if (prev != null) throw new IllegalStateException("id clash " + prev + " / " + e.getKey());
            sb.append(pkg).append(':').append(e.getKey()).append(" = 0x")
              .append(String.format("%08x", e.getValue())).append('\n');
        }
        // The path is made absolute first so that a bare file name still has a parent directory to
        // create.
        Files.createDirectories(out.toAbsolutePath().getParent());
        Files.write(out, sb.toString().getBytes("UTF-8"));
        System.out.println("RToStableIds: " + ids.size() + " ids -> " + out);
    }
}
