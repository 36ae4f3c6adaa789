/*
 * Reads two path-separator-joined lists of AARs and unzips each AAR. The classes.jar and libs/
 * jars of main AARs go into target/classes and those of the rest into test-classes. The res/ of
 * each main AAR is copied into a numbered directory with its XML rewritten. Macros from every main
 * AAR are gathered before any copy starts, and the ids found while copying are written afterwards
 * as one extra resource directory. A stamp file limits unzipping and copying to the first run,
 * while aapt and the properties file are redone on every run.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven in generate-sources (java PrepareResources.java BASEDIR FRAMEWORK_APK):
 * unpacks the AARs' classes onto the class paths, copies their res/ through the filters that
 * Debian's aapt v1 needs, runs aapt once for R and the resource apk, and writes Robolectric's
 * test_config.properties.
 */
public class PrepareResources {

    /**
     * Set by main before any other method runs; every other method resolves its paths from them.
     */
    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Path.of(args[0]).toAbsolutePath();
        target = base.resolve("target");
        String frameworkApk = args[1];

        // An AAR found in both lists counts as main; one found only in the second list gets its
        // classes into test-classes and its res ignored.
        List<Path> mainAars = ReadClassPath(target.resolve("aar-main.txt"));
        List<Path> allAars = ReadClassPath(target.resolve("aar-all.txt"));

        Path resRoot = target.resolve("aar/res");
        Path stamp = target.resolve("aar/unpacked.stamp");
        List<String> packages = new ArrayList<>();
        List<Path> resDirs = new ArrayList<>();
        // With the stamp present the loop still runs, rebuilding packages and resDirs from the
        // directories unzipped earlier, but nothing is unzipped or copied again.
        boolean unpacked = Files.exists(stamp);

        Map<String, String> macros = new LinkedHashMap<>();
        List<Path[]> toCopy = new ArrayList<>();
        int n = 0;
        for (Path aar : allAars) {
            boolean main = mainAars.contains(aar);
            Path dir = target.resolve("aar/unzipped").resolve(aar.getFileName().toString());
            if (!unpacked) {
                Unzip(aar, dir);
                Path classesDir = target.resolve(main ? "classes" : "test-classes");
                Path classesJar = dir.resolve("classes.jar");
                // classes.jar and every libs/ jar are unzipped over the same directory with
                // replacement, so a class present in two jars ends up as the copy from the jar
                // unzipped last.
                if (Files.exists(classesJar)) Unzip(classesJar, classesDir);
                Path libs = dir.resolve("libs");
                if (Files.isDirectory(libs))
                    try (Stream<Path> s = Files.list(libs)) {
                        for (Path jar : (Iterable<Path>) s::iterator) Unzip(jar, classesDir);
                    }
            }
            if (!main) continue;
            Path res = dir.resolve("res");
            Path rtxt = dir.resolve("R.txt");
            if (!Files.isDirectory(res)) continue;
            // The package joins --extra-packages so aapt writes an R class for it; an AAR whose
            // R.txt exists but is empty adds no package.
            if (!Files.exists(rtxt) || Files.size(rtxt) > 0) packages.add(ManifestPackage(dir.resolve("AndroidManifest.xml")));
            // The counter grows only for AARs that get this far, so the names keep the -S order;
            // e.g. a third such AAR core-1.0.aar goes to 02-core-1.0.
            String name = String.format("%02d-%s", n++, aar.getFileName().toString().replace(".aar", ""));
            Path out = resRoot.resolve(name);
            resDirs.add(out);
            // Copying waits until the loop ends because a file in one AAR may use a macro that
            // only a later AAR defines.
            toCopy.add(new Path[]{res, out});
            CollectMacros(res, macros);
        }

        if (!unpacked) {
            TreeSet<String> ids = new TreeSet<>();
            // One TreeSet serves every copy, so each id is declared once and in sorted order
            // however many files refer to it.
            for (Path[] p : toCopy) CopyFiltered(p[0], p[1], macros, ids);
            Path idsFile = target.resolve("aar/res-ids/values/ids.xml");
            Files.createDirectories(idsFile.getParent());
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
            for (String id : ids) sb.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
            Files.writeString(idsFile, sb.append("</resources>\n").toString());
            // Written last, so a run that fails while unzipping or copying leaves no stamp and the
            // next run starts over.
            Files.writeString(stamp, "ok");
        }

        RunAapt(frameworkApk, packages, resDirs);

        // Robolectric reads this file from the test class path; it names the manifest and the
        // resource apk that RunAapt wrote with -F.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config,
                "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n" +
                "android_resource_apk=" + target.resolve("app-resources.ap_") + "\n" +
                "android_custom_package=ru.ixbeza.reminder\n");
    }

    /**
     * Drops blank entries, so an empty file yields an empty list.
     */
    static List<Path> ReadClassPath(Path file) throws IOException {
        List<Path> list = new ArrayList<>();
        for (String s : Files.readString(file).trim().split(File.pathSeparator))
            if (!s.isBlank()) list.add(Path.of(s.trim()));
        return list;
    }

    /**
     * Entries whose normalised path falls outside dest are skipped. Parent directories are made
     * because an archive need not list them as entries. Files.copy reads the stream only to the
     * end of the current entry.
     */
    static void Unzip(Path zip, Path dest) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            ZipEntry e;
            while ((e = in.getNextEntry()) != null) {
                Path out = dest.resolve(e.getName()).normalize();
                if (!out.startsWith(dest)) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Takes the first package attribute anywhere in the text; returns null when there is none.
     */
    static String ManifestPackage(Path manifest) throws IOException {
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    /**
     * Matches a macro element whose body has no nested tag; group 1 is the name and group 2 the
     * value.
     */
    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>([^<]*)</macro>");

    /**
     * Only XML files directly inside a values* directory are read; a macro defined twice keeps the
     * value read last.
     */
    static void CollectMacros(Path res, Map<String, String> macros) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                if (!p.toString().endsWith(".xml") || !p.getParent().getFileName().toString().startsWith("values")) continue;
                Matcher m = MACRO.matcher(Files.readString(p));
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
            }
        }
    }

    /**
     * Group 1 is the API level of a trailing -vN qualifier, e.g. 31 in values-night-v31.
     */
    static final Pattern VERSION_QUALIFIER = Pattern.compile("-v(\\d+)$");
    static final Pattern ATTR = Pattern.compile("<attr\\s[^>]*>");
    static final Pattern ID_REF = Pattern.compile("\"@\\+?id/([A-Za-z0-9_]+)\"");

    static void CopyFiltered(Path res, Path out, Map<String, String> macros, TreeSet<String> ids) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                if (Files.isDirectory(p)) continue;
                String dirName = p.getParent().getFileName().toString();
                Matcher v = VERSION_QUALIFIER.matcher(dirName);
                // Files under a qualifier above v29 are left out: values-v31 is skipped,
                // drawable-v21 is kept, and a directory with no -vN is always kept.
                if (v.find() && Integer.parseInt(v.group(1)) > 29) continue;
                Path dest = out.resolve(res.relativize(p).toString());
                Files.createDirectories(dest.getParent());
                if (!p.toString().endsWith(".xml")) {
                    Files.copy(p, dest, StandardCopyOption.REPLACE_EXISTING);
                    continue;
                }
                String xml = Files.readString(p, StandardCharsets.UTF_8);
                // Macro definitions are dropped, and each use is replaced by its value when it is
                // a whole attribute value or whole element text; e.g. with macro m = ?attr/x,
                // tint="@macro/m" becomes tint="?attr/x".
                xml = MACRO.matcher(xml).replaceAll("");
                for (Map.Entry<String, String> e : macros.entrySet())
                    xml = xml.replace("@macro/" + e.getKey() + "\"", e.getValue() + "\"")
                             .replace(">@macro/" + e.getKey() + "<", ">" + e.getValue() + "<");
                xml = xml.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                // Strips format from attr declarations named android:..., e.g. <attr
                // name="android:textColor" format="color"/> keeps only the name; quoteReplacement
                // stops a $ or backslash in the tag from being read as a group reference.
                xml = ATTR.matcher(xml).replaceAll(a -> Matcher.quoteReplacement(a.group().contains("name=\"android:")
                        ? a.group().replaceAll("\\s+format=\"[^\"]*\"", "") : a.group()));
                // A dimen whose value ends in % becomes a dimen item, e.g. <dimen
                // name="w">50%</dimen> turns into <item name="w" type="dimen">50%</item>.
                xml = xml.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>([^<]*%)</dimen>", "<item name=\"$1\" type=\"dimen\">$2</item>");
                // Runs after the format removal, so an lStar declaration that carried a format
                // also matches this exact text and becomes a local float attribute.
                xml = xml.replace("<attr name=\"android:lStar\"/>", "<attr name=\"android_lStar\" format=\"float\"/>");
                // Ids are taken from the rewritten text, so every reference that reaches aapt is
                // declared in res-ids.
                Matcher m = ID_REF.matcher(xml);
                while (m.find()) ids.add(m.group(1));
                Files.writeString(dest, xml, StandardCharsets.UTF_8);
            }
        }
    }

    /**
     * One aapt call does everything. -m with -J writes R.java for the app and each extra package
     * under generated-sources/r, -F writes the resource apk, and --auto-add-overlay accepts
     * resources found only in later -S directories.
     */
    static void RunAapt(String frameworkApk, List<String> packages, List<Path> resDirs) throws Exception {
        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", frameworkApk,
                "-J", rDir.toString(),
                "-F", target.resolve("app-resources.ap_").toString(),
                "--output-text-symbols", target.resolve("aar").toString(),
                "--extra-packages", String.join(":", packages),
                "-S", base.resolve("src/main/res").toString()));
        if (Files.isDirectory(base.resolve("src/main/assets"))) {
            cmd.add("-A");
            cmd.add(base.resolve("src/main/assets").toString());
        }
        // The order of the directories counts: the app's res first, then the AAR directories in
        // numbered order, then res-ids. aapt prefers the earliest directory that defines a
        // resource.
        for (Path d : resDirs) { cmd.add("-S"); cmd.add(d.toString()); }
        cmd.add("-S");
        cmd.add(target.resolve("aar/res-ids").toString());
        // The exact command is saved before the run, so it can be repeated by hand when aapt
        // fails.
        Files.writeString(target.resolve("aar/aapt-command.txt"), String.join(" ", cmd) + "\n");
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // inheritIO sends aapt's messages to the build log; a non-zero exit ends main before the
        // properties file is written.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }
}
