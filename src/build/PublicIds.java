/*
 * Reads the resource numbers an earlier R.java assigned and writes values XML that pins each
 * resource still defined under res/ to the same number. main works in three passes. It parses
 * R.java into a map keyed "type/name" and skips styleable. It walks the res tree, collecting a key
 * for every defined resource plus every @+id name found in any XML file. It then writes ids.xml
 * declaring those ids, and public.xml with one entry per key that is both defined and numbered.
 * TreeMap and TreeSet keep the output sorted, so it stays the same from run to run.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build step: keeps the resource numbers of R.java. Writes public.xml (and ids.xml for the
 * layouts' @+id names) for each resource that res/ defines and R.java numbers, so that aapt
 * gives it the same id. Usage: java PublicIds.java R.java resDir outValuesDir genSrcDir (made for aapt -J)
 */
public class PublicIds {

    /**
     * Matches a nested class header such as "class drawable {"; the captured name becomes the
     * resource type for the fields read after it.
     */
    private static final Pattern CLASS = Pattern.compile("class (\\w+) \\{");
    /**
     * Only lines shaped like "int icon=0x7f020001;" match, with no spaces around '=' and a hex
     * value.
     */
    private static final Pattern FIELD = Pattern.compile("int (\\w+)=(0x[0-9a-fA-F]+);");
    /**
     * Group 1 is the tag, groups 2 and 4 are the attributes on either side of name, and group 3 is
     * the name; names may contain dots, as style names do.
     */
    private static final Pattern VALUE = Pattern.compile(
            "<(string-array|integer-array|string|color|dimen|style|array|attr|item|integer|bool|drawable)\\b([^>]*?)\\bname=\"([\\w.]+)\"([^>]*)>");
    private static final Pattern TYPE_ATTR = Pattern.compile("type=\"(\\w+)\"");
    private static final Pattern NEW_ID = Pattern.compile("@\\+id/(\\w+)");

    public static void main(String[] args) throws IOException {
        Map<String, String> numbers = new TreeMap<>();
        String type = null;
        for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
            Matcher c = CLASS.matcher(line);
            if (c.find()) {
                type = c.group(1);
                continue;
            }
            Matcher f = FIELD.matcher(line);
            // Fields seen before the first class header are ignored because type is still null;
            // styleable ints are attribute indexes, not resource ids, so they stay out of the map.
            if (type != null && !"styleable".equals(type) && f.find()) {
                numbers.put(type + "/" + f.group(1), f.group(2));
            }
        }

        TreeSet<String> defined = new TreeSet<>();
        TreeSet<String> newIds = new TreeSet<>();
        try (Stream<Path> files = Files.walk(Paths.get(args[1]))) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                String dir = file.getParent().getFileName().toString();
                // The type is the directory name up to its first '-', so "drawable-hdpi" gives
                // "drawable" and "values-zh" gives "values".
                String dirType = dir.contains("-") ? dir.substring(0, dir.indexOf('-')) : dir;
                String name = file.getFileName().toString();
                // Non-XML files such as images are read as empty text, so they add only their
                // file-name key and never any ids.
                String text = name.endsWith(".xml") ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : "";
                if ("values".equals(dirType)) {
                    Matcher v = VALUE.matcher(text);
                    while (v.find()) {
                        String tag = v.group(1);
                        Matcher t = TYPE_ATTR.matcher(v.group(2) + v.group(4));
                        // Every tag ending in "array" maps to "array"; an item uses its type
                        // attribute and is skipped when it has none; any other tag is its own
                        // type.
                        String resType = tag.endsWith("array") ? "array"
                                : "item".equals(tag) ? (t.find() ? t.group(1) : null) : tag;
                        if (resType != null) {
                            defined.add(resType + "/" + v.group(3));
                        }
                    }
                } else {
                    // Strips the extension along with a ".9" marker, so "btn.9.png" under
                    // drawable-hdpi gives "drawable/btn".
                    defined.add(dirType + "/" + name.replaceAll("(\\.9)?\\.\\w+$", ""));
                }
                // Every XML file is scanned here, values files included, so an @+id inside a style
                // item also yields an id.
                Matcher id = NEW_ID.matcher(text);
                while (id.find()) {
                    newIds.add(id.group(1));
                    defined.add("id/" + id.group(1));
                }
            }
        }

        StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : newIds) {
            ids.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
        }
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // Keys defined in res/ but missing from R.java, and R.java entries no longer defined, are
        // both left out.
        for (String key : defined) {
            String number = numbers.get(key);
            if (number != null) {
                // Every key holds exactly one '/', because the name patterns never match a slash.
                String[] parts = key.split("/");
                pub.append("    <public type=\"").append(parts[0]).append("\" name=\"").append(parts[1])
                        .append("\" id=\"").append(number).append("\"/>\n");
            }
        }
        Path out = Paths.get(args[2]);
        Files.createDirectories(out);
        // ids.xml is written even when no @+id names were found, and then holds an empty resources
        // element.
        Files.write(out.resolve("ids.xml"), (ids + "</resources>\n").getBytes(StandardCharsets.UTF_8));
        Files.createDirectories(Paths.get(args[3]));
        Files.write(out.resolve("public.xml"), (pub + "</resources>\n").getBytes(StandardCharsets.UTF_8));
    }
}
