/*
 * Pins aapt resource ids to the numbers in a generated R source so a rebuilt res/ keeps them. It
 * first reads R for each type's field names and decimal ids. It then walks every resource file to
 * learn which names res/ defines: file names outside values folders, and name attributes inside
 * them. A public entry is written only where a name is both in R and defined in res/. Every R id
 * is also declared in ids.xml and counted as defined, so each one gets a public entry.
 */
import java.io.IOException;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.Stream;

/**
 * Writes values/public.xml (and values/ids.xml) into a copy of res/ so that aapt gives each
 * resource that res/ defines the number the committed R.java gives it.
 * Usage: java GenPublic.java path/to/R.java res-dir
 */
public class GenPublic {
    public static void main(String[] args) throws IOException {
        Path res = Paths.get(args[1]);
        // Outer key is the R inner class name (layout, id, string...), inner key the Java field
        // name, value the id as 8-digit hex; LinkedHashMap keeps R's order in the output.
        Map<String, Map<String, String>> rIds = new LinkedHashMap<>();
        // The most recent "class X {" line sets the type for the int fields that follow it.
        String type = null;
        Matcher m;
        for (String line : Files.readAllLines(Paths.get(args[0]))) {
            // Only decimal literals match, so "int foo = 2130837504;" is stored as "0x7f020000",
            // while hex literals and int[] fields are skipped.
            if ((m = Pattern.compile("class (\\w+) \\{").matcher(line)).find()) type = m.group(1);
            else if (type != null && (m = Pattern.compile("int (\\w+) = (\\d+);").matcher(line)).find())
                rIds.computeIfAbsent(type, k -> new LinkedHashMap<>())
                        .put(m.group(1), String.format("0x%08x", Long.parseLong(m.group(2))));
        }
        // Resource names res/ defines, grouped by type; sets drop names repeated across qualifier
        // folders.
        Map<String, Set<String>> defined = new HashMap<>();
        // Matches each opening or self-closing tag whose attributes use double quotes; group 1 is
        // the tag and group 2 the attribute text.
        Pattern valueEl = Pattern.compile("<(\\w[\\w-]*)((?:\\s+[\\w:]+=\"[^\"]*\")*)\\s*/?>");
        Pattern attr = Pattern.compile("([\\w:]+)=\"([^\"]*)\"");
        try (Stream<Path> files = Files.walk(res)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // The qualifier is dropped: "drawable-hdpi" gives "drawable" and "values-zh" gives
                // "values".
                String dir = f.getParent().getFileName().toString().split("-")[0];
                String file = f.getFileName().toString();
                if (!dir.equals("values")) {
                    // The name runs up to the first dot, so "ic_x.9.png" gives "ic_x".
                    add(defined, dir, file.substring(0, file.indexOf('.')));
                    continue;
                }
                m = valueEl.matcher(Files.readString(f));
                while (m.find()) {
                    Map<String, String> a = new HashMap<>();
                    Matcher am = attr.matcher(m.group(2));
                    while (am.find()) a.put(am.group(1), am.group(2));
                    String el = m.group(1), name = a.get("name");
                    // Tags without a name (such as resources) and framework attributes named
                    // "android:..." are not resources of this app.
                    if (name == null || name.startsWith("android:")) continue;
                    // An item with a type attribute counts as that type; string-array and
                    // integer-array map to R's "array"; other items (style entries) and
                    // declare-styleable give no entry here.
                    if (el.equals("item") && a.containsKey("type")) el = a.get("type");
                    else if (el.endsWith("-array")) el = "array";
                    else if (el.equals("declare-styleable") || el.equals("item")) continue;
                    add(defined, el, name);
                }
            }
        }
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // Ids come from R rather than from res/, since a layout's "@+id/x" is not a values tag
        // this scan picks up.
        for (String name : rIds.getOrDefault("id", Map.of()).keySet())
            ids.append("    <item type=\"id\" name=\"").append(name).append("\"/>\n");
        // Counting every R id as defined gives each of them a public entry, even if nothing in
        // res/ creates it.
        defined.computeIfAbsent("id", k -> new HashSet<>()).addAll(rIds.getOrDefault("id", Map.of()).keySet());
        for (Map.Entry<String, Map<String, String>> t : rIds.entrySet()) {
            Map<String, String> byJavaName = new HashMap<>();
            // R turns dots into underscores, so the style "Theme.App" is field "Theme_App"; this
            // map turns the field back into the real name.
            for (String name : defined.getOrDefault(t.getKey(), Set.of())) byJavaName.put(name.replace('.', '_'), name);
            for (Map.Entry<String, String> e : t.getValue().entrySet()) {
                // R fields whose resource isn't in res/ give no public entry.
                String name = byJavaName.get(e.getKey());
                if (name != null)
                    pub.append("    <public type=\"").append(t.getKey()).append("\" name=\"").append(name)
                            .append("\" id=\"").append(e.getValue()).append("\"/>\n");
            }
        }
        Files.writeString(res.resolve("values/public.xml"), pub.append("</resources>\n"));
        Files.writeString(res.resolve("values/ids.xml"), ids.append("</resources>\n"));
    }

    static void add(Map<String, Set<String>> defined, String type, String name) {
        defined.computeIfAbsent(type, k -> new HashSet<>()).add(name);
    }
}
