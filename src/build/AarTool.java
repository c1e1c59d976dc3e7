/*
 * Unpacks AAR archives, rewrites their resource XML into a form the older resource packager
 * accepts, then calls it once for the app and every library. The main method fixes the order:
 * loadFramework must fill the set of framework names before filter runs, because known and
 * unknownRef read that set. All macro bodies are gathered from every library's values files before
 * any file is filtered, so a macro defined in one library can be inlined in another. Every rewrite
 * or drop is added to a shared log that is written to target/aar-filter.log just before the
 * packager runs.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Run from the project dir with `java src/build/AarTool.java` (JDK 11+ single-file launch).
 * 1. unpacks every target/aar-files/*.aar: classes.jar + libs/*.jar contents -> target/classes,
 *    res/ -> target/aars/NAME/res (filtered so that aapt v1 + API-29 framework-res accepts it);
 * 2. copies KaTeX (npm package katex) into target/assets/katex, where MathLatexView loads it;
 * 3. runs Debian aapt v1: app res + all AAR res + assets -> target/resources.ap_ and R.java per package.
 */
public class AarTool {
    /**
     * Paths are relative to the working directory. CLASSES is never cleared, so entries from
     * earlier runs stay and entries with the same path are overwritten.
     */
    static final Path FILES = Paths.get("target/aar-files"), AARS = Paths.get("target/aars"),
            CLASSES = Paths.get("target/classes"), ROUT = Paths.get("target/generated-sources/r"),
            KATEX = Paths.get("node_modules/katex/dist"), ASSETS = Paths.get("target/assets");
    /**
     * Set with -Dframework=...; the same file is both dumped for known names and passed to aapt
     * with -I, so the filter checks names against what aapt will link.
     */
    static final String FRAMEWORK = System.getProperty("framework", "/usr/share/android-framework-res/framework-res.apk");
    static final String ANY_FORMAT = "reference|string|integer|boolean|color|float|dimension|fraction";
    /**
     * Entries look like "attr/lStar" or "color/white"; filled by loadFramework and read by known.
     */
    static Set<String> fw = new HashSet<>();
    /**
     * Macro name to trimmed body, shared by all AARs; a later file in sorted path order replaces
     * an earlier body with the same name.
     */
    static Map<String, String> macros = new HashMap<>();
    /**
     * Read from the system property maxApi, e.g. -DmaxApi=30.
     */
    static final int MAX_API = Integer.getInteger("maxApi", 29);   // API level of the framework-res given to aapt
    /**
     * A TreeSet, so each skipped directory is logged once, however many files it held, and in
     * sorted order.
     */
    static Set<String> skippedDirs = new TreeSet<>();
    /**
     * The lookahead requires the -vNN qualifier to end a path segment, so in "res/values-v21" it
     * matches 21.
     */
    static final Pattern API_Q = Pattern.compile("-v(\\d+)(?=/|$)");
    /**
     * A directory without a -vNN qualifier gives 0, so it is never skipped. Callers pass only res/
     * entries, which always contain a '/'.
     */
    static int apiOf(String entry) {   // res/values-night-v31/x.xml -> 31
        String dir = entry.substring(0, entry.lastIndexOf('/'));
        Matcher m = API_Q.matcher(dir); return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }
    /**
     * Non-greedy and DOTALL, so a multi-line body is taken whole and several macros in one file
     * match separately.
     */
    static final Pattern MACRO = Pattern.compile("<macro name=\"([^\"]+)\">(.*?)</macro>", Pattern.DOTALL);
    static final Pattern MACRO_REF = Pattern.compile("@macro/(\\w+)");
    /**
     * The backreference forces the closing tag to match the opening one. Group 2 holds the
     * attributes and group 3 the body.
     */
    static final Pattern SIMPLE = Pattern.compile("<(color|dimen|integer|bool|string|drawable|fraction)\\b([^>]*)>(.*?)</\\1>", Pattern.DOTALL);       // "attr/lStar", "color/white", ...
    static List<String> log = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        // Clearing these stops resources and assets of AARs that were removed from an earlier run
        // from reaching aapt.
        deleteTree(AARS); deleteTree(ROUT); deleteTree(ASSETS);
        // Files.copy without REPLACE_EXISTING fails on an existing target, so this works only
        // because ASSETS was deleted on the line before.
        copyKatex();
        Files.createDirectories(ROUT); Files.createDirectories(CLASSES);
        loadFramework();
        List<String> sargs = new ArrayList<>(), pkgs = new ArrayList<>();
        List<Path> aars;
        // Sorting fixes the unpack order, which decides whose class wins when two jars hold the
        // same path, and it also fixes the order of the -S arguments.
        try (Stream<Path> s = Files.list(FILES)) { aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = AARS.resolve(name);
            String pkg = null;
            try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(Files.newInputStream(aar)))) {
                for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    // The inner stream reads the current outer entry only. It is never closed,
                    // because closing it would also close zin and end the loop.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unjar(new ZipInputStream(zin));
                    } else if (n.equals("AndroidManifest.xml")) {
                        // The package is taken from the first package="..." found in the manifest
                        // text.
                        String m = new String(zin.readAllBytes(), StandardCharsets.UTF_8);
                        Matcher mm = Pattern.compile("package=\"([^\"]+)\"").matcher(m);
                        if (mm.find()) pkg = mm.group(1);
                    } else if (n.startsWith("res/") && apiOf(n) > MAX_API) {
                        skippedDirs.add(name + "/" + n.substring(0, n.lastIndexOf('/')));
                    } else if (n.startsWith("res/")) {
                        // n keeps its "res/" prefix, so files land in AARS/NAME/res.
                        Path out = dir.resolve(n);
                        Files.createDirectories(out.getParent());
                        Files.write(out, zin.readAllBytes());
                    }
                }
            }
            // An AAR that has no res directory or no package adds only classes, and it gets
            // neither an -S directory nor an R.java.
            if (Files.isDirectory(dir.resolve("res")) && pkg != null) {
                sargs.add("-S"); sargs.add(dir.resolve("res").toString());
                pkgs.add(pkg);
            }
        }
        // aapt2-only <macro> (material >= 1.6): collect all, inline @macro/ refs, drop definitions
        List<Path> xmls;
        try (Stream<Path> st = Files.walk(AARS)) { xmls = st.filter(q -> q.toString().endsWith(".xml")).sorted().collect(Collectors.toList()); }
        // This checks the file's parent directory, so values-night and similar directories count
        // as well.
        for (Path x : xmls) if (x.getParent().getFileName().toString().startsWith("values")) {
            Matcher m = MACRO.matcher(Files.readString(x));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Path x : xmls) {
            String where = AARS.relativize(x).toString();
            String in = Files.readString(x), outS = filter(where, in);
            // null means filter rejected the whole file, which happens only for non-values XML.
            if (outS == null) { Files.delete(x); continue; }
            if (!outS.equals(in)) Files.writeString(x, outS);
        }
        for (String d : skippedDirs) log.add(d + ": skipped (qualifier above API " + MAX_API + ")");
        Files.write(Paths.get("target/aar-filter.log"), log);
        // -f overwrites the output, -m writes R.java into package directories, and
        // --auto-add-overlay lets the library -S directories add resources that the app's own res
        // does not declare.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", FRAMEWORK, "-S", "src/main/res"));
        cmd.addAll(sargs);
        cmd.add("-A"); cmd.add(ASSETS.toString());
        // --extra-packages takes a colon-separated list and makes aapt write an R.java for each of
        // these packages as well.
        cmd.addAll(List.of("-F", "target/resources.ap_", "-J", ROUT.toString(), "--extra-packages", String.join(":", pkgs)));
        // inheritIO sends aapt's output straight to this console.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int rc = p.waitFor();
        if (rc != 0) { System.err.println("aapt failed: " + String.join(" ", cmd)); System.exit(rc); }
    }

    /**
     * The fonts directory is copied flat with a non-recursive listing, into katex/fonts.
     */
    static void copyKatex() throws IOException {
        for (String f : List.of("katex.min.css", "katex.min.js", "contrib/auto-render.min.js")) {
            Path out = ASSETS.resolve("katex").resolve(f);
            Files.createDirectories(out.getParent());
            Files.copy(KATEX.resolve(f), out);
        }
        try (Stream<Path> s = Files.list(KATEX.resolve("fonts"))) {
            for (Path f : s.collect(Collectors.toList())) {
                Path out = ASSETS.resolve("katex/fonts").resolve(f.getFileName().toString());
                Files.createDirectories(out.getParent());
                Files.copy(f, out);
            }
        }
    }

    /**
     * Every jar is extracted into the same tree, so later jars overwrite files with the same path.
     * Entries under META-INF/versions are skipped, so only the base class of each name is written.
     */
    static void unjar(ZipInputStream jin) throws IOException {
        for (ZipEntry e; (e = jin.getNextEntry()) != null; ) {
            String n = e.getName();
            if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class") || n.startsWith("META-INF/versions/")) continue;
            Path out = CLASSES.resolve(n);
            Files.createDirectories(out.getParent());
            Files.write(out, jin.readAllBytes());
        }
    }

    /**
     * A line such as "spec resource 0x01010000 android:attr/theme:" adds "attr/theme". stderr is
     * merged into the read stream, and the exit code is not checked, so an empty set is the only
     * failure signal.
     */
    static void loadFramework() throws Exception {
        Process p = new ProcessBuilder("aapt", "dump", "resources", FRAMEWORK).redirectErrorStream(true).start();
        Pattern sp = Pattern.compile("spec resource 0x[0-9a-f]+ android:([\\w-]+)/([\\w.]+):");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String l; (l = r.readLine()) != null; ) { Matcher m = sp.matcher(l); if (m.find()) fw.add(m.group(1) + "/" + m.group(2)); }
        }
        p.waitFor();
        if (fw.isEmpty()) throw new IllegalStateException("could not read " + FRAMEWORK);
    }

    static boolean known(String type, String name) { return fw.contains(type + "/" + name); }

    static final Pattern ID_TAG = Pattern.compile("<id name=\"([^\"]+)\"\\s*/>");
    /**
     * Group 2 captures the "/" of a self-closing tag, so a rewritten tag keeps its form.
     */
    static final Pattern ATTR_TAG = Pattern.compile("<attr\\b([^>]*?)(/?)>");
    static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]+)\"");
    /**
     * The leading whitespace is part of the match, so removing it leaves no double space.
     */
    static final Pattern FORMAT = Pattern.compile("\\s*\\bformat=\"[^\"]*\"");
    static final Pattern STYLEABLE = Pattern.compile("<declare-styleable\\b[^>]*>(.*?)</declare-styleable>", Pattern.DOTALL);
    static final Pattern ITEM = Pattern.compile("<item\\b([^>]*)>(.*?)</item>", Pattern.DOTALL);
    static final Pattern FWREF = Pattern.compile("[@?]android:(?:(\\w+)/)?(\\w+)");

    /**
     * where is a path relative to AARS, such as "NAME/res/values/values.xml". Macros are inlined
     * before the reference checks, so framework references inside macro bodies are checked too.
     */
    static String filter(String where, String x) {
        // aapt v1 cannot forward-reference ids that aapt2 accepts: @id/x -> @+id/x in non-values XML
        boolean values = where.contains("/res/values");
        // aapt2 accepts <dimen>30%</dimen> (a fraction); aapt v1 needs an explicit fraction-format item
        if (values) x = x.replaceAll("<dimen name=\"([^\"]+)\">(-?[0-9.]+%p?)</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
        if (!values && x.contains("\"@id/")) { x = x.replace("\"@id/", "\"@+id/"); log.add(where + ": @id/ -> @+id/"); }
        if (values && x.contains("<macro")) { x = MACRO.matcher(x).replaceAll(""); log.add(where + ": removed <macro> definitions (inlined at use sites)"); }
        // Up to five passes resolve nested macros. An unknown name is left in place, so "@macro/"
        // stays and the loop stops after five passes.
        for (int i = 0; i < 5 && x.contains("@macro/"); i++)
            x = replace(MACRO_REF, x, mm -> macros.getOrDefault(mm.group(1), mm.group()));
        // aapt2 short form <id name=".."/> -> aapt v1 <item type="id" name=".."/>
        if (ID_TAG.matcher(x).find()) { x = ID_TAG.matcher(x).replaceAll("<item type=\"id\" name=\"$1\"/>"); log.add(where + ": <id name/> -> <item type=\"id\"/>"); }
        // per declare-styleable: framework attrs lose any format (redefinition error), unknown ones become
        // a local attr "android_X" (same R.styleable field name, never set from XML), duplicates dropped
        x = replace(STYLEABLE, x, sm -> {
            // Reset for each declare-styleable, so the same attr in two blocks is kept in both.
            Set<String> seen = new HashSet<>();
            String body = replace(ATTR_TAG, sm.group(1), am -> {
                Matcher nm = NAME.matcher(am.group(1));
                if (!nm.find()) return am.group();
                String n = nm.group(1);
                if (!n.startsWith("android:")) return am.group();
                // "android:" has 8 characters, so "android:lStar" gives "lStar".
                String a = n.substring(8);
                if (!seen.add(a)) { log.add(where + ": dropped duplicate styleable attr " + n); return ""; }
                // For example, if lStar is not in the framework, it becomes <attr
                // name="android_lStar" format="...any..."/>. The replacement is always
                // self-closing.
                if (!known("attr", a)) { log.add(where + ": styleable attr " + n + " -> local attr android_" + a); return "<attr name=\"android_" + a + "\" format=\"" + ANY_FORMAT + "\"/>"; }
                if (FORMAT.matcher(am.group(1)).find()) { log.add(where + ": dropped format on " + n); return "<attr" + FORMAT.matcher(am.group(1)).replaceAll("") + am.group(2) + ">"; }
                return am.group();
            });
            // Rebuilds the block by swapping its old body for the new one, which keeps the
            // declare-styleable tags as they were.
            return sm.group().replace(sm.group(1), body);
        });
        // <item name="android:X"> for unknown X, or whose value references an unknown @android: resource -> dropped
        x = replace(ITEM, x, im -> {
            Matcher nm = NAME.matcher(im.group(1));
            // An item that sets an android: attr the framework lacks cannot be linked, so it is
            // removed whole.
            if (nm.find() && nm.group(1).startsWith("android:") && !known("attr", nm.group(1).substring(8))) {
                log.add(where + ": dropped <item name=\"" + nm.group(1) + "\">"); return "";
            }
            String bad = unknownRef(im.group(2));
            if (bad != null) { log.add(where + ": dropped item " + im.group(1).trim() + " (refs " + bad + ")"); return ""; }
            return im.group();
        });
        if (values) x = replace(SIMPLE, x, im -> {
            String bad = unknownRef(im.group(3));
            if (bad == null) return im.group();
            log.add(where + ": dropped <" + im.group(1) + im.group(2) + "> (refs " + bad + ")"); return "";
        });
        // This last check scans the whole text, which includes attribute values in layouts and
        // drawables that the earlier passes did not look at.
        String bad = unknownRef(x);
        if (bad != null) {
            // A non-values file is dropped whole, and main deletes it. A values file is kept and
            // only logged.
            if (!values) { log.add(where + ": dropped file (refs " + bad + ")"); return null; }
            log.add(where + ": STILL references unknown " + bad);
        }
        return x;
    }

    static String unknownRef(String s) {
        Matcher m = FWREF.matcher(s);
        while (m.find()) {
            // "?android:x" and "@android:x" without a type are both looked up as attrs.
            String type = m.group(1) == null ? "attr" : m.group(1), name = m.group(2);
            if (s.charAt(m.start()) == '?' && m.group(1) == null) type = "attr";
            if (!known(type, name)) return m.group();
        }
        return null;
    }

    interface F { String apply(Matcher m); }
    /**
     * quoteReplacement makes "$" and "\" in the returned text literal, where appendReplacement
     * would otherwise read them as group references.
     */
    static String replace(Pattern p, String s, F f) {
        Matcher m = p.matcher(s); StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(f.apply(m)));
        m.appendTail(sb); return sb.toString();
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        // Reverse order puts "a/b" before "a", so children are deleted before their directories.
        try (Stream<Path> s = Files.walk(p)) { for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q); }
    }
}
