/*
 * Stand-in for the removed kotlinx.android.synthetic compiler plugin (Kotlin Android Extensions), run at build
 * time: for each layout that a Kotlin file imports as `kotlinx.android.synthetic.main.NAME.*`, it writes that
 * package with one property per view id, on Activity, Dialog and androidx Fragment (and on View in
 * `...NAME.view`), each a findViewById. Differences from the plugin: no view cache, and ids inside <include>d
 * layouts are not followed.
 * Usage: java SyntheticAccessors.java <src/main/java> <res dir> <output dir>
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class SyntheticAccessors {
    private static final Pattern IMPORT = Pattern.compile("import kotlinx\\.android\\.synthetic\\.main\\.(\\w+)\\.\\*");
    private static final Pattern VIEW = Pattern.compile("<([\\w.]+)[^>]*?android:id=\"@\\+id/(\\w+)\"", Pattern.DOTALL);

    public static void main(String[] args) throws IOException {
        Path src = Path.of(args[0]), res = Path.of(args[1]), out = Path.of(args[2]);
        TreeSet<String> layouts = new TreeSet<>();
        try (Stream<Path> files = Files.walk(src)) {
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".kt"))::iterator) {
                Matcher m = IMPORT.matcher(Files.readString(f));
                while (m.find()) layouts.add(m.group(1));
            }
        }
        for (String layout : layouts) {
            Path xml = res.resolve("layout/" + layout + ".xml");
            if (!Files.exists(xml)) continue;
            Map<String, String> ids = new LinkedHashMap<>();
            Matcher m = VIEW.matcher(Files.readString(xml));
            while (m.find()) ids.merge(m.group(2), widget(m.group(1)), (a, b) -> a.equals(b) ? a : "android.view.View");
            write(out, layout, "", ids, new String[]{"android.app.Activity", "android.app.Dialog", "androidx.fragment.app.Fragment"});
            write(out, layout, ".view", ids, new String[]{"android.view.View"});
        }
    }

    private static void write(Path out, String layout, String suffix, Map<String, String> ids, String[] receivers) throws IOException {
        String pkg = "kotlinx.android.synthetic.main." + layout + suffix;
        StringBuilder b = new StringBuilder("@file:Suppress(\"UNCHECKED_CAST\", \"NOTHING_TO_INLINE\")\npackage " + pkg + "\n\n");
        for (Map.Entry<String, String> e : ids.entrySet()) {
            for (String r : receivers) {
                String root = r.endsWith("Fragment") ? "requireView()." : "";
                b.append("inline val ").append(r).append(".").append(e.getKey()).append(": ").append(e.getValue())
                        .append(" get() = ").append(root).append("findViewById<").append(e.getValue())
                        .append(">(br.com.cyletra.appbarber.R.id.").append(e.getKey()).append(")\n");
            }
        }
        Path file = out.resolve(pkg.replace('.', '/') + "/Synthetic.kt");
        Files.createDirectories(file.getParent());
        Files.writeString(file, b.toString());
    }

    private static String widget(String tag) {
        if (tag.contains(".")) return tag;
        switch (tag) {
            case "View": case "ViewStub": case "SurfaceView": case "TextureView": case "ViewGroup": return "android.view." + tag;
            case "WebView": return "android.webkit.WebView";
            case "include": case "merge": case "fragment": return "android.view.View";
            default: return "android.widget." + tag;
        }
    }
}
