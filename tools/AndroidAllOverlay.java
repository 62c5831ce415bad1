/*
 * Copies the android-all jar, opens the copy as a zip file system and handles each stub class
 * under the android folder. A class the jar lacks is written in whole. A class the jar already has
 * gets the stub's extra fields and methods merged in with ASM, and that entry is rewritten.
 * Members both sides share are only checked and never replaced, so android-all's bodies stay in
 * place. Last, the copy's path is stored under the given coordinates in a properties file.
 */
import java.io.*;
import java.net.URI;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;
import org.objectweb.asm.*;
import org.objectweb.asm.tree.*;

/**
 * Adds the members of stub framework classes (compiled from stubs/src/main/java into target/classes/android/...)
 * that stock android-all lacks into a copy of the android-all jar, for Robolectric to run with.
 * Members the stub shares with android-all must match it (same static-ness, same constant value) or this fails.
 *
 * java -cp asm.jar:asm-tree.jar tools/AndroidAllOverlay.java <android-all.jar> <classes dir> <out.jar> <deps.properties> <coords>
 */
public class AndroidAllOverlay {
    public static void main(String[] a) throws Exception {
        Path base = Paths.get(a[0]), classes = Paths.get(a[1]), out = Paths.get(a[2]), props = Paths.get(a[3]);
        String coords = a[4];
        List<Path> stubs;
        // Only classes under the android folder are taken, so stubs in other packages never reach
        // the jar; sorting keeps the order of work and output the same from run to run.
        try (Stream<Path> s = Files.walk(classes.resolve("android"))) {
            stubs = s.filter(p -> p.toString().endsWith(".class")).sorted().collect(Collectors.toList());
        }
        Files.createDirectories(out.toAbsolutePath().getParent());
        // REPLACE_EXISTING rebuilds the output from a fresh copy each run; without it a second run
        // would fail on the existing file instead of merging twice.
        Files.copy(base, out, StandardCopyOption.REPLACE_EXISTING);
        try (FileSystem zip = FileSystems.newFileSystem(URI.create("jar:" + out.toUri()), Map.of())) {
            for (Path stub : stubs) {
                // Zip entry names always use '/', so on Windows the relative path's separators are
                // swapped.
                String entry = classes.relativize(stub).toString().replace(File.separatorChar, '/');
                Path target = zip.getPath(entry);
                byte[] stubBytes = Files.readAllBytes(stub);
                if (!Files.exists(target)) {
                    Files.write(target, stubBytes);
                    System.out.println("overlay: added class " + entry);
                    continue;
                }
                // Fields are matched by name alone: a new name is appended, and a known name must
                // agree in descriptor, static-ness and constant value, or the run stops.
                ClassNode orig = read(Files.readAllBytes(target)), add = read(stubBytes);
                int n = 0;
                for (FieldNode f : add.fields) {
                    FieldNode o = orig.fields.stream().filter(x -> x.name.equals(f.name)).findFirst().orElse(null);
                    if (o == null) { orig.fields.add(f); n++; continue; }
                    if (!o.desc.equals(f.desc) || ((o.access ^ f.access) & Opcodes.ACC_STATIC) != 0
                            || !Objects.equals(o.value, f.value))
                        throw new IllegalStateException(entry + " field " + f.name + ": stub " + f.desc + "=" + f.value
                                + " but android-all has " + o.desc + "=" + o.value);
                }
                for (MethodNode m : add.methods) {
                    MethodNode o = orig.methods.stream().filter(x -> x.name.equals(m.name) && x.desc.equals(m.desc))
                            .findFirst().orElse(null);
                    // A method android-all already has with the same name and descriptor keeps
                    // android-all's body; only a static/instance mismatch is an error.
                    if (o != null) {
                        if (((o.access ^ m.access) & Opcodes.ACC_STATIC) != 0)
                            throw new IllegalStateException(entry + " method " + m.name + m.desc + ": static-ness differs");
                        continue;
                    }
                    if (m.name.equals("<init>")) continue; // stubs' own (e.g. default) constructors are not added
                    if (orig.methods.stream().anyMatch(x -> x.name.equals(m.name)))
                        System.out.println("overlay: WARNING " + entry + " " + m.name + m.desc
                                + " is new, but android-all has " + m.name + " with another signature");
                    // Reached only when android-all has no static initializer, because one it has
                    // was matched above and kept.
                    if (m.name.equals("<clinit>"))
                        throw new IllegalStateException(entry + ": stub has a static initializer; use constants only");
                    orig.methods.add(m); n++;
                }
                // Flags 0 make ASM compute nothing: each method keeps the max stack, locals and
                // frames it was read with, which is enough because the merged methods come
                // unchanged from compiled classes.
                ClassWriter w = new ClassWriter(0);
                orig.accept(w);
                Files.write(target, w.toByteArray());
                System.out.println("overlay: " + entry + " +" + n + " members");
            }
        }
        Properties p = new Properties();
        // The key is the coordinates string given on the command line, and its value is the
        // absolute path of the patched jar; store overwrites any earlier content of the properties
        // file.
        p.setProperty(coords, out.toAbsolutePath().toString());
        try (OutputStream os = Files.newOutputStream(props)) { p.store(os, "android-all with device extensions"); }
    }

    static ClassNode read(byte[] b) {
        ClassNode n = new ClassNode();
        new ClassReader(b).accept(n, 0);
        return n;
    }
}
